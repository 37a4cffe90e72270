/*
 * Stand-in for the boot extension's HTTP client auto-configuration: the "httpClient" bean.
 */
package cn.com.duibaboot.ext.autoconfigure.httpclient;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class HttpClientAutoConfiguration {

    @Bean(name = "httpClient", destroyMethod = "close")
    @ConditionalOnMissingBean(name = "httpClient")
    public CloseableHttpClient httpClient() {
        return HttpClients.createSystem();
    }
}
