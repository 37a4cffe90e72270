package cn.com.brasavio.component.filters.bloom.url;

import cn.com.brasavio.component.filters.bloom.daily.DailyRedisBloomFilter;
import cn.com.brasavio.component.filters.bloom.url.handler.PathHandler;
import cn.com.brasavio.component.filters.bloom.url.handler.PathStrategyFactory;
import cn.com.talrevex.wolf.entity.Pair;

import javax.annotation.Resource;

/**
 * 接口访问记录: visits go into the daily bloom filters under the keys and value of the path's
 * PathHandler, and are looked up the same way.
 */
public class UrlSerialAccessFilter {

    private final DailyRedisBloomFilter dailyRedisBloomFilter;

    @Resource
    private PathStrategyFactory pathStrategyFactory;

    public UrlSerialAccessFilter(DailyRedisBloomFilter dailyRedisBloomFilter) {
        this.dailyRedisBloomFilter = dailyRedisBloomFilter;
    }

    public void record(String key, String value) {
        dailyRedisBloomFilter.put(key, value);
    }

    /**
     * Pair.key: whether cid's visit to path was recorded; Pair.value: the value looked up, null when
     * no PathHandler handles the path.
     */
    public Pair<Boolean, String> findFromRecords(Long cid, String path) {
        PathHandler handler = pathStrategyFactory.getHandlerByInterceptUrl(path);
        if (handler == null) {
            return Pair.from(false, null);
        }
        String value = handler.generateValue(cid, path);
        return Pair.from(dailyRedisBloomFilter.mightContain(handler.generateKey4Intercept(), value), value);
    }
}
