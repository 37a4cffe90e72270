package cn.com.brasavio.component.tokencheck.impl;

import cn.com.talrevex.biz.tool.talrevex.util.TalrevexTokenUtil;
import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;
import cn.com.talrevex.wolf.cache.AdvancedCacheClient;
import cn.com.talrevex.wolf.utils.JavaScriptUtil;
import cn.com.brasavio.component.tokencheck.TokenCheckService;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TokenCheckServiceImpl implements TokenCheckService {
    private static final Logger LOGGER        = LoggerFactory.getLogger(TokenCheckService.class);
    /**
     * Holds the dummy assignment script read from the classpath resource dummy_token.js, which is
     * appended to every payload when it is not blank.
     */
    private static final String MULTI_DUMMY_TOKEN;
    /** A referer whose host is the shop's host or one under it. */
    private static final Pattern SHOP_REFERER = Pattern.compile("(?i)https?://([^/?#@]*\\.)?shop\\.example(:\\d+)?([/?#].*)?");

    public static final int MS_FORM_CONSUMER_TOKEN = 102;

    /**
     * 测试用token，保证非生产环境下已知token一直可用
     * 不要删除
     */
    private static final String TEST_TOKEN = "yrJRr7Cddp2YeQd";

    //加载多个假token
    static {
        String content;
        try (InputStream is = TalrevexTokenUtil.class.getClassLoader().getResourceAsStream("dummy_token.js");) {
            content = IOUtils.toString(is, "utf-8");
        } catch (Exception e) {
            LOGGER.warn("token初始化失败", e);
            // Rethrowing makes class initialization fail, so the service cannot be built without
            // the dummy script.
            throw new RuntimeException("token初始化失败");
        }
        MULTI_DUMMY_TOKEN = content;
    }

    @Resource(name = "redisTemplate")
    private AdvancedCacheClient advancedCacheClient;

    private String obfuscateToken(int count, String key, String value) {
        StringBuilder stringBuilder = new StringBuilder();
        // Marks the dummy entry after which the real assignment goes: with count 10 and index 3,
        // the real one becomes the fifth of eleven window assignments.
        int index = RandomUtils.nextInt(count);
        for (int i = 0; i < count; i++) {
            stringBuilder.append("window['").append(TalrevexTokenUtil.genDummyTokenKey()).append("']=\"")
                .append(TalrevexTokenUtil.genToken()).append("\";");
            if (index == i) {
                stringBuilder.append("window['").append(key).append("']=\"").append(value).append("\";");
            }
        }
        //追加多个假token
        if (StringUtils.isNotBlank(MULTI_DUMMY_TOKEN)) {
            stringBuilder.append(MULTI_DUMMY_TOKEN);
        }
        return stringBuilder.toString();
    }

    private boolean passByReferer(String referer) {
        // Outside production any non-blank referer passes; in production it must be an http or
        // https URL whose host is the shop host or a subdomain of it, with an optional port.
        return StringUtils.isNotBlank(referer) && (SHOP_REFERER.matcher(referer).matches()
            || !SpringEnvironmentUtils.isProdEnv());
    }

    /**
     * 获取token
     * 会根据用户登录情况和refer 返回真实token,或者返回混淆乱码token
     *
     * @param consumerId 消费者id
     * @param referer    防盗链标识
     * @return token
     */
    @Override
    public String getToken(Long consumerId, String referer) {
        if (consumerId != null && passByReferer(referer)) {
            String token = getConsumerToken(consumerId);
            String key = TalrevexTokenUtil.getScrectTokenKey(consumerId);
            return JavaScriptUtil.obfuscateScript(obfuscateToken(10, key, token));
        } else {
            // Nothing is cached for this random key and value.
            String key = TalrevexTokenUtil.genDummyTokenKey();
            String token = TalrevexTokenUtil.genToken();
            return JavaScriptUtil.obfuscateScript(obfuscateToken(10, key, token));
        }
    }

    @Override
    public boolean checkAndInvalidConsumerToken(Long cid, String token) {
        if (token == null) {
            return false;
        }
        // Outside production the fixed test token passes without reading or removing the cached
        // token.
        if (!SpringEnvironmentUtils.isProdEnv() && TEST_TOKEN.equals(token)) {
            return true;
        }
        String key = getConsumerKey(cid);
        String memToken = (String) advancedCacheClient.get(key);
        // If no token is stored for this consumer, the check fails; otherwise the entry is removed
        // before comparing, so a wrong token also invalidates the stored one.
        if (memToken == null) {
            return false;
        }
        // only the check that removes the token may pass
        return advancedCacheClient.remove(key) && memToken.equals(token);
    }

    private String getConsumerToken(Long cid) {
        String key = getConsumerKey(cid);
        String token = (String) advancedCacheClient.get(key);
        // A token is created only on a cache miss and kept for 15 minutes; later getToken calls
        // reuse it, and this code does not reset its expiry.
        if (token == null) {
            token = TalrevexTokenUtil.genToken();
            advancedCacheClient.set(key, token, 15, TimeUnit.MINUTES);
        }
        return token;
    }

    private String getConsumerKey(Long cid) {
        // For example, cid 42 gives the key 102-42, which getConsumerToken and
        // checkAndInvalidConsumerToken share.
        return MS_FORM_CONSUMER_TOKEN + "-" + cid;
    }

    public void setAdvancedCacheClient(AdvancedCacheClient advancedCacheClient) {
        this.advancedCacheClient = advancedCacheClient;
    }

}
