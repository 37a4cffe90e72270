/*
 * Handlers declare the paths they serve and build keys from a request and URL, one key for
 * recording and one for lookup.
 */
package cn.com.brasavio.component.filters.bloom.url;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface PathHandler {


    Set<String> path();

    /**
     * 用于布隆里面记录
     */
    String generateKey4Record(HttpServletRequest request, String url);

    String generateKey4Find(HttpServletRequest request, String url);
}
