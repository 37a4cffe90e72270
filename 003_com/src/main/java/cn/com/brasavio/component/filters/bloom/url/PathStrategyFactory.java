/*
 * Supplies the keys for PathHandler strategies, keying each handler by every path string its
 * path() method returns.
 */
package cn.com.brasavio.component.filters.bloom.url;

import cn.com.brasavio.tools.strategy.AbstractStrategyFactory;

import java.util.Set;

public class PathStrategyFactory extends AbstractStrategyFactory<String,PathHandler> {

    @Override
    public Set<String> generateKey(PathHandler strategy) {
        return  strategy.path();
    }

}
