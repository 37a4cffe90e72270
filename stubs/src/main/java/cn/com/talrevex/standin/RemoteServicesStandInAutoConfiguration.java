/*
 * Registers the in-memory stand-ins of the remote services (consumer center, developer center,
 * key service), as their client libraries give a host their beans.
 */
package cn.com.talrevex.standin;

import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.talrevex.developer.center.api.remoteservice.RemoteAppService;
import cn.com.talrevex.developer.center.api.remoteservice.devapp.RemoteAppDirectService;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
public class RemoteServicesStandInAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public RemoteConsumerService remoteConsumerService() {
        return new RemoteConsumerService();
    }

    @Bean
    @ConditionalOnMissingBean
    public RemoteAppService remoteAppService() {
        return new RemoteAppService();
    }

    @Bean
    @ConditionalOnMissingBean
    public RemoteAppDirectService remoteAppDirectService() {
        return new RemoteAppDirectService();
    }

    @Bean
    @ConditionalOnMissingBean
    public RemoteKmsService remoteKmsService() {
        return new RemoteKmsService();
    }
}
