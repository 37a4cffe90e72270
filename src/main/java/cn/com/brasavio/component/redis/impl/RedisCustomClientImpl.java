/*
 * Implements both client interfaces by delegating to the injected Spring RedisTemplate. Single-key
 * operations go through its value operations. multiGet serializes keys itself and sends them in
 * batches of the configured split size with MGET on the raw connection. It then concatenates raw
 * results in key order and deserializes them with the template's value serializer.
 */
package cn.com.brasavio.component.redis.impl;

import cn.com.brasavio.component.redis.RedisClient;
import cn.com.brasavio.component.redis.RedisCustomClient;
import cn.com.brasavio.component.redis.RedisCustomClientProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationUtils;
import org.springframework.util.Assert;

public class RedisCustomClientImpl<K, V> implements RedisCustomClient<K, V>, RedisClient<K, V> {

    /**
     * Its key and value serializers are also used directly by multiGet.
     */
    @Resource(name = "redisTemplate")
    private RedisTemplate<K, V> redisTemplate;
    /**
     * Supplies keysMax, the most keys multiGet accepts, and split, the size of each MGET batch.
     */
    @Autowired
    private RedisCustomClientProperties properties;

    /*
     * @see org.springframework.data.redis.core.ValueOperations#get(java.lang.Object)
     */
    @Override
    public V get(Object key) {
        return opsForValue().get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<V> multiGet(Collection<K> keys) {
        // Empty or null input returns an empty list without touching Redis; more than keysMax keys
        // fails the Assert with IllegalArgumentException.
        if (CollectionUtils.isEmpty(keys)) {
            return Collections.emptyList();
        }
        Assert.isTrue(keys.size() <= properties.getKeysMax(), "keys个数超过最大值");
        List<byte[]> result = new ArrayList<byte[]>(keys.size());

        // 按 split 大小分批 mGet
        int counter = 0;
        // counter counts keys placed overall and index is the slot in the current batch.
        int index = 0;
        byte[][] rawKeys = getRawKeys(keys, counter);
        for (K hashKey: keys) {
            rawKeys[index] = rawKey(hashKey);
            index++;
            counter++;
            // A batch is sent when it is full or the last key has been placed. Example: 5 keys
            // with split 2 give arrays of 2, 2 and 1, sent after keys 2, 4 and 5.
            if (index != properties.getSplit() && counter != keys.size()) {continue;}

            // reset the index
            index = 0;
            // Each batch's values are appended in key order, so the result lines up with the
            // iteration order of keys.
            List<byte[]> rawValues = execute(rawKeys);
            result.addAll(rawValues);
            // The next array has size min(remaining, split); after the last key this is an empty
            // array that is never filled.
            rawKeys = getRawKeys(keys, counter);
        }
        return deserializeValues(result);
    }

    private byte[][] getRawKeys(Collection<K> keys, int counter) {
        return new byte[Math.min(keys.size() - counter, properties.getSplit())][];
    }

    /**
     * MGET runs on the exposed connection, bypassing the template's serializers, because the
     * caller has already serialized the keys.
     */
    private List<byte[]> execute(byte[][] rawKeys) {
        return redisTemplate
                .execute(connection -> connection.mGet(rawKeys), true);
    }

    @Override
    public Long increment(K key, long delta) {
        return opsForValue().increment(key, delta);
    }

    @Override
    public Double increment(K key, double delta) {
        return opsForValue().increment(key, delta);
    }

    @Override
    public Boolean expire(K key, long timeout, TimeUnit unit) {
        return redisTemplate.expire(key, timeout, unit);
    }

    @Override
    public void set(K key, V value, long timeout, TimeUnit unit) {
        opsForValue().set(key, value, timeout, unit);
    }

    @Override
    public Boolean setIfAbsent(K key, V value) {
        return opsForValue().setIfAbsent(key, value);
    }

    /**
     * 校验 ： key 不允许为空
     *
     * @param key
     * @return
     */
    private byte[] rawKey(Object key) {
        Assert.notNull(key, "non null key required");
        // With no key serializer, byte[] keys are passed through unchanged.
        if (keySerializer() == null && key instanceof byte[]) {
            return (byte[])key;
        }
        return keySerializer().serialize(key);
    }

    private List<V> deserializeValues(List<byte[]> rawValues) {
        // Without a value serializer the raw byte arrays are returned as V.
        if (valueSerializer() == null) {
            return (List<V>)rawValues;
        }
        return SerializationUtils.deserialize(rawValues, valueSerializer());
    }

    private RedisSerializer keySerializer() {
        return redisTemplate.getKeySerializer();
    }

    private RedisSerializer valueSerializer() {
        return redisTemplate.getValueSerializer();
    }

    private ValueOperations<K, V> opsForValue() {
        return redisTemplate.opsForValue();
    }
}
