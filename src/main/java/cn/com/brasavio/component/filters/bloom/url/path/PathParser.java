/*
 * Immutable pair of a path string and the Parser used for it, where the path serves as its key in
 * PathParserFactory.
 */
package cn.com.brasavio.component.filters.bloom.url.path;

public class PathParser {
    private final String path;

    private final Parser parser;

    public PathParser(String path, Parser parser) {
        this.path = path;
        this.parser = parser;
    }

    public String getPath() {
        return path;
    }

    public Parser getParser() {
        return parser;
    }
}
