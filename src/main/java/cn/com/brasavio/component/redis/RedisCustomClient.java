package cn.com.brasavio.component.redis;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public interface RedisCustomClient<K, V> {

    /**
     * 添加元素
     * @param key
     * @param value
     * @param timeout
     * @param unit
     */
    void set(K key, V value, long timeout, TimeUnit unit);

    /**
     * 缓存没有则设置
     * @param key
     * @param value
     * @return
     */
    Boolean setIfAbsent(K key, V value);

    /**
     * 获取某个缓存 key 的值
     * @param key
     * @return
     */
    V get(Object key);

    /**
     * 一批 key 获取值
     * @param keys
     * @return
     */
    List<V> multiGet(Collection<K> keys);

    /**
     * 数值增加
     * @param key
     * @param delta
     * @return
     */
    Long increment(K key, long delta);

    /**
     * 数值增加
     * @param key
     * @param delta
     * @return
     */
    Double increment(K key, double delta);

    /**
     * 设置过期时间
     * @param key
     * @param timeout
     * @param unit
     * @return
     */
    Boolean expire(K key, long timeout, TimeUnit unit);

}
