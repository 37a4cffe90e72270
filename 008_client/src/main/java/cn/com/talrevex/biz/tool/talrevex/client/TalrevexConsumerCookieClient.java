/*
 * Reads and writes a member's login cookies. At login it builds a ConsumerCookieDto and serializes
 * it to JSON. Normal logins encrypt that JSON with a time-based rolling AES-128 key from the KMS
 * client, and the key is chosen by the login timestamp; commercial logins use Blowfish with a
 * supplied key. On a later request, getConsumerCookieDto uses the w_ts timestamp cookie to select
 * the same rolling key and decrypt wdata4, so the two cookies must stay in step. Each cookie is
 * written for the configured domain and again for the request host when getRequestDomain returns
 * one.
 */
package cn.com.talrevex.biz.tool.talrevex.client;

import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerCookieDto;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.idmaker.service.api.client.kms.KmsClient;
import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;
import cn.com.talrevex.wolf.perf.timeprofile.RequestTool;
import cn.com.talrevex.wolf.utils.BlowfishUtils;
import cn.com.talrevex.wolf.utils.NumberUtils;
import cn.com.talrevex.wolf.utils.SecurityUtils;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 兑吧生态会员cookie相关操作的client
 *
 */
public class TalrevexConsumerCookieClient {

    /**
     * Holds the rolling-key ciphertext; it is the only cookie getConsumerCookieDto decrypts.
     */
    protected static final String CONSUMER_WDATA4_COOKIE = "wdata4";
    /**
     * Used for the long-lived commercial cookie and for the legacy Blowfish copy written on normal
     * logins.
     */
    private static final String COMMERCIAL_CONSUMER_WDATA3_COOKIE = "wdata3";
    /**
     * Holds the login time in milliseconds; the read path uses it to choose the decryption key, so
     * it must equal the time used when encrypting.
     */
    protected static final String LOGIN_TIME_COOKIE = "w_ts";
    protected static final String TOKEN_ID_COOKIE = "tokenId";
    // cookie的最大生命周期,此处弄个10年
    private static final int PERIOD_FOR_EVER = 60 * 60 * 24 * 365 *10;


    /**
     * The only state; every key lookup, encryption and decryption goes through it.
     */
    private final KmsClient kmsClient;

    public TalrevexConsumerCookieClient(RemoteKmsService remoteKmsService) {
        kmsClient = new KmsClient(remoteKmsService);
    }


    /**
     * 获取会员cookie对应的Dto
     * @param request HttpServletRequest
     * @return 会员cookie对应的Dto
     */
    public ConsumerCookieDto getConsumerCookieDto(HttpServletRequest request){
        // A missing or empty cookie returns null without any KMS call.
        String wdata4 = RequestTool.getCookie(request, CONSUMER_WDATA4_COOKIE);
        if (wdata4==null || wdata4.isEmpty()){
            return null;
        }
        // An absent or unparseable w_ts becomes -1, which the next check rejects.
        long ts = NumberUtils.parseLong(RequestTool.getCookie(request, LOGIN_TIME_COOKIE),-1L);
        // A timestamp from 25 hours ago fails isValidTime, so null is returned before any key is
        // fetched.
        if (ts!=-1 && isValidTime(ts)) {
            TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(ts);
            // The key comes from the cookie's timestamp, not the current time, matching the key
            // chosen at login.
            String userJson = kmsClient.decrypt(wdata4, tbrk);
            ConsumerCookieDto c = JSONObject.parseObject(userJson, ConsumerCookieDto.class);
            // w_ts only selects the key; the time embedded in the decrypted payload must also be
            // inside the validity window.
            if (!isValidTime(c.getTime())) {
                return null;
            }
            return c;
        } else {
            return null;
        }
    }


