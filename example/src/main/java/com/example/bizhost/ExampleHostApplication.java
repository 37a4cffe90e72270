package com.example.bizhost;

import cn.com.brasavio.component.domain.ResponseBodyDomainHander;
import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A host of the library: it scans only its own package, the library comes in through its
 * auto-configurations.
 */
@SpringBootApplication
public class ExampleHostApplication {

    private static final Logger LOG = LoggerFactory.getLogger(ExampleHostApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleHostApplication.class, args);
    }

    @Bean
    public RequestLocal requestLocal() {
        return new RequestLocal();
    }

    /** Every app gets the domains of its own id here: //{kind}.app{appId}.example */
    @Bean
    public ResponseBodyDomainHander responseBodyDomainHander(@Value("${app.env:test}") String env) {
        return new ResponseBodyDomainHander(appId -> {
            DomainConfigDto domains = new DomainConfigDto();
            domains.setHomeDomain("//home.app" + appId + ".example");
            domains.setActivityDomain("//activity.app" + appId + ".example");
            domains.setTradeDomain("//trade.app" + appId + ".example");
            domains.setGoodsDomain("//goods.app" + appId + ".example");
            domains.setSeckillDomain("//seckill.app" + appId + ".example");
            domains.setEmbedDomain("//embed.app" + appId + ".example");
            domains.setCdnDomain("//cdn.app" + appId + ".example");
            return domains;
        }, env);
    }

    @Bean
    public ApplicationRunner libraryBeans(ApplicationContext context) {
        return args -> LOG.info("library beans: tokenService={}, redisClient={}",
            context.containsBean("tokenService"), context.containsBean("redisClient"));
    }
}
