/*
 * Stand-in for the boot extension's event of the same name: published once, when the root
 * application context has been refreshed (see BootExtStandInAutoConfiguration).
 */
package cn.com.talrevex.boot.event;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;

public class MainContextRefreshedEvent extends ApplicationEvent {

    public MainContextRefreshedEvent(ApplicationContext source) {
        super(source);
    }
}
