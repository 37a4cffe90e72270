/*
 * Works on one Redis bitmap key per call. Put sets each given offset and the key's expiry in a
 * single pipeline, mightContain reads the offsets in a single pipeline and is true only when all
 * are set, and bitCount counts the set bits.
 */
package cn.com.brasavio.component.filters.bloom.basic;

import java.util.Date;
import java.util.List;

import org.springframework.data.redis.connection.StringRedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis bitmap 操作: the bits of one value set or checked in one pipeline.
 */
public class BitMapUtil {

    private BitMapUtil() {
    }

    public static void putWithPipeline(StringRedisTemplate redisTemplate, String key, int[] offsets, Date expireAt) {
        redisTemplate.executePipelined((RedisCallback<Object>) connection -> {
            StringRedisConnection stringConnection = (StringRedisConnection) connection;
            for (int offset : offsets) {
                stringConnection.setBit(key, offset, true);
            }
            // expireAt takes seconds, hence the millisecond time divided by 1000; each put moves
            // the expiry again.
            stringConnection.expireAt(key, expireAt.getTime() / 1000);
            return null;
        });
    }

    public static boolean mightContainWithPipeline(StringRedisTemplate redisTemplate, String key, int[] offsets) {
        List<Object> bits = redisTemplate.executePipelined((RedisCallback<Object>) connection -> {
            StringRedisConnection stringConnection = (StringRedisConnection) connection;
            for (int offset : offsets) {
                stringConnection.getBit(key, offset);
            }
            return null;
        });
        // The pipeline yields one getBit result per offset; an empty offsets array gives true, as
        // allMatch does on an empty stream.
        return bits.stream().allMatch(Boolean.TRUE::equals);
    }

    public static Long bitCount(StringRedisTemplate redisTemplate, String key) {
        return redisTemplate.execute((RedisCallback<Long>) connection -> ((StringRedisConnection) connection).bitCount(key));
    }
}
