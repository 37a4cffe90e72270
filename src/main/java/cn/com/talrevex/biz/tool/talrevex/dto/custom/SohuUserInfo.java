/*
 * Serializable holder that links a consumer id to a partner-side user id, with a record id and two
 * counters, times and totalTimes. Every field is a wrapper type, so an unset value reads as null
 * rather than zero. Nothing here ties times to totalTimes.
 */
package cn.com.talrevex.biz.tool.talrevex.dto.custom;

import java.io.Serializable;

public class SohuUserInfo implements Serializable {

    private static final long serialVersionUID = -4362042773755417314L;

    private Long id;

    private Long consumerId;

    private String partnerUserId;

    private Long times;

    private Long totalTimes;

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public Long getTimes() {
        return times;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(Long totalTimes) {
        this.totalTimes = totalTimes;
    }
}
