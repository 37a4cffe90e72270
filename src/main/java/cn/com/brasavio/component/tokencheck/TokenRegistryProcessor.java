/*
 * Adds a bean definition named "tokenService" for TokenCheckServiceImpl while Spring is still
 * collecting definitions, before any regular beans are created.
 */
package cn.com.brasavio.component.tokencheck;

import cn.com.brasavio.component.tokencheck.impl.TokenCheckServiceImpl;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.core.PriorityOrdered;

public class TokenRegistryProcessor implements BeanDefinitionRegistryPostProcessor, PriorityOrdered {
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // A root definition with default settings, so the bean is a singleton built by its
        // no-argument constructor.
        BeanDefinitionBuilder tokenServiceBd = BeanDefinitionBuilder.rootBeanDefinition(TokenCheckServiceImpl.class);
        registry.registerBeanDefinition("tokenService", tokenServiceBd.getBeanDefinition());
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

    }

    @Override
    public int getOrder() {
        // PriorityOrdered processors run before the other registry processors, and lower values
        // run first among them, so this one runs after priority processors with smaller orders.
        return 99999;
    }
}
