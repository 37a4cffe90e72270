/*
 * Reads and writes the encrypted login cookies that carry a consumer's app id, consumer id,
 * partner user id and login time. On write, a ConsumerDto becomes a ConsumerCookieDto, is
 * serialized to JSON and encrypted. Normal logins use a time-based rolling AES-128 key from the
 * KMS client, selected by the login time. Commercial logins use Blowfish with a caller-supplied
 * key. Each cookie goes either to the request's own domain or to the shared cookieDomain, as
 * chosen by getRequestDomain. On read, the timestamp cookie is parsed first, because it both gates
 * the 24-hour window and selects the decryption key. The data cookie is therefore only readable
 * together with the timestamp cookie written beside it.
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

    protected static final String CONSUMER_WDATA4_COOKIE = "wdata4";

    private static final String COMMERCIAL_CONSUMER_WDATA3_COOKIE = "wdata3";

    private static final String CONSUMER_YJQ_INFO_COOKIE = "yjq_info";

    protected static final String LOGIN_TIME_COOKIE = "w_ts";

    protected static final String YJQ_LOGIN_TIME_COOKIE = "yjq_ts";

    protected static final String TOKEN_ID_COOKIE = "tokenId";

    private static final String X_HOST = "xhost";

    /**
     * Cookie max age in seconds: 10 × 365 days = 315,360,000 seconds.
     */
    private static final int PERIOD_FOR_EVER = 10 * 365 * 24 * 60 * 60;

    /**
     * 86,400 seconds. It serves as a cookie max age here, and isValidTime multiplies it by 1000 to
     * get 86,400,000 ms, which still fits in an int.
     */
    private static final int PERIOD_24HOUR = 24 * 60 * 60;

    /**
     * One KMS client per instance, shared by the encrypt, decrypt and rolling-key lookups.
     */
    private final KmsClient kmsClient;

    public TalrevexConsumerCookieClient(RemoteKmsService remoteKmsService) {
        this.kmsClient = new KmsClient(remoteKmsService);
    }

    /**
     * Returns null when wdata4 is absent or empty, when w_ts is missing or unparsable, or when
     * either timestamp falls outside the validity window. The w_ts value must be the same login
     * time the writer used, since it picks the rolling key for decryption.
     */
    public ConsumerCookieDto getConsumerCookieDto(HttpServletRequest request) {
        String wdata4 = RequestTool.getCookie(request, CONSUMER_WDATA4_COOKIE);
        if (wdata4 == null || wdata4.isEmpty()) {
            return null;
        }
        // A missing cookie and a non-numeric value both fall back to -1, so both end in a null
        // result.
        long ts = NumberUtils.parseLong(RequestTool.getCookie(request, LOGIN_TIME_COOKIE), -1L);
        if (ts == -1L) {
            return null;
        }
        if (!isValidTime(ts)) {
            return null;
        }
        TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(ts);
        String userJson = kmsClient.decrypt(wdata4, tbrk);
        ConsumerCookieDto c = JSONObject.parseObject(userJson, ConsumerCookieDto.class);
        // The time inside the decrypted JSON is checked on its own, so the outer w_ts and the
        // encrypted time must each pass the window.
        if (!isValidTime(c.getTime())) {
            return null;
        }
        return c;
    }

    /**
     * Same steps as getConsumerCookieDto, but reads the yjq_info data cookie and the yjq_ts
     * timestamp cookie.
     */
    public ConsumerCookieDto getConsumerCookieDtoForYjq(HttpServletRequest request) {
        String yjqInfo = RequestTool.getCookie(request, CONSUMER_YJQ_INFO_COOKIE);
        if (yjqInfo == null || yjqInfo.isEmpty()) {
            return null;
        }
        long ts = NumberUtils.parseLong(RequestTool.getCookie(request, YJQ_LOGIN_TIME_COOKIE), -1L);
        if (ts == -1L) {
            return null;
        }
        if (!isValidTime(ts)) {
            return null;
        }
        TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(ts);
        String userJson = kmsClient.decrypt(yjqInfo, tbrk);
        ConsumerCookieDto c = JSONObject.parseObject(userJson, ConsumerCookieDto.class);
        if (!isValidTime(c.getTime())) {
            return null;
        }
        return c;
    }

    /**
     * Builds and encrypts the DTO, then adds a data cookie, a timestamp cookie, an _ac cookie and
     * a tokenId cookie, each scoped to the request domain or to cookieDomain. Non-commercial
     * logins also get a legacy wdata3 cookie. Throws IllegalArgumentException through
     * makeConsumerCookieDto if appId, id or partnerUserId is null.
     */
    public ConsumerCookieDto injectConsumerInfoIntoCookie(ConsumerDto consumer, HttpServletRequest request,
                                                          HttpServletResponse response, String cookieDomain, String oldConsumerEncryptKey,
                                                          boolean isFromCommercial) {
        long loginTime = System.currentTimeMillis();
        ConsumerCookieDto cookieDto = makeConsumerCookieDto(consumer, loginTime);
        // Set before serialization, so the flag travels inside the encrypted JSON.
        if (isFromCommercial) {
            cookieDto.setForEver(true);
        }
        String userJson = JSONObject.toJSONString(cookieDto);
        String userCookieVal;
        // Commercial values are Blowfish-encrypted with oldConsumerEncryptKey and written as
        // wdata3. The KMS-based readers in this class do not decode them.
        if (isFromCommercial) {
            userCookieVal = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        } else {
            // Keyed by loginTime, the same value written to w_ts below, which is what lets
            // getConsumerCookieDto find the key again.
            TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(loginTime);
            userCookieVal = kmsClient.encrypt(userJson, tbrk);
        }
        //判断当前请求的域名是不是专属域名
        String reqDomain = getRequestDomain(request, cookieDomain);
        // A non-null reqDomain means the request came in on a domain other than the shared
        // cookieDomain.
        if (reqDomain != null) {
            Cookie reqUserCookie = new Cookie(isFromCommercial ? COMMERCIAL_CONSUMER_WDATA3_COOKIE : CONSUMER_WDATA4_COOKIE,
                    userCookieVal);
            reqUserCookie.setHttpOnly(true);
            reqUserCookie.setDomain(reqDomain);
            reqUserCookie.setPath("/");

            if (isFromCommercial) {
                reqUserCookie.setMaxAge(PERIOD_FOR_EVER);
            } else {
                reqUserCookie.setMaxAge(PERIOD_24HOUR);
            }

            response.addCookie(reqUserCookie);
        } else {
            Cookie userCookie = new Cookie(isFromCommercial ? COMMERCIAL_CONSUMER_WDATA3_COOKIE : CONSUMER_WDATA4_COOKIE,
                    userCookieVal);
            userCookie.setHttpOnly(true);
            userCookie.setDomain(cookieDomain);
            userCookie.setPath("/");

            if (isFromCommercial) {
                userCookie.setMaxAge(PERIOD_FOR_EVER);
            } else {
                userCookie.setMaxAge(PERIOD_24HOUR);
            }

            response.addCookie(userCookie);
        }

        String loginTimeStr = String.valueOf(loginTime);

        if (reqDomain != null) {
            Cookie reqTsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
            reqTsCookie.setHttpOnly(true);
            reqTsCookie.setDomain(reqDomain);
            reqTsCookie.setPath("/");

            // An empty value with max age 0 makes the browser delete any existing w_ts for this
            // domain and path.
            if (isFromCommercial) {
                reqTsCookie.setValue("");
                reqTsCookie.setMaxAge(0);
            } else {
                reqTsCookie.setMaxAge(PERIOD_24HOUR);
            }

            response.addCookie(reqTsCookie);
        } else {
            // In this branch a non-commercial w_ts gets no max age, so it keeps the servlet
            // default of -1 and lives only for the browser session.
            Cookie tsCookie = new Cookie(LOGIN_TIME_COOKIE, loginTimeStr);
            tsCookie.setHttpOnly(true);
            tsCookie.setDomain(cookieDomain);
            tsCookie.setPath("/");

            // 商业化时清空时间戳cookie
            if (isFromCommercial) {
                tsCookie.setValue("");
                tsCookie.setMaxAge(0);
            }

            response.addCookie(tsCookie);
        }

        // The value is Base64 of JSON such as {"aid":…,"cid":…}, encoded but not encrypted. Only
        // commercial logins give it a max age.
        JSONObject aidCidObject = new JSONObject();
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

        // MD5 of the encrypted cookie value, so it changes whenever that value changes. Unlike the
        // cookies above, it is not marked HttpOnly.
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

        // Cookies added to the response are not visible in this request, so the token is also
        // exposed as a request attribute for later processing in the same request.
        request.setAttribute("c_tokenId", tokenId);

        if (!isFromCommercial) {
            // 非商业化时额外写入一份老的wdata3
            if (reqDomain != null) {
                // Writes the same JSON Blowfish-encrypted as wdata3 beside wdata4, to the same
                // domain the other cookies used.
                injectOldWdata3Cookie(userJson, response, reqDomain, oldConsumerEncryptKey);
            } else {
                injectOldWdata3Cookie(userJson, response, cookieDomain, oldConsumerEncryptKey);
            }
        }

        return cookieDto;
    }

    /**
     * The xhost header, if non-blank, wins over every other check. Otherwise it returns null for
     * an empty server name, or for one that contains cookieDomain as a substring; callers then
     * fall back to cookieDomain. Any other server name is returned as is. cookieDomain must be
     * non-null, or String.contains throws NullPointerException.
     */
    public String getRequestDomain(HttpServletRequest request, String cookieDomain) {
        //解析请求域名
        String domainName = request.getServerName();

        if (StringUtils.isNotBlank(request.getHeader(X_HOST))) {
            return request.getHeader(X_HOST);
        }

        if (null == domainName || "".equals(domainName)) {
            return null;
        }

        if (domainName.contains(cookieDomain)) {
            return null;
        }

        return domainName;
    }

    /**
     * Blowfish-encrypts the JSON with the caller's key and adds wdata3 with no max age and no
     * HttpOnly flag.
     */
    @Deprecated
    private void injectOldWdata3Cookie(String userJson, HttpServletResponse response, String cookieDomain,
                                       String oldConsumerEncryptKey) {
        String wdata3 = BlowfishUtils.encryptBlowfish(userJson, oldConsumerEncryptKey);
        Cookie wdata3Cookie = new Cookie(COMMERCIAL_CONSUMER_WDATA3_COOKIE, wdata3);
        wdata3Cookie.setDomain(cookieDomain);
        wdata3Cookie.setPath("/");
        response.addCookie(wdata3Cookie);
    }

    /**
     * Accepts times strictly between 24 hours ago and five minutes (300,000 ms) ahead. For
     * example, with now = 100,000,000, values from 13,600,001 to 100,299,999 pass, and 13,600,000
     * fails.
     */
    private boolean isValidTime(long loginTime) {
        long now = System.currentTimeMillis();
        // 表示cookie 过期时间为24小时
        return loginTime > (now - (PERIOD_24HOUR * 1000)) && loginTime < (now + 300000);
    }

    /**
     * Both encrypt and decrypt paths call this with COOKIE use and AES_128 type, so a given
     * timestamp maps to the same cached key request on both sides.
     */
    private TimeBasedRollingKeyDto getTimeBasedRollingKey(long ts) {
        return kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.COOKIE, KeyTypeEnums.AES_128, ts);
    }

    /**
     * Rejects a consumer missing any of the three ids before copying them. The login time is
     * stored as the DTO's time, which readers later check with isValidTime.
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

    /**
     * Yjq variant: always encrypts with the KMS rolling key and writes only yjq_info and yjq_ts.
     * Neither gets a max age, so both are session cookies, and no _ac, tokenId or wdata3 cookie is
     * written.
     */
    public ConsumerCookieDto injectConsumerInfoIntoCookieForYjq(ConsumerDto consumer, HttpServletRequest request,
                                                                HttpServletResponse response, String cookieDomain, String oldConsumerEncryptKey) {
        long loginTime = System.currentTimeMillis();
        ConsumerCookieDto cookieDto = makeConsumerCookieDto(consumer, loginTime);
        String userJson = JSONObject.toJSONString(cookieDto);
        TimeBasedRollingKeyDto tbrk = getTimeBasedRollingKey(loginTime);
        String userCookieVal = kmsClient.encrypt(userJson, tbrk);
        //判断当前请求的域名是不是专属域名
        String reqDomain = getRequestDomain(request, cookieDomain);
        if (reqDomain != null) {
            Cookie reqUserCookie = new Cookie(CONSUMER_YJQ_INFO_COOKIE, userCookieVal);
            reqUserCookie.setHttpOnly(true);
            reqUserCookie.setDomain(reqDomain);
            reqUserCookie.setPath("/");
            response.addCookie(reqUserCookie);
        } else {
            Cookie userCookie = new Cookie(CONSUMER_YJQ_INFO_COOKIE, userCookieVal);
            userCookie.setHttpOnly(true);
            userCookie.setDomain(cookieDomain);
            userCookie.setPath("/");
            response.addCookie(userCookie);
        }
        String loginTimeStr = String.valueOf(loginTime);
        if (reqDomain != null) {
            Cookie reqTsCookie = new Cookie(YJQ_LOGIN_TIME_COOKIE, loginTimeStr);
            reqTsCookie.setHttpOnly(true);
            reqTsCookie.setDomain(reqDomain);
            reqTsCookie.setPath("/");
            response.addCookie(reqTsCookie);
        } else {
            Cookie tsCookie = new Cookie(YJQ_LOGIN_TIME_COOKIE, loginTimeStr);
            tsCookie.setHttpOnly(true);
            tsCookie.setDomain(cookieDomain);
            tsCookie.setPath("/");
            response.addCookie(tsCookie);
        }
        return cookieDto;
    }
}
