/*
 * Holds version strings that Spring Boot binds from keys under talrevex.jar.version, registered
 * through InitServerJarVersionCheck's EnableConfigurationProperties and read by its startup
 * logging.
 */
package cn.com.brasavio.component.versioncheck;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under talrevex.jar.version; Spring Boot relaxed binding also accepts
 * talrevex.jar.version.biz-tool for bizTool.
 */
@ConfigurationProperties(prefix = "talrevex.jar.version")
public class JarVersionCheckProperties {
    /**
     * Defaults to 1.4.7 when no biz-tool key is configured; a configured value replaces it through
     * setBizTool.
     */
    private String bizTool = "1.4.7";

    /**
     * Has no default, so it stays null unless configured.
     */
    private String bootExt;

    /**
     * Also null unless configured, for example as spring-cloud under the prefix.
     */
    private String springCloud;

    /**
     * Null unless configured; the key is talrevex.jar.version.springboot.
     */
    private String springboot;

    public String getBizTool() {
        return bizTool;
    }

    public void setBizTool(String bizTool) {
        this.bizTool = bizTool;
    }

    public String getBootExt() {
        return bootExt;
    }

    public void setBootExt(String bootExt) {
        this.bootExt = bootExt;
    }


    public String getSpringCloud() {
        return springCloud;
    }

    public void setSpringCloud(String springCloud) {
        this.springCloud = springCloud;
    }

    public String getSpringboot() {
        return springboot;
    }

    public void setSpringboot(String springboot) {
        this.springboot = springboot;
    }
}
