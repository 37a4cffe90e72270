/*
 * Checks that response bodies have mall hosts rewritten to an app's own domains. The first test
 * logs in a consumer of app 77 through the web host, then fetches a page and a JSON link and
 * compares the rewritten text. The second builds a standalone MockMvc with a handler for an env
 * name the handler does not know, so production hosts are rewritten there instead of malltest
 * ones.
 */
package cn.com.brasavio.component.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.com.brasavio.test.WebTestHost;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

@SpringBootTest(classes = WebTestHost.class)
@AutoConfigureMockMvc
class ResponseBodyDomainHanderTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private RemoteConsumerService remoteConsumerService;

    /**
     * Sends the text as a request parameter and decodes the body as UTF-8; cookies are attached
     * only when given, because the standalone setup in the second test sends none.
     */
    private String body(MockMvc mvc, String path, String text, Cookie... cookies) throws Exception {
        MockHttpServletRequestBuilder request = get(path).param("text", text);
        return mvc.perform(cookies.length > 0 ? request.cookie(cookies) : request).andReturn().getResponse()
            .getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void staticHostsOfTheEnvBecomeTheAppsDomains() throws Exception {
        ConsumerDto c = new ConsumerDto();
        c.setAppId(77L);
        c.setPartnerUserId("domain-user");
        Long cid = remoteConsumerService.insert(c).getId();
        // The login response's cookies carry the session for the later requests, which is what
        // ties the rewrite to app 77.
        Cookie[] login = mvc.perform(get("/login").param("cid", cid.toString())).andReturn().getResponse().getCookies();

        // Under the test profile the home.m.malltest and yun.mall hosts become the app's home and
        // cdn hosts, while trade.m.mall is left as it was.
        String page = "<a href=\"https://home.m.malltest.example/x\"></a><img src=\"//yun.mall.example/a.png\">"
            + "<a href=\"//trade.m.mall.example/\">";
        assertEquals("<a href=\"https://home.app77.example/x\"></a><img src=\"//cdn.app77.example/a.png\">"
            + "<a href=\"//trade.m.mall.example/\">", body(mvc, "/page", page, login));

        JSONObject link = JSONObject.parseObject(body(mvc, "/link", "//activity.m.malltest.example/go", login));
        assertEquals("//activity.app77.example/go", link.getString("href"));
        // The JSON result must keep its title key even though only the href is compared.
        assertEquals(true, link.containsKey("title"));

        // Text that holds no known host passes through unchanged.
        assertEquals("plain text", body(mvc, "/page", "plain text", login));
    }

    @Test
    void unknownEnvRewritesProdHostsAndLeavesAnEqualActivityHost() throws Exception {
        // Returns app 5's domains, but with the activity domain set to the same host as the input,
        // so rewriting it changes nothing.
        DomainService sameActivity = appId -> {
            DomainConfigDto domains = WebTestHost.domainsOf(5L);
            domains.setActivityDomain("//activity.m.mall.example");
            return domains;
        };
        MockMvc unknownEnv = MockMvcBuilders.standaloneSetup(new WebTestHost.HostController())
            .setControllerAdvice(new ResponseBodyDomainHander(sameActivity, "staging")).build();
        // Under the unknown env staging, the prod goods host is rewritten and the malltest one is
        // kept, the reverse of the first test.
        assertEquals("//goods.app5.example/1 //goods.m.malltest.example/2",
            body(unknownEnv, "/page", "//goods.m.mall.example/1 //goods.m.malltest.example/2"));
        // A null title still appears in the JSON as an explicit key.
        assertEquals("{\"href\":\"//activity.m.mall.example/a\",\"title\":null}", body(unknownEnv, "/link", "//activity.m.mall.example/a"));
    }
}
