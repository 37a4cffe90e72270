/*
 * Builds the filter chain as beans: a RedisBloomFilter feeds a DailyRedisBloomFilter that keeps
 * two days, which in turn feeds the UrlSerialAccessFilter that AccessWithAnnotionInterceptor
 * fetches from the context. It also registers AccessRecordInterceptor before
 * AccessWithAnnotionInterceptor, so within each request the record interceptor's preHandle runs
 * first.
 */
package cn.com.brasavio.component.filters.bloom.advanced;

import cn.com.brasavio.component.filters.bloom.basic.RedisBloomFilter;
import cn.com.brasavio.component.filters.bloom.daily.DailyRedisBloomFilter;
import cn.com.brasavio.component.filters.bloom.url.AccessRecordInterceptor;
import cn.com.brasavio.component.filters.bloom.url.UrlSerialAccessFilter;
import cn.com.brasavio.component.filters.bloom.url.handler.PathStrategyFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Loaded only in a web application. Wires RedisBloomFilter into DailyRedisBloomFilter into
 * UrlSerialAccessFilter, and declares both interceptors as beans and registers them with Spring MVC.
 */
@Configuration
@ConditionalOnWebApplication
public class DefaultBeanConfig implements InitializingBean, WebMvcConfigurer {

    public static final Logger LOGGER = LoggerFactory.getLogger(DefaultBeanConfig.class);

    @Bean
    public UrlSerialAccessFilter urlSerialAccessFilter(DailyRedisBloomFilter dailyRedisBloomFilter) {
        return new UrlSerialAccessFilter(dailyRedisBloomFilter);
    }

    @Bean
    public DailyRedisBloomFilter dailyRedisBloomFilter(RedisBloomFilter redisBloomFilter) {
        // The retention period is fixed at two days here, and no property overrides it.
        int reserveDays = 2;
        return new DailyRedisBloomFilter(reserveDays, redisBloomFilter);
    }

    @Bean
    public RedisBloomFilter redisBloomFilter() {
        // All three constructor arguments are hard-coded, and this single instance is the one
        // injected into dailyRedisBloomFilter.
        return new RedisBloomFilter(5000, 200000, 0.001);
    }


    @Bean
    public PathStrategyFactory pathStrategyFactory() {
        return new PathStrategyFactory();
    }

    @Bean
    public AccessRecordInterceptor accessRecordInterceptor() {
        return new AccessRecordInterceptor();
    }

    @Bean
    public AccessWithAnnotionInterceptor accessWithAnnotionInterceptor() {
        return new AccessWithAnnotionInterceptor();
    }


    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Calling @Bean methods inside this @Configuration class returns the container's
        // singletons rather than new objects, so the registered interceptors are the beans that
        // received setApplicationContext. Registration order is also the order in which their
        // preHandle methods are called.
        registry.addInterceptor(accessRecordInterceptor());
        registry.addInterceptor(accessWithAnnotionInterceptor());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only logs once this configuration bean is initialized and sets nothing up.
        LOGGER.info("接口顺序访问一揽子自动配置加载完毕");
    }
}
