/*
 * Keys PathParser strategies in the inherited strategy factory by the path string each parser was
 * built with.
 */
package cn.com.brasavio.component.filters.bloom.url.factory;

import cn.com.brasavio.component.filters.bloom.url.path.PathParser;
import cn.com.brasavio.tools.strategy.AbstractStrategyFactory;

public class PathParserFactory extends AbstractStrategyFactory<String, PathParser> {
    @Override
    protected String getKey(PathParser pathParser) {
        return pathParser.getPath();
    }
}
