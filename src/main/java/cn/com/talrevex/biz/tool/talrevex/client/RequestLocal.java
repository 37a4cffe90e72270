/*
 * Binds per-thread request state for servlet code. setThreadLocallyAndLimitQps resets the thread's
 * HttpRequestDto, skips static-asset paths, then picks one of two cookie flows by server name to
 * resolve the current consumer, and writes a forbidden page when the resolved app is flagged.
 * Static accessors then read that thread-local state. The consumer and app objects are Spring AOP
 * proxies that load full records from remote services the first time a non-identity getter is
 * called. Three Guava caches shared by all threads hold the app-key, direct-app and forbidden
 * lookups, and afterPropertiesSet must fill the static services and config before any request is
 * handled.
 */
package cn.com.talrevex.biz.tool.talrevex.client;

import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerCookieDto;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.talrevex.developer.center.api.domain.dto.AppSimpleDto;
import cn.com.talrevex.developer.center.api.remoteservice.RemoteAppService;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;
import cn.com.talrevex.wolf.perf.timeprofile.RequestTool;
import cn.com.talrevex.wolf.utils.BlowfishUtils;
import cn.com.talrevex.wolf.utils.UUIDUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Only the ApplicationContext lives on the instance; all other state is static, so code on the
 * request thread can call the static getters without a reference to this bean.
 */
public class RequestLocal implements ApplicationContextAware,InitializingBean {

    private static final Logger logger= LoggerFactory.getLogger(RequestLocal.class);

    /**
     * Request parameter that getSlotId reads before falling back to a cookie.
     */
    public static final String ADSLOTID="adslotId";

    private ApplicationContext applicationContext;

    /**
     * The remote services and the cookie client are null until afterPropertiesSet runs, and every
     * cache loader and interceptor depends on them.
     */
    private static RemoteConsumerService remoteConsumerService;

    private static RemoteAppService remoteAppService;

    /**
     * Typed as Object because its class is resolved by name at startup; the appId2DirectCache
     * loader calls its findByAppId(Long) through reflection.
     */
    private static Object  remoteAppDirectService;

    private static TalrevexConsumerCookieClient talrevexConsumerCookieClient;

    /**
     * Defaults to true. When false, cookieDomain is not loaded, injectConsumerInfoIntoCookie
     * throws, and initAndLimitQps skips the open-platform direct-app branch.
     */
    private static boolean needLogin=true;

    /**
     * Blowfish key used to decrypt the wdata3 cookie; it is also passed to the cookie client
     * whenever consumer cookies are written.
     */
    private static String oldConsumerEncryptKey;

    /**
     * Domain set on every cookie this class writes or clears; a single leading '.' or '-' is
     * stripped in afterPropertiesSet.
     */
    private static String cookieDomain;

    /**
     * Writes a static field, so it affects every thread. It must be set before afterPropertiesSet
     * for the cookie-domain requirement to follow it.
     */
    public void setNeedLogin(boolean needLogin){
        RequestLocal.needLogin=needLogin;
    }

    /**
     * Maps appKey to app id, storing Optional.absent for unknown keys because Guava loaders cannot
     * return null. After 8 minutes a read triggers a reload and the old value is served meanwhile;
     * after 10 minutes the entry is evicted. Soft values may be dropped under memory pressure.
     */
    private static final LoadingCache<String,Optional<Long>> appKey2IdCache= CacheBuilder.newBuilder()
            .concurrencyLevel(32)
            .softValues()
            .maximumSize(100000)
            .refreshAfterWrite(8, TimeUnit.MINUTES)
            .expireAfterWrite(10,TimeUnit.MINUTES)
            .build(new CacheLoader<String,Optional<Long>>() {
                @Override
                public Optional<Long> load(String key) throws Exception {
                    // getResult is null when no app has this key, which is stored as absent so
                    // repeat lookups stay cached.
                    AppSimpleDto app=remoteAppService.getAppByAppKey(key).getResult();
                    if(app!=null){
                        return Optional.of(app.getId());
                    }
                    return Optional.absent();
                }
            });

