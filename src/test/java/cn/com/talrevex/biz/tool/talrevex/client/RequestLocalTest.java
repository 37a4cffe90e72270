/*
 * Drives the web test host through MockMvc to show how RequestLocal logs a consumer in by cookie.
 * /login writes the cookies, and /me and /consumer report what a later request carrying them
 * resolves to. Altered, stale or missing cookies resolve to no consumer. Each test first stores a
 * fresh app and consumer through the remote service beans of the shared context. Further tests
 * cover cookie domains taken from the host or the xhost header, client ip, slot and device
 * details, login by appKey and openBs on a direct app, the older wdata3 cookie, a forbidden app
 * and the yjq cookies.
 */
package cn.com.talrevex.biz.tool.talrevex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.com.brasavio.test.WebTestHost;
import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerCookieDto;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.talrevex.developer.center.api.domain.dto.AppSimpleDto;
import cn.com.talrevex.developer.center.api.remoteservice.RemoteAppService;
import cn.com.talrevex.developer.center.api.remoteservice.devapp.RemoteAppDirectService;
import cn.com.talrevex.wolf.utils.BlowfishUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest(classes = WebTestHost.class)
@AutoConfigureMockMvc
class RequestLocalTest {

    /**
     * Blowfish key for the hand-built wdata3 cookie. The renewed wdata3 the library sends back
     * decrypts with it, so the library uses this same key for that cookie.
     */
    private static final String KEY = "test-consumer-key";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private RemoteConsumerService remoteConsumerService;
    @Autowired
    private RemoteAppService remoteAppService;
    @Autowired
    private RemoteAppDirectService remoteAppDirectService;

    private long appId;
    private ConsumerDto consumer;

    @BeforeEach
    void storeConsumer() {
        // nanoTime gives each test its own app id, so apps and consumers saved by earlier tests in
        // the same context do not clash with this one.
        appId = System.nanoTime();
        AppSimpleDto app = new AppSimpleDto();
        app.setId(appId);
        app.setAppKey("key" + appId);
        remoteAppService.saveApp(app);
        ConsumerDto c = new ConsumerDto();
        c.setAppId(appId);
        c.setPartnerUserId("user-" + appId);
        // The province is stored with spaces around it, and its encrypted copy is later compared
        // with the trimmed text.
        c.setAddrProvince(" 浙江 ");
        c.setAddrCity("杭州");
        consumer = remoteConsumerService.insert(c);
    }

    private MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    private static Map<String, Cookie> cookies(MockHttpServletResponse response) {
        // When a response sets one name twice, the merge function keeps the later cookie instead
        // of letting toMap throw on the duplicate key.
        return Arrays.stream(response.getCookies()).collect(Collectors.toMap(Cookie::getName, Function.identity(), (a, b) -> b));
    }

