/*
 * Checks that a URL can require another URL to have been visited first, per logged-in consumer and
 * activity id. Each login creates a new consumer of app 3 and returns its session cookies. The
 * prize page answers in order only after the same consumer joined the same activity, and the
 * thread-local holder must be empty afterwards.
 */
package cn.com.brasavio.component.filters.bloom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.com.brasavio.component.filters.bloom.advanced.UrlSerialAccessLocal;
import cn.com.brasavio.test.WebTestHost;
import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = WebTestHost.class)
@AutoConfigureMockMvc
class UrlSerialAccessTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private RemoteConsumerService remoteConsumerService;

    /**
     * Every call inserts a new consumer, so two logins give two users with separate visit records.
     */
    private Cookie[] login() throws Exception {
        ConsumerDto c = new ConsumerDto();
        c.setAppId(3L);
        c.setPartnerUserId("serial");
        Long cid = remoteConsumerService.insert(c).getId();
        return mvc.perform(get("/login").param("cid", cid.toString())).andReturn().getResponse().getCookies();
    }

    private String visit(String path, String activityId, Cookie[] login) throws Exception {
        return mvc.perform(get(path)
            .param("activityId", activityId).cookie(login)).andReturn().getResponse().getContentAsString();
    }

    @Test
    void visitedUrlIsNotMarkedAndOthersAre() throws Exception {
        // A nanosecond activity id keeps this run's join mark from matching marks left by earlier
        // runs.
        String activityId = String.valueOf(System.nanoTime());
        Cookie[] visitor = login();
        Cookie[] other = login();
        assertEquals("not visited: /activity/join", visit("/activity/prize", activityId, visitor));
        assertEquals("joined", visit("/activity/join", activityId, visitor));
        assertEquals("in order", visit("/activity/prize", activityId, visitor));
        // Another consumer, or the same consumer with another activity id (the same id with a
        // trailing 0), has no join mark, so both are refused.
        assertEquals("not visited: /activity/join", visit("/activity/prize", activityId, other));
        assertEquals("not visited: /activity/join", visit("/activity/prize", activityId + "0", visitor));
        // The test thread's holder must be cleared once the requests have finished.
        assertNull(UrlSerialAccessLocal.get());
    }
}