    /**
     * 基于消费者信息，在cookie中注入生态会员信息
     * @param consumer 已登录会员的信息
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param cookieDomain cookie域名
     * @param oldConsumerEncryptKey 旧版老会员密钥的加密key
     * @param isFromCommercial 是否来自商业化
     * @return 已生成的会员Token信息
     */
    public ConsumerCookieDto injectConsumerInfoIntoCookie(ConsumerDto consumer,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response,
                                                          String cookieDomain,
                                                          String oldConsumerEncryptKey,
                                                          boolean isFromCommercial){
        // One timestamp feeds the DTO time, the rolling key and the w_ts cookie, which keeps the
        // read path able to find the same key.
        long loginTime = System.currentTimeMillis();
        ConsumerCookieDto cookieDto = makeConsumerCookieDto(consumer, loginTime);
        //适配商业化，商业化cookie长期有效
        if(isFromCommercial){
            cookieDto.setForEver(true);
        }
        String userJson = JSONObject.toJSONString(cookieDto);
        String userCookieVal=null;
        if(isFromCommercial){
            // The commercial value is not readable by getConsumerCookieDto, which only looks at
            // wdata4.
            userCookieVal = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        }else{
            TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(loginTime);
            userCookieVal = kmsClient.encrypt(userJson, tbrk);
        }
        // Null means the host is empty or already contains cookieDomain, so only the domain-wide
        // cookies are written.
        String reqDomain = getRequestDomain(request, cookieDomain);
        if(reqDomain != null){
            // Without setMaxAge the cookie keeps the servlet default and lasts only for the
            // browser session; only commercial logins get the ten-year age.
            Cookie reqUserCookie = new Cookie(isFromCommercial?COMMERCIAL_CONSUMER_WDATA3_COOKIE: CONSUMER_WDATA4_COOKIE, userCookieVal);
            reqUserCookie.setHttpOnly(true);
            reqUserCookie.setDomain(reqDomain);
            reqUserCookie.setPath("/");
            if(isFromCommercial) {
                reqUserCookie.setMaxAge(PERIOD_FOR_EVER);
            }
            response.addCookie(reqUserCookie);
        }

        //设置域名的固定cookie
        Cookie userCookie = new Cookie(isFromCommercial?COMMERCIAL_CONSUMER_WDATA3_COOKIE: CONSUMER_WDATA4_COOKIE, userCookieVal);
        userCookie.setHttpOnly(true);
        userCookie.setDomain(cookieDomain);
        userCookie.setPath("/");
        if(isFromCommercial) {
            userCookie.setMaxAge(PERIOD_FOR_EVER);
        }
        response.addCookie(userCookie);

        String loginTimeStr = String.valueOf(loginTime);

        if(reqDomain != null){
            Cookie reqTsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
            reqTsCookie.setHttpOnly(true);
            reqTsCookie.setDomain(reqDomain);
            reqTsCookie.setPath("/");
            if(isFromCommercial) {
                // For commercial logins, w_ts is sent empty with max age 0, which tells the
                // browser to delete any earlier timestamp.
                reqTsCookie.setValue("");
                reqTsCookie.setMaxAge(0);
            }
            response.addCookie(reqTsCookie);
        }

        // 将新的登录时间戳写入指定域名的cookie中
        Cookie tsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
        tsCookie.setHttpOnly(true);
        tsCookie.setDomain(cookieDomain);
        tsCookie.setPath("/");
        if(isFromCommercial) {
            tsCookie.setValue("");
            tsCookie.setMaxAge(0);
        }
        response.addCookie(tsCookie);
        JSONObject aidCidObject = new JSONObject();
        aidCidObject.put("aid",consumer.getAppId());
        aidCidObject.put("cid",consumer.getId());
        // The _ac value is only Base64-encoded JSON of app id and consumer id, not encrypted.
        String aidCidValue = SecurityUtils.encode2StringByBase64(aidCidObject.toJSONString().getBytes());

        if(reqDomain != null){
            Cookie reqAcCookie = new Cookie("_ac", aidCidValue);
            reqAcCookie.setHttpOnly(true);
            reqAcCookie.setDomain(reqDomain);
            reqAcCookie.setPath("/");
            if(isFromCommercial){
                reqAcCookie.setMaxAge(PERIOD_FOR_EVER);
            }
            response.addCookie(reqAcCookie);
        }

        // 将aid和cid的Base64编码字段写入指定域名的_ac cookie中
        Cookie acCookie = new Cookie("_ac",aidCidValue);
        acCookie.setHttpOnly(true);
        acCookie.setDomain(cookieDomain);
        acCookie.setPath("/");
        if(isFromCommercial){
            acCookie.setMaxAge(PERIOD_FOR_EVER);
        }
        response.addCookie(acCookie);

        // The token is a digest of the encrypted value; since the login time changes the JSON,
        // each login yields a new token.
        String tokenId  = SecurityUtils.encode2StringByMd5(userCookieVal);

        if(reqDomain != null) {
        	// Unlike the other cookies, tokenId is not HttpOnly, so page scripts can read it.
        	Cookie reqTokenIdCookie = new Cookie(TOKEN_ID_COOKIE,tokenId);
        	reqTokenIdCookie.setDomain(reqDomain);
        	reqTokenIdCookie.setPath("/");
        	if(isFromCommercial){
        		reqTokenIdCookie.setMaxAge(PERIOD_FOR_EVER);
        	}
        	response.addCookie(reqTokenIdCookie);
        }

        // 将tokenId写入指定域名的cookie中
        Cookie tokenIdCookie = new Cookie(TOKEN_ID_COOKIE,tokenId);
        tokenIdCookie.setDomain(cookieDomain);
        tokenIdCookie.setPath("/");
        if(isFromCommercial){
            tokenIdCookie.setMaxAge(PERIOD_FOR_EVER);
        }
        response.addCookie(tokenIdCookie);

        // 将tokenId放入request属性c_tokenId中
        request.setAttribute("c_tokenId",tokenId);
        //针对老会员的wdata3的兼容
        if(!isFromCommercial){
            // Normal logins also get a session-scoped Blowfish wdata3 copy on the cookie domain,
            // and on the request host when it differs.
            injectOldWdata3Cookie(userJson, response, cookieDomain, oldConsumerEncryptKey);
            if(reqDomain != null){
                injectOldWdata3Cookie(userJson, response, reqDomain, oldConsumerEncryptKey);
            }
        }
        return cookieDto;
    }

