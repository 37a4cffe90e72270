/*
 * Carries one user action event as a serializable value: the app, consumer and activity it belongs
 * to, the event type and time, an optional prize name and a JSON string of extra parameters. The
 * service implementation fills every field in one pass and hands the object to the MQ producer.
 * The class only stores values and applies no checks, so any field may be null.
 */
package cn.com.brasavio.component.actionevent;

import java.io.Serializable;
import java.util.Date;

public class UserActionEventNotifyDto implements Serializable {

	/**
	 * Set explicitly so Java serialization does not compute an id from the class shape; changing
	 * it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8982709200251387030L;

	/**
     * 奖品数量
     */
    public static final String PRIZE_QTY="prizeQty";
    /**
     * 邀请者的用户id
     */
    public static final String INVITER="inviter";

    /**
     * id
     */
    private Long id;
    /**
     * 业务id, 可根据此字段判断是否是重复或者乱序事件。格式: bizId=$appId_$consumerId_$actId_$eventType_$eventTimeMills
     */
    private String bizId;
    /**
     * 事件发生时间
     */
    private Date eventDate;
    /**
     * 应用对接方id
     */
    private Long appId;
    /**
     * 活动类型
     */
    private String actType;
    /**
     * 活动id
     */
    private String actId;
    /**
     * consumerId
     */
    private Long consumerId;
    /**
     * 合作方用户id
     */
    private String partnerUserId;
    /**
     * 事件类型
     */
    private Integer eventType;
    /**
     * 奖品名称
     */
    private String prizeName;
    /**
     * 事件相关参数, json格式, 可以通过bizParams.prizeQty等方式获取里面的各种参数.
     * 不同的事件类型会有不同的参数
     */
    private String bizParams;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    /**
     * Null when the service was given a null or empty parameter map, because it only serializes
     * non-empty maps; otherwise it is a JSON object string, for example one holding the inviter
     * key.
     */
    public String getBizParams() {
        return bizParams;
    }

    public void setBizParams(String bizParams) {
        this.bizParams = bizParams;
    }

    /**
     * Internal consumer id, taken from ConsumerDto.getId(), as opposed to the partner-side user
     * id.
     */
    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }
}
