/*
 * Rewrites fixed per-environment host names inside response bodies into the host names configured
 * for the requesting app. As a Spring response-body advice, beforeBodyWrite turns the body into
 * text, either as is or serialized with fastjson. processDeadDomain then swaps each static domain,
 * chosen from the constant maps by the injected env, for the value from DomainService. The text is
 * returned as a string or reparsed as a JSON object. The maps are built once in the static block
 * and do not change afterwards.
 */
package cn.com.brasavio.component.domain;

import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Registered as controller advice, so Spring hands controller response bodies to beforeBodyWrite
 * just before they are written.
 */
@ControllerAdvice
public class ResponseBodyDomainHander implements ResponseBodyAdvice<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(ResponseBodyDomainHander.class);

    /**
     * Prod host names also serve the pre environment, because both prevpc and prodvpc map to them.
     * Values begin with // and carry no scheme, so a substring search finds them inside http,
     * https and scheme-relative URLs alike.
     */
    private static final String ACTIVITY_DOMAIN_PROD = "//activity.m.prod.example";
    private static final String HOME_DOMAIN_PROD = "//home.m.prod.example";
    private static final String TRADE_DOMAIN_PROD = "//trade.m.prod.example";
    private static final String GOODS_DOMAIN_PROD = "//goods.m.prod.example";
    private static final String SECKILL_DOMAIN_PROD = "//seckill.prod.example";
    private static final String EMBED_DOMAIN_PROD = "//embedlog.prod.example";
    /**
     * The CDN domain has no test or dev variant and is not looked up by env, so processDeadDomain
     * searches for this one value in every environment.
     */
    private static final String CDN_DOMAIN_PROD = "//yun.prod.example";

    private static final String ACTIVITY_DOMAIN_TEST = "//activity.m.test.example";
    private static final String HOME_DOMAIN_TEST = "//home.m.test.example";
    private static final String TRADE_DOMAIN_TEST = "//trade.m.test.example";
    private static final String GOODS_DOMAIN_TEST = "//goods.m.test.example";
    private static final String SECKILL_DOMAIN_TEST = "//seckill.test.example";
    private static final String EMBED_DOMAIN_TEST = "//embedlog.test.example";

    private static final String ACTIVITY_DOMAIN_DEV = "//activity.m.dev.example";
    private static final String HOME_DOMAIN_DEV = "//home.m.dev.example";
    private static final String TRADE_DOMAIN_DEV = "//trade.m.dev.example";
    private static final String GOODS_DOMAIN_DEV = "//goods.m.dev.example";
    private static final String SECKILL_DOMAIN_DEV = "//seckill.dev.example";
    private static final String EMBED_DOMAIN_DEV = "//embedlog.dev.example";

    /**
     * Keys of the domain maps. The env constructor argument must equal one of these for its own
     * domains to be searched; any other value makes every lookup fall back to the prod constant.
     */
    private static final String ENV_DEV = "dev";
    private static final String ENV_TEST = "test";
    private static final String ENV_PRE = "prevpc";
    private static final String ENV_PROD = "prodvpc";

    /**
     * Each map sends an environment key to the static domain of one service. All six hold the same
     * four keys, with prevpc and prodvpc sharing the prod value.
     */
    private static final ImmutableMap<String, String> ACTIVITY_DOMAIN_MAP;
    private static final ImmutableMap<String, String> HOME_DOMAIN_MAP;
    private static final ImmutableMap<String, String> TRADE_DOMAIN_MAP;
    private static final ImmutableMap<String, String> GOODS_DOMAIN_MAP;
    private static final ImmutableMap<String, String> SECKILL_DOMAIN_MAP;
    private static final ImmutableMap<String, String> EMBEDLOG_DOMAIN_MAP;

    static {
        // Filled in a mutable HashMap and then copied into an ImmutableMap, so the published maps
        // cannot be changed after class load.
        Map<String, String> actDomainMap = new HashMap<>();
        actDomainMap.put(ENV_DEV, ACTIVITY_DOMAIN_DEV);
        actDomainMap.put(ENV_TEST, ACTIVITY_DOMAIN_TEST);
        actDomainMap.put(ENV_PRE, ACTIVITY_DOMAIN_PROD);
        actDomainMap.put(ENV_PROD, ACTIVITY_DOMAIN_PROD);
        ACTIVITY_DOMAIN_MAP = ImmutableMap.copyOf(actDomainMap);

        Map<String, String> homeDomainMap = new HashMap<>();
        homeDomainMap.put(ENV_DEV, HOME_DOMAIN_DEV);
        homeDomainMap.put(ENV_TEST, HOME_DOMAIN_TEST);
        homeDomainMap.put(ENV_PRE, HOME_DOMAIN_PROD);
        homeDomainMap.put(ENV_PROD, HOME_DOMAIN_PROD);
        HOME_DOMAIN_MAP = ImmutableMap.copyOf(homeDomainMap);

        Map<String, String> tradeDomainMap = new HashMap<>();
        tradeDomainMap.put(ENV_DEV, TRADE_DOMAIN_DEV);
        tradeDomainMap.put(ENV_TEST, TRADE_DOMAIN_TEST);
        tradeDomainMap.put(ENV_PRE, TRADE_DOMAIN_PROD);
        tradeDomainMap.put(ENV_PROD, TRADE_DOMAIN_PROD);
        TRADE_DOMAIN_MAP = ImmutableMap.copyOf(tradeDomainMap);

        Map<String, String> goodsDomainMap = new HashMap<>();
        goodsDomainMap.put(ENV_DEV, GOODS_DOMAIN_DEV);
        goodsDomainMap.put(ENV_TEST, GOODS_DOMAIN_TEST);
        goodsDomainMap.put(ENV_PRE, GOODS_DOMAIN_PROD);
        goodsDomainMap.put(ENV_PROD, GOODS_DOMAIN_PROD);
        GOODS_DOMAIN_MAP = ImmutableMap.copyOf(goodsDomainMap);

        Map<String, String> seckillDomainMap = new HashMap<>();
        seckillDomainMap.put(ENV_DEV, SECKILL_DOMAIN_DEV);
        seckillDomainMap.put(ENV_TEST, SECKILL_DOMAIN_TEST);
        seckillDomainMap.put(ENV_PRE, SECKILL_DOMAIN_PROD);
        seckillDomainMap.put(ENV_PROD, SECKILL_DOMAIN_PROD);
        SECKILL_DOMAIN_MAP = ImmutableMap.copyOf(seckillDomainMap);

        Map<String, String> embedlogDomainMap = new HashMap<>();
        embedlogDomainMap.put(ENV_DEV, EMBED_DOMAIN_DEV);
        embedlogDomainMap.put(ENV_TEST, EMBED_DOMAIN_TEST);
        embedlogDomainMap.put(ENV_PRE, EMBED_DOMAIN_PROD);
        embedlogDomainMap.put(ENV_PROD, EMBED_DOMAIN_PROD);
        EMBEDLOG_DOMAIN_MAP = ImmutableMap.copyOf(embedlogDomainMap);
    }

    /**
     * Source of the per-app configured domains, asked once for every non-null response.
     */
    private final DomainService domainService;

    /**
     * Environment key fixed at construction; it selects which static domains are searched for.
     */
    private final String env;

    public ResponseBodyDomainHander(DomainService domainService, String env) {
        this.domainService = domainService;
        this.env = env;
    }

    /**
     * Accepts every return type and converter, so the rewrite runs on all controller responses
     * that have a body.
     */
    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        // A null body is passed through without a domain lookup.
        if (body == null) {
            return null;
        }
        String strBody = null;
        boolean isString = false;
        // isString records that the body was text, so the rewritten result is returned as text
        // rather than parsed.
        if (body instanceof String) {
            strBody = (String)body;
            isString = true;
        } else {
            try {
                // Other bodies are serialized to JSON text so domains can be replaced by plain
                // string search. If serialization throws, the original object goes out untouched.
                strBody = JSONObject.toJSONString(body);
            } catch (Exception e) {
                LOG.warn("convert to json failed, type={}, url={}", body.getClass(), String.valueOf(request.getURI()));
                return body;
            }
        }
        // The app id for the current request comes from RequestLocal and selects which configured
        // domains are used.
        Pair<Boolean, String> pair = processDeadDomain(strBody, RequestLocal.getAppId());
        // When nothing matched, the original object is returned, so a non-string body keeps its
        // own class and normal serialization.
        if(!pair.getValue0()) {
            return body;
        }
        if(isString) {
            return pair.getValue1();
        } else {
            try {
                // After a replacement, a non-string body is returned as a fastjson JSONObject
                // built from the rewritten text, not as its original class. If that text cannot be
                // parsed as an object, the catch sends the original body instead.
                return JSONObject.parseObject(pair.getValue1());
            } catch (Exception e) {
                LOG.warn("failed to parse json, text={}", pair.getValue1());
                return body;
            }
        }
    }

    /**
     * 将响应内容中的系统静态域名替换为应用配置的域名，返回是否发生替换及替换后的内容
     */
    private Pair<Boolean, String> processDeadDomain(String strBody, Long appId) {
        // Every step except the activity one sets replaced as soon as its static domain is found,
        // even when the configured value is the same text.
        boolean replaced = false;
        String body = strBody;
        // Fetched before any check, so the lookup happens for every non-null response, even when
        // no static domain appears in it.
        DomainConfigDto domainConfigDto = domainService.getSystemDomain(appId);
        // Each of the six service steps has the same shape. It picks the static domain for env,
        // falls back to prod when env is not a map key, and replaces only if the body contains it.
        // For example, env "test" makes the home step search for //home.m.test.example, while env
        // "staging" makes it search for //home.m.prod.example.
        String homeDomainStatic = HOME_DOMAIN_MAP.get(env);
        if (homeDomainStatic == null) {
            homeDomainStatic = HOME_DOMAIN_PROD;
        }
        // replaceAll reads the static domain as a regular expression, so each dot matches any
        // character. It reads the configured domain as a replacement string, in which $ and
        // backslash are special.
        if (body.contains(homeDomainStatic)) {
            body = body.replaceAll(homeDomainStatic, domainConfigDto.getHomeDomain());
            replaced = true;
        }
        String actDomainStatic = ACTIVITY_DOMAIN_MAP.get(env);
        if (actDomainStatic == null) {
            actDomainStatic = ACTIVITY_DOMAIN_PROD;
        }
        // Only this step also skips when the configured domain equals the static one, so an app
        // still on the default activity domain does not by itself mark the body as replaced.
        if (body.contains(actDomainStatic) && !actDomainStatic.equals(domainConfigDto.getActivityDomain())) {
            body = body.replaceAll(actDomainStatic, domainConfigDto.getActivityDomain());
            replaced = true;
        }
        String tradeDomainStatic = TRADE_DOMAIN_MAP.get(env);
        if (tradeDomainStatic == null) {
            tradeDomainStatic = TRADE_DOMAIN_PROD;
        }
        // Steps run in order on the output of the step before, so a configured domain that
        // contains a later step's static domain is rewritten again by that later step.
        if (body.contains(tradeDomainStatic)) {
            body = body.replaceAll(tradeDomainStatic, domainConfigDto.getTradeDomain());
            replaced = true;
        }
        String goodsDomainStatic = GOODS_DOMAIN_MAP.get(env);
        if (goodsDomainStatic == null) {
            goodsDomainStatic = GOODS_DOMAIN_PROD;
        }
        if (body.contains(goodsDomainStatic)) {
            body = body.replaceAll(goodsDomainStatic, domainConfigDto.getGoodsDomain());
            replaced = true;
        }
        String seckillDomainStatic = SECKILL_DOMAIN_MAP.get(env);
        if (seckillDomainStatic == null) {
            seckillDomainStatic = SECKILL_DOMAIN_PROD;
        }
        if (body.contains(seckillDomainStatic)) {
            body = body.replaceAll(seckillDomainStatic, domainConfigDto.getSeckillDomain());
            replaced = true;
        }
        String embedlogDomainStatic = EMBEDLOG_DOMAIN_MAP.get(env);
        if (embedlogDomainStatic == null) {
            embedlogDomainStatic = EMBED_DOMAIN_PROD;
        }
        if (body.contains(embedlogDomainStatic)) {
            body = body.replaceAll(embedlogDomainStatic, domainConfigDto.getEmbedDomain());
            replaced = true;
        }
        // The CDN step ignores env and always searches for the prod CDN domain.
        if (body.contains(CDN_DOMAIN_PROD)) {
            body = body.replaceAll(CDN_DOMAIN_PROD, domainConfigDto.getCdnDomain());
            replaced = true;
        }
        // The first value tells beforeBodyWrite whether to use the new text; the second is the
        // body after all replacements.
        return Pair.with(replaced, body);
    }
}
