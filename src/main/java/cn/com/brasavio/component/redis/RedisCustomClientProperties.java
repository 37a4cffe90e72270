package cn.com.brasavio.component.redis;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis 客户端配置: keysMax caps the keys of one multiGet, split is the size of each MGET batch.
 */
@ConfigurationProperties(prefix = "talrevex.redis.client")
public class RedisCustomClientProperties {

    private int keysMax = 1000;

    private int split = 100;

    public int getKeysMax() {
        return keysMax;
    }

    public void setKeysMax(int keysMax) {
        this.keysMax = keysMax;
    }

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }
}
