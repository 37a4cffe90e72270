/*
 * Throttles HTTP requests with fixed-window counters at two levels, per consumer and per
 * application plus URI prefix. The per-app rules come from ZooKeeper child nodes under /QpsLimit
 * and are reloaded whenever that node's data changes. doLimit is the single entry point: it skips
 * static assets, checks the consumer counter, then checks the app's own rules, and then the rules
 * stored under appId 0, which apply to every app. When a request is blocked, a busy HTML page is
 * written to the response and true is returned. Once destroy has been called, doLimit throws.
 */
package cn.com.talrevex.biz.tool.talrevex.qpslimit;

import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.ZkClient;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QpsLimitProxy {

    private static Logger log = LoggerFactory.getLogger(QpsLimitProxy.class);

    /**
     * Allowed requests per second per consumer; the real cap per window is this times
     * qpsDataCacheSeconds.
     */
    private static final int DEFAULT_USER_QPS_LIMIT = 15;

    private int userQpsLimit = DEFAULT_USER_QPS_LIMIT;

    private ZkClient zkClient;

    // key = consumerId，value  = AtomicInteger
    private LoadingCache<String, AtomicInteger> consumerId2QpsCache;

    /**
     * Window length in seconds, from 1 to 10. Counters expire this long after they are created;
     * later increments mutate the AtomicInteger but do not rewrite the entry, so each window
     * starts at the first request and resets entirely afterwards.
     */
    private int qpsDataCacheSeconds;

    // 特殊业务方做限制 key = appId
    private ConcurrentMap<Long, ConcurrentMap<String, AppUriQpsLimit>> appId2uri2qpsLimitMap = new ConcurrentHashMap<>();

    // key = appId-uri
    private LoadingCache<String, AtomicInteger> appIdUri2QpsCache;

    // key = appId ， value = appId
    private Cache<Long, Object> appId2WarnedFlagCache;

    private Set<String> excludePaths;

    /**
     * Caches the prefix-match result per exact URI for one hour. excludePaths is read once in the
     * constructor.
     */
    private Cache<String, Boolean> excludePathCache;

    /**
     * Volatile so that a destroy call on one thread is seen by request threads calling doLimit.
     */
    private volatile boolean isDestroyed = false;

    private static final String BUSY_PAGE;

    static {
        // Loaded once at class initialization; a failed read is rethrown unchecked, so the class
        // cannot initialize.
        try (InputStream in = QpsLimitProxy.class.getResourceAsStream("/bt_common_html/busy_page.html")) {
            BUSY_PAGE = IOUtils.toString(in, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public QpsLimitProxy(String zkServers) {
        this(zkServers, 1);
    }

    public QpsLimitProxy(String zkServers, int qpsDataCacheSeconds) {
        this(zkServers, qpsDataCacheSeconds, 10);
    }

    /**
     * The initial rules are read before subscribing, so rules are present before the first
     * request. This is safe before the caches are built because readQpsLimitData touches only the
     * field-initialized rule map.
     */
    public QpsLimitProxy(String zkServers, int qpsDataCacheSeconds, int appWarnLogSilencePeriod) {
        if (qpsDataCacheSeconds < 1 || qpsDataCacheSeconds > 10) {
            throw new IllegalArgumentException("qpsDataCacheSeconds must between 1 and 10");
        }
        this.qpsDataCacheSeconds = qpsDataCacheSeconds;
        zkClient = new ZkClient(zkServers);
        readQpsLimitData("/QpsLimit");
        zkClient.subscribeDataChanges("/QpsLimit", new IZkDataListener() {
            @Override
            public void handleDataChange(String parentPath, Object parentData) throws Exception {
                readQpsLimitData(parentPath);
            }

            // Deleting /QpsLimit does nothing, so the last loaded rules stay in force.
            @Override
            public void handleDataDeleted(String dataPath) throws Exception {

            }
        });
        consumerId2QpsCache = CacheBuilder.newBuilder()
                .expireAfterWrite(qpsDataCacheSeconds, TimeUnit.SECONDS)
                .concurrencyLevel(4)
                .initialCapacity(10000)
                .maximumSize(1000000)
                .build(new CacheLoader<String, AtomicInteger>() {
                    @Override
                    public AtomicInteger load(String key) throws Exception {
                        return new AtomicInteger(0);
                    }
                });

        appIdUri2QpsCache = CacheBuilder.newBuilder()
                .expireAfterWrite(qpsDataCacheSeconds, TimeUnit.SECONDS)
                .concurrencyLevel(4)
                .initialCapacity(10000)
                .maximumSize(1000000)
                .build(new CacheLoader<String, AtomicInteger>() {
                    @Override
                    public AtomicInteger load(String key) throws Exception {
                        return new AtomicInteger(0);
                    }
                });

        appId2WarnedFlagCache = CacheBuilder.newBuilder()
                .expireAfterWrite(appWarnLogSilencePeriod, TimeUnit.SECONDS)
                .concurrencyLevel(4)
                .initialCapacity(100)
                .maximumSize(1000000)
                .build();

        excludePaths = ExcludePathHelper.getExcludePaths();
        excludePathCache = CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.HOURS)
                .concurrencyLevel(4)
                .initialCapacity(1000)
                .maximumSize(100000)
                .build();

    }

    /**
     * Each child name must parse as a Long appId, and its data is a JSON array of rules. A child
     * with null data or an empty array removes that app's rules. Otherwise a new map replaces the
     * app's old one whole, keeping only rules whose finishTime is still in the future; when two
     * rules share a limitUri, the later one wins. Apps whose child node no longer exists keep
     * their previous entry, since only the listed children are visited.
     */
    private void readQpsLimitData(String parentPath) {
        if (zkClient.exists(parentPath)) {
            List<String> list = zkClient.getChildren(parentPath);
            for (String path : list) {
                if (path == null) {
                    continue;
                }
                // With true, ZkClient returns null instead of throwing when the node has vanished
                // since getChildren.
                String data = zkClient.<String> readData(parentPath + "/" + path, true);
                Long appId = Long.valueOf(path);
                if (data == null) {
                    appId2uri2qpsLimitMap.remove(appId);
                } else {
                    List<AppUriQpsLimit> limitList = JSONArray.parseArray(data, AppUriQpsLimit.class);
                    if (limitList == null || limitList.isEmpty()) {
                        appId2uri2qpsLimitMap.remove(appId);
                    } else {
                        ConcurrentMap<String, AppUriQpsLimit> uri2qpsLimitMap = new ConcurrentHashMap<>();
                        Date now = new Date();
                        for (AppUriQpsLimit limit : limitList) {
                            if (limit.getFinishTime().after(now)) {
                                uri2qpsLimitMap.put(limit.getLimitUri(), limit);
                            }
                        }
                        appId2uri2qpsLimitMap.put(appId, uri2qpsLimitMap);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the busy page has already been written, so the caller must stop
     * processing the request. An app-specific rule that matches always decides the result, even
     * when it allows the request, so the appId-0 defaults apply only to URIs with no matching app
     * rule. Default rules are never consulted when appId is null.
     */
    public boolean doLimit(HttpServletRequest request,
                           HttpServletResponse response,
                           String consumerId,
                           Long appId) throws IOException, ServletException {
        if (isDestroyed) {
            throw new IllegalStateException("QpsLimitProxy is destroyed, can not provide service any more");
        }

        // 先判断静态资源，不做限制
        if (StringUtils.endsWithAny(request.getRequestURI(), ".js", ".css", ".png", ".jpg", ".gif")) {
            return false;
        }

        if (consumerId != null) {
            // 压测模式下不做用户级限制（生产环境不认压测标记）
            if (SpringEnvironmentUtils.isProdEnv() || !isTestMode(request)) {
                boolean limited = limitByConsumer(consumerId, request, response);
                if (limited) {
                    return true;
                }
            }
        }

        // 针对某些应用的访问频次限制，可以针对所有uri限制，也可以针对某个特定uri限制
        if (appId != null) {
            String requestUri = request.getRequestURI();

            // getIfPresent followed by put is not atomic. Concurrent misses may both compute the
            // result, and since it depends only on the URI, they store the same value.
            Boolean isExcluded = excludePathCache.getIfPresent(requestUri);
            if (isExcluded == null) {
                isExcluded = isExcludedUri(requestUri);
                excludePathCache.put(requestUri, isExcluded);
            }

            if (isExcluded) {
                return false;
            }

            // 某些特殊业务方
            Boolean limited = limitByAppAndUri(appId, requestUri, request, response);
            if (limited != null) {
                return limited;
            }
            // 所有业务方
            limited = limitByDefaultAppAndUri(requestUri, request, response);
            if (limited != null) {
                return limited;
            }
        }

        return false;
    }

    /**
     * Prefix match: the path "/static" excludes "/static/a" and also "/staticX".
     */
    private boolean isExcludedUri(String requestUri) {
        if (requestUri == null || CollectionUtils.isEmpty(excludePaths)) {
            return false;
        }
        for (String excludePath : excludePaths) {
            if (requestUri.startsWith(excludePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter wins when it is "1" or "true". Any other value, for example "0", falls through
     * to the cookie, so "?_talrevexPerf=0" together with the cookie value "1" still means test
     * mode.
     */
    private boolean isTestMode(HttpServletRequest request) {
        boolean isTestMode = false;
        String testInParameter = request.getParameter("_talrevexPerf");
        if (testInParameter != null && ("1".equals(testInParameter) || "true".equals(testInParameter))) {
            isTestMode = true;
        } else {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if ("_talrevexPerf".equals(cookie.getName()) && ("1".equals(cookie.getValue()) || "true".equals(cookie.getValue()))) {
                        isTestMode = true;
                    }
                }
            }
        }
        return isTestMode;
    }

    private Boolean limitByDefaultAppAndUri(String requestUri,
                                            HttpServletRequest request,
                                            HttpServletResponse response) throws IOException {
        return limitByAppAndUri(0L, requestUri, request, response);
    }

    // null 表示没有针对此app限制；true 表示当前请求被拦截；false 表示当前不需要被拦截
    private Boolean limitByAppAndUri(Long appId,
                                     String requestUri,
                                     HttpServletRequest request,
                                     HttpServletResponse response) throws IOException {
        // The rule is matched by URI prefix, but the counter key below uses the full URI. With a
        // rule on "/a" at qps 5 and a 2-second window, "/a/x" and "/a/y" each get 10 requests per
        // window.
        AppUriQpsLimit qpsLimit = getAppUriQpsLimit(appId, requestUri);
        if (qpsLimit == null) {
            return null;
        }

        Integer qpsLimitInteger = qpsLimit.getQpsLimit(); // qps <= 0 表示不让访问此uri
        if (qpsLimitInteger <= 0) {
            showBusyPage(request, response);
            return true;
        }
        try {
            AtomicInteger qpsAtomic = appIdUri2QpsCache.get(appId + "-" + requestUri);
            int qps = qpsAtomic.get();
            // The check comes before the increment, so a window admits exactly limit × window
            // requests. With qps 5 and a 2-second window, requests 1–10 pass and the 11th is
            // blocked.
            if (qps >= (qpsLimitInteger * qpsDataCacheSeconds)) {
                showBusyPage(request, response);
                final AtomicBoolean canLog = new AtomicBoolean(false);
                // The Callable runs only when appId is absent, so canLog becomes true only for the
                // first blocked request per app in each silence period; later blocks are still
                // refused, just not logged.
                appId2WarnedFlagCache.get(appId, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        canLog.set(true);
                        return appId;
                    }
                });
                if (canLog.get()) {
                    log.warn("app:{},uri:{}, qps:{},超出{}", appId, requestUri, qps, qpsLimitInteger);
                }
                return true;
            } else {
                qpsAtomic.incrementAndGet();
            }
        } catch (ExecutionException e) {
            log.error("", e);
        }
        return false;
    }

    /**
     * Uses the same fixed window as the app check. With the defaults of 15 and 1 second, the 16th
     * request within a second is blocked, and every blocked request is logged.
     */
    private boolean limitByConsumer(String consumerId,
                                    HttpServletRequest request,
                                    HttpServletResponse response) throws IOException {
        try {
            AtomicInteger qpsAtomic = consumerId2QpsCache.get(consumerId);
            int qps = qpsAtomic.get();
            int limit = qpsDataCacheSeconds * userQpsLimit;
            if (qps >= limit) {
                showBusyPage(request, response);
                log.warn("user:{} qps:{},超出{}", consumerId, qps, userQpsLimit);
                return true;
            } else {
                qpsAtomic.incrementAndGet();
            }
        } catch (ExecutionException e) {
            log.error("", e);
        }
        return false;
    }

    // 按uri前缀获取limit，过期的规则在此移除
    private AppUriQpsLimit getAppUriQpsLimit(Long appId, String requestUri) {
        ConcurrentMap<String, AppUriQpsLimit> uri2qpsLimitMap = appId2uri2qpsLimitMap.get(appId);
        if (uri2qpsLimitMap != null) {
            for (Map.Entry<String, AppUriQpsLimit> entry : uri2qpsLimitMap.entrySet()) {
                if (requestUri.startsWith(entry.getKey())) {
                    AppUriQpsLimit qpsLimit = entry.getValue();
                    if (qpsLimit.isExpired()) {//如果此规则过期，就移除
                        uri2qpsLimitMap.remove(entry.getKey(), qpsLimit);
                        if (uri2qpsLimitMap.isEmpty()) {
                            appId2uri2qpsLimitMap.remove(appId);
                        }
                    } else {
                        return qpsLimit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The flag is set first so that new doLimit calls are refused before the ZooKeeper connection
     * closes; the caches are left as they are.
     */
    public void destroy() {
        isDestroyed = true;
        zkClient.unsubscribeAll();
        zkClient.close();
    }

    /**
     * Closing the writer commits the response; no status code is set here, so it keeps whatever it
     * already had.
     */
    private void showBusyPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write(BUSY_PAGE);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Read on every consumer check, so a new value applies to the next request without rebuilding
     * the counters.
     */
    public void setUserQpsLimit(int userQpsLimit) {
        this.userQpsLimit = userQpsLimit;
    }

    public int getUserQpsLimit() {
        return userQpsLimit;
    }

    /**
     * Built by fastjson from ZooKeeper data through the no-arg constructor and setters. isExpired
     * is what retires a rule that passed the finishTime filter at load but has since run out.
     */
    private static class AppUriQpsLimit {

        private Date finishTime;

        private Integer qpsLimit;

        private String limitUri;

        public AppUriQpsLimit() {
        }

        public AppUriQpsLimit(Date finishTime, Integer qpsLimit, String limitUri) {
            this.finishTime = finishTime;
            this.qpsLimit = qpsLimit;
            this.limitUri = limitUri;
        }

        public boolean isExpired() {
            return finishTime.before(new Date());
        }

        public Date getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(Date finishTime) {
            this.finishTime = finishTime;
        }

        public Integer getQpsLimit() {
            return qpsLimit;
        }

        public void setQpsLimit(Integer qpsLimit) {
            this.qpsLimit = qpsLimit;
        }

        public String getLimitUri() {
            return limitUri;
        }

        public void setLimitUri(String limitUri) {
            this.limitUri = limitUri;
        }

    }
}
