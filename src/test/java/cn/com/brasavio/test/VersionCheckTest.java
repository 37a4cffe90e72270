/*
 * Starts the test host under different profiles and version properties to show how start-up
 * handles the library's jar version. The jar's own version is read and compared with a required
 * minimum. A too-old or unreadable required version stops start-up with a BizToolException outside
 * prod, and prod starts without checking.
 */
package cn.com.brasavio.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.component.versioncheck.BizToolVersion;
import cn.com.brasavio.tools.BizToolJarVersionUtils;
import cn.com.brasavio.versioncheck.BizToolException;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class VersionCheckTest {

    @Test
    void jarVersionIsReadAndStartsWhenNewEnough() {
        assertEquals("1.4.7", BizToolVersion.getVersion());
        try (ConfigurableApplicationContext context = TestHost.start("test")) {
            assertTrue(context.isActive());
            assertEquals(" :: Biz tool :: (v1.4.7)", System.getProperty("banner.extra.info"));
        }
    }

    @Test
    void tooOldBizToolOrBootExtStopsStartOutsideProd() {
        // 1.10.0 counts as newer than 1.4.7 because the parts are compared as numbers, 10 against
        // 4. So the jar's 1.4.7 is too old, and that version appears in the message.
        BizToolException e = assertThrows(BizToolException.class,
            () -> TestHost.start("test", "talrevex.jar.version.biz-tool=1.10.0"));
        assertTrue(e.getMessage().contains("1.4.7"));
        assertThrows(BizToolException.class, () -> TestHost.start("dev", "talrevex.jar.version.boot-ext=2.0"));
    }

    @Test
    void unreadableVersionIsRefused() {
        assertThrows(BizToolException.class, () -> TestHost.start("test", "talrevex.jar.version.biz-tool=1.x"));
        assertNull(BizToolJarVersionUtils.isJarVersionEqualOrGreaterThan("1.4.7", null));
    }

    @Test
    void prodSkipsTheCheck() {
        try (ConfigurableApplicationContext context = TestHost.start("prod", "talrevex.jar.version.biz-tool=9.0")) {
            assertTrue(context.isActive());
        }
    }
}
