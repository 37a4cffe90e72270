/*
 * Wires the URL access filter on top of a daily Bloom filter, which in turn wraps the Redis Bloom
 * filter. The daily and Redis filter beans are built only when no bean of that type exists yet, so
 * an application can supply its own. The default Redis filter uses a growth buffer of 5000, 200000
 * expected insertions per segment and a false-positive rate of 0.001.
 */
package cn.com.brasavio.component.filters.bloom.daily;

import cn.com.brasavio.component.filters.bloom.basic.RedisBloomFilter;
import cn.com.brasavio.component.filters.bloom.url.UrlSerialAccessFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BasicConConfig {

    @Bean
    public UrlSerialAccessFilter urlSerialAccessFilter(DailyRedisBloomFilter dailyRedisBloomFilter) {
        return new UrlSerialAccessFilter(dailyRedisBloomFilter);
    }

    @Bean
    @ConditionalOnMissingBean(DailyRedisBloomFilter.class)
    public DailyRedisBloomFilter dailyRedisBloomFilter(RedisBloomFilter redisBloomFilter) {
        return new DailyRedisBloomFilter(2, redisBloomFilter);
    }

    @Bean
    @ConditionalOnMissingBean(RedisBloomFilter.class)
    public RedisBloomFilter redisBloomFilter() {
        return new RedisBloomFilter(5000, 200000, 0.001);
    }
}
