/*
 * Stand-in for the boot extension's Redis auto-configuration: a "redisTemplate" bean that is a
 * RedisTemplate (string keys, JSON values) and an AdvancedCacheClient, registered before Spring
 * Boot's own, which still gives the connection factory and "stringRedisTemplate".
 */
package cn.com.duibaboot.ext.autoconfigure.data.redis;

import cn.com.talrevex.wolf.cache.AdvancedCacheClient;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@AutoConfiguration(before = org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration.class)
@ConditionalOnClass(RedisTemplate.class)
public class RedisAutoConfiguration {

    @Bean(name = "redisTemplate")
    @ConditionalOnMissingBean(name = "redisTemplate")
    public CacheRedisTemplate redisTemplate(RedisConnectionFactory connectionFactory) {
        CacheRedisTemplate template = new CacheRedisTemplate();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        GenericJackson2JsonRedisSerializer valueSerializer = new GenericJackson2JsonRedisSerializer();
        template.setValueSerializer(valueSerializer);
        template.setHashValueSerializer(valueSerializer);
        return template;
    }

    public static class CacheRedisTemplate extends RedisTemplate<Object, Object> implements AdvancedCacheClient {

        @Override
        public Object get(String key) {
            return opsForValue().get(key);
        }

        @Override
        public void set(String key, Object value, long timeout, TimeUnit unit) {
            opsForValue().set(key, value, timeout, unit);
        }

        @Override
        public boolean remove(String key) {
            return Boolean.TRUE.equals(delete(key));
        }
    }
}
