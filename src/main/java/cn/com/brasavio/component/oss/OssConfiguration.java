/*
 * Registers binding of OssProperties and exposes an OssImpl-backed OssClient bean named ossClient,
 * so callers inject the interface rather than the implementation.
 */
package cn.com.brasavio.component.oss;

import cn.com.brasavio.component.oss.impl.OssClientImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(OssProperties.class)
public class OssConfiguration {

    @Bean(name = "ossClient")
    public OssClient ossClient() {
        return new OssClientImpl();
    }

}
