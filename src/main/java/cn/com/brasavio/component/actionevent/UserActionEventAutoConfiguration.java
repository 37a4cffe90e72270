/*
 * Registers the MQ producer and the user action event service as Spring beans, only when both
 * RemoteConsumerService and the RocketMQ Message class are on the classpath. It also binds
 * ActionEventConfig from configuration properties so the service can autowire it.
 */
package cn.com.brasavio.component.actionevent;

import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.brasavio.component.actionevent.impl.UserActionEventServiceImpl;

import org.apache.rocketmq.common.message.Message;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 用户行为事件
 */
@Configuration
@ConditionalOnClass(value = { RemoteConsumerService.class, Message.class })
@EnableConfigurationProperties(ActionEventConfig.class)
public class UserActionEventAutoConfiguration {

    @Bean(name = "userActionEventMQProducer")
    public UserActionEventMQProducer userActionEventMQProducer() {
        return new UserActionEventMQProducer();
    }

    @Bean(name = "userActionEventService")
    public UserActionEventService userActionEventService(
            @Qualifier(value = "userActionEventMQProducer") UserActionEventMQProducer mqProducer) {
        // Returns a bare instance; Spring then autowires its config and producer fields and runs
        // its context-aware and initializing callbacks.
        return new UserActionEventServiceImpl();
    }

}
