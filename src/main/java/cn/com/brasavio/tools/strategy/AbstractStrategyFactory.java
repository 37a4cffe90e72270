package cn.com.brasavio.tools.strategy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.ResolvableType;

/**
 * 策略工厂: collects the beans of its strategy type S from the context and keys each one by
 * generateKey; a later strategy with the same key replaces an earlier one.
 */
public abstract class AbstractStrategyFactory<K, S> implements ApplicationContextAware, InitializingBean {

    private final Map<K, S> strategies = new LinkedHashMap<>();

    private ApplicationContext applicationContext;

    public abstract K generateKey(S strategy);

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterPropertiesSet() {
        Class<S> strategyType = (Class<S>) ResolvableType.forClass(getClass())
            .as(AbstractStrategyFactory.class).getGeneric(1).resolve();
        register(applicationContext.getBeansOfType(strategyType));
    }

    /**
     * @param strategyMap the strategy beans by bean name
     */
    protected void register(Map<String, S> strategyMap) {
        for (S strategy : strategyMap.values()) {
            strategies.put(generateKey(strategy), strategy);
        }
    }

    public Set<K> getKeys() {
        return Collections.unmodifiableSet(strategies.keySet());
    }

    public S getHandler(K key) {
        return strategies.get(key);
    }
}
