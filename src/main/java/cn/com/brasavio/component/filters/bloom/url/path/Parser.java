/*
 * Derives a string from an HTTP request, and can be written as a lambda.
 */
package cn.com.brasavio.component.filters.bloom.url.path;

import javax.servlet.http.HttpServletRequest;

@FunctionalInterface
public interface Parser {

    String parse(HttpServletRequest request);
}
