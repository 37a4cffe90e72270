/*
 * Abstract base for building bloom-filter keys from the current web request: subclasses supply a
 * prefix and per-request suffixes for recording and for checking, and the public no-argument
 * methods join prefix and suffix.
 */
package cn.com.brasavio.component.filters.bloom.url.handler;

import cn.com.talrevex.wolf.entity.Pair;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 处理 web 资源路径的布隆过滤器记录和校验
 */
public abstract class PathHandler {

    /**
     * Throws IllegalStateException when no request is bound to the current thread, so the
     * no-argument key methods only work inside request handling.
     */
    private static HttpServletRequest getHttpServletRequest() {
        return (((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest());
    }

    /**
     * Pair.key: 策略注册key
     * Pair.value: web资源路径
     */
    public abstract Pair<String, String> pathPair();

    /**
     * 《《布隆过滤器记录key》》 = keyPrefix() + 该方法返回值
     */
    protected abstract String generateKey4Record(HttpServletRequest request);


    /**
     * 《《布隆过滤器校验key》》 = keyPrefix() + 该方法返回值
     */
    protected abstract String generateKey4Intercept(HttpServletRequest request);

    /**
     * 布隆过滤器key的前缀
     */
    protected abstract String keyPrefix();

    public String generateKey4Record(){
        return keyPrefix() + generateKey4Record(getHttpServletRequest());
    }

    public String generateKey4Intercept(){
        return keyPrefix() + generateKey4Intercept(getHttpServletRequest());
    }

    /**
     * Joins with an underscore, e.g. cid 7 and path /a give 7_/a; a null cid yields null_/a.
     */
    public String generateValue(Long cid, String path){
        return cid + "_" + path;
    }


}
