/*
 * Before each handled request, records the visit into the URL access filter when a PathHandler
 * matches the path and a consumer is logged in.
 */
package cn.com.brasavio.component.filters.bloom.url;

import cn.com.brasavio.component.filters.bloom.url.handler.PathHandler;
import cn.com.brasavio.component.filters.bloom.url.handler.PathStrategyFactory;
import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 记录访问: a logged-in consumer's request to a URL that a PathHandler handles is recorded with
 * that handler's record key and value.
 */
public class AccessRecordInterceptor implements HandlerInterceptor {

    @Resource
    private PathStrategyFactory pathStrategyFactory;

    @Resource
    private UrlSerialAccessFilter urlSerialAccessFilter;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Strips the context path so handlers match app-relative paths: /app/activity/join under
        // /app becomes /activity/join.
        String url = request.getRequestURI().substring(request.getContextPath().length());
        PathHandler pathHandler = pathStrategyFactory.getHandlerByInterceptUrl(url);
        Long cid = RequestLocal.getCid();
        // Without a matching handler or a consumer id, nothing is recorded.
        if (pathHandler != null && cid != null) {
            urlSerialAccessFilter.record(pathHandler.generateKey4Record(), pathHandler.generateValue(cid, url));
        }
        // Always true: recording never stops the request.
        return true;
    }
}
