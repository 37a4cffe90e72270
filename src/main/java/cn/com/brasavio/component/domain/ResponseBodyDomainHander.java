/*
 * Rewrites fixed built-in domains found in outgoing controller response bodies into the domains
 * configured for the requesting app. For each body, beforeBodyWrite turns it into text, and
 * processDeadDomain swaps each matched built-in domain for the matching field of the app's
 * DomainConfigDto. The result is returned as text or re-parsed into a JSONObject. The env string
 * picks, through the static maps, which built-in domain is searched in each category, falling back
 * to the production domain when env has no entry. Bodies with no match are returned unchanged.
 */
package cn.com.brasavio.component.domain;

import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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

@ControllerAdvice
public class ResponseBodyDomainHander implements ResponseBodyAdvice<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(ResponseBodyDomainHander.class);

    /**
     * Production domains, also used for the pre environment and as the fallback for unknown env
     * values; the CDN domain exists only in this form, so it is matched in every environment.
     */
    private static final String ACTIVITY_DOMAIN_PROD = "//activity.m.mall.example";
    private static final String HOME_DOMAIN_PROD = "//home.m.mall.example";
    private static final String TRADE_DOMAIN_PROD = "//trade.m.mall.example";
    private static final String GOODS_DOMAIN_PROD = "//goods.m.mall.example";
    private static final String SECKILL_DOMAIN_PROD = "//seckill.mall.example";
    private static final String EMBED_DOMAIN_PROD = "//embedlog.mall.example";
    private static final String CDN_DOMAIN_PROD = "//yun.mall.example";


    /**
     * Test and dev variants are searched only when env is exactly test or dev.
     */
    private static final String ACTIVITY_DOMAIN_TEST = "//activity.m.malltest.example";
    private static final String HOME_DOMAIN_TEST = "//home.m.malltest.example";
    private static final String TRADE_DOMAIN_TEST = "//trade.m.malltest.example";
    private static final String GOODS_DOMAIN_TEST = "//goods.m.malltest.example";
    private static final String SECKILL_DOMAIN_TEST = "//seckill.malltest.example";
    private static final String EMBED_DOMAIN_TEST = "//embedlog.malltest.example";

    private static final String ACTIVITY_DOMAIN_DEV = "//activity.m.malldev.example";
    private static final String HOME_DOMAIN_DEV = "//home.m.malldev.example";
    private static final String TRADE_DOMAIN_DEV = "//trade.m.malldev.example";
    private static final String GOODS_DOMAIN_DEV = "//goods.m.malldev.example";
    private static final String SECKILL_DOMAIN_DEV = "//seckill.malldev.example";
    private static final String EMBED_DOMAIN_DEV = "//embedlog.malldev.example";

    /**
     * Keys of the domain maps; env is compared to them by exact, case-sensitive map lookup.
     */
    private static final String ENV_DEV = "dev";
    private static final String ENV_TEST = "test";
    private static final String ENV_PRE = "prevpc";
    private static final String ENV_PROD = "prodvpc";

    private static final ImmutableMap<String,String> ACTIVITY_DOMAIN_MAP;
    private static final ImmutableMap<String,String> HOME_DOMAIN_MAP;
    private static final ImmutableMap<String,String> TRADE_DOMAIN_MAP;
    private static final ImmutableMap<String,String> GOODS_DOMAIN_MAP;
    private static final ImmutableMap<String,String> SECKILL_DOMAIN_MAP;
    private static final ImmutableMap<String,String> EMBEDLOG_DOMAIN_MAP;

    static {

        // Each map sends dev and test to their own domain and both prevpc and prodvpc to the
        // production one; for example, env prevpc selects the production activity domain. Copying
        // into ImmutableMap keeps the tables fixed after class initialization.
        Map<String,String> actDomainMap=new HashMap<>();
        actDomainMap.put(ENV_DEV,ACTIVITY_DOMAIN_DEV);
        actDomainMap.put(ENV_TEST,ACTIVITY_DOMAIN_TEST);
        actDomainMap.put(ENV_PRE,ACTIVITY_DOMAIN_PROD);
        actDomainMap.put(ENV_PROD,ACTIVITY_DOMAIN_PROD);
        ACTIVITY_DOMAIN_MAP=ImmutableMap.copyOf(actDomainMap);

        Map<String,String> homeDomainMap=new HashMap<>();
        homeDomainMap.put(ENV_DEV,HOME_DOMAIN_DEV);
        homeDomainMap.put(ENV_TEST,HOME_DOMAIN_TEST);
        homeDomainMap.put(ENV_PRE,HOME_DOMAIN_PROD);
        homeDomainMap.put(ENV_PROD,HOME_DOMAIN_PROD);
        HOME_DOMAIN_MAP=ImmutableMap.copyOf(homeDomainMap);

        Map<String,String> tradeDomainMap=new HashMap<>();
        tradeDomainMap.put(ENV_DEV,TRADE_DOMAIN_DEV);
        tradeDomainMap.put(ENV_TEST,TRADE_DOMAIN_TEST);
        tradeDomainMap.put(ENV_PRE,TRADE_DOMAIN_PROD);
        tradeDomainMap.put(ENV_PROD,TRADE_DOMAIN_PROD);
        TRADE_DOMAIN_MAP=ImmutableMap.copyOf(tradeDomainMap);

        Map<String,String> goodsDomainMap=new HashMap<>();
        goodsDomainMap.put(ENV_DEV,GOODS_DOMAIN_DEV);
        goodsDomainMap.put(ENV_TEST,GOODS_DOMAIN_TEST);
        goodsDomainMap.put(ENV_PRE,GOODS_DOMAIN_PROD);
        goodsDomainMap.put(ENV_PROD,GOODS_DOMAIN_PROD);
        GOODS_DOMAIN_MAP=ImmutableMap.copyOf(goodsDomainMap);

        Map<String,String> seckillDomainMap=new HashMap<>();
        seckillDomainMap.put(ENV_DEV,SECKILL_DOMAIN_DEV);
        seckillDomainMap.put(ENV_TEST,SECKILL_DOMAIN_TEST);
        seckillDomainMap.put(ENV_PRE,SECKILL_DOMAIN_PROD);
        seckillDomainMap.put(ENV_PROD,SECKILL_DOMAIN_PROD);
        SECKILL_DOMAIN_MAP=ImmutableMap.copyOf(seckillDomainMap);

        Map<String,String> embedlogDomainMap=new HashMap<>();
        embedlogDomainMap.put(ENV_DEV,EMBED_DOMAIN_DEV);
        embedlogDomainMap.put(ENV_TEST,EMBED_DOMAIN_TEST);
        embedlogDomainMap.put(ENV_PRE,EMBED_DOMAIN_PROD);
        embedlogDomainMap.put(ENV_PROD,EMBED_DOMAIN_PROD);
        EMBEDLOG_DOMAIN_MAP=ImmutableMap.copyOf(embedlogDomainMap);
    }


    private final DomainService domainService;


    /**
     * Environment key for the maps; a value that is not among the four keys, such as staging,
     * makes every category search for the production domain.
     */
    private final String env;

    public ResponseBodyDomainHander(DomainService domainService, String env) {
        this.domainService = domainService;
        this.env = env ;
    }

    @Override
    public boolean supports(MethodParameter returnType,
                            Class<? extends HttpMessageConverter<?>> converterType) {
        //所有controller均处理, 不判断hasMethodAnnotation(ResponseBody.class)
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType,
                                  MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {

        if (body == null) {
            return null;
        }

        String strBody = null;
        boolean isString = false;
        // String bodies are treated as text directly; other bodies are serialized with
        // WriteMapNullValue so null properties survive as JSON nulls through the round trip.
        if (body instanceof String) {
            strBody = (String) body;
            isString = true;
        } else { //bean to string
            try {
                strBody = JSONObject.toJSONString(body, SerializerFeature.WriteMapNullValue);
            } catch (Exception e) {
                // A serialization error stops the rewrite for this response only; the body goes
                // out as the controller returned it.
                LOG.warn("convert to json failed, type={}, url={}", body.getClass(), String.valueOf(request.getURI()));
                return body;
            }
        }
        // The app id is read from RequestLocal and selects which DomainConfigDto supplies the
        // replacement domains.
        Pair<Boolean, String> pair = processDeadDomain(strBody, RequestLocal.getAppId());
        // Returning the untouched object avoids converting beans to JSONObject when nothing
        // changed.
        if (!pair.getValue0()) { //not replaced.
            return body;
        }

        //return as string;
        if (isString) {
            return pair.getValue1();
        }
        //parse to object;
        try {
            // A rewritten non-string body leaves as a JSONObject rather than its original type; if
            // the text does not parse as a JSON object, the replacements are discarded.
            return JSONObject.parseObject(pair.getValue1());
        } catch (Exception e) {
            LOG.warn("failed to parse json, text={}", pair.getValue1());
            return body;
        }
    }

    /**
     * Runs seven substitutions in a fixed order, each on the output of the previous one, and
     * reports whether at least one fired. Example: with env test and a body holding the test home
     * domain, that domain is replaced with getHomeDomain() and the pair starts with true.
     */
    private Pair<Boolean, String> processDeadDomain(String strBody, Long appId) {

        boolean replaced = false;
        String body = strBody;
        // Fetched once per call; all seven replacement values below are read from this object.
        DomainConfigDto domainConfigDto = domainService.getSystemDomain(appId);

        //首页
        String homeDomainStatic=HOME_DOMAIN_MAP.get(env);
        // Fallback for env values missing from the map; the same pattern repeats for each category
        // below.
        if (homeDomainStatic==null){
            homeDomainStatic=HOME_DOMAIN_PROD;
        }
        if (body.contains(homeDomainStatic)) {
            body = body.replaceAll(homeDomainStatic, domainConfigDto.getHomeDomain());
            replaced = true;
        }

        //营销
        String actDomainStatic=ACTIVITY_DOMAIN_MAP.get(env);
        if (actDomainStatic==null){
            actDomainStatic=ACTIVITY_DOMAIN_PROD;
        }
        // Only the activity category also compares the built-in domain with the configured one, so
        // an app configured with that same domain gets no replacement and sets no flag for this
        // category.
        if (body.contains(actDomainStatic) && !actDomainStatic.equals(domainConfigDto.getActivityDomain())) {
            // 如果已经是该域名, 则不用替换字符串了
            body = body.replaceAll(actDomainStatic, domainConfigDto.getActivityDomain());
            replaced = true;
        }

        //交易
        String tradeDomainStatic=TRADE_DOMAIN_MAP.get(env);
        if (tradeDomainStatic==null){
            tradeDomainStatic=TRADE_DOMAIN_PROD;
        }
        if (body.contains(tradeDomainStatic)) {
            body = body.replaceAll(tradeDomainStatic, domainConfigDto.getTradeDomain());
            replaced = true;
        }

        //商品
        String goodsDomainStatic=GOODS_DOMAIN_MAP.get(env);
        if (goodsDomainStatic==null){
            goodsDomainStatic=GOODS_DOMAIN_PROD;
        }
        if (body.contains(goodsDomainStatic)) {
            body = body.replaceAll(goodsDomainStatic, domainConfigDto.getGoodsDomain());
            replaced = true;
        }

        //秒杀
        String seckillDomainStatic=SECKILL_DOMAIN_MAP.get(env);
        if (seckillDomainStatic==null){
            seckillDomainStatic=SECKILL_DOMAIN_PROD;
        }
        if (body.contains(seckillDomainStatic)) {
            body = body.replaceAll(seckillDomainStatic, domainConfigDto.getSeckillDomain());
            replaced = true;
        }

        //embed
        String embedlogDomainStatic=EMBEDLOG_DOMAIN_MAP.get(env);
        if (embedlogDomainStatic==null){
            embedlogDomainStatic=EMBED_DOMAIN_PROD;
        }
        if (body.contains(embedlogDomainStatic)) {
            body = body.replaceAll(embedlogDomainStatic, domainConfigDto.getEmbedDomain());
            replaced = true;
        }

        // CDN 域名不与配置比较, 直接替换
        if (body.contains(CDN_DOMAIN_PROD)) {
            body = body.replaceAll(CDN_DOMAIN_PROD, domainConfigDto.getCdnDomain());
            replaced = true;
        }
        // value0 is true when any of the seven checks matched, which tells the caller whether the
        // rewritten text must replace the body.
        return Pair.with(replaced, body);
    }


}
