/*
 * Names Redis key prefixes for the biz tool. Each constant renders through toString as the shared
 * prefix, the constant name and a trailing underscore, ready for callers to append their own
 * suffix. The description string is for readers only and takes no part in the key.
 */
package cn.com.talrevex.biz.tool.talrevex.redis;

/**
 * 说明：redis的key空间
 * 1、前缀biz_tool
 * 2、前缀之后加唯一标识，便于修改
 */
public enum RedisKeySpace {
    /**
     * 爱奇艺红包任务用户解锁的人数
     */
    K001("爱奇艺红包任务用户解锁的人数"),
    /**
     * 爱奇艺红包任务用户信息
     */
    K002("爱奇艺红包任务用户信息"),
    /**
     * 爱奇艺红包任务用户开奖状态
     */
    K003("爱奇艺红包任务用户开奖状态"),

    /**
     * 爱奇艺8月活动奖金池
     */
    K004("爱奇艺8月活动奖金池"),
    /***
     * 爱奇艺8月活动已发放金额
     */
    K005("爱奇艺8月活动已发放金额"),
    /**
     * 爱奇艺8月活动可提现金额
     */
    K006("爱奇艺8月活动可提现金额"),
    /**
     * 爱奇艺8月活动已提现金额
     */
    K007("爱奇艺8月活动已提现金额"),
    /**
     * 爱奇艺8月活动奖项配置
     */
    K008("爱奇艺8月活动奖项配置"),
    /**
     * 爱奇艺8月活动opId
     */
    K009("爱奇艺8月活动opId"),
    /**
     * 爱奇艺8月活动Id
     */
    K010("爱奇艺8月活动Id"),
    /**
     * 爱奇艺8月活动appId
     */
    K011("爱奇艺8月活动appId"),
    /**
     * 爱奇艺8月活动插件活动Id
     */
    K012("爱奇艺8月活动插件活动Id"),
    /**
     * 爱奇艺8月活动用户详情
     */
    K013("爱奇艺8月活动用户详情"),

    /**
     * 风控全局开关
     */
    K014("风控全局开关"),

    /**
     * 陌陌集卡奖项配置
     */
    K015("陌陌集卡奖项配置"),
    /**
     * 陌陌用户是否绑定过邀请码
     */
    K016("陌陌用户是否绑定过邀请码"),
    /**
     * 陌陌集卡活动每期标识
     */
    K017("陌陌集卡活动每期标识"),
    /**
     * 陌陌集卡活动抽奖次数标识
     */
    K018("陌陌集卡活动抽奖次数标识"),
    /**
     * 陌陌集卡活动分享每日加次数限制
     */
    K019("陌陌集卡活动分享每日加次数限制"),
    /**
     * 陌陌集卡已中奖用户
     */
    K020("陌陌集卡已中奖用户"),
    /**
     * 陌陌集卡每日免费抽奖次数标识
     */
    K021("陌陌集卡每日免费抽奖次数标识"),
    /**
     * 陌陌集卡每期开始时间戳
     */
    K022("陌陌集卡每期开始时间戳"),

    /**
     * 猜红包用户最近开的红包
     */
    K055("猜红包用户最近开的红包"),
    /**
     * 猜红包用户红包信息
     */
    K056("猜红包用户红包信息"),

    /**
     * 优酷用户加次数分享信息
     */
    K057("优酷用户加次数分享信息"),

    /**
     * 投票活动参赛者
     */
    K058("投票活动参赛者"),
    /**
     * The semicolon ends the constant list; new keys go above it, and each new constant name
     * yields a new distinct prefix.
     */
    ;


    /**
     * Shared prefix of every key; changing it moves all keys to a new namespace at once.
     */
    private static final String SPACE = "biz_tool";
    private String desc;

    RedisKeySpace(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Built from the enum name, so renaming a constant changes its key and leaves data under
        // the old key unreachable. For example, K014 gives biz_tool_K014_.
        return SPACE + "_" + super.toString() + "_";
    }
}
