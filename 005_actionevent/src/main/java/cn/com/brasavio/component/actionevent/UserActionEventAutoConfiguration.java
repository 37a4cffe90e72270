/*
 * Spring configuration that binds ActionEventConfig properties and registers the user action event
 * producer and service as named beans.
 */
package cn.com.brasavio.component.actionevent;

import cn.com.brasavio.component.actionevent.impl.UserActionEventServiceImpl;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 发送用户行为事件 对外接口
 *
 * 使用方式：
 *
 * 1、@Autowired UserActionEventService userActionEventService
 */
@Configuration
@EnableConfigurationProperties(ActionEventConfig.class)
public class UserActionEventAutoConfiguration {

    /**
     * The explicit name is what the qualifier on the service factory below matches.
     */
    @Bean(name = "userActionEventMQProducer")
    public UserActionEventMQProducer userActionEventMQProducer() {
        return new UserActionEventMQProducer();
    }


    /**
     * Declaring the producer as a parameter makes Spring create the named producer bean before
     * this service.
     */
    @Bean(name = "userActionEventService")
    public UserActionEventService userActionEventService(@Qualifier("userActionEventMQProducer") UserActionEventMQProducer userActionEventMQProducer) {
        return new UserActionEventServiceImpl();
    }
}
