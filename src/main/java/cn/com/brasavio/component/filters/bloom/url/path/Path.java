/*
 * Declares a one-method interface through which implementations supply a path string.
 */
package cn.com.brasavio.component.filters.bloom.url.path;

public interface Path {

    public String path();
}
