package cn.com.brasavio.component.actionevent;

import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;

import java.util.Map;

/**
 * Sends user action events to a message topic. Every method returns FALSE when nothing is sent,
 * for example when there is no consumer or the app is not enabled for event notification.
 */
public interface UserActionEventService {

	/**
	 * 
	 * <p>
	 * 发送用户行为消息
	 * </p>
	 * 
	 * @param consumerDto
	 * @param eventType
	 *            用户行为类型
	 * @param actId
	 *            业务类型
	 * @param actType
	 *            活动类型（大转盘，砸金蛋等）
	 * @param inviter
	 *            邀请者
	 * @return
	 */
	Boolean sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType, Long inviter);

	/**
	 * 发送用户行为消息
	 *
	 * @param consumerDto
	 * @param type
	 *            用户行为类型
	 * @param actId
	 *            业务类型
	 * @param actType
	 *            活动类型（大转盘，砸金蛋等）
	 * @return
	 */
	Boolean sendMsg(ConsumerDto consumerDto, Integer type, String actId, String actType);

	/**
	 * 发送用户中奖事件消息
	 *
	 * @param consumerId
	 * @param appId
	 * @param actId
	 * @param actType
	 * @param prizeName
	 * @param bizParams
	 * @return
	 */
	Boolean sendPrizeMsg(Long consumerId, Long appId, Integer eventType, String actId, String actType, String prizeName, Map<String, Object> bizParams);
	
	/**
	 * 发送用户中奖事件消息
	 * @param consumerDto
	 * @param eventType
	 * @param actId
	 * @param actType
	 * @param prizeName
	 * @param bizParams
	 * @return
	 */
	Boolean sendPrizeMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType, String prizeName, Map<String, Object> bizParams);
}
