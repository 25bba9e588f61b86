/*
 * Registers one CustomRedisTemplate bean built on the RedisConnectionFactory that the Spring
 * container supplies, and this factory method leaves its type parameter T open.
 */
package io.gitee.tgcode.common.config;

import io.gitee.tgcode.common.redis.CustomRedisTemplate;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;

public class RedisConfiguration {

    @Bean
    public <T> CustomRedisTemplate<T> customRedisTemplate(
            RedisConnectionFactory redisConnectionFactory) {
        return new CustomRedisTemplate<>(redisConnectionFactory);
    }
}
