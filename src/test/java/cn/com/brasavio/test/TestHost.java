package cn.com.brasavio.test;

import java.util.Arrays;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A host as a Spring Boot application has it: the library comes in through its auto-configurations.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestHost {

    public static ConfigurableApplicationContext start(String profile, String... properties) {
        return new SpringApplicationBuilder(TestHost.class).web(WebApplicationType.NONE)
            .profiles(profile).run(Arrays.stream(properties).map(p -> "--" + p).toArray(String[]::new));
    }
}
