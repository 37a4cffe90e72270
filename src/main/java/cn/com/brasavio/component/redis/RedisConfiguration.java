package cn.com.brasavio.component.redis;

import cn.com.brasavio.component.redis.impl.RedisCustomClientImpl;
import cn.com.duibaboot.ext.autoconfigure.data.redis.RedisAutoConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Redis 客户端配置
 *
 */
@Configuration
@AutoConfigureAfter(RedisAutoConfiguration.class)
@ConditionalOnBean(name = "redisTemplate")
@EnableConfigurationProperties(RedisCustomClientProperties.class)
public class RedisConfiguration {

    /**
     * Registered as redisClient only when a redisTemplate bean exists; running after
     * RedisAutoConfiguration lets that condition see it.
     */
    @Bean(name = "redisClient")
    public RedisClient redisClient() {
        return new RedisCustomClientImpl<>();
    }

}
