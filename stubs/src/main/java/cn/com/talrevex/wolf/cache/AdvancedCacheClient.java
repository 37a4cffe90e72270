/*
 * Stand-in for the utility library's cache client: the members this project calls.
 */
package cn.com.talrevex.wolf.cache;

import java.util.concurrent.TimeUnit;

public interface AdvancedCacheClient {

    Object get(String key);

    void set(String key, Object value, long timeout, TimeUnit unit);

    /** @return whether this call removed the key */
    boolean remove(String key);
}