    /**
     * Returns the server name only when it does not contain cookieDomain as a substring. With
     * cookieDomain "x.cn", host "shop.x.cn" gives null and host "other.cn" gives "other.cn".
     */
    public String getRequestDomain(HttpServletRequest request, String cookieDomain){
        String domainName = request.getServerName();
        if(domainName == null || "".equals(domainName)){
            return null;
        }
        if(domainName.contains(cookieDomain)){
            return null;
        }
        return domainName;
    }

    /**
     * Encrypts the JSON again on each call and writes a session cookie without HttpOnly, on the
     * given domain.
     */
    @Deprecated
    private void injectOldWdata3Cookie(String userJson, HttpServletResponse response, String cookieDomain, String oldConsumerEncryptKey) {
        String wdata3 = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        Cookie wdata3Cookie = new Cookie(COMMERCIAL_CONSUMER_WDATA3_COOKIE, wdata3);
        wdata3Cookie.setDomain(cookieDomain);
        wdata3Cookie.setPath("/");
        response.addCookie(wdata3Cookie);
    }

    /**
     * Accepts times within the last 24 hours and up to 5 minutes ahead, with both bounds
     * exclusive. With now = 1,000,000,000,000, valid times lie strictly between 999,913,600,000
     * and 1,000,000,300,000.
     */
    private boolean isValidTime(long loginTime){
        long now = System.currentTimeMillis();
        return loginTime > now - 24L * 60 * 60 * 1000 &&
                loginTime < now + 5 * 60 * 1000;
    }

    /**
     * Both encryption and decryption use the same key use and key type, so a given timestamp maps
     * to one key on both paths.
     */
    private TimeBasedRollingKeyDto getTimeBasedRollingKey(long ts) {
        return kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.COOKIE,
                KeyTypeEnums.AES_128, ts);
    }

    /**
     * Its checks throw IllegalArgumentException before any encryption or cookie writing, because
     * injectConsumerInfoIntoCookie calls this first.
     */
    private ConsumerCookieDto makeConsumerCookieDto(ConsumerDto consumerDto, long loginTime) {
        if (consumerDto.getAppId() == null) {
            throw new IllegalArgumentException("consumer's appId must not be null");
        }
        if (consumerDto.getId() == null) {
            throw new IllegalArgumentException("consumer's id must not be null");
        }
        if (consumerDto.getPartnerUserId() == null) {
            throw new IllegalArgumentException("consumer's partnerUserId must not be null");
        }
        ConsumerCookieDto cookieDto = new ConsumerCookieDto();
        cookieDto.setAppId(consumerDto.getAppId());
        cookieDto.setCid(consumerDto.getId());
        cookieDto.setPartnerUserId(consumerDto.getPartnerUserId());
        cookieDto.setTime(loginTime);
        return cookieDto;
    }

}
