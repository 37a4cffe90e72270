/*
 * Carries one experience change of a consumer in an app, keyed by a business id; every field is
 * boxed, so an unset one stays null.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import java.io.Serializable;

/**
 * 会员经验变更: one consumer's experience change, under a business id.
 */
public class ConsumerExpChangeDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds of this
     * class.
     */
    private static final long serialVersionUID = 2217040617935390321L;

    private String bizId;
    private Long appId;
    private Long consumerId;
    private Long exp;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public Long getExp() {
        return exp;
    }

    public void setExp(Long exp) {
        this.exp = exp;
    }
}
