/*
 * Turns on Spring's cache annotations and publishes one CustomRedisTemplate built on the context's
 * RedisConnectionFactory.
 */
package io.gitee.tgcode.common.config;

import io.gitee.tgcode.common.redis.CustomRedisTemplate;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 自动redis的操作配置
 */
@EnableCaching
public class RedisConfiguration {


    /**
     * The method is generic, so the template's value type is left open when the bean is
     * registered.
     */
    @Bean
    public <T> CustomRedisTemplate<T> customRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        return new CustomRedisTemplate<>(redisConnectionFactory);
    }


}
