/*
 * Pairs two PathParser instances, one for intercepting requests and one for recording them. Both
 * are fixed at construction and returned as given.
 */
package cn.com.brasavio.component.filters.bloom.url.path;

public class PathMapping {

    private final PathParser interceptPathParser;

    private final PathParser recordPathParser;

    public PathMapping(PathParser interceptPathParser, PathParser recordPathParser) {
        this.interceptPathParser = interceptPathParser;
        this.recordPathParser = recordPathParser;
    }

    public PathParser getInterceptPathParser() {
        return interceptPathParser;
    }

    public PathParser getRecordPathParser() {
        return recordPathParser;
    }
}
