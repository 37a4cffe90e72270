/*
 * Checks, once the main context refresh event arrives, that the biz-tool and talrevex-boot-ext jar
 * versions in use meet the minimums bound from configuration, and skips the check in prod. The
 * biz-tool check runs first and the boot-ext check runs only if it passes. A version below its
 * minimum, or one the utility cannot judge, throws the unchecked BizToolException out of the
 * listener method. A version that cannot be found is only logged and ends the check.
 */
package cn.com.brasavio.versioncheck;

import cn.com.talrevex.boot.event.MainContextRefreshedEvent;
import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;
import cn.com.brasavio.component.versioncheck.BizToolVersion;
import cn.com.brasavio.component.versioncheck.JarVersionCheckProperties;
import cn.com.brasavio.tools.BizToolJarVersionUtils;
import cn.com.duibaboot.ext.autoconfigure.TalrevexBootVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * Loaded only when MainContextRefreshedEvent is on the classpath; the minimum versions come from
 * JarVersionCheckProperties.
 */
@Configuration
@ConditionalOnClass(MainContextRefreshedEvent.class)
@EnableConfigurationProperties(JarVersionCheckProperties.class)
public class JarVersionCheckConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(JarVersionCheckConfiguration.class);

    @Autowired
    private JarVersionCheckProperties jarVersionCheckProperties;

    @EventListener(MainContextRefreshedEvent.class)
    public void checkVersion() {

        // In prod the method returns before any version lookup, so neither jar is checked or
        // logged.
        if (SpringEnvironmentUtils.isProdEnv()) {//如果为prod环境则不检测
            return;
        }

        //bizTool 版本检测
        String bizToolVersion = BizToolVersion.getVersion();
        // An undetected version only logs a warning; returning here also skips the talrevex-boot-ext
        // check below.
        if (bizToolVersion == null) {
            LOG.warn("未检测到biz-tool版本号,请联系@张三");
            return;
        }
        String bizToolBaseVersion = jarVersionCheckProperties.getBizTool();
        // adopt has three outcomes (null, false, true), and only true lets the method go on to the
        // boot-ext check.
        Boolean adopt = BizToolJarVersionUtils.isJarVersionEqualOrGreaterThan(bizToolVersion, bizToolBaseVersion);
        // A null result is kept apart from false and reported as a version definition that does
        // not meet the rules, asking for at least the base version.
        if (adopt == null) {
            throw new BizToolException("检测到项目当前引入biz-tool版本:" + bizToolVersion + ",版本定义不符合要求,请确保版本不低于:" + bizToolBaseVersion);
        }
        // Unboxing adopt is reached only after the null check above, so it cannot throw
        // NullPointerException.
        if (!adopt) {
            throw new BizToolException("检测到项目当前引入biz-tool版本:" + bizToolVersion + ",版本定义不符合要求,请升至:" + bizToolBaseVersion + "或以上");
        }

        //talrevex-boot-ext 版本检测
        String talrevexExtVersion = TalrevexBootVersion.getVersion();
        // A missing talrevex-boot-ext version warns and returns, never throws.
        if (talrevexExtVersion == null) {
            LOG.warn("未检测到duiba-boot-ext版本号,请联系@张三");
            return;
        }
        String talrevexBootBaseVersion = jarVersionCheckProperties.getBootExt();
        // The same Boolean variable is reused, and the biz-tool result it held is no longer
        // needed.
        adopt = BizToolJarVersionUtils.isJarVersionEqualOrGreaterThan(talrevexExtVersion, talrevexBootBaseVersion);
        if (adopt == null) {
            throw new BizToolException("检测到项目当前引入duiba-boot-ext版本:" + talrevexExtVersion + ",版本定义不符合要求,请确保版本不低于:" + talrevexBootBaseVersion);
        }
        // Getting past this check means both versions met their configured minimums.
        if (!adopt) {
            throw new BizToolException("检测到项目当前引入duiba-boot-ext版本:" + talrevexExtVersion + ",请升至:" + talrevexBootBaseVersion + "或以上");
        }
    }

}
