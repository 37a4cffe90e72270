/*
 * Declares a generic key-value cache contract with timed writes, conditional insert, single and
 * batch reads, numeric increments and expiry.
 */
package cn.com.brasavio.component.redis;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Redis 客户端
 *
 */
public interface RedisClient<K, V>{

    public void set(K k,V v,long timeout, TimeUnit unit);

    public Boolean setIfAbsent(K k,V v);

    /**
     * Takes Object rather than K, so any key type compiles here.
     */
    public V get(Object o);

    public List<V> multiGet(Collection<K> collection);

    /**
     * An integer delta selects this overload, a double one selects the next.
     */
    public Long increment(K k,long i);

    public Double increment(K k,double i);

    public Boolean expire(K k,long i,TimeUnit timeUnit);

}
