/*
 * Keeps one Bloom filter per calendar day: put writes to today's key and sets it to expire, and
 * mightContain checks today's key and those of the days before it.
 */
package cn.com.brasavio.component.filters.bloom.daily;

import cn.com.brasavio.component.filters.bloom.basic.RedisBloomFilter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 按天的布隆过滤器: values go to the filter of the day ("key_yyyyMMdd"), which is kept reserveDays
 * days; a lookup checks the filters of those days.
 */
public class DailyRedisBloomFilter {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final int reserveDays;
    private final RedisBloomFilter redisBloomFilter;

    public DailyRedisBloomFilter(int reserveDays, RedisBloomFilter redisBloomFilter) {
        this.reserveDays = reserveDays;
        this.redisBloomFilter = redisBloomFilter;
    }

    public boolean put(String key, String value) {
        LocalDate today = LocalDate.now();
        // Expiry is midnight in the system zone, reserveDays days ahead; with 3, a put on day D
        // lasts until the start of D+3.
        Date expireAt = Date.from(today.plusDays(reserveDays).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return redisBloomFilter.put(dailyKey(key, today), value, expireAt);
    }

    public boolean mightContain(String key, String value) {
        LocalDate today = LocalDate.now();
        // Checks reserveDays keys, today first, and stops at the first hit; with 0 it is always
        // false.
        for (int i = 0; i < reserveDays; i++) {
            if (redisBloomFilter.mightContain(dailyKey(key, today.minusDays(i)), value)) {
                return true;
            }
        }
        return false;
    }

    private static String dailyKey(String key, LocalDate day) {
        return key + "_" + DAY.format(day);
    }
}
