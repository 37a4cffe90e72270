package com.example.bizhost;

import cn.com.brasavio.component.domain.ResponseBodyDomainHander;
import cn.com.brasavio.component.filters.bloom.url.handler.PathHandler;
import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;
import cn.com.brasavio.test.LocalRocketMq;
import cn.com.talrevex.standin.GreenStandInServer;
import cn.com.talrevex.standin.OssApiStandInServer;
import cn.com.talrevex.wolf.entity.Pair;

import javax.servlet.http.HttpServletRequest;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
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

    /**
     * RocketMQ's name server and broker start in this JVM first, for the producer below, and the
     * stand-ins of the OSS-api service and of the content moderation service, for ossClient.
     */
    public static void main(String[] args) throws Exception {
        // Set as a system property before run, so the @Value placeholder on defaultMQProducer can
        // resolve it; set after the context starts, that placeholder would have nothing to
        // resolve.
        System.setProperty("example.rocketmq.name-server", LocalRocketMq.start());
        System.setProperty("oss.end-point", OssApiStandInServer.start());
        System.setProperty("oss.green-video-endpoint", GreenStandInServer.start());
        try {
            SpringApplication.run(ExampleHostApplication.class, args);
        } catch (RuntimeException e) {
            // the servers above keep the JVM alive: a failed start ends it
            System.exit(1);
        }
    }

    /**
     * Spring calls start once the bean is built and shutdown when the context closes, so the
     * producer injected elsewhere is already started.
     */
    @Bean(initMethod = "start", destroyMethod = "shutdown")
    public DefaultMQProducer defaultMQProducer(@Value("${example.rocketmq.name-server}") String nameServer) {
        DefaultMQProducer producer = new DefaultMQProducer("biz-tool-example");
        producer.setNamesrvAddr(nameServer);
        return producer;
    }

    @Bean
    public RequestLocal requestLocal() {
        return new RequestLocal();
    }

    /** Every app gets the domains of its own id here: //{kind}.app{appId}.example */
    @Bean
    public ResponseBodyDomainHander responseBodyDomainHander(@Value("${app.env:test}") String env) {
        // The lambda maps an app id to its domains: for appId 7 the home domain is
        // //home.app7.example, and likewise for the other six kinds. env falls back to test when
        // app.env is not set.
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

    /** Visits to /activity/join are recorded per activity, for ordered URL access. */
    @Bean
    public PathHandler joinPathHandler() {
        return new PathHandler() {
            @Override
            public Pair<String, String> pathPair() {
                return Pair.from("join", "/activity/join");
            }

            @Override
            protected String generateKey4Record(HttpServletRequest request) {
                // This key and the intercept key below both read the activityId parameter, so the
                // two keys agree for any one request.
                return request.getParameter("activityId");
            }

            @Override
            protected String generateKey4Intercept(HttpServletRequest request) {
                return request.getParameter("activityId");
            }

            @Override
            protected String keyPrefix() {
                return "example_serial_";
            }
        };
    }

    @Bean
    public ApplicationRunner libraryBeans(ApplicationContext context) {
        // Logs true or false for each bean name, showing at startup whether the library registered
        // them.
        return args -> LOG.info("library beans: tokenService={}, redisClient={}, userActionEventService={}, ossClient={}",
            context.containsBean("tokenService"), context.containsBean("redisClient"),
            context.containsBean("userActionEventService"), context.containsBean("ossClient"));
    }
}