    private JSONObject me(Cookie... cookies) throws Exception {
        // The iPhone user agent makes every request from this helper count as iOS, which
        // requestDomainAndXhost checks.
        MockHttpServletRequestBuilder request = get("/me").header("User-Agent", "Mozilla (iPhone)");
        // With no cookies given, none are added, so the request carries no login at all.
        if (cookies.length > 0) {
            request.cookie(cookies);
        }
        return JSONObject.parseObject(call(request).getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void loginCookiesAreWrittenAndReadBack() throws Exception {
        // The server name decides the cookie domain: for this www host, each cookie is scoped to
        // the parent domain without the www label.
        MockHttpServletResponse login = call(get("/login").param("cid", consumer.getId().toString())
            .with(r -> { r.setServerName("www.talrevex.test"); return r; }));
        Map<String, Cookie> cookies = cookies(login);
        assertEquals(Arrays.asList("_ac", "tokenId", "w_ts", "wdata3", "wdata4"), cookies.keySet().stream().sorted().collect(Collectors.toList()));
        cookies.values().forEach(cookie -> assertEquals("talrevex.test", cookie.getDomain()));
        // _ac is plain Base64 of a JSON object, so its cid can be read without any key.
        JSONObject ac = JSONObject.parseObject(new String(java.util.Base64.getDecoder().decode(cookies.get("_ac").getValue()), StandardCharsets.UTF_8));
        assertEquals(consumer.getId(), ac.getLong("cid"));

        // Only wdata4, w_ts and tokenId are sent back. They are enough for /me to resolve the same
        // consumer, app and partner user, and tokenId is reported exactly as sent.
        JSONObject me = me(cookies.get("wdata4"), cookies.get("w_ts"), cookies.get("tokenId"));
        assertEquals(consumer.getId(), me.getLong("cid"));
        assertEquals(appId, me.getLongValue("appId"));
        assertEquals(consumer.getPartnerUserId(), me.getString("partnerUserId"));
        assertEquals(cookies.get("tokenId").getValue(), me.getString("tokenId"));

        // The deap cookie is a comma-separated list of appId-value pairs in URL-safe Base64 with .
        // as padding. Of the entries 1-other and {appId}-mine, only the current app's entry comes
        // back.
        JSONObject loaded = JSONObject.parseObject(call(get("/consumer").cookie(cookies.get("wdata4"), cookies.get("w_ts"))
            .cookie(new Cookie("deap", BaseEncoding.base64Url().withPadChar('.')
                .encode(("1-other," + appId + "-mine").getBytes(StandardCharsets.UTF_8))))).getContentAsString(StandardCharsets.UTF_8));
        assertEquals("杭州", loaded.getString("addrCity"));
        assertEquals("key" + appId, loaded.getString("appKey"));
        assertEquals(appId + "-mine", loaded.getString("deap"));
        // addr3DES holds 3DES-encrypted copies of the address fields, with the province trimmed
        // first. A field the consumer lacks, here the detail address, stays null.
        assertEquals(DESCrypto.encrypt3DE("浙江"), loaded.getJSONObject("addr3DES").getString("addrProvince"));
        assertEquals(DESCrypto.encrypt3DE("杭州"), loaded.getJSONObject("addr3DES").getString("addrCity"));
        assertNull(loaded.getJSONObject("addr3DES").getString("addrDetail"));
    }

    @Test
    void withoutLoginNoAddressCopyNorDeap() throws Exception {
        // Without login cookies, addr3DES is present as null and deap comes back null, even though
        // the cookie names this app.
        JSONObject loaded = JSONObject.parseObject(call(get("/consumer").cookie(new Cookie("deap", BaseEncoding.base64Url()
            .withPadChar('.').encode((appId + "-mine").getBytes(StandardCharsets.UTF_8))))).getContentAsString(StandardCharsets.UTF_8));
        assertTrue(loaded.containsKey("addr3DES"));
        assertNull(loaded.get("addr3DES"));
        assertNull(loaded.get("deap"));
    }

    @Test
    void noValidLoginCookieIsNoLogin() throws Exception {
        Map<String, Cookie> cookies = cookies(call(get("/login").param("cid", consumer.getId().toString())));
        Cookie wdata4 = cookies.get("wdata4");
        String value = wdata4.getValue();
        // Changes the character at index 20 to A, or to B when it already is A, so the value
        // always differs from the original.
        Cookie tampered = new Cookie("wdata4", value.substring(0, 20) + (value.charAt(20) == 'A' ? 'B' : 'A') + value.substring(21));
        // Each line removes one condition for login: an altered wdata4, a w_ts 25 hours old, no
        // w_ts, and no cookies at all. None of them gives a cid.
        assertNull(me(tampered, cookies.get("w_ts")).get("cid"));
        assertNull(me(wdata4, new Cookie("w_ts", String.valueOf(System.currentTimeMillis() - 25 * 3600_000L))).get("cid"));
        assertNull(me(wdata4).get("cid"));
        assertNull(me().get("cid"));
    }

    @Test
    void requestDomainAndXhost() throws Exception {
        // For a host such as shop.partner.example the full name is the cookie domain, and an xhost
        // header takes the place of the server name.
        MockHttpServletResponse login = call(get("/login").param("cid", consumer.getId().toString())
            .with(r -> { r.setServerName("shop.partner.example"); return r; }));
        cookies(login).values().forEach(cookie -> assertEquals("shop.partner.example", cookie.getDomain()));
        login = call(get("/login").param("cid", consumer.getId().toString()).header("xhost", "x.partner.example"));
        cookies(login).values().forEach(cookie -> assertEquals("x.partner.example", cookie.getDomain()));

        // The first X-Forwarded-For address is taken as the client ip, and the adslotId parameter
        // gives the slot. The Android agent does not count as iOS, and the m. host gives its
        // parent domain as the cookie domain.
        JSONObject me = JSONObject.parseObject(call(get("/me").param("adslotId", "slot-9")
            .header("X-Forwarded-For", "10.1.2.3, 10.0.0.1").header("User-Agent", "Android")
            .with(r -> { r.setServerName("m.talrevex.test"); return r; })).getContentAsString(StandardCharsets.UTF_8));
        assertEquals("10.1.2.3", me.getString("ip"));
        assertEquals("Android", me.getString("userAgent"));
        assertEquals("slot-9", me.getString("slotId"));
        assertEquals(false, me.getBoolean("ios"));
        assertEquals("talrevex.test", me.getString("cookieDomain"));
        // Without the parameter, the slot comes from the _coll_slot cookie. The default localhost
        // host is kept whole as the cookie domain.
        me = me(new Cookie("_coll_slot", "slot-c"));
        assertEquals("slot-c", me.getString("slotId"));
        assertEquals(true, me.getBoolean("ios"));
        assertEquals("localhost", me.getString("cookieDomain"));
    }

    @Test
    void openBsOnDirectAppMakesCommercialUser() throws Exception {
        // The app is registered as direct before the openBs request. That request then creates a
        // new consumer for the app, with a partner user id that starts with gen_.
        remoteAppDirectService.addDirectApp(appId);
        MockHttpServletResponse response = call(get("/me").param("appKey", "key" + appId).param("openBs", "openbs"));
        JSONObject me = JSONObject.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
        Long cid = me.getLong("cid");
        assertNotNull(cid);
        assertNotEquals(consumer.getId(), cid);
        assertTrue(me.getString("partnerUserId").startsWith("gen_"));
        assertEquals(appId, remoteConsumerService.find(cid).getAppId());
        Map<String, Cookie> cookies = cookies(response);
        // wdata3 lives for 10 years of 365 days, which is 315,360,000 seconds. w_ts is sent with
        // max age 0, which tells the client to delete it.
        assertEquals(10 * 365 * 24 * 3600, cookies.get("wdata3").getMaxAge());
        assertEquals(0, cookies.get("w_ts").getMaxAge());

        // the forever wdata3 logs the same user in again, and a wdata4 is removed
        response = call(get("/me").param("appKey", "key" + appId).param("openBs", "openbs")
            .cookie(cookies.get("wdata3"), new Cookie("wdata4", "old")));
        assertEquals(cid, JSONObject.parseObject(response.getContentAsString(StandardCharsets.UTF_8)).getLong("cid"));
        assertEquals(0, cookies(response).get("wdata4").getMaxAge());
    }

    @Test
    void oldWdata3Cookie() throws Exception {
        ConsumerCookieDto old = new ConsumerCookieDto();
        old.setCid(consumer.getId());
        old.setPartnerUserId(consumer.getPartnerUserId());
        old.setTime(System.currentTimeMillis());
        // The hand-built cookie carries a cid, a partner user id and the current time, but no
        // appId and no for-ever flag; the renewed one gains both.
        Cookie wdata3 = new Cookie("wdata3", BlowfishUtils.encryptBlowfish(JSONObject.toJSONString(old), KEY));
        remoteAppDirectService.addDirectApp(appId);
        // without openBs only wdata4 logs in; wdata3 stands in for the missing tokenId
        JSONObject me = me(wdata3);
        assertNull(me.get("cid"));
        assertEquals(wdata3.getValue(), me.getString("tokenId"));

        // with openBs on a direct app the wdata3 consumer (its app looked up) is logged in for ever
        MockHttpServletResponse response = call(get("/me").param("appKey", "key" + appId).param("openBs", "openbs").cookie(wdata3));
        assertEquals(consumer.getId(), JSONObject.parseObject(response.getContentAsString(StandardCharsets.UTF_8)).getLong("cid"));
        ConsumerCookieDto renewed = JSONObject.parseObject(
            BlowfishUtils.decryptBlowfish(cookies(response).get("wdata3").getValue(), KEY), ConsumerCookieDto.class);
        assertTrue(renewed.isForEver());
        assertEquals(appId, renewed.getAppId());
    }

    @Test
    void forbiddenAppGetsNoPermissionPage() throws Exception {
        // Setting the switch to 1L << 27, only bit 27, makes requests for the app get an HTML page
        // instead of the controller's JSON.
        AppSimpleDto app = remoteAppService.getSimpleApp(appId).getResult();
        app.setAppSwitch(1L << 27);
        remoteAppService.saveApp(app);
        MockHttpServletResponse response = call(get("/me").param("appKey", "key" + appId));
        assertTrue(response.getContentAsString(StandardCharsets.UTF_8).contains("<html>"));
        assertTrue(response.getContentType().startsWith("text/html"));
    }

    @Test
    void yjqHostFlow() throws Exception {
        // On this host the yjq cookies log the consumer in. Sent from the helper's localhost host,
        // the same cookies give no cid.
        String host = "26851.activity-3.m.talrevex.com.cn";
        Map<String, Cookie> cookies = cookies(call(get("/loginYjq").param("cid", consumer.getId().toString())
            .with(r -> { r.setServerName(host); return r; })));
        assertEquals(Arrays.asList("yjq_info", "yjq_ts"), cookies.keySet().stream().sorted().collect(Collectors.toList()));
        JSONObject me = JSONObject.parseObject(call(get("/me").cookie(cookies.get("yjq_info"), cookies.get("yjq_ts"))
            .with(r -> { r.setServerName(host); return r; })).getContentAsString(StandardCharsets.UTF_8));
        assertEquals(consumer.getId(), me.getLong("cid"));
        assertNull(me(cookies.get("yjq_info"), cookies.get("yjq_ts")).get("cid"));
    }
}
