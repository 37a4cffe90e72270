/*
 * Serializable value object that carries one prize-claim record as a set of nullable fields: order
 * numbers, the chosen activity option, the item, gift and coupon ids used to look up the prize,
 * the exchange status, a unique business id and a failure message. It holds no logic. Callers fill
 * it through setters, and readers take values back through getters, with no validation or
 * defaults, so any field left unset reads back as null.
 */
package cn.com.talrevex.biz.tool.talrevex.mq;

import java.io.Serializable;

public class PluginTakeOrder implements Serializable {

    /**
     * Keep this value fixed: Java serialization compares it on read, and changing it makes bytes
     * written by the old class fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -955910395854462125L;

    // 领奖订单号
    private String orderNum;

    // 选项id
    private Long activityOptionId;

    // 选项名称
    private String activityOptionName;

    // 选项类型
    private String activityOptionType;

    // 面值
    private String activityOptionFacePrice;

    // 结果类型商户应用id
    private Long appItemId;

    // 结果类型应用类型
    private Long itemId;

    //结果类型中礼品用于拿券
    private Long gid;

    //结果类型中礼品商品中心的用于商品详情
    private String gtype;

    //代金券id,拿商品详情
    private Long couponId;

    //主订单号
    private String mainOrderNum;

    //兑换status
    private Integer exchangeStatus;

    // 唯一ID
    private String bizId;

    //失败原因
    private String error4Consumer;

    public String getError4Consumer() {
        return error4Consumer;
    }

    public void setError4Consumer(String error4Consumer) {
        this.error4Consumer = error4Consumer;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public Long getActivityOptionId() {
        return activityOptionId;
    }

    public void setActivityOptionId(Long activityOptionId) {
        this.activityOptionId = activityOptionId;
    }

    public String getActivityOptionName() {
        return activityOptionName;
    }

    public void setActivityOptionName(String activityOptionName) {
        this.activityOptionName = activityOptionName;
    }

    public String getActivityOptionType() {
        return activityOptionType;
    }

    public void setActivityOptionType(String activityOptionType) {
        this.activityOptionType = activityOptionType;
    }

    public String getActivityOptionFacePrice() {
        return activityOptionFacePrice;
    }

    public void setActivityOptionFacePrice(String activityOptionFacePrice) {
        this.activityOptionFacePrice = activityOptionFacePrice;
    }

    public Long getAppItemId() {
        return appItemId;
    }

    public void setAppItemId(Long appItemId) {
        this.appItemId = appItemId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getMainOrderNum() {
        return mainOrderNum;
    }

    public void setMainOrderNum(String mainOrderNum) {
        this.mainOrderNum = mainOrderNum;
    }

    /**
     * Boxed Integer, so this returns null rather than 0 when no status was ever set; callers that
     * unbox it must check for null first.
     */
    public Integer getExchangeStatus() {
        return exchangeStatus;
    }

    public void setExchangeStatus(Integer exchangeStatus) {
        this.exchangeStatus = exchangeStatus;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
