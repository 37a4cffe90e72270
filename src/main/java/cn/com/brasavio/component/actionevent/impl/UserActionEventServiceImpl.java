/*
 * Builds user action and prize events and publishes them through a message queue producer, but
 * only for apps that the config marks for event notification. Both sendMsg overloads and the
 * id-based sendPrizeMsg feed into the ConsumerDto-based sendPrizeMsg. That method rechecks the
 * app, builds the DTO, may log it, and sends it to the configured topic. Consumer lookups use a
 * static RemoteConsumerService, which afterPropertiesSet takes from the Spring context that
 * setApplicationContext stored before it. A call that skips the event returns FALSE, and a call
 * that reaches the producer without throwing returns TRUE.
 */
package cn.com.brasavio.component.actionevent.impl;

import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;
import cn.com.talrevex.consumer.center.api.remoteservice.RemoteConsumerService;
import cn.com.brasavio.component.actionevent.ActionEventConfig;
import cn.com.brasavio.component.actionevent.UserActionEventMQProducer;
import cn.com.brasavio.component.actionevent.UserActionEventNotifyDto;
import cn.com.brasavio.component.actionevent.UserActionEventService;
import cn.com.brasavio.component.actionevent.UserEventTypeEnum;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class UserActionEventServiceImpl implements UserActionEventService, ApplicationContextAware, InitializingBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(UserActionEventServiceImpl.class);

	@Autowired
	private ActionEventConfig actionEventConfig;

	@Autowired
	private UserActionEventMQProducer userActionEventMQProducer;

	private ApplicationContext applicationContext;

	/**
	 * Static, so it is shared by every instance; each initialised bean overwrites it with its own
	 * lookup.
	 */
	private static RemoteConsumerService remoteConsumerService;

	@Override
	public Boolean sendMsg(ConsumerDto consumerDto, Integer
			eventType, String actId, String actType, Long inviter) {
		// 如果不是本app活动不需要广播用户数据
		if (consumerDto == null || !actionEventConfig.isEventNotifyApp(consumerDto.getAppId())) {
			return Boolean.FALSE;
		}

		// If the inviter lookup throws, it is only logged, and the event still goes out without
		// the inviter key.
		ConsumerDto inviterConsumer = null;
		if (inviter != null) {
			try {
				inviterConsumer = remoteConsumerService.find(inviter);
			} catch (Exception e) {
				LOGGER.warn("发送用户行为事件失败，查询consumerDto出错, {}:{}", inviter, consumerDto.getAppId(), e);
			}
		}

		// If no inviter is found, this map stays empty, and the DTO builder then leaves bizParams
		// null.
		Map<String, Object> bizParams = new HashMap<>();
		if (inviterConsumer != null) {
			bizParams.put(UserActionEventNotifyDto.INVITER, inviterConsumer.getPartnerUserId());
		}

		// No prize name is sent for a plain action event.
		return sendPrizeMsg(consumerDto, eventType, actId, actType, null, bizParams);
	}

	@Override
	public Boolean sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType) {
		// Does no inviter lookup and passes a null bizParams map.
		return sendPrizeMsg(consumerDto, eventType, actId, actType, null, null);
	}

	@Override
	public Boolean sendPrizeMsg(Long consumerId, Long appId, Integer eventType, String actId,
			String actType, String prizeName, Map<String, Object> bizParams) {
		// 如果不是本app活动不需要广播用户数据
		if (appId == null) {
			return Boolean.FALSE;
		}
		if (!actionEventConfig.isEventNotifyApp(appId)) {
			return Boolean.FALSE;
		}
		if (consumerId == null) {
			LOGGER.info("发送用户行为事件失败，consumerId或appId为空, {}:{}", consumerId, appId);
			return Boolean.FALSE;
		}

		// If the lookup throws, consumerDto stays null and the delegated call returns FALSE.
		ConsumerDto consumerDto = null;
		try {
			consumerDto = remoteConsumerService.find(consumerId);
		} catch (Exception e) {
			LOGGER.warn("发送用户行为事件失败，查询consumerDto出错, {}:{}", consumerId, appId, e);
		}

		// The delegated method checks the app again using the looked-up consumer's own appId, not
		// the appId passed in here.
		return sendPrizeMsg(consumerDto, eventType, actId, actType, prizeName, bizParams);
	}
	
	@Override
	public Boolean sendPrizeMsg(ConsumerDto consumerDto, Integer eventType, String actId,
			String actType, String prizeName, Map<String, Object> bizParams) {
		// Both the consumer id and the appId come from this DTO and go into bizId, so a DTO
		// without an id is rejected.
		if (consumerDto == null || consumerDto.getId() == null) {
			return Boolean.FALSE;
		}
		// 如果不是本app活动不需要广播用户数据
		if (!actionEventConfig.isEventNotifyApp(consumerDto.getAppId())) {
			return Boolean.FALSE;
		}

		UserActionEventNotifyDto userActionEventNotifyDto = wrapUserActionEventNotifyDto(consumerDto, eventType, actId, actType, prizeName, bizParams);
		// 奖品是否记录日志
		if (Objects.equals(eventType, UserEventTypeEnum.WINPRIZE.getCode()) && BooleanUtils.isTrue(actionEventConfig.getLogPrizeEvent())) {
			LOGGER.info("send award event: {}", JSONObject.toJSONString(userActionEventNotifyDto));
		} else if (BooleanUtils.isTrue(actionEventConfig.getLogEvent())) {
			LOGGER.info("send action event: {}", JSONObject.toJSONString(userActionEventNotifyDto));
		}

		// The topic is read from config on each call, not cached.
		userActionEventMQProducer.sendMsg(userActionEventNotifyDto, actionEventConfig.getEventNotifyTopic());
		return Boolean.TRUE;
	}

	/**
	 * 构建dto
	 *
	 * @return
	 */
	private UserActionEventNotifyDto wrapUserActionEventNotifyDto(ConsumerDto consumerDto, Integer
			type, String actId, String actType, String prizeName, Map<String, Object> bizParams) {
		// Splits the consumer into app id, consumer id and partner user id for the builder below.
		return wrapUserActionEventNotifyDto(consumerDto.getAppId(), consumerDto.getId(),
				consumerDto.getPartnerUserId(), type, actId, actType, prizeName, bizParams);
	}

	private UserActionEventNotifyDto wrapUserActionEventNotifyDto(Long appId, Long consumerId, String uid,
			Integer type, String actId, String actType, String prizeName, Map<String, Object> bizParams) {
		UserActionEventNotifyDto dto = new UserActionEventNotifyDto();
		dto.setActId(actId);
		dto.setActType(actType);
		dto.setAppId(appId);
		// A single timestamp feeds both bizId and eventDate, so the two match.
		Date now = new Date();
		dto.setBizId(generateBizId(appId, consumerId, actId, type, now.getTime()));
		dto.setConsumerId(consumerId);
		// A null or empty map leaves bizParams null rather than "{}".
		if (MapUtils.isNotEmpty(bizParams)) {
			dto.setBizParams(JSONObject.toJSONString(bizParams));
		}
		dto.setEventDate(now);
		dto.setEventType(type);
		dto.setPartnerUserId(uid);
		dto.setPrizeName(prizeName);
		return dto;
	}

	/**
	 * 以appId_consumer_actId_type_时间戳 组合为唯一id
	 *
	 * @param appId
	 * @param consumerId
	 * @param actId
	 * @param type
	 * @param currentTime
	 * @return
	 */
	private String generateBizId(Long appId, Long consumerId, String actId, Integer type, long currentTime) {
		// For example, appId 7, consumer 100, actId "a1", type 2 and time 1000 give
		// "7_100_a1_2_1000"; a null part is written as "null".
		StringBuilder builder = new StringBuilder();
		builder.append(appId).append("_").append(consumerId).append("_").append(actId)
				.append("_").append(type).append("_").append(currentTime);
		return builder.toString();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Relies on applicationContext, which Spring sets through setApplicationContext before it
		// calls afterPropertiesSet.
		RemoteConsumerService remoteConsumerService = applicationContext.getBean(RemoteConsumerService.class);
		if (remoteConsumerService == null) {
			throw new IllegalStateException("there must exists a bean of class RemoteConsumerService(in consumer-center)");
		}
		// Writing the static field makes the lookup service available to every instance's send
		// methods.
		UserActionEventServiceImpl.remoteConsumerService = remoteConsumerService;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
