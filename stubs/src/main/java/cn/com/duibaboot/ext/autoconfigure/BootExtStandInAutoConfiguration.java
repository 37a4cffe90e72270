/*
 * Stand-in for what the boot extension does at start-up: it hands the environment to
 * SpringEnvironmentUtils and publishes MainContextRefreshedEvent once the root context is refreshed.
 */
package cn.com.duibaboot.ext.autoconfigure;

import cn.com.talrevex.boot.event.MainContextRefreshedEvent;
import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.ApplicationListener;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;

@AutoConfiguration
public class BootExtStandInAutoConfiguration implements EnvironmentAware, ApplicationListener<ContextRefreshedEvent> {

    @Override
    public void setEnvironment(Environment environment) {
        SpringEnvironmentUtils.setEnvironment(environment);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (event.getApplicationContext().getParent() == null) {
            event.getApplicationContext().publishEvent(new MainContextRefreshedEvent(event.getApplicationContext()));
        }
    }
}
