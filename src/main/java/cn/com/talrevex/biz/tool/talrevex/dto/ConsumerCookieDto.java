/*
 * Carries a logged-in consumer's app id, consumer id and partner user id, with the login time and
 * a forever flag, as kept in the login cookies.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import java.io.Serializable;

/**
 * 登录cookie中的用户信息: written to and read from the login cookies as fastjson.
 */
public class ConsumerCookieDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds of this
     * class.
     */
    private static final long serialVersionUID = -5336373512871207183L;

    private Long appId;
    private Long cid;
    private String partnerUserId;
    /** 登录时间 */
    private long time;
    /** 是否永久有效 */
    private boolean forEver;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    /**
     * Primitive, so 0 when no time is set; likewise forEver is false.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isForEver() {
        return forEver;
    }

    public void setForEver(boolean forEver) {
        this.forEver = forEver;
    }
}
