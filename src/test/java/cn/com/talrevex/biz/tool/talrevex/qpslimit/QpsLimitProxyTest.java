/*
 * Tests QpsLimitProxy against rules kept in ZooKeeper. Each app's rules are a JSON array under
 * /QpsLimit/{appId}, and doLimit returns true, with an HTML page written, when a request goes over
 * a rule. The tests write rules, build a proxy and send mock requests to see which are limited.
 * They also check that rule changes are taken up once the /QpsLimit node itself is written. Other
 * checks cover per-consumer limits with the load-test flag and a destroyed proxy refusing
 * requests. One server and one client serve all tests.
 */
package cn.com.talrevex.biz.tool.talrevex.qpslimit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.I0Itec.zkclient.ZkClient;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** On ZooKeeper's own server, started in this JVM on a free local port. */
class QpsLimitProxyTest {

    private static ServerCnxnFactory zkServer;
    private static String zkAddress;
    private static ZkClient zk;
    private QpsLimitProxy proxy;

    @BeforeAll
    static void startZooKeeper() throws Exception {
        File dir = Files.createTempDirectory("zookeeper").toFile();
        // getLocalPort below reads back the port chosen for 0; 100 is the connection limit per
        // client, and 2000 the tick time in ms.
        zkServer = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
        zkServer.startup(new ZooKeeperServer(dir, dir, 2000));
        zkAddress = "127.0.0.1:" + zkServer.getLocalPort();
        zk = new ZkClient(zkAddress);
        zk.createPersistent("/QpsLimit", true);
        // The rule under app 0 has limit 0 on /closed/ for an hour, so matching requests of any
        // app are limited from the first one.
        rule(0, "[{\"finishTime\":" + (System.currentTimeMillis() + 3600_000) + ",\"qpsLimit\":0,\"limitUri\":\"/closed/\"}]");
    }

    @AfterAll
    static void stopZooKeeper() {
        zk.close();
        zkServer.shutdown();
    }

    @AfterEach
    void destroyProxy() {
        // A test that destroys its own proxy sets the field to null, so that proxy is not
        // destroyed a second time.
        if (proxy != null) {
            proxy.destroy();
        }
    }

    private static void rule(long appId, String json) {
        // createPersistent with parents allowed ignores a node that already exists, so this helper
        // also replaces an app's rules by rewriting the data.
        zk.createPersistent("/QpsLimit/" + appId, true);
        zk.writeData("/QpsLimit/" + appId, json);
    }

    private static String rules(int qpsLimit, String limitUri, long finishTime) {
        return "[{\"finishTime\":" + finishTime + ",\"qpsLimit\":" + qpsLimit + ",\"limitUri\":\"" + limitUri + "\"}]";
    }

    private boolean limit(String uri, String consumerId, Long appId, Cookie... cookies) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        if (cookies.length > 0) {
            request.setCookies(cookies);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        boolean limited = proxy.doLimit(request, response, consumerId, appId);
        // Every limited answer must carry an HTML page and every passed answer none; this one
        // assert checks both.
        assertTrue(limited == response.getContentAsString().contains("<html>"));
        return limited;
    }

    @Test
    void appUriRuleLimitsWithinTheWindow() throws Exception {
        long hour = System.currentTimeMillis() + 3600_000;
        rule(7, rules(2, "/hd/", hour));
        proxy = new QpsLimitProxy(zkAddress, 1);
        // With limit 2, the first two /hd/ requests pass and the third is limited. Another path,
        // another app or a .js file under /hd/ is not limited, and after sleeping 1.1 s the count
        // starts again.
        assertFalse(limit("/hd/join", null, 7L));
        assertFalse(limit("/hd/join", null, 7L));
        assertTrue(limit("/hd/join", null, 7L));
        assertFalse(limit("/other", null, 7L));
        assertFalse(limit("/hd/join", null, 8L));
        assertFalse(limit("/hd/app.js", null, 7L));
        Thread.sleep(1100);
        assertFalse(limit("/hd/join", null, 7L));

        // appId 0 holds the rules of every app; excluded prefixes are never limited
        assertTrue(limit("/closed/x", null, 123L));
        assertFalse(limit("/monitor/closed/x", null, 123L));
    }

