/*
 * Registers a new TokenRegistryProcessor as a bean factory post-processor on the context being
 * initialized, so that it runs when that context is later refreshed.
 */
package cn.com.brasavio.component.tokencheck;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class TokenRegistryContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        TokenRegistryProcessor processor = new TokenRegistryProcessor();
        applicationContext.addBeanFactoryPostProcessor(processor);
    }
}
