/*
 * Spring Boot application that the tests start as a host: start builds a non-web context under one
 * profile. Each key=value pair becomes a command line argument, so it overrides other property
 * sources. The producer bean connects only when test.rocketmq.name-server is set, and the context
 * calls its shutdown on close.
 */
package cn.com.brasavio.test;

import java.util.Arrays;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * A host as a Spring Boot application has it: the library comes in through its auto-configurations.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestHost {

    /** The host's producer, started when a name server is given. */
    @Bean(destroyMethod = "shutdown")
    public DefaultMQProducer defaultMQProducer(Environment environment) throws MQClientException {
        // A nanosecond suffix gives each context its own producer group, so contexts started in
        // one JVM register distinct groups.
        DefaultMQProducer producer = new DefaultMQProducer("biz-tool-test-" + System.nanoTime());
        String nameServer = environment.getProperty("test.rocketmq.name-server");
        // Without a name server the producer is returned unstarted, so contexts that send no
        // messages need no broker.
        if (nameServer != null) {
            producer.setNamesrvAddr(nameServer);
            producer.start();
        }
        return producer;
    }

    public static ConfigurableApplicationContext start(String profile, String... properties) {
        // WebApplicationType.NONE keeps the context non-web even when servlet classes are on the
        // classpath.
        return new SpringApplicationBuilder(TestHost.class).web(WebApplicationType.NONE)
            .profiles(profile).run(Arrays.stream(properties).map(p -> "--" + p).toArray(String[]::new));
    }
}
