/*
 * Writes and reads a consumer's login cookies. injectConsumerInfoIntoCookie turns a ConsumerDto
 * into a ConsumerCookieDto and serializes it to JSON. In the normal flow that JSON is encrypted
 * with a KMS time-based rolling key into wdata4; in the commercial flow it uses Blowfish with the
 * caller's old key into wdata3. The encrypted value is set with login-time, _ac and tokenId
 * cookies on the request's own domain or the configured one. getConsumerCookieDto reverses the
 * normal flow: the w_ts login time picks the rolling key that encrypted wdata4, so both cookies
 * must come from the same login call.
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

import org.apache.commons.lang3.StringUtils;

public class TalrevexConsumerCookieClient {

    /**
     * 用户 cookie 相关的 key
     */
    protected static final String CONSUMER_WDATA4_COOKIE = "wdata4"; // 新用户信息存放的 cookie
    private static final String COMMERCIAL_CONSUMER_WDATA3_COOKIE = "wdata3"; // 商业化项目用户信息 cookie
    protected static final String LOGIN_TIME_COOKIE = "w_ts";
    protected static final String TOKEN_ID_COOKIE = "tokenId";
    /**
     * Request header whose non-blank value overrides the server name in getRequestDomain.
     */
    private static final String X_HOST = "xhost";

    /**
     * 315360000 seconds is 3650 days; only commercial-flow cookies get this max age, all others
     * are session cookies.
     */
    private static final int PERIOD_FOR_EVER = 315360000; ///持久cookie的存活时间(秒)

    private final KmsClient kmsClient;


    /**
     * Wraps the remote KMS service in a KmsClient, the only state shared by the encrypt and
     * decrypt paths.
     */
    public TalrevexConsumerCookieClient(RemoteKmsService remoteKmsService) {
        this.kmsClient = new KmsClient(remoteKmsService);
    }

    /**
     * 从请求中取会员信息
     * @param request
     * @return
     */
    public ConsumerCookieDto getConsumerCookieDto(HttpServletRequest request) {
        // Only wdata4 is read, so a commercial login, which writes wdata3 and clears w_ts, yields
        // null here.
        String wdata4 = RequestTool.getCookie(request, CONSUMER_WDATA4_COOKIE);
        if (wdata4 == null || wdata4.isEmpty()) {
            return null;
        }

        // A missing or non-numeric w_ts parses to -1 and is rejected.
        long ts = NumberUtils.parseLong(RequestTool.getCookie(request, LOGIN_TIME_COOKIE), -1);
        if (ts == -1) {
            return null;
        }
        // The outer timestamp is checked before any key is fetched, so an old w_ts is refused even
        // when wdata4 is present.
        if (!isValidTime(ts)) {
            return null;
        }

        // The key is chosen by login time, the same value inject used when encrypting, so w_ts
        // must be the value written alongside this wdata4.
        TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(ts);

        String userJson = kmsClient.decrypt(wdata4, tbrk);
        ConsumerCookieDto c = JSONObject.parseObject(userJson, ConsumerCookieDto.class);
        // The time inside the decrypted payload is checked again with the same window, so both
        // timestamps must be recent.
        if (!isValidTime(c.getTime())) {
            return null;
        }
        return c;
    }


    /**
     * makeConsumerCookieDto throws IllegalArgumentException on a missing appId, id or
     * partnerUserId before any cookie is added. One loginTime feeds the payload, the rolling key
     * and the w_ts cookie, which keeps them consistent; the returned DTO is the one that was
     * encoded.
     */
    public ConsumerCookieDto injectConsumerInfoIntoCookie(ConsumerDto consumer, HttpServletRequest request,
                                                          HttpServletResponse response, String cookieDomain,
                                                          String oldConsumerEncryptKey, boolean isFromCommercial) {
        long loginTime = System.currentTimeMillis();
        ConsumerCookieDto cookieDto = makeConsumerCookieDto(consumer, loginTime);

        // The flag is set before serializing so it is part of the encrypted JSON.
        if (isFromCommercial) {
            //商业化项目设置为永久方式
            cookieDto.setForEver(true);
        }

        String userJson = JSONObject.toJSONString(cookieDto);

        String userCookieVal;
        if (isFromCommercial) {
            // Commercial payloads use Blowfish with oldConsumerEncryptKey rather than a rolling
            // key, so decoding them does not depend on w_ts.
            userCookieVal = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        } else {
            TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(loginTime);
            userCookieVal = kmsClient.encrypt(userJson, tbrk);
        }

        // A non-null reqDomain replaces cookieDomain on every cookie below; each if/else pair
        // differs only in the domain it sets.
        String reqDomain = getRequestDomain(request, cookieDomain);
        if (reqDomain != null) {
            Cookie reqUserCookie = new Cookie(isFromCommercial ? COMMERCIAL_CONSUMER_WDATA3_COOKIE : CONSUMER_WDATA4_COOKIE, userCookieVal);
            reqUserCookie.setHttpOnly(true);
            reqUserCookie.setDomain(reqDomain);
            reqUserCookie.setPath("/");

            if (isFromCommercial) {
                //商业化项目设置为永久方式
                reqUserCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(reqUserCookie);
        } else {
            Cookie userCookie = new Cookie(isFromCommercial ? COMMERCIAL_CONSUMER_WDATA3_COOKIE : CONSUMER_WDATA4_COOKIE, userCookieVal);
            userCookie.setHttpOnly(true);
            userCookie.setDomain(cookieDomain);
            userCookie.setPath("/");

            if (isFromCommercial) {
                userCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(userCookie);
        }

        String loginTimeStr = String.valueOf(loginTime);
        if (reqDomain != null) {
            Cookie reqTsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
            reqTsCookie.setHttpOnly(true);
            reqTsCookie.setDomain(reqDomain);
            reqTsCookie.setPath("/");

            // The commercial flow removes any existing w_ts: an empty value with max age 0 tells
            // the browser to drop the cookie.
            if (isFromCommercial) {
                reqTsCookie.setValue("");
                reqTsCookie.setMaxAge(0);
            }

            response.addCookie(reqTsCookie);
        } else {
            Cookie tsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
            tsCookie.setHttpOnly(true);
            tsCookie.setDomain(cookieDomain);
            tsCookie.setPath("/");

            if (isFromCommercial) {
                tsCookie.setValue("");
                tsCookie.setMaxAge(0);
            }

            response.addCookie(tsCookie);
        }

        // 写入 base64 编码的应用id与用户id
        JSONObject aidCidObject = new JSONObject();
        // _ac holds Base64 of a JSON object with aid and cid, encoded but not encrypted.
        aidCidObject.put("aid", consumer.getAppId());
        aidCidObject.put("cid", consumer.getId());
        String aidCidValue = SecurityUtils.encode2StringByBase64(aidCidObject.toJSONString().getBytes());
        if (reqDomain != null) {
            Cookie reqAcCookie = new Cookie("_ac", aidCidValue);
            reqAcCookie.setHttpOnly(true);
            reqAcCookie.setDomain(reqDomain);
            reqAcCookie.setPath("/");

            if (isFromCommercial) {
                reqAcCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(reqAcCookie);
        } else {
            Cookie acCookie = new Cookie("_ac", aidCidValue);
            acCookie.setHttpOnly(true);
            acCookie.setDomain(cookieDomain);
            acCookie.setPath("/");

            if (isFromCommercial) {
                acCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(acCookie);
        }

        // tokenId is the MD5 of the encrypted cookie value, so it changes whenever the payload or
        // key does; unlike the others this cookie is not HttpOnly, so page scripts can read it.
        String tokenId = SecurityUtils.encode2StringByMd5(userCookieVal);
        if (reqDomain != null) {
            Cookie reqTokenIdCookie = new Cookie(TOKEN_ID_COOKIE, tokenId);
            reqTokenIdCookie.setDomain(reqDomain);
            reqTokenIdCookie.setPath("/");

            if (isFromCommercial) {
                reqTokenIdCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(reqTokenIdCookie);
        } else {
            Cookie tokenIdCookie = new Cookie(TOKEN_ID_COOKIE, tokenId);
            tokenIdCookie.setDomain(cookieDomain);
            tokenIdCookie.setPath("/");

            if (isFromCommercial) {
                tokenIdCookie.setMaxAge(PERIOD_FOR_EVER);
            }

            response.addCookie(tokenIdCookie);
        }
        // Cookies added to the response are not visible through this request's getCookies, so the
        // token is also stored as a request attribute for later handlers of the same request.
        request.setAttribute("c_tokenId", tokenId);

        // 非商业化项目同时写入旧格式的 wdata3
        if (!isFromCommercial) {
            // The old wdata3 goes to the same chosen domain as wdata4; its JSON has forEver unset,
            // since that flag is only set in the commercial flow.
            if (reqDomain != null) {
                this.injectOldWdata3Cookie(userJson, response, reqDomain, oldConsumerEncryptKey);
            } else {
                this.injectOldWdata3Cookie(userJson, response, cookieDomain, oldConsumerEncryptKey);
            }
        }

        return cookieDto;
    }

    /**
     * Returns the xhost header if it has text, otherwise the server name, or null when that is
     * empty or contains cookieDomain; null makes the caller fall back to cookieDomain. Example:
     * server a.b.c with cookieDomain b.c gives null, while x.y gives x.y.
     */
    public String getRequestDomain(HttpServletRequest request, String cookieDomain) {
        // 获取请求domain
        String domainName = request.getServerName();
        if (StringUtils.isNotBlank(request.getHeader(X_HOST))){
            return request.getHeader(X_HOST);
        }
        if (domainName == null || "".equals(domainName)) {
            return null;
        }
        if (domainName.contains(cookieDomain)) {
            return null;
        } else {
            return domainName;
        }
    }

    /**
     * 写入旧格式（Blowfish 加密）的 wdata3 cookie
     */
    @Deprecated
    private void injectOldWdata3Cookie(String userJson, HttpServletResponse response, String cookieDomain,
                                       String oldConsumerEncryptKey) {
        // Encrypts the same JSON with Blowfish; with no max age and no HttpOnly flag it is a
        // session cookie readable by scripts.
        String wdata3 = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        Cookie wdata3Cookie = new Cookie(COMMERCIAL_CONSUMER_WDATA3_COOKIE, wdata3);
        wdata3Cookie.setDomain(cookieDomain);
        wdata3Cookie.setPath("/");
        response.addCookie(wdata3Cookie);
    }


    /**
     * Accepts times strictly after now minus 86,400,000 ms and strictly before now plus 300,000
     * ms; with now = 100,000,000 that is 13,600,001 to 100,299,999.
     */
    private boolean isValidTime(long loginTime) {
        long now = System.currentTimeMillis();

        // loginTime 在一天之前到之后的五分钟
        return (loginTime > now - 24 * 3600 * 1000L) && (loginTime < now + 60 * 1000L * 5);
    }

    /**
     * Fetches the cached AES-128 cookie key for ts; encrypt and decrypt both pass the login time
     * so they resolve the same key.
     */
    private TimeBasedRollingKeyDto getTimeBasedRollingKey(long ts) {
        return kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.COOKIE, KeyTypeEnums.AES_128, ts);
    }

    /**
     * Copies appId, id (as cid), partnerUserId and loginTime; all three ids must be non-null.
     */
    private ConsumerCookieDto makeConsumerCookieDto(ConsumerDto consumerDto, long loginTime){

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