    /**
     * Maps app id to whether the reflective findByAppId returns a non-null id; refreshes at 25
     * minutes and expires at 30.
     */
    private static final LoadingCache<Long,Boolean> appId2DirectCache=CacheBuilder.newBuilder()
            .concurrencyLevel(32)
            .softValues()
            .maximumSize(100000)
            .refreshAfterWrite(25,TimeUnit.MINUTES)
            .expireAfterWrite(30,TimeUnit.MINUTES)
            .build(new CacheLoader<Long, Boolean>() {
                @Override
                public Boolean load(Long key) throws Exception {
                    // The method is looked up on the bean's runtime class on every load;
                    // getDeclaredMethod only sees methods declared on that exact class, and any
                    // reflective failure surfaces as a load exception.
                    Method m=remoteAppDirectService.getClass().getDeclaredMethod("findByAppId",Long.class);
                    Long id = (Long)m.invoke(remoteAppDirectService,key);
                    if(id!=null){
                        return true;
                    }
                    return false;
                }
            });

    /**
     * Forbidden status has the shortest lifetime (refresh at 2, expiry at 3 minutes), so a change
     * reaches running servers within a few minutes. An app that cannot be found counts as not
     * forbidden.
     */
    private static final LoadingCache<Long,Boolean> appId2ForbidStatusCache=CacheBuilder.newBuilder()
            .concurrencyLevel(32)
            .softValues()
            .maximumSize(100000)
            .refreshAfterWrite(2,TimeUnit.MINUTES)
            .expireAfterWrite(3,TimeUnit.MINUTES)
            .build(new CacheLoader<Long, Boolean>() {
                @Override
                public Boolean load(Long key) throws Exception {
                    AppSimpleDto app = remoteAppService.getSimpleApp(key).getResult();
                    if(app!=null){
                        // Forbidden status is exactly the value isAppSwitch reports for switch 27
                        // of the app.
                        return app.isAppSwitch(27);
                    }
                    return false;
                }
            });


    /**
     * Holds one HttpRequestDto per thread, created on demand by get().
     */
    private static final ThreadLocal<HttpRequestDto> local=new ThreadLocal<HttpRequestDto>();

