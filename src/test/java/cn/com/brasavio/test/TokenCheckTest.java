/*
 * Checks the consumer token service under the prod profile. It covers the page script the service
 * serves, whether that script holds the consumer's key depending on the referer, and that a token
 * is accepted at most once. The helpers first pull the base64 script out of the wrapped output,
 * then the token assigned to the consumer's key. The second test sends eight threads at one token
 * per round behind a latch and expects exactly one acceptance.
 */
package cn.com.brasavio.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.component.tokencheck.TokenCheckService;
import cn.com.talrevex.biz.tool.talrevex.util.TalrevexTokenUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class TokenCheckTest {

    /** The stand-in obfuscator wraps the script as eval(atob("...")). */
    private static String script(String obfuscated) {
        // Takes the first atob argument and base64-decodes it as UTF-8; if the output has no such
        // call, the assertion fails the test.
        Matcher m = Pattern.compile("atob\\(\"([^\"]+)\"\\)").matcher(obfuscated);
        assertTrue(m.find());
        return new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
    }

    /** The consumer's real token in an obfuscated page script. */
    private static String token(String obfuscated, long cid) {
        // The key from TalrevexTokenUtil for this cid is put into the pattern as it is, and the
        // token is the run of word characters assigned to window['key'].
        Matcher m = Pattern.compile("window\\['" + TalrevexTokenUtil.getScrectTokenKey(cid) + "'\\]=\"(\\w+)\";")
            .matcher(script(obfuscated));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void consumerTokenIsAcceptedOnceAndDummiesAreNot() {
        // A nanosecond cid keeps tokens from other runs or rounds from matching.
        long cid = System.nanoTime();
        try (ConfigurableApplicationContext context = TestHost.start("prod")) {
            TokenCheckService tokenService = context.getBean("tokenService", TokenCheckService.class);
            String key = TalrevexTokenUtil.getScrectTokenKey(cid);
            // The key must be the same on each call for one cid, because pages and checks derive
            // it separately.
            assertEquals(key, TalrevexTokenUtil.getScrectTokenKey(cid));

            // A referer on a host other than the shop gets a script without the consumer's key.
            String other = script(tokenService.getToken(cid, "https://www.other.example/page"));
            assertFalse(other.contains(key));
            // the shop host must be the referer's host, not any part of it
            assertFalse(script(tokenService.getToken(cid, "https://www.other.example/?from=shop.example")).contains(key));
            // Without a consumer the script holds 13 window assignments, counted by splitting on
            // window[', and one of them is tk_a1.
            String anonymous = script(tokenService.getToken(null, "https://shop.example/page"));
            assertEquals(13, anonymous.split("window\\['").length - 1);
            assertTrue(anonymous.contains("window['tk_a1']"));

            String token = token(tokenService.getToken(cid, "https://shop.example/page"), cid);
            // A second page for the same cid reuses the unspent token rather than issuing a new
            // one.
            assertTrue(script(tokenService.getToken(cid, "https://shop.example/again")).contains(token));
            // The first check spends the token; a second check with it and a check with a null
            // token are both refused.
            assertTrue(tokenService.checkAndInvalidConsumerToken(cid, token));
            assertFalse(tokenService.checkAndInvalidConsumerToken(cid, token));
            assertFalse(tokenService.checkAndInvalidConsumerToken(cid, null));

            // a wrong token (the test token counts only outside prod) spends the real one too
            token = token(tokenService.getToken(cid, "https://shop.example/page"), cid);
            assertFalse(tokenService.checkAndInvalidConsumerToken(cid, "yrJRr7Cddp2YeQd"));
            assertFalse(tokenService.checkAndInvalidConsumerToken(cid, token));
        }
    }

    @Test
    void concurrentChecksAcceptATokenOnce() throws Exception {
        // Eight threads, so all eight checks of a round can run at once.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try (ConfigurableApplicationContext context = TestHost.start("prod")) {
            TokenCheckService tokenService = context.getBean("tokenService", TokenCheckService.class);
            for (int round = 0; round < 10; round++) {
                long cid = System.nanoTime();
                String token = token(tokenService.getToken(cid, "https://shop.example/page"), cid);
                // eight checks of one token at once: only one may pass
                CountDownLatch start = new CountDownLatch(1);
                List<Future<Boolean>> checks = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    checks.add(pool.submit(() -> {
                        start.await();
                        return tokenService.checkAndInvalidConsumerToken(cid, token);
                    }));
                }
                start.countDown();
                int accepted = 0;
                for (Future<Boolean> check : checks) {
                    // get waits for each check and rethrows any failure, so an exception fails the
                    // round instead of counting as a refusal.
                    accepted += check.get() ? 1 : 0;
                }
                assertEquals(1, accepted);
            }
        } finally {
            // The pool is shut down even when a round fails; try-with-resources has already closed
            // the context by the time this runs.
            pool.shutdown();
        }
    }
}
