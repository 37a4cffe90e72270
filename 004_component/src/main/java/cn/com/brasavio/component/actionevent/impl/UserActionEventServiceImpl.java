/*
 * Turns user actions into UserActionEventNotifyDto messages and publishes them on the topic named
 * by ActionEventConfig. Every public entry point funnels into the ConsumerDto overload of
 * sendPrizeMsg. That overload drops the event when the consumer or its id is null or when
 * isEventNotifyApp rejects the app; otherwise it builds the DTO and hands it to
 * UserActionEventMQProducer. The id-based paths first resolve ConsumerDto objects through a static
 * RemoteConsumerService that afterPropertiesSet takes from the Spring context, so they rely on
 * bean initialization having finished. Lookup exceptions are caught and logged, and become a
 * dropped event or a missing inviter.
 */
package cn.com.brasavio.component.actionevent.impl;

import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.brasavio.component.actionevent.ActionEventConfig;
import cn.com.brasavio.component.actionevent.UserActionEventMQProducer;
import cn.com.brasavio.component.actionevent.UserActionEventNotifyDto;
import cn.com.brasavio.component.actionevent.UserActionEventService;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class UserActionEventServiceImpl implements UserActionEventService, ApplicationContextAware,
        InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserActionEventServiceImpl.class);

    @Autowired
    private ActionEventConfig actionEventConfig;

    @Autowired
    private UserActionEventMQProducer userActionEventMQProducer;

    private ApplicationContext applicationContext;

    /**
     * Static, so the value assigned during one instance's afterPropertiesSet is shared by every
     * instance of this class; it stays null until that runs.
     */
    private static RemoteConsumerService remoteConsumerService;

    @Override
    public void sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType, Long inviter) {
        LOGGER.info("***recevie msg:{}", JSONObject.toJSONString(consumerDto));
        if (consumerDto == null) {
            return;
        }
        // Checked before the inviter lookup so no remote call is made for apps the config rejects;
        // the called overload checks again.
        if (!actionEventConfig.isEventNotifyApp(consumerDto.getAppId())) {
            return;
        }
        ConsumerDto inviterConsumer = null;
        if (inviter != null) {
            try {
                inviterConsumer = remoteConsumerService.find(inviter);
            } catch (Exception e) {
                LOGGER.warn("发送用户行为事件失败，查询consumerDto出错, {}:{}", inviter, consumerDto.getAppId(), e);
            }
        }
        Map<String, Object> bizParams = new HashMap<>();
        if (inviterConsumer != null) {
            bizParams.put(UserActionEventNotifyDto.INVITER, inviterConsumer.getPartnerUserId());
        }
        // An empty map here leaves the DTO's bizParams null, so an event with no inviter found
        // carries no parameters.
        sendPrizeMsg(consumerDto, eventType, actId, actType, null, bizParams);
    }

    @Override
    public void sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType) {
        LOGGER.info("***recevie msg:{}", JSONObject.toJSONString(consumerDto));
        // No null check here; a null consumerDto is dropped by the called overload.
        sendPrizeMsg(consumerDto, eventType, actId, actType, null, null);
    }

    @Override
    public void sendPrizeMsg(Long consumerId, Long appId, Integer eventType, String actId, String actType,
            String prizeName, Map<String, Object> bizParams) {
        LOGGER.info("***recevie msg,{}:{}", consumerId, appId);
        if (appId == null) {
            return;
        }
        if (!actionEventConfig.isEventNotifyApp(appId)) {
            return;
        }
        // appId is checked first, so a null consumerId is only logged for apps the config accepts.
        if (consumerId == null) {
            LOGGER.info("发送用户行为事件失败，consumerId或appId为空, {}:{}", consumerId, appId);
            return;
        }
        ConsumerDto consumerDto = null;
        try {
            consumerDto = remoteConsumerService.find(consumerId);
        } catch (Exception e) {
            LOGGER.warn("发送用户行为事件失败，查询consumerDto出错, {}:{}", consumerId, appId, e);
        }
        // If the lookup threw or returned null, consumerDto is null here and the called overload
        // returns without sending.
        sendPrizeMsg(consumerDto, eventType, actId, actType, prizeName, bizParams);
    }

    @Override
    public void sendPrizeMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType,
            String prizeName, Map<String, Object> bizParams) {
        LOGGER.info("***recevie msg:{}", JSONObject.toJSONString(consumerDto));
        // The id becomes the DTO's consumerId and part of bizId, so a consumer without an id is
        // not reported.
        if (consumerDto == null || consumerDto.getId() == null) {
            return;
        }
        if (!actionEventConfig.isEventNotifyApp(consumerDto.getAppId())) {
            return;
        }
        UserActionEventNotifyDto userActionEventNotifyDto = wrapUserActionEventNotifyDto(consumerDto, eventType,
                actId, actType, prizeName, bizParams);
        LOGGER.info("***recevie msg,{}", JSONObject.toJSONString(userActionEventNotifyDto));
        userActionEventMQProducer.sendMsg(userActionEventNotifyDto, actionEventConfig.getEventNotifyTopic());
    }

    private UserActionEventNotifyDto wrapUserActionEventNotifyDto(ConsumerDto consumerDto, Integer eventType,
            String actId, String actType, String prizeName, Map<String, Object> bizParams) {
        return wrapUserActionEventNotifyDto(consumerDto.getAppId(), consumerDto.getId(),
                consumerDto.getPartnerUserId(), eventType, actId, actType, prizeName, bizParams);
    }

    private UserActionEventNotifyDto wrapUserActionEventNotifyDto(Long appId, Long consumerId, String uid,
            Integer eventType, String actId, String actType, String prizeName, Map<String, Object> bizParams) {
        UserActionEventNotifyDto dto = new UserActionEventNotifyDto();
        dto.setActId(actId);
        dto.setActType(actType);
        dto.setAppId(appId);
        // One Date feeds both bizId and eventDate, so the millisecond suffix of bizId always
        // equals eventDate.getTime().
        Date now = new Date();
        dto.setBizId(generateBizId(appId, consumerId, actId, eventType, now.getTime()));
        dto.setConsumerId(consumerId);
        if (MapUtils.isNotEmpty(bizParams)) {
            dto.setBizParams(JSONObject.toJSONString(bizParams));
        }
        dto.setEventDate(now);
        dto.setEventType(eventType);
        dto.setPartnerUserId(uid);
        dto.setPrizeName(prizeName);
        return dto;
    }

    /**
     * Joins the five values with underscores, and StringBuilder writes a null as the text null.
     * Example: appId 7, consumerId 42, actId a1, eventType 3 and time 1000 give 7_42_a1_3_1000.
     * Two events with the same keys in the same millisecond get the same id.
     */
    private String generateBizId(Long appId, Long consumerId, String actId, Integer eventType, long currentTime) {
        StringBuilder builder = new StringBuilder();
        builder.append(appId).append("_").append(consumerId).append("_").append(actId).append("_").append(eventType)
                .append("_").append(currentTime);
        return builder.toString();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        RemoteConsumerService remoteConsumerService = applicationContext.getBean(RemoteConsumerService.class);
        if (remoteConsumerService == null) {
            throw new IllegalStateException(
                    "there must exists a bean of class RemoteConsumerService(in consumer-center)");
        }
        UserActionEventServiceImpl.remoteConsumerService = remoteConsumerService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