    @Test
    void changedRulesArePickedUpWhenQpsLimitDataChanges() throws Exception {
        long now = System.currentTimeMillis();
        rule(9, rules(5, "/a/", now + 3600_000));
        rule(10, rules(5, "/gone/", now - 1000));
        proxy = new QpsLimitProxy(zkAddress, 1);
        assertFalse(limit("/a/x", null, 9L));
        assertFalse(limit("/gone/x", null, 10L));

        // A rewritten app rule alone is not taken up: /a/ still passes until the /QpsLimit node's
        // own data changes, and awaitLimited then polls for the reload.
        rule(9, rules(0, "/a/", now + 3600_000));
        long soon = System.currentTimeMillis() + 3000;
        // App 11 is written before the /QpsLimit change, so the same reload picks up its rule,
        // which ends 3 s from now.
        rule(11, rules(5, "/soon/", soon));
        assertFalse(limit("/a/x", null, 9L));
        zk.writeData("/QpsLimit", "changed-" + now);
        awaitLimited("/a/x", 9L);

        // Five requests use up the limit of 5, so the sixth is limited. Once the finish time has
        // passed by 100 ms, the next request passes.
        for (int i = 0; i < 5; i++) {
            limit("/soon/x", null, 11L);
        }
        assertTrue(limit("/soon/x", null, 11L));
        Thread.sleep(Math.max(0, soon + 100 - System.currentTimeMillis()));
        assertFalse(limit("/soon/x", null, 11L));

        // a URI rule dropped from the app's rules stops limiting
        rule(9, rules(0, "/b/", now + 3600_000));
        zk.writeData("/QpsLimit", "dropped-" + now);
        awaitLimited("/b/x", 9L);
        assertFalse(limit("/a/x", null, 9L));
    }

    private void awaitLimited(String uri, Long appId) throws Exception {
        // Polls every 50 ms for up to 10 s, and each poll is itself a request checked against the
        // rule.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!limit(uri, null, appId)) {
            assertTrue(System.currentTimeMillis() < deadline, "rule change not picked up");
            Thread.sleep(50);
        }
    }

    @Test
    void consumerLimitSkipsTestModeAndDestroyedProxyRefuses() throws Exception {
        proxy = new QpsLimitProxy(zkAddress, 2);
        // With a user limit of 1 on a proxy built with 2, c1's third request is the first one
        // limited, while c2 is counted on its own.
        proxy.setUserQpsLimit(1);
        assertFalse(limit("/page", "c1", null));
        assertFalse(limit("/page", "c1", null));
        assertTrue(limit("/page", "c1", null));
        assertFalse(limit("/page", "c2", null));
        MockEnvironment env = new MockEnvironment();
        env.setActiveProfiles("test");
        SpringEnvironmentUtils.setEnvironment(env);
        try {
            // Under the test profile, the load-test cookie or parameter lifts the consumer's
            // limit, so c1 passes although it is over its count.
            assertFalse(limit("/page", "c1", null, new Cookie("_talrevexPerf", "1")));
            MockHttpServletRequest perf = new MockHttpServletRequest("GET", "/page");
            perf.setParameter("_talrevexPerf", "true");
            assertFalse(proxy.doLimit(perf, new MockHttpServletResponse(), "c1", null));
            // in prod the load-test flag does not lift the user's limit
            env.setActiveProfiles("prod");
            assertTrue(limit("/page", "c1", null, new Cookie("_talrevexPerf", "1")));
        } finally {
            // The environment is held statically, so it is reset even when an assert fails,
            // keeping this profile out of other tests.
            SpringEnvironmentUtils.setEnvironment(null);
        }

        proxy.destroy();
        assertThrows(IllegalStateException.class, () -> limit("/page", "c3", null));
        proxy = null;
        // 0 and 11 are refused as the proxy's second argument.
        assertThrows(IllegalArgumentException.class, () -> new QpsLimitProxy(zkAddress, 0));
        assertThrows(IllegalArgumentException.class, () -> new QpsLimitProxy(zkAddress, 11));
    }
}
