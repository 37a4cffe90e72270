/*
 * Holds the action-event settings bound from talrevex.action-event, and decides whether an app's
 * events are sent by looking its id up in the configured set.
 */
package cn.com.brasavio.component.actionevent;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 用户行为事件配置: the apps whose events are sent, the topic they go to, and whether events
 * (prize events apart) are logged.
 */
@ConfigurationProperties(prefix = "talrevex.action-event")
public class ActionEventConfig {

    /**
     * Empty by default, so isEventNotifyApp is false for every app until ids are bound.
     */
    private Set<Long> eventNotifyAppIds = new HashSet<>();

    private String eventNotifyTopic;

    /**
     * Both logging switches default to false, so nothing is logged unless configured.
     */
    private Boolean logPrizeEvent = Boolean.FALSE;

    private Boolean logEvent = Boolean.FALSE;

    public boolean isEventNotifyApp(Long appId) {
        // A null app id gives false without touching the set.
        return appId != null && eventNotifyAppIds.contains(appId);
    }

    public Set<Long> getEventNotifyAppIds() {
        return eventNotifyAppIds;
    }

    public void setEventNotifyAppIds(Set<Long> eventNotifyAppIds) {
        this.eventNotifyAppIds = eventNotifyAppIds;
    }

    public String getEventNotifyTopic() {
        return eventNotifyTopic;
    }

    public void setEventNotifyTopic(String eventNotifyTopic) {
        this.eventNotifyTopic = eventNotifyTopic;
    }

    public Boolean getLogPrizeEvent() {
        return logPrizeEvent;
    }

    public void setLogPrizeEvent(Boolean logPrizeEvent) {
        this.logPrizeEvent = logPrizeEvent;
    }

    public Boolean getLogEvent() {
        return logEvent;
    }

    public void setLogEvent(Boolean logEvent) {
        this.logEvent = logEvent;
    }
}
