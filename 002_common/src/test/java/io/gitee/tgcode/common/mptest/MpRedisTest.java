/*
 * Stores a Plain in a real Redis through CustomRedisTemplate under a fixed key and expects to read
 * back an equal Plain.
 */
package io.gitee.tgcode.common.mptest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.gitee.tgcode.common.config.RedisConfiguration;
import io.gitee.tgcode.common.mptest.MpTestApp.Plain;
import io.gitee.tgcode.common.redis.CustomRedisTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

/** Redis：对象以 String 为 key 存入真实 Redis 并按原类型读回 */
@SpringBootTest(classes = MpTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@Import(RedisConfiguration.class)
class MpRedisTest {

    @Autowired
    private CustomRedisTemplate<Plain> redisTemplate;

    @Test
    void storeAndReadBack() {
        Plain plain = new Plain();
        plain.setId(7L);
        plain.setName("redis");
        redisTemplate.opsForValue().set("mptest:plain", plain);
        try {
            // Plain's Lombok equals compares id and name, so the value read back must be a Plain
            // carrying both fields.
            assertEquals(plain, redisTemplate.opsForValue().get("mptest:plain"));
        } finally {
            // The key is deleted in finally so a failed assert does not leave it in the shared
            // Redis.
            redisTemplate.delete("mptest:plain");
        }
    }
}
