/*
 * Exercises the Redis-backed bloom filter and its daily wrapper against the Redis of a shared test
 * host. One context serves all tests. Each test instance uses a random key and an expiry ten
 * minutes ahead, so runs don't collide. The growth test fills a filter past its expected
 * insertions and checks that a second sub-filter appears. The daily test writes yesterday's dated
 * key by hand to check how many days the wrapper looks back.
 */
package cn.com.brasavio.component.filters.bloom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.component.filters.bloom.basic.RedisBloomFilter;
import cn.com.brasavio.component.filters.bloom.daily.DailyRedisBloomFilter;
import cn.com.brasavio.test.TestHost;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;

class BloomFilterTest {

    private static ConfigurableApplicationContext context;
    private final String key = "bloom-test-" + UUID.randomUUID();
    private final Date expireAt = new Date(System.currentTimeMillis() + 600_000L);

    @BeforeAll
    static void start() {
        context = TestHost.start("test");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Filters are built with new, so the context's bean factory must autowire them afterwards to
     * fill their injected fields before use.
     */
    private static RedisBloomFilter filter(int growBuffer, int expectedInsertions, double fpp) {
        RedisBloomFilter filter = new RedisBloomFilter(growBuffer, expectedInsertions, fpp);
        context.getAutowireCapableBeanFactory().autowireBean(filter);
        return filter;
    }

    @Test
    void putMightContainAndGrow() {
        RedisBloomFilter filter = filter(5, 50, 0.01);
        assertFalse(filter.mightContain(key, "v0"));
        assertTrue(filter.info(key).isEmpty());
        assertTrue(filter.put(key, "v0", expireAt));
        int grownAt = -1;
        for (int i = 1; i < 80; i++) {
            // Records the first later insert for which put answers true again, which marks growth;
            // with 50 expected insertions and a grow buffer of 5 this is expected between 41 and
            // 59.
            if (filter.put(key, "v" + i, expireAt) && grownAt < 0) {
                grownAt = i;
            }
        }
        assertTrue(grownAt > 40 && grownAt < 60, "grown at " + grownAt);
        Map<String, Long> info = filter.info(key);
        // Two entries in info show one growth step; the first one, suffixed @0, must hold more
        // than 45 items.
        assertEquals(2, info.size());
        assertTrue(info.get(key + "@0") > 45);
        for (int i = 0; i < 80; i++) {
            assertTrue(filter.mightContain(key, "v" + i));
        }
        // A value never put should be absent; at a 1% false positive rate a hit here is possible
        // but unlikely.
        assertFalse(filter.mightContain(key, "never put"));
    }

    @Test
    void dailyFilterLooksBackReserveDays() {
        RedisBloomFilter filter = filter(5000, 200000, 0.001);
        DailyRedisBloomFilter twoDays = new DailyRedisBloomFilter(2, filter);
        twoDays.put(key, "today");
        assertTrue(twoDays.mightContain(key, "today"));
        assertFalse(twoDays.mightContain(key, "other"));

        // Daily keys are the base key, an underscore and the date as yyyyMMdd; writing yesterday's
        // key directly stands for a put made the day before.
        String yesterday = DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now().minusDays(1));
        filter.put(key + "_" + yesterday, "yesterday", expireAt);
        assertTrue(twoDays.mightContain(key, "yesterday"));
        // A one-day wrapper looks only at today's key, so yesterday's value is not found.
        assertFalse(new DailyRedisBloomFilter(1, filter).mightContain(key, "yesterday"));
        // Today's key must expire between one and two days ahead, with the TTL read in seconds.
        long ttl = context.getBean(StringRedisTemplate.class).getExpire(key + "_" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        assertTrue(ttl > 86400 && ttl <= 2 * 86400);
    }
}
