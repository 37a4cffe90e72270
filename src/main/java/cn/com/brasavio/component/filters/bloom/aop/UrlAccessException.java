/*
 * Unchecked exception holding a description and a URL, both set only by the constructor.
 */
package cn.com.brasavio.component.filters.bloom.aop;

import java.io.Serializable;

public class UrlAccessException extends RuntimeException implements Serializable{
    private String desc;
    private String url;

    /**
     * @param desc 描述
     * @param url  地址
     */
    public UrlAccessException(String desc, String url) {
        // No message is passed to the superclass, so getMessage() returns null.
        super();
        this.desc = desc;
        this.url = url;
    }
}
