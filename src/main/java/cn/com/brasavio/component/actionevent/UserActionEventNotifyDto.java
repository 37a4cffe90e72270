/*
 * Carries one user action event as a serializable bean that the event service fills field by field
 * and hands to a message producer. Nothing in this class requires any field to be set. Free-form
 * extra data travels as a single JSON text in bizParams, and the constants declared here are key
 * names for that JSON.
 */
package cn.com.brasavio.component.actionevent;

import java.io.Serializable;
import java.util.Date;

public class UserActionEventNotifyDto implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable after the class changes; if sender and
	 * receiver hold different values, Java serialization rejects the bytes.
	 */
	private static final long serialVersionUID = -8982709200251387030L;

	public static final String PRIZE_QTY = "prizeQty";

	/**
	 * The service puts the inviter's partner user id under this key, so bizParams reads like
	 * {"inviter":"u42"}.
	 */
	public static final String INVITER = "inviter";

	public static final String ORDER_ID = "orderId";

	/**
	 * 主键id
	 */
	private Long id;
	/**
	 * 业务编号
	 */
	private String bizId;
	/**
	 * 事件时间
	 */
	private Date eventDate;
	/**
	 * appid
	 */
	private Long appId;
	/**
	 * 活动类型(如lifegame,dzp等)
	 */
	private String actType;
	/**
	 * 活动编号
	 */
	private String actId;
	/**
	 * 用户id
	 */
	private Long consumerId;
	/**
	 * 第三方用户id
	 */
	private String partnerUserId;
	/**
	 * 用户行为事件类型
	 */
	private Integer eventType;
	/**
	 * 中奖奖品名称
	 */
	private String prizeName;
	/**
	 * 其他业务参数,请参考上面常量类
	 * {@link UserActionEventNotifyDto}
	 */
	private String bizParams;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The service builds this as appId_consumerId_actId_type_millis, so two events with equal
	 * values in the same millisecond get the same id.
	 */
	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public Date getEventDate() {
		return eventDate;
	}

	/**
	 * The service passes the same instant whose milliseconds end the bizId.
	 */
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
	 * Holds JSON text, or null when the service was given a null or empty map.
	 */
	public String getBizParams() {
		return bizParams;
	}

	public void setBizParams(String bizParams) {
		this.bizParams = bizParams;
	}

	public Long getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(Long consumerId) {
		this.consumerId = consumerId;
	}
}
