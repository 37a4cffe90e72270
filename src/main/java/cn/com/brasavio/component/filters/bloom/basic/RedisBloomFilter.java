/*
 * Keeps a growable Bloom filter in Redis: a Redis set stored under the business key lists segment
 * bitmaps named bizKey@0, bizKey@1 and so on. put writes into the newest segment and opens the
 * next one once that segment's estimated element count passes expectedInsertions minus growBuffer.
 * mightContain checks the segments one by one. Hash offsets come from BloomFilterConfig, bit reads
 * and writes go through BitMapUtil, and the StringRedisTemplate is injected by the container.
 */
package cn.com.brasavio.component.filters.bloom.basic;

import com.google.common.math.DoubleMath;

import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.CollectionUtils;

public class RedisBloomFilter {

    public static final Logger LOGGER = LoggerFactory.getLogger(RedisBloomFilter.class);
    @Resource
    private StringRedisTemplate stringRedisTemplate;
    private final BloomFilterConfig bloomFilterConfig;

    public RedisBloomFilter(int growBuffer, int expectedInsertions, double fpp) {
        this.bloomFilterConfig = new BloomFilterConfig(growBuffer, expectedInsertions, fpp);
        LOGGER.info("RedisBloomFilter init done,数据量={},假阳性概率={},扩容临界buffer={}", bloomFilterConfig.getExpectedInsertions(), bloomFilterConfig.getFpp(), bloomFilterConfig.getGrowBuffer());
    }

    private Set<String> getFilterKeys(String key) {
        return this.stringRedisTemplate.opsForSet().members(key);
    }

    /**
     * Returns true only when this call added a new segment name to the set. The set's own expiry
     * is set only when the first segment is created, while every bitmap write passes expireAt to
     * BitMapUtil.
     */
    public boolean put(String key, String value, Date expireAt) {
        boolean newKey = false;
        Set<String> filterKeys = getFilterKeys(key);
        String filterKey;
        if (CollectionUtils.isEmpty(filterKeys)) {
            filterKey = GrowKeyUtil.genFirstKey(key);
            Long add = this.stringRedisTemplate.opsForSet().add(key, filterKey);
            if (add != null && add == 1) {
                newKey = true;
            }
            this.stringRedisTemplate.expireAt(key, expireAt);
        } else {
            filterKey = GrowKeyUtil.findLatest(filterKeys);
        }
        // A segment that this call has just created is not size-checked. If the add returns 0
        // because another caller created it first, the check still runs.
        if (!newKey && needGrow(filterKey)) {
            filterKey = GrowKeyUtil.genNextKey(filterKey);
            Long add = this.stringRedisTemplate.opsForSet().add(key, filterKey);
            if (add != null && add == 1) {
                newKey = true;
            }

        }

        int[] offset = bloomFilterConfig.murmurHashOffset(value);
        BitMapUtil.putWithPipeline(stringRedisTemplate, filterKey, offset, expireAt);
        return newKey;
    }

    private boolean needGrow(String filterKey) {
        long approximateElementCount = approximateElementCount(filterKey);
        // With the values BasicConConfig uses (200000 insertions, buffer 5000), the filter grows
        // once a segment's estimate exceeds 195000.
        float max = bloomFilterConfig.getExpectedInsertions() - bloomFilterConfig.getGrowBuffer();
        boolean needGrow = approximateElementCount > max;
        if (needGrow) {
            LOGGER.info("RedisBloomFilter,需要扩容,filterKey={},当前={},扩容要求={}", filterKey, approximateElementCount, max);

        }
        return needGrow;
    }

    private long approximateElementCount(String filterKey) {
        Long bitCount = BitMapUtil.bitCount(this.stringRedisTemplate, filterKey);
        int bitSize = bloomFilterConfig.getBitSize();
        int numHashFunctions = bloomFilterConfig.getNumHashFunctions();
        // This is the usual Bloom cardinality estimate n = -(m/k)·ln(1 - X/m), where X is the
        // set-bit count. For example, with half of the m bits set it gives about 0.693·m/k
        // elements.
        double fractionOfBitsSet = bitCount * 1.0D / bitSize;
        // log1p(-f) computes ln(1 - f) accurately for small fill fractions. The result is rounded
        // half-up to a whole count.
        return DoubleMath.roundToLong(-Math.log1p(-fractionOfBitsSet) * (double) bitSize / (double) numHashFunctions, RoundingMode.HALF_UP);
    }

    /**
     * Maps each segment name to its estimated element count, and returns an empty map when the key
     * has no segments.
     */
    public Map<String, Long> info(String key) {
        Set<String> filterKeys = getFilterKeys(key);
        if ((filterKeys == null) || filterKeys.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Long> map = new HashMap<>(filterKeys.size() * 2);
        for (String filterKey : filterKeys) {
            map.put(filterKey, approximateElementCount(filterKey));
        }
        return map;
    }

    /**
     * Returns false when no segments exist. Otherwise it returns true as soon as BitMapUtil
     * reports a hit in any one segment, so a value written to an older segment is still found.
     */
    public boolean mightContain(String key, String value) {
        Set<String> filterKeys = getFilterKeys(key);
        if (CollectionUtils.isEmpty(filterKeys)) {
            return false;
        }
        int[] offset = bloomFilterConfig.murmurHashOffset(value);
        for (String filterKey : filterKeys) {
            if (BitMapUtil.mightContainWithPipeline(stringRedisTemplate, filterKey, offset)) {
                return true;
            }
        }
        return false;
    }
}