    /**
     * Read once during class initialization; an IOException is rethrown as a RuntimeException,
     * which fails class loading.
     */
    private static final String forbiddenPageHtml;
    static{
        try (InputStream in= RequestLocal.class.getResourceAsStream("/bt_common_html/no_permission.html")){
            forbiddenPageHtml = IOUtils.toString(in, "utf-8");
        }catch(IOException ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * State for one request: the raw request and response, the identity decoded from cookies, and
     * proxies built lazily from it. consumerDO and consumerAppDO are reset whenever the identity
     * is replaced.
     */
    private static class HttpRequestDto{

        private ConsumerDto consumerDO;
        private AppSimpleDto consumerAppDO;
        private ConsumerCookieDto consumerCookieDto;
        private String tokenId;
        /**
         * null means the cookie has not been parsed yet; an empty string means it was parsed and
         * nothing matched.
         */
        private String deap;
        private HttpServletRequest request;
        private HttpServletResponse response;

        /**
         * Returns true only when the resolved app is forbidden and the page has already been
         * written. The wdata4 identity is read first; wdata3 is parsed only when wdata4 yields
         * nothing.
         */
        public boolean initAndLimitQps(HttpServletRequest request,HttpServletResponse response)throws IOException,ServletException {

            this.request=request;
            this.response=response;

            ConsumerCookieDto consumerFromWdata4=null;
            ConsumerCookieDto consumerFromWdata3=null;
            try {
                // Any failure is logged and treated as having no wdata4 identity.
                consumerFromWdata4 = talrevexConsumerCookieClient.getConsumerCookieDto(request);
            } catch (Exception e) {
                logger.info("get user from wdata4 error,will try to use wdata3.",e);
            }
            String  appKey      = request.getParameter("appKey");
            boolean openBs      = "openbs".equals(request.getParameter("openBs"));
            if(consumerFromWdata4==null){
                boolean preferCookieForEver = false;
                // parseOldWdata3 can rewrite cookies and set consumerCookieDto as a side effect,
                // through injectConsumerInfoIntoCookie on this same thread-local object.
                consumerFromWdata3 = parseOldWdata3(preferCookieForEver);
            }

            // tokenId comes from the tokenId cookie, and falls back to the raw wdata3 cookie value
            // when that is missing or empty.
            tokenId = RequestTool.getCookie(request, "tokenId");
            if(tokenId==null||tokenId.isEmpty()){
                tokenId = RequestTool.getCookie(request, "wdata3");
            }

            //优先使用wdata4
            boolean preferUseWdata4 = false;

            // This branch runs only for open-platform requests: appKey present, login enabled, and
            // openBs equal to "openbs".
            if(null != appKey && needLogin && openBs) {//开放型的appKey
                Optional<Long> appIdOptional = appKey2IdCache.getUnchecked(appKey);
                Long appId = appIdOptional.isPresent() ? appIdOptional.get() : null;
                // For a direct app, only wdata3 identifies the user and the wdata4 cookies are
                // cleared. For example, a wdata3 app id of 5 on a request whose appKey maps to 7
                // creates a new generated user for app 7.
                if(null != appId&&openBs && isAppDirectByAppId(appId)){//脱离平台时，移除wdata4

                    consumerCookieDto = consumerFromWdata3;

                    removeWdata4Cookie();

                    if (consumerCookieDto == null || !appId.equals(consumerCookieDto.getAppId())) {
                        // makeCommercialUser injects a new cookie, which replaces
                        // consumerCookieDto for this request.
                        makeCommercialUser(appId);
                    }
                } else {
                    preferUseWdata4 = true;
                }
            } else {
                preferUseWdata4 = true;
            }

            // In every other case the wdata4 identity wins even when it is null, and the wdata3
            // result is not used.
            if (preferUseWdata4)
                consumerCookieDto = consumerFromWdata4;

            // The app to check is the identity's app; without an identity it is looked up from
            // appKey. Without either, no check is made.
            Long appId = null;
            if (consumerCookieDto != null) {
                appId = consumerCookieDto.getAppId();
            } else if (appKey != null) {
                Optional<Long> appIdOptional = appKey2IdCache.getUnchecked(appKey);
                appId = appIdOptional.isPresent() ? appIdOptional.get() : null;
            }
            if (appId != null && isAppForbidden(appId)) {
                // The writer is closed after writing, which commits the response.
                showForbiddenPage(response);
                return true;
            }
            return false;
        }

        /**
         * Deletes wdata4 and w_ts only if the browser sent them. Each is re-sent empty with
         * max-age 0 on cookieDomain and path "/", and deletion works only where these match the
         * browser's cookie.
         */
        private void removeWdata4Cookie()
        {
            Cookie[] cookies=request.getCookies();
            if(cookies==null||cookies.length==0){
                return;
            }
            for(Cookie cookie : cookies){
                if(cookie.getName().equals("wdata4") || cookie.getName().equals("w_ts")){
                    cookie.setValue("");
                    cookie.setMaxAge(0);
                    cookie.setDomain(cookieDomain);
                    cookie.setPath("/");
                    cookie.setHttpOnly(true);
                    response.addCookie(cookie);
                }
            }
        }
        /**
         * Creates a remote consumer whose partner user id is "gen_" plus a UUID, copies the new id
         * back, then writes its cookie with isFromCommercial true, which becomes this request's
         * identity.
         */
        private void makeCommercialUser(Long appId)
        {
            String uid = "gen_" + UUIDUtils.createUUID();
            ConsumerDto c = new ConsumerDto(true);
            c.setAppId(appId);
            c.setPartnerUserId(uid);
            ConsumerDto temp = remoteConsumerService.insert(c);
            c.setId(temp.getId());
            injectConsumerInfoIntoCookie(c, true);
        }

        /**
         * A null id counts as not direct; cache load failures are rethrown unchecked.
         */
        private Boolean isAppDirectByAppId(Long appId){
            if(appId==null){
                return false;
            }
            try {
                return appId2DirectCache.get(appId);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Callers check for null first, because Guava caches reject null keys.
         */
        private Boolean isAppForbidden(Long appId){
            try {
                return appId2ForbidStatusCache.get(appId);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * 旧的消费者id解析逻辑
         */

        private ConsumerCookieDto parseOldWdata3(boolean preferCookieForEver){
            // No cookie or an empty one means no identity. Decryption or JSON failures are logged
            // with whatever was decrypted and also give null.
            String wdata3=RequestTool.getCookie(request,"wdata3");
            if(wdata3==null||wdata3.isEmpty()){
                return null;
            }

            String content=null;
            ConsumerCookieDto c;
            try {
                content=BlowfishUtils.decryptBlowfish(wdata3, oldConsumerEncryptKey);
                c= JSONObject.parseObject(content, ConsumerCookieDto.class);
            }catch (Exception e) {
                logger.warn("content:{}", content,e);
                return null;
            }

            // Cookies without an app id get it back from the consumer record found by cid. If that
            // app is direct and login is enabled, the cookie is rewritten as permanent.
            if(c.getAppId()==null){
                logger.info("appId in wdata3 is null, content:{}，set back", content);
                if(c.getCid()!=null){
                    ConsumerDto consumer=remoteConsumerService.find(c.getCid());
                    if(consumer!=null){
                        c.setAppId(consumer.getAppId());
                        if(needLogin&&isAppDirectByAppId(c.getAppId())) {
                            c.setForEver(true);
                            injectConsumerInfoIntoCookie(consumer, true);
                        }
                    }
                }
            }

            // Permanent cookies are accepted without any age check.
            if(c.isForEver()){
                return c;
            }
            // For non-direct apps the cookie is valid for 24 hours (86,400,000 ms) after its time
            // field. A cookie written 25 hours ago gives null.
            if(!preferCookieForEver&&!isAppDirectByAppId(c.getAppId())){
                long now=System.currentTimeMillis();
                if(c.getTime()>now-24*3600*1000){
                    return c;
                }
                return null;
            }

            // With preferCookieForEver false, reaching this point means the app is direct. The
            // cookie is marked permanent and, if login is enabled, re-issued from its own cid,
            // appId and partnerUserId.
            if(!c.isForEver()){
                c.setForEver(true);
                ConsumerDto consumer=new ConsumerDto();
                consumer.setAppId(c.getAppId());
                consumer.setPartnerUserId(c.getPartnerUserId());
                consumer.setId(c.getCid());
                if(needLogin) {
                    injectConsumerInfoIntoCookie(consumer, true);
                }
            }
            return c;
        }



        /**
         * Returns null without an identity. Otherwise it builds a proxy over a DTO holding only
         * id, appId and partnerUserId, and ConsumerMethodInterceptor loads the remaining fields on
         * first use. The result is kept until an inject call resets it.
         */
        public ConsumerDto getConsumerDO () {
            if (consumerDO == null) {
                if (consumerCookieDto == null) {
                    return null;
                }
                ConsumerDto temp = new ConsumerDto();
                temp.setAppId(consumerCookieDto.getAppId());
                temp.setId(consumerCookieDto.getCid());
                temp.setPartnerUserId(consumerCookieDto.getPartnerUserId());

                ProxyFactory proxyFactory = new ProxyFactory();
                proxyFactory.setTarget(temp);
                proxyFactory.addAdvice(new ConsumerMethodInterceptor(this));

                consumerDO = (ConsumerDto) proxyFactory.getProxy();
            }
            return consumerDO;
        }

        /**
         * Calling getAddrProvince first forces the lazy load, so the copy holds stored values and
         * not just identity fields. Each non-blank address field is trimmed and encrypted with
         * encrypt3DE in the copy; blank fields are copied unchanged, and the proxy itself is left
         * alone.
         */
        public ConsumerDto getConsumerAddr3DESDto(){
            ConsumerDto src = getConsumerDO();
            if (src == null) {
                return null;
            }
            // 触发代理懒加载
            src.getAddrProvince();
            ConsumerDto consumerDto = new ConsumerDto();
            BeanUtils.copyProperties(src, consumerDto);
            if(consumerDto != null){
                if(StringUtils.isNotBlank(consumerDto.getAddrProvince())){
                    consumerDto.setAddrProvince(DESCrypto.encrypt3DE(consumerDto.getAddrProvince().trim()));
                }
                if(StringUtils.isNotBlank(consumerDto.getAddrCity())){
                    consumerDto.setAddrCity(DESCrypto.encrypt3DE(consumerDto.getAddrCity().trim()));
                }
                if(StringUtils.isNotBlank(consumerDto.getAddrArea())){
                    consumerDto.setAddrArea(DESCrypto.encrypt3DE(consumerDto.getAddrArea().trim()));
                }
                if(StringUtils.isNotBlank(consumerDto.getAddrDetail())){
                    consumerDto.setAddrDetail(DESCrypto.encrypt3DE(consumerDto.getAddrDetail().trim()));
                }
            }
            return consumerDto;
        }

        /**
         * Same lazy pattern as getConsumerDO, with only the app id set up front;
         * AppMethodInterceptor fetches the rest from getSimpleApp.
         */
        public AppSimpleDto getConsumerAppDO () {
            if (consumerAppDO == null) {
                if (consumerCookieDto == null) {
                    return null;
                }
                AppSimpleDto temp = new AppSimpleDto();
                temp.setId(consumerCookieDto.getAppId());

                ProxyFactory proxyFactory = new ProxyFactory();
                proxyFactory.setTarget(temp);
                proxyFactory.addAdvice(new AppMethodInterceptor(this));

                consumerAppDO = (AppSimpleDto) proxyFactory.getProxy();
            }
            return consumerAppDO;
        }

        /**
         * Static-asset requests return before any HttpRequestDto is bound, so on those threads
         * this and getRequest throw.
         */
        public HttpServletResponse getResponse() {
            if (response == null) {
                throw new IllegalStateException("response must not be null, please invoke RequestLocal.setThreadLocallyAndLimitQps first");
            }
            return response;
        }

        public HttpServletRequest getRequest() {
            if (request == null) {
                throw new IllegalStateException("request must not be null, please invoke RequestLocal.setThreadLocallyAndLimitQps first");
            }
            return request;
        }

        /**
         * Stays null for the yjq flow and for requests that skipped setup.
         */
        public String getTokenId(){
            return tokenId;
        }

        /**
         * The deap cookie is decoded as URL-safe base64 with '.' padding, and the raw value is
         * used if decoding fails. The first comma-separated entry that starts with the consumer's
         * appId plus "-" is kept. For app 12 and "9-a,12-b" the result is "12-b". A missing cookie
         * decodes to an exception and ends as "", which trimToNull returns as null.
         */
        public String getDeap(){
            if(deap==null){
                String mdeapVal = RequestTool.getCookie(request, "deap");
                String mdeap;
                try {
                     mdeap = new String(BaseEncoding.base64Url().withPadChar('.').decode(mdeapVal), Charset.forName("utf-8"));
                }catch(Exception e){
                    mdeap = mdeapVal;
                }
                if(StringUtils.isBlank(mdeap)){
                    deap="";
                    return null;
                }
                ConsumerDto consumer=getConsumerDO();
                String[] deaps=mdeap.split(",");
                for(String requestStr:deaps){
                    // getAppId is exempt from lazy loading, so this check makes no remote call.
                    if(consumer!=null&&requestStr.startsWith(consumer.getAppId()+"-")){
                        deap=requestStr;
                        return deap;
                    }
                }
                if(deap==null){
                    deap="";
                }
            }
            return StringUtils.trimToNull(deap);
        }

        /**
         * Identity comes only from the cookie client's yjq parse: no wdata3 fallback, no wdata4
         * clearing, and tokenId is not set. The forbidden check and the return value work as in
         * initAndLimitQps.
         */
        public boolean initAndLimitQpsForYjq(HttpServletRequest request,HttpServletResponse response)throws IOException{
            logger.info("yjq 解析cookie 开始。。。");
            this.request=request;
            this.response=response;

            ConsumerCookieDto consumerFromYjqInfo = null;
            try {
                consumerFromYjqInfo = talrevexConsumerCookieClient.getConsumerCookieDtoForYjq(request);
            } catch (Exception e) {
                logger.info("get user from yjq_info error.",e);
            }
            String  appKey      = request.getParameter("appKey");
            consumerCookieDto = consumerFromYjqInfo;
            logger.info("yjq 解析cookie consumerFromYjqInfo={}", JSON.toJSONString(consumerFromYjqInfo));

            Long appId = null;
            if (consumerCookieDto != null) {
                appId = consumerCookieDto.getAppId();
            } else if (appKey != null) {
                Optional<Long> appIdOptional = appKey2IdCache.getUnchecked(appKey);
                appId = appIdOptional.isPresent() ? appIdOptional.get() : null;
            }
            if (appId != null && isAppForbidden(appId)) {
                showForbiddenPage(response);
                return true;
            }
            return false;
        }

    }

    /**
     * There is one interceptor per proxy. The first call to a method outside the identity getters
     * and the Object methods loads the stored consumer by id into the target. The flag is then set
     * even when nothing was found, so there is no retry.
     */
    private static class ConsumerMethodInterceptor implements MethodInterceptor {

        private boolean isLazyInitted=false;
        private HttpRequestDto httpRequestDto;

        public ConsumerMethodInterceptor(HttpRequestDto httpRequestDto) {
            this.httpRequestDto = httpRequestDto;
        }

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            if(isLazyInitted) {
                return invocation.proceed();
            }
            Method m=invocation.getMethod();
            if( !m.getName().equals("getId")
                    && !m.getName().equals("getAppId")
                    && !m.getName().equals("getPartnerUserId")
                    && !m.getName().equals("isNotLoginUser")
                    && !m.getName().equals("toString")
                    && !m.getName().equals("equals")
                    && !m.getName().equals("hashCode")
                    ){
                // getThis is the plain target DTO, so properties copied into it are what the
                // proxied call then returns.
                ConsumerDto originalConsumer=(ConsumerDto)invocation.getThis();
                ConsumerDto consumerInDb=remoteConsumerService.find(originalConsumer.getId());
                if(consumerInDb!=null){
                    BeanUtils.copyProperties(consumerInDb,originalConsumer);
                }
                isLazyInitted=true;
                // The cached field now points to the unproxied target, so later getConsumerDO
                // calls skip interception altogether.
                httpRequestDto.consumerDO = originalConsumer;
                return invocation.proceed();
            }
            return invocation.proceed();
        }

    }

    /**
     * AppSimpleDto的代理类（懒加载）
     */

    private static class AppMethodInterceptor implements MethodInterceptor {

        /**
         * Only getId and the Object methods are exempt here, so any other getter triggers the
         * getSimpleApp load once.
         */
        private boolean isLazyInitted=false;
        private HttpRequestDto httpRequestDto;

        public AppMethodInterceptor(HttpRequestDto httpRequestDto) {
            this.httpRequestDto = httpRequestDto;
        }

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            if(isLazyInitted) {
                return invocation.proceed();
            }
            Method m=invocation.getMethod();
            if( !m.getName().equals("getId")
                    && !m.getName().equals("toString")
                    && !m.getName().equals("equals")
                    && !m.getName().equals("hashCode")
                    ){
                AppSimpleDto originalApp=(AppSimpleDto)invocation.getThis();
                AppSimpleDto appInDb=remoteAppService.getSimpleApp(originalApp.getId()).getResult();
                if(appInDb!=null){
                    BeanUtils.copyProperties(appInDb,originalApp);
                }
                isLazyInitted=true;
                // As with consumers, the cached field is replaced by the plain target once it is
                // loaded.
                httpRequestDto.consumerAppDO = originalApp;
                return invocation.proceed();
            }
            return invocation.proceed();
        }

    }


    /**
     * Never returns null: a fresh empty HttpRequestDto is bound when none exists, so getters on an
     * unset thread give null identities instead of failing.
     */
    private static HttpRequestDto get() {
        HttpRequestDto rl=local.get();
        if(rl==null){
            rl=new HttpRequestDto();
            local.set(rl);
        }
        return rl;
    }

    /**
     * The identity getters read straight from the decoded cookie, with no remote call, and return
     * null when there is no identity.
     */
    public static Long getCid()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.consumerCookieDto == null ? null : requestLocal.consumerCookieDto.getCid();
    }

    public static Long getAppId()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.consumerCookieDto == null ? null : requestLocal.consumerCookieDto.getAppId();
    }

    public static String getPartnerUserId()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.consumerCookieDto == null ? null : requestLocal.consumerCookieDto.getPartnerUserId();
    }

    public static ConsumerDto getConsumerDO()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.getConsumerDO();
    }

