/*
 * Carries one consumer's score in an activity of an app, as used for a lottery rank; all four
 * fields are boxed and null until set.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import java.io.Serializable;

/**
 * 抽奖排行: one consumer's place in an activity's rank.
 */
public class LotteryRankDto implements Serializable {

    /**
     * Fixed so Java-serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -3315263504719823410L;

    private Long appId;
    private Long activityId;
    private Long consumerId;
    private Long score;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    /**
     * The score has no range check here; any Long, null included, is kept.
     */
    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }
}
