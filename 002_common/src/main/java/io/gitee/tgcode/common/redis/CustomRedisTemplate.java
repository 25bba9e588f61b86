package io.gitee.tgcode.common.redis;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 以 String 为 key、T 为 value 的 RedisTemplate
 */
public class CustomRedisTemplate<T> extends RedisTemplate<String, T> {
}
