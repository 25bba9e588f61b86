/*
 * Builds a RedisTemplate with string keys and type-tagged JSON values, wired to the given
 * connection factory. It finishes its own initialisation in the constructor, so it is usable as
 * soon as it is created.
 */
package io.gitee.tgcode.common.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 以 String 为 key、T 为 value 的 RedisTemplate
 */
public class CustomRedisTemplate<T> extends RedisTemplate<String, T> {

    /**
     * key 使用字符串序列化，value 使用带类型信息的JSON序列化，读取时还原为保存时的类型
     */
    public CustomRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        // Plain values and hash values share one serializer instance.
        GenericJackson2JsonRedisSerializer valueSerializer = new GenericJackson2JsonRedisSerializer();
        setKeySerializer(RedisSerializer.string());
        setHashKeySerializer(RedisSerializer.string());
        setValueSerializer(valueSerializer);
        setHashValueSerializer(valueSerializer);
        setConnectionFactory(redisConnectionFactory);
        // This must run after the serializers and factory are set, because it initialises the
        // template from them.
        afterPropertiesSet();
    }
}