    public static ConsumerDto getConsumerAddr3DESDto(){
        HttpRequestDto requestLocal = get();
        return requestLocal.getConsumerAddr3DESDto();
    }

    public static AppSimpleDto getConsumerAppDO()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.getConsumerAppDO();
    }
	
    public static String getTokenId(){
        HttpRequestDto requestLocal = get();
        return requestLocal.getTokenId();
    }

    public static String getDeap(){
        HttpRequestDto requestLocal = get();
        return requestLocal.getDeap();
    }

    /**
     * Goes through getRequest, so it throws IllegalStateException when setup was skipped for this
     * thread.
     */
    public static String getIp() {
        return RequestTool.getIpAddr(getRequest());
    }

    public static String getUserAgent() {
        return RequestTool.getUserAgent(getRequest());
    }

    /**
     * The adslotId parameter takes priority; the _coll_slot cookie is used only when the parameter
     * is blank.
     */
    public static String getSlotId() {
        HttpServletRequest request=getRequest();
        String slotId=request.getParameter(ADSLOTID);
        if(StringUtils.isBlank(slotId)){
            slotId= RequestTool.getCookie(request, "_coll_slot");
        }
        return slotId;
    }

    public static HttpServletRequest getRequest()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.getRequest();
    }

    public static boolean isIos()
    {
       return RequestTool.isIos(getRequest());
    }

    public static HttpServletResponse getResponse()
    {
        HttpRequestDto requestLocal = get();
        return requestLocal.getResponse();
    }

    /**
     * False with no identity or when the partner user id is the "not_login" marker.
     */
    public static boolean isLoginConsumer()
    {
        String partnerUserId = getPartnerUserId();
        return partnerUserId != null && !"not_login".equals(partnerUserId);
    }

    public static boolean isShareConsumer()
    {
        return "share".equals(getPartnerUserId());
    }

    public static void injectConsumerInfoIntoCookie(ConsumerDto consumer)
    {
        injectConsumerInfoIntoCookie(consumer,false);
    }

    /**
     * Throws when needLogin is false. After the cookie client writes the cookies, its result
     * replaces this request's identity, and the cached proxies are cleared so the getters rebuild
     * them for the new consumer. tokenId is read back from the c_tokenId request attribute and is
     * null if that attribute is absent.
     */
    public static void injectConsumerInfoIntoCookie(ConsumerDto consumer,boolean isFromCommercial)
    {
        if(!needLogin){
            throw new IllegalStateException("not allowed to login");
        }
        HttpRequestDto requestLocal = get();
        ConsumerCookieDto consumerCookieDto = talrevexConsumerCookieClient.injectConsumerInfoIntoCookie(consumer,
                requestLocal.getRequest(),
                requestLocal.getResponse(),
                cookieDomain,
                oldConsumerEncryptKey,
                isFromCommercial
                );
        requestLocal.consumerCookieDto = consumerCookieDto;
        //重置ConsumerDO缓存和AppDO缓存
        requestLocal.consumerDO = null;
        requestLocal.consumerAppDO = null;
        requestLocal.tokenId = (String) requestLocal.getRequest().getAttribute("c_tokenId");

    }


    /**
     * yjq 登录cookie注入
     */
    public static void injectConsumerInfoIntoCookieForYjq(ConsumerDto consumer){

        // Unlike injectConsumerInfoIntoCookie there is no needLogin check, and no commercial flag
        // is passed.
        logger.info("yjq 注入cookie consumer={}", JSON.toJSONString(consumer));

        HttpRequestDto requestLocal = get();
        ConsumerCookieDto consumerCookieDto = talrevexConsumerCookieClient.injectConsumerInfoIntoCookieForYjq(consumer,
                requestLocal.getRequest(),
                requestLocal.getResponse(),
                cookieDomain,
                oldConsumerEncryptKey
        );
        requestLocal.consumerCookieDto = consumerCookieDto;
        //重置ConsumerDO缓存和AppDO缓存
        requestLocal.consumerDO = null;
        requestLocal.consumerAppDO = null;
        requestLocal.tokenId = (String) requestLocal.getRequest().getAttribute("c_tokenId");
    }

    /**
     * Pattern.matches requires the whole server name to match this expression.
     */
    private static final String YJQ_PATTERN = "^26851.activity.*.m.talrevex.com.cn";

    /**
     * 如果返回false表示正常返回，如果返回true,说明要展示禁用页面，并且已展示页面
     */
    public static boolean setThreadLocallyAndLimitQps(HttpServletRequest request,HttpServletResponse response)throws IOException,ServletException{
        // Clearing first means a pooled thread never keeps the previous request's state, even when
        // the argument check below throws.
        clearThreadLocally();
        if(request==null||response==null){
            throw new IllegalArgumentException("request or response must not be null");
        }
        // Requests for .js, .css, .png, .jpg and .gif paths get no state and are never blocked.
        if ( org.apache.commons.lang3.StringUtils.endsWithAny(request.getRequestURI(), ".js",".css",".png",".jpg",".gif")){
            return false;
        }
        HttpRequestDto dto = get();
        String serverName = request.getServerName();
        // A server name matching YJQ_PATTERN selects the yjq cookie flow; every other host uses
        // the standard flow.
        boolean matches = Pattern.matches(YJQ_PATTERN, serverName);
        if (matches){
            return dto.initAndLimitQpsForYjq(request,response);
        }
        return dto.initAndLimitQps(request,response);
    }
    
    /**
     * Uses the domain the cookie client derives from the request, and falls back to the configured
     * cookieDomain when that gives null.
     */
    public static String getCookieDomain(HttpServletRequest request) {
        String domain=talrevexConsumerCookieClient.getRequestDomain(request,cookieDomain);
        if(domain==null){
            return cookieDomain;
        }
        return domain;
    }
    /**
     * remove drops the thread's entry entirely; the next get() starts from an empty
     * HttpRequestDto.
     */
    public static void clearThreadLocally() {
        local.remove();
    }

    // 禁用应用展示页面
    private static void showForbiddenPage(HttpServletResponse response) throws IOException {
        // Sets the content type to UTF-8 HTML; the try-with-resources closes the writer after the
        // page is written.
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("utf-8");
        try (PrintWriter out = response.getWriter()){
            out.write(forbiddenPageHtml);
        }
    }


    /**
     * Keeps the context for afterPropertiesSet, its only user.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext=applicationContext;

    }

    /**
     * Resolves the required beans and properties and only then publishes them to the static
     * fields, which are shared by every instance; a second bean of this class overwrites them.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        RemoteAppService remoteAppService=applicationContext.getBean(RemoteAppService.class);
        if(remoteAppService==null){
            throw new IllegalStateException("there must exists a bean of class RemoteAppService(in developer-center)");
        }

        RemoteConsumerService remoteConsumerService=applicationContext.getBean(RemoteConsumerService.class);
        if(remoteConsumerService==null){
            throw new IllegalStateException("there must exists a bean of class RemoteConsumerService(in consumer-center)");
        }

        RemoteKmsService remoteKmsService=applicationContext.getBean(RemoteKmsService.class);
        if(remoteKmsService==null){
            throw new IllegalStateException("there must exists a bean of class RemoteKmsService(in idmaker-service)");
        }

        // Class.forName throws ClassNotFoundException when the class is not on the classpath,
        // which stops startup.
        Class clazz=Class.forName("cn.com.talrevex.developer.center.api.remoteservice.devapp.RemoteAppDirectService");

        Object remoteAppDirectService=applicationContext.getBean(clazz);
        if(remoteAppDirectService==null){
            throw new IllegalStateException("there must exists a bean of class RemoteAppDirectService(in activity-center)");
        }

        RequestLocal.remoteAppDirectService=remoteAppDirectService;

        // The cookie domain is required only when login is enabled; for example ".example.com"
        // becomes "example.com".
        if(needLogin) {
            cookieDomain = applicationContext.getEnvironment().getProperty("app.cross.domain");
            if (cookieDomain == null || cookieDomain.isEmpty()) {
                throw new IllegalStateException("property:[app.cross.domain] does not exist");
            }
            if(cookieDomain.startsWith(".")||cookieDomain.startsWith("-")){
                cookieDomain=cookieDomain.substring(1);
            }
        }

        // The Blowfish key is required whether or not login is enabled.
        oldConsumerEncryptKey = applicationContext.getEnvironment().getProperty("app.consumer.encrypt.key");
        if(oldConsumerEncryptKey==null||oldConsumerEncryptKey.isEmpty()){
            throw new IllegalStateException("property:[app.consumer.encrypt.key] does not exist");
        }
        RequestLocal.remoteAppService=remoteAppService;
        RequestLocal.remoteConsumerService=remoteConsumerService;

        // Created last, after all checks have passed, using the KMS service.
        talrevexConsumerCookieClient=new TalrevexConsumerCookieClient(remoteKmsService);

    }

}
