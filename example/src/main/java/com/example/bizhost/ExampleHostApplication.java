package com.example.bizhost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
    public ApplicationRunner libraryBeans(ApplicationContext context) {
        return args -> LOG.info("library beans: tokenService={}, redisClient={}",
            context.containsBean("tokenService"), context.containsBean("redisClient"));
    }
}
