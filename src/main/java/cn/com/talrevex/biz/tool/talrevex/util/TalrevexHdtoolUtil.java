/*
 * Holds constants for activity tools: status codes, prize limit types, switch numbers and the keys
 * read from an activity's extended JSON. It also has one helper that reads the prize-grant limit
 * days from such JSON. changeLimitDays2New prefers the newer days key and otherwise translates two
 * values of the older key into the newer encoding. Everything is static; the private constructor
 * prevents instances.
 */
package cn.com.talrevex.biz.tool.talrevex.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

/**
 * 活动工具相关常量及工具方法
 */
public class TalrevexHdtoolUtil {

    // 活动状态
    /** 未完成 */
    public final static int STATUS_NOCOMPLETE = 0;
    /** 开启 */
    public final static int STATUS_OPEN = 1;
    /** 已下线不可见 */
    public final static int STATUS_CLOSE_SHOW = 2;
    /** 关闭 */
    public final static int STATUS_CLOSE = 3;
    /** 关闭待上线 */
    public final static int STATUS_CLOSE_READY_ON = 4;

    // 发奖限制

    public static final String LIMITTYPEFOREVER = "forever";
    public static final String LIMITTYPEEVERYDAY = "everyday";

    /**
     * 活动设置开关 0-直接抽奖
     */
    public final static int SWITCHES_DIRECT = 0;
    /**
     * 1-设备黑名单
     */
    public final static int SWITCHES_DEV_BLACKLIST = 1;
    /**
     * 2-免费抽奖规则
     */
    public final static int SWITCHES_FREE_RULE = 2;
    /**
     * 3-新品
     */
    public final static int SWITCHES_NEW = 3;

    //5-直接弹框反作弊规则
    public final static int ANTICHEAT_LIMIT_RULE = 5;

    /**
     * 6-新活动类型
     */
    public final static int SWITCHES_NEW_ABTEST = 6;
    /** 7-多弹窗策略支持*/
    public final static int SWITCHES_NEW_OPEN_MUTLI_PRIZE_LIMIT = 7;
    /** 8-增发配置开关*/
    public final static int SWITCHES_PRIZES_GRANT_LIMIT = 8;
    /** 9-猜券码功能开关*/
    public final static int SWITCHES_PRIZES_GUESS = 9;

    /** 10-活动分组*/
    public final static int SWITCHES_ACTIVITY_GROUP = 10;

    /** 11-直接发券开关*/
    public final static int SWITCHES_DIRECT_SEND_COUPON = 11;
    /** 12-是否拥有附加活动 */
    public final static int SWITCHES_HAS_BONUS_OPTIONS = 12;
    /** 13-邀请码 */
    public final static int SWITCHES_INVITATION_CODE_RULE = 13;
    /**
     * 自定义跳转activity类型的hdtool
     */
    public final static String TYPE_CUSTOM_ACTION = "custom";
    /**
     * 多弹窗奖品限制map的key
     */
    public final static String EXT_JSON_KEY_MUTLI_PRIZE_LIMIT_COUNT = "mutliPrizeLimitCount";
    /**
     * 多弹窗奖品限制ids的key
     */
    public final static String EXT_JSON_KEY_MUTLI_PRIZE_LIMIT_IDS = "mutliPrizeLimitIds";
    /**
     * 多弹窗奖品限制开启的限制类型
     */
    public final static String EXT_JSON_KEY_MULTI_PRIZE_LIMIT_TYPE = "multiPrizeLimitType";
    /**
     * 多弹窗开启的限制天数
     */

    public final static String EXT_JSON_KEY_MULTI_PRIZE_LIMIT_DAYS = "multiPrizeLimitDays";

    /**
     * 抽奖回库策略
     */
    public final static String EXT_JSON_KEY_THROUGH_MODE = "through_mode";

    /**
     * 抽奖回库回库数量
     */
    public static final String EXT_JSON_KEY_THROUGH_NUM = "through_num";

    /**
     * 增发配置开关限制天数
     */
    public static final String EXT_JSON_KEY_PRIZES_GRANT_LIMIT_DAYS = "prizesGrantLimitDays";
    /**
     * 增发配置开关限制天数（新字段）
     */
    public static final String EXT_JSON_KEY_PRIZES_GRANT_LIMIT_NEW_DAYS = "prizesGrantLimitNewDays";
    /**
     * 增发上限
     */
    public static final String EXT_JSON_KEY_PRIZES_GRANT_LIMIT_NUMS = "prizesGrantLimitNum";
    /**
     * 反作弊加强策略id
     */
    public static final String EXT_JSON_KEY_ANTI_CHEAT_EXCHANGE_TYPE = "anticheatExchangeType";

    /**
     * 游戏币模式下开关和rank映射关系
     */
    public static final String GME_EXT_JSON_KEY_OPENRANK = "openRank";
    /**
     * 游戏币模式下积分与金币兑换比例
     */
    public static final String GME_EXT_JSON_KEY_SCOREUNIT = "scoreUnit";

    public static final String GME_EXT_JSON_KEY_INTERNALPROP = "internalProp";
    /**
     * 是否支持复活
     */
    public static final String GME_EXT_JSON_KEY_REVIVE = "revive";
    /**
     * 复活次数
     */
    public static final String GME_EXT_JSON_KEY_REVIVECOUNT = "reviveCount";
    /**
     * 复活价格
     */
    public static final String GME_EXT_JSON_KEY_REVIVECREDITS = "reviveCredits";

    /** 非常规过关模式 */
    public static final int THROUGH_MODE = 1;
    /** 非常规过关模式-免费过关 */
    public static final int THROUGH_MODE_FREE = 2;
    /** 非常规过关模式-循环过关 */
    public static final int THROUGH_MODE_CYCLE = 3;

    /**
     * Private so the class is only used through its static members.
     */
    private TalrevexHdtoolUtil() {
    }

    /**
     * Returns the limit days in the newer encoding, where -1 and -2 replace the older values 7 and
     * 30.
     */
    public static Integer changeLimitDays2New(JSONObject jsonObject) {

        // A present new key wins even when the old key is also set. jsonObject must not be null,
        // because get is called on it directly.
        if (jsonObject.get(EXT_JSON_KEY_PRIZES_GRANT_LIMIT_NEW_DAYS) != null) {
            // 已有新字段
            return jsonObject.getInteger(EXT_JSON_KEY_PRIZES_GRANT_LIMIT_NEW_DAYS);
        }
        // 没有新字段,判断老字段的值,如果是7,则改为-1,如果是30则改为-2
        Integer prizesGrantLimitDays = jsonObject.getInteger(EXT_JSON_KEY_PRIZES_GRANT_LIMIT_DAYS);
        // Objects.equals lets a missing old key fall through to the end instead of failing on
        // unboxing. Example: an old value of 30 skips this check and returns -2 from the next one.
        if (Objects.equals(prizesGrantLimitDays, 7)) {
            return -1;
        }
        if (Objects.equals(prizesGrantLimitDays, 30)) {
            return -2;
        }
        // Any other old value, such as 14, is returned unchanged. With neither key present the
        // result is null, so callers must handle null.
        return prizesGrantLimitDays;
    }

}
