/*
 * Reads the bundled exclude-path list from the classpath on every call and returns its prefixes in
 * file order.
 */
package cn.com.talrevex.biz.tool.talrevex.qpslimit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 不做应用级限流的uri前缀: read from /qpslimit/exclude_paths.txt, one prefix a line ('#' starts a
 * comment).
 */
public class ExcludePathHelper {

    private static final String EXCLUDE_PATHS_FILE = "/qpslimit/exclude_paths.txt";

    private ExcludePathHelper() {
    }

    public static Set<String> getExcludePaths() {
        // LinkedHashSet keeps file order and drops repeated lines.
        Set<String> paths = new LinkedHashSet<>();
        // If the resource is missing, the stream is null and the InputStreamReader constructor
        // throws NullPointerException, not IOException.
        try (InputStream in = ExcludePathHelper.class.getResourceAsStream(EXCLUDE_PATHS_FILE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented comments and whitespace-only lines are
                // skipped too.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    paths.add(line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return paths;
    }
}
