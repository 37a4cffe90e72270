/*
 * Checks the Redis client bean of a host started with a split of 2 and at most 5 keys per
 * multi-get. Keys carry a random prefix per test instance, so tests don't see each other's data or
 * data left by earlier runs. The first test checks that multi-get keeps order, returns null for
 * missing keys and refuses oversize requests. The second covers counters, set-if-absent and
 * expiry.
 */
package cn.com.brasavio.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.component.redis.RedisClient;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

class RedisClientTest {

    private static ConfigurableApplicationContext context;
    private static RedisClient<String, Object> redisClient;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own random prefix
     * and keyspace.
     */
    private final String prefix = "biztool-test-" + UUID.randomUUID() + "-";

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() {
        context = TestHost.start("test", "talrevex.redis.client.split=2", "talrevex.redis.client.keys-max=5");
        redisClient = context.getBean("redisClient", RedisClient.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void setGetAndMultiGetInBatches() {
        for (int i = 0; i < 4; i++) {
            redisClient.set(prefix + i, "value" + i, 1, TimeUnit.MINUTES);
        }
        assertEquals("value2", redisClient.get(prefix + 2));
        // Five keys meet the keys-max of 5 exactly; the results must keep request order, with null
        // in the missing key's place.
        List<Object> values = redisClient.multiGet(
            Arrays.asList(prefix + 0, prefix + 1, prefix + "missing", prefix + 2, prefix + 3));
        assertEquals(Arrays.asList("value0", "value1", null, "value2", "value3"), values);
        // Six keys exceed keys-max and are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
            () -> redisClient.multiGet(Arrays.asList("a", "b", "c", "d", "e", "f")));
    }

    @Test
    void incrementSetIfAbsentAndExpire() {
        // A missing counter starts from zero: 0 + 3 = 3, then 3 + 2 = 5.
        assertEquals(3L, redisClient.increment(prefix + "n", 3L));
        assertEquals(5L, redisClient.increment(prefix + "n", 2L));
        assertEquals(1.5d, redisClient.increment(prefix + "d", 1.5d));
        assertTrue(redisClient.setIfAbsent(prefix + "once", "first"));
        assertFalse(redisClient.setIfAbsent(prefix + "once", "second"));
        assertEquals("first", redisClient.get(prefix + "once"));
        // Expire answers true for an existing key, and its TTL, read in seconds, lands in (0,
        // 100]; for a missing key it answers false.
        assertTrue(redisClient.expire(prefix + "once", 100, TimeUnit.SECONDS));
        long ttl = context.getBean(StringRedisTemplate.class).getExpire(prefix + "once");
        assertTrue(ttl > 0 && ttl <= 100);
        assertFalse(redisClient.expire(prefix + "none", 100, TimeUnit.SECONDS));
        assertNull(redisClient.get(prefix + "none"));
    }
}
