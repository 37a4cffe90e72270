/*
 * Registers path handlers under their pathPair key and also indexes them by their pathPair path,
 * so a handler can be found from an intercepted URL.
 */
package cn.com.brasavio.component.filters.bloom.url.handler;

import cn.com.brasavio.tools.strategy.AbstractStrategyFactory;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PathStrategyFactory extends AbstractStrategyFactory<String, PathHandler> {

    private final Map<String,PathHandler> interceptUrlMap = new HashMap<>();

    @Override
    public String generateKey(PathHandler pathHandler) {
        return pathHandler.pathPair().getKey();
    }

    @Override
    protected void register(Map<String, PathHandler> strategyMap) {
        super.register(strategyMap);
        for (PathHandler handler : strategyMap.values()) {
            // putIfAbsent keeps the first handler registered for a path; later handlers sharing
            // that path are not reachable through this map.
            interceptUrlMap.putIfAbsent(handler.pathPair().getValue(), handler);
        }
    }

    public PathHandler getHandlerByInterceptUrl(String url){
        // Returns null when no handler registered this exact path.
        return interceptUrlMap.get(url);
    }

    public Set<String> getTotalUrls(){
        Set<String> keys = super.getKeys();
        // Holds strategy keys first, then paths; a path equal to a key is stored only once.
        Set<String> result = new LinkedHashSet<>(keys);
        for (String key : keys) {
            PathHandler handler = getHandler(key);
            result.add(handler.pathPair().getValue());
        }
        return result;
    }
}
