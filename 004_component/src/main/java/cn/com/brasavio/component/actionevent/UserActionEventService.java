package cn.com.brasavio.component.actionevent;

import cn.com.talrevex.consumer.center.api.dto.ConsumerDto;

import java.util.Map;

/**
 * Every overload ends in the ConsumerDto form of sendPrizeMsg in UserActionEventServiceImpl.
 * Events go out only for apps that ActionEventConfig enables. A null consumer, or one without an
 * id, is dropped without an error. The inviter overload looks up the inviter and stores that
 * consumer's partnerUserId, not the consumerId, under bizParams.inviter. If that lookup fails or
 * finds nobody, the event is still sent without the key. The consumerId/appId overload needs both
 * ids and loads the consumer remotely; when that lookup fails, the event is dropped. bizParams
 * values are serialized into one JSON string, and a null or empty map leaves bizParams unset.
 */
public interface UserActionEventService {

    /**
     * 发送消息
     * 
     * @param consumerDto
     * @param eventType
     *            (来自cn.com.talrevex.consumer.mq.api.constant.ActionEventEnum): <br>
     *            {@link ActionEventEnum#SUBSCRIBE} 关注
     *            <br>
     *            {@link ActionEventEnum#UNSUBSCRIBE} 取关
     *            <br>
     *            {@link ActionEventEnum#REGISTER} 注册
     *            <br>
     *            {@link ActionEventEnum#USER} 活跃
     *            <br>
     *            {@link ActionEventEnum#INTERACTION} 参与
     *            <br>
     *            {@link ActionEventEnum#RECEIVE_PRIZE} 中奖
     *            <br>
     *            {@link ActionEventEnum#EXCHANGE_PRIZE} 兑奖
     *            <br>
     *
     * @param actId
     * @param actType
     * @param inviter
     *            邀请者的consumerId, 查到后以其partnerUserId作为bizParams中的inviter发送
     */
    void sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType, Long inviter);

    /**
     * 发送消息
     * 
     * @param consumerDto
     * @param eventType
     *            (来自cn.com.talrevex.consumer.mq.api.constant.ActionEventEnum): <br>
     *            {@link ActionEventEnum#SUBSCRIBE} 关注
     *            <br>
     *            {@link ActionEventEnum#UNSUBSCRIBE} 取关
     *            <br>
     *            {@link ActionEventEnum#REGISTER} 注册
     *            <br>
     *            {@link ActionEventEnum#USER} 活跃
     *            <br>
     *            {@link ActionEventEnum#INTERACTION} 参与
     *            <br>
     *            {@link ActionEventEnum#RECEIVE_PRIZE} 中奖
     *            <br>
     *            {@link ActionEventEnum#EXCHANGE_PRIZE} 兑奖
     *            <br>
     *
     * @param actId
     * @param actType
     */
    void sendMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType);

    /**
     * 发送消息
     * 
     * @param consumerDto
     * @param eventType
     *            (来自cn.com.talrevex.consumer.mq.api.constant.ActionEventEnum): <br>
     *            {@link ActionEventEnum#SUBSCRIBE} 关注
     *            <br>
     *            {@link ActionEventEnum#UNSUBSCRIBE} 取关
     *            <br>
     *            {@link ActionEventEnum#REGISTER} 注册
     *            <br>
     *            {@link ActionEventEnum#USER} 活跃
     *            <br>
     *            {@link ActionEventEnum#INTERACTION} 参与
     *            <br>
     *            {@link ActionEventEnum#RECEIVE_PRIZE} 中奖
     *            <br>
     *            {@link ActionEventEnum#EXCHANGE_PRIZE} 兑奖
     *            <br>
     *
     * @param actId
     * @param actType
     * @param prizeName
     * @param bizParams：json格式,实例如下: <br>
     *            eventType=USER, bizParams={"inviter":"xxx"} <br>
     *            eventType=RECEIVE_PRIZE, bizParams={"prizeQty": "1"} <br>
     */
    void sendPrizeMsg(ConsumerDto consumerDto, Integer eventType, String actId, String actType, String prizeName,
            Map<String, Object> bizParams);

    /**
     * 发送消息
     * 
     * @param consumerId
     * @param appId
     * @param eventType
     *            (来自cn.com.talrevex.consumer.mq.api.constant.ActionEventEnum): <br>
     *            {@link ActionEventEnum#SUBSCRIBE} 关注
     *            <br>
     *            {@link ActionEventEnum#UNSUBSCRIBE} 取关
     *            <br>
     *            {@link ActionEventEnum#REGISTER} 注册
     *            <br>
     *            {@link ActionEventEnum#USER} 活跃
     *            <br>
     *            {@link ActionEventEnum#INTERACTION} 参与
     *            <br>
     *            {@link ActionEventEnum#RECEIVE_PRIZE} 中奖
     *            <br>
     *            {@link ActionEventEnum#EXCHANGE_PRIZE} 兑奖
     *            <br>
     * @param actId
     * @param actType
     * @param prizeName
     * @param bizParams：json格式,实例如下: <br>
     *            eventType=USER, bizParams={"inviter":"xxx"} <br>
     *            eventType=RECEIVE_PRIZE, bizParams={"prizeQty": "1"} <br>
     */
    void sendPrizeMsg(Long consumerId, Long appId, Integer eventType, String actId, String actType, String prizeName,
            Map<String, Object> bizParams);

}
