/*
 * Flags a request when its handler method is annotated with UrlSerialAccess and the current cid
 * has no record of the annotated path, or when that check throws. It asks UrlSerialAccessFilter
 * about the path and stores Pair(false, path) in UrlSerialAccessLocal so later code in the same
 * request can read it. afterCompletion clears the flag, and the request always proceeds.
 */
package cn.com.brasavio.component.filters.bloom.advanced;

import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.wolf.entity.Pair;
import cn.com.brasavio.component.filters.bloom.url.UrlSerialAccessFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Marks requests whose handler method carries UrlSerialAccess when no record of the required path
 * is found for the current cid, or the check fails. It never blocks a request itself.
 */
public class AccessWithAnnotionInterceptor implements HandlerInterceptor, ApplicationContextAware {

    public static final Logger LOGGER = LoggerFactory.getLogger(AccessWithAnnotionInterceptor.class);
    private UrlSerialAccessFilter urlSerialAccessFilter;

    /**
     * Handlers that are not HandlerMethods, and methods without the annotation, leave the
     * thread-local untouched. Example: with needAccess "/a" and no record of "/a" for the cid,
     * Pair(false, "/a") is set.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String path = null;
        try {
            if (handler instanceof HandlerMethod) {
                HandlerMethod hm = (HandlerMethod) handler;
                UrlSerialAccess annotation = hm.getMethodAnnotation(UrlSerialAccess.class);
                if (annotation != null) {
                    path = annotation.needAccess();
                    // The key of the returned pair is the visited flag. A null key fails on
                    // unboxing and is then treated as not visited by the catch.
                    Boolean accessed = urlSerialAccessFilter.findFromRecords(RequestLocal.getCid(), path).getKey();
                    if (!accessed) {
                        // mark the request: the required path was not visited before
                        UrlSerialAccessLocal.set(Pair.from(false, path));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("url serial access check failed, path={}", path, e);
            // path is still null if the failure happened before the annotation was read, and then
            // no flag is set.
            if (path != null) {
                // a failed check counts as not visited
                UrlSerialAccessLocal.set(Pair.from(false, path));
            }
        }

        // Always returning true means Spring also calls afterCompletion for this interceptor, so
        // the flag is always cleared.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    /**
     * Clearing here keeps a flag from carrying over to the next request served on the same pooled
     * thread.
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        UrlSerialAccessLocal.clear();
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        urlSerialAccessFilter = applicationContext.getBean(UrlSerialAccessFilter.class);
        if (urlSerialAccessFilter == null) {
            throw new IllegalStateException("there must exists a bean of class UrlSerialAccessFilter");
        }
    }
}
