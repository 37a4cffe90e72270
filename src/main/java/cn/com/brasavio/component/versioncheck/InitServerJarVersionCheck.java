/*
 * At startup, asks BizToolJarVersionUtils for a version using this class and logs it beside the
 * bizTool value bound into JarVersionCheckProperties; both values are only written to the log.
 */
package cn.com.brasavio.component.versioncheck;

import cn.com.brasavio.tools.BizToolJarVersionUtils;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 内部应用jar包版本检查
 */
@Configuration
@EnableConfigurationProperties({JarVersionCheckProperties.class})
public class InitServerJarVersionCheck {
    private static final Logger LOGGER = LoggerFactory.getLogger(InitServerJarVersionCheck.class);
    @Autowired
    private JarVersionCheckProperties jarVersionCheckProperties;

    // Runs once after injection, so jarVersionCheckProperties is already bound when init reads it.
    @PostConstruct
    public void init(){
        // A null result would simply be logged as null.
        String bizToolVersion = BizToolJarVersionUtils.getJarVersion(InitServerJarVersionCheck.class);
        LOGGER.info("bizToolVersion={}", bizToolVersion);
        LOGGER.info("LessThan version={}", jarVersionCheckProperties.getBizTool());
    }


}
