/*
 * Lists business types for account operations, each with a description and an integer code that
 * runs from 0 to 8 in declaration order.
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

/**
 * 扣除支付宝余额、提现支付宝，dmj业务类型
 */
public enum AccountBizTypeEnum {
    /**
     * 扣除支付宝余额，提现支付宝，dmj业务类型
     */
    BIZ_HD_TOOL_ACTIVITY("活动工具", 0),
    BIZ_PLUGIN_ACTIVITY("插件活动", 1),
    BIZ_CASH_DRAWS_PAY("提现支付", 2),
    BIZ_CASH_DRAWS_BACK("提现回滚", 3),
    LOGIN("登录积分商城", 4),
    EXCHANGE("兑换商品", 5),
    ACTIVITY("参与活动", 6),
    PK_ACTIVITY("PK押注活动", 7),
    SEVEN_DAY_REWARD("七天红包", 8);

    /**
     * Takes the description before the code, the opposite order from ActivityOrderStutsEnum, so
     * new constants must follow this order.
     */
    AccountBizTypeEnum(String desc, Integer code) {
        this.code = code;
        this.desc = desc;
    }

    private String desc;
    private Integer code;

    public String getDesc() { return desc; }

    public Integer getCode() { return code; }
}
