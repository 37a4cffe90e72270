/*
 * Builds a Spring Boot web application around the library for the web tests. It has a RequestLocal
 * bean and a filter that fills it for each request, a response body handler fed by a fixed domain
 * table, and a path handler that records visits to the join page. Its controller endpoints log a
 * consumer in, or return what RequestLocal and UrlSerialAccessLocal hold for the current request.
 * Requests pass the filter before reaching the controller, so the controller reads values the
 * filter set on the same thread.
 */
package cn.com.brasavio.test;

import cn.com.brasavio.component.domain.DomainService;
import cn.com.brasavio.component.filters.bloom.advanced.UrlSerialAccess;
import cn.com.brasavio.component.filters.bloom.advanced.UrlSerialAccessLocal;
import cn.com.brasavio.component.filters.bloom.url.handler.PathHandler;
import cn.com.brasavio.component.domain.ResponseBodyDomainHander;
import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.talrevex.developer.center.api.domain.dto.DomainConfigDto;
import cn.com.talrevex.wolf.entity.Pair;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * A web host as the example declares it: a RequestLocal bean, the filter around each request and a
 * ResponseBodyDomainHander; its controller shows what the library gives a request.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import({TestHost.class, WebTestHost.HostController.class})
public class WebTestHost {

    @Bean
    public RequestLocal requestLocal() {
        return new RequestLocal();
    }

    @Bean
    public OncePerRequestFilter requestLocalFilter() {
        // Passes the request down the chain only when setThreadLocallyAndLimitQps returns false;
        // on true the chain is not called and the controller never runs.
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws ServletException, IOException {
                try {
                    if (!RequestLocal.setThreadLocallyAndLimitQps(request, response)) {
                        chain.doFilter(request, response);
                    }
                } finally {
                    // Runs even when the chain throws, so a reused thread never starts its next
                    // request with this request's thread-local values still set.
                    RequestLocal.clearThreadLocally();
                }
            }
        };
    }

    /** Each app's domains: //{kind}.app{appId}.example */
    public static DomainConfigDto domainsOf(Long appId) {
        // For appId 5 the home domain is //home.app5.example. Each domain is protocol-relative and
        // differs only in its first label and the app id.
        DomainConfigDto domains = new DomainConfigDto();
        domains.setHomeDomain("//home.app" + appId + ".example");
        domains.setActivityDomain("//activity.app" + appId + ".example");
        domains.setTradeDomain("//trade.app" + appId + ".example");
        domains.setGoodsDomain("//goods.app" + appId + ".example");
        domains.setSeckillDomain("//seckill.app" + appId + ".example");
        domains.setEmbedDomain("//embed.app" + appId + ".example");
        domains.setCdnDomain("//cdn.app" + appId + ".example");
        return domains;
    }

    @Bean
    public ResponseBodyDomainHander responseBodyDomainHander() {
        // The method reference serves as the DomainService, so each app id gets its domains from
        // domainsOf with no lookup elsewhere.
        DomainService domainService = WebTestHost::domainsOf;
        return new ResponseBodyDomainHander(domainService, "test");
    }

    /** Visits to /activity/join are recorded per activity. */
    @Bean
    public PathHandler joinPathHandler() {
        // Both keys are the request's activityId parameter. A visit to /activity/join with
        // activityId=3 is recorded under 3, and a later request guarded by this path is checked
        // against the same 3; a missing parameter gives a null key.
        return new PathHandler() {
            @Override
            public Pair<String, String> pathPair() {
                return Pair.from("join", "/activity/join");
            }

            @Override
            protected String generateKey4Record(HttpServletRequest request) {
                return request.getParameter("activityId");
            }

            @Override
            protected String generateKey4Intercept(HttpServletRequest request) {
                return request.getParameter("activityId");
            }

            @Override
            protected String keyPrefix() {
                return "test_serial_";
            }
        };
    }

    @RestController
    public static class HostController {

        @Autowired
        private RemoteConsumerService remoteConsumerService;

        @GetMapping("/login")
        public String login(@RequestParam Long cid) {
            // Looks the consumer up by cid and writes the login cookies onto the current response.
            RequestLocal.injectConsumerInfoIntoCookie(remoteConsumerService.find(cid));
            return "ok";
        }

        @GetMapping("/loginYjq")
        public String loginYjq(@RequestParam Long cid) {
            // Same lookup, but the yjq cookies are written instead of the usual login cookies.
            RequestLocal.injectConsumerInfoIntoCookieForYjq(remoteConsumerService.find(cid));
            return "ok";
        }

        @GetMapping("/me")
        public Map<String, Object> me() {
            // A LinkedHashMap keeps the keys in the order they are put, so the JSON body lists
            // them in that order.
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("cid", RequestLocal.getCid());
            me.put("appId", RequestLocal.getAppId());
            me.put("partnerUserId", RequestLocal.getPartnerUserId());
            me.put("tokenId", RequestLocal.getTokenId());
            me.put("ip", RequestLocal.getIp());
            me.put("userAgent", RequestLocal.getUserAgent());
            me.put("slotId", RequestLocal.getSlotId());
            me.put("ios", RequestLocal.isIos());
            // The cookie domain is worked out from the current request's host name, so it changes
            // with the host the request was sent to.
            me.put("cookieDomain", RequestLocal.getCookieDomain(RequestLocal.getRequest()));
            return me;
        }

        @GetMapping("/consumer")
        public Map<String, Object> consumer() {
            ConsumerDto consumer = RequestLocal.getConsumerDO();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("deap", RequestLocal.getDeap());
            result.put("addr3DES", RequestLocal.getConsumerAddr3DESDto());
            // The app is read only for a logged-in consumer, so without a login the body holds
            // just deap and addr3DES.
            if (consumer != null) {
                result.put("addrCity", consumer.getAddrCity());
                result.put("appKey", RequestLocal.getConsumerAppDO().getAppKey());
            }
            return result;
        }

        @GetMapping("/activity/join")
        public String join() {
            return "joined";
        }

        @UrlSerialAccess("/activity/join")
        @GetMapping("/activity/prize")
        public String prize() {
            // A null mark is answered as in order; otherwise the answer is "not visited: "
            // followed by the mark's value.
            Pair<Boolean, String> mark = UrlSerialAccessLocal.get();
            return mark == null ? "in order" : "not visited: " + mark.getValue();
        }

        @GetMapping("/page")
        public String page(@RequestParam String text) {
            return text;
        }

        @GetMapping("/link")
        public Map<String, Object> link(@RequestParam String text) {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("href", text);
            link.put("title", null);
            return link;
        }
    }
}
