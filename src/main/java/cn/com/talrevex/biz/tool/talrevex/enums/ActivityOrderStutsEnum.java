package cn.com.talrevex.biz.tool.talrevex.enums;

/**
 * Groups order status values for credit consumption, credit addition, prize claiming and activity
 * tool handling, each with an integer code and a description.
 */
public enum ActivityOrderStutsEnum {

    /**
     * Codes repeat across groups. Code 1 means processing here, waiting in EXCHANGE_WAIT and
     * success in HDTOOL_STATUS_SUCCESS, so a code identifies a constant only together with its
     * group.
     */
    CONSUME_CREDITS_PROCESSING(1,"处理中"),
    CONSUME_CREDITS_SUCCESS(2,"成功"),
    CONSUME_CREDITS_FAIL(3,"失败"),

    ADD_CREDITS_PROCESSING(1,"加积分处理中"),
    ADD_CREDITS_SUCCESS(2,"加积分成功"),
    ADD_CREDITS_FAIL(3,"加积分失败"),

    EXCHANGE_NONE(0,"无需领奖"),
    EXCHANGE_WAIT(1,"待领将"),
    EXCHANGE_SUCCESS(2," 领奖成功"),
    EXCHANGE_FAIL(3," 领奖失败"),
    EXCHANGE_OVERDUE(4,"过期未领奖失效"),

    /**
     * 活动工具处理状态
     */
    HDTOOL_STATUS_CREATE(0, "处理中"),
    HDTOOL_STATUS_SUCCESS(1, "处理成功"),
    HDTOOL_STATUS_FAIL(2, "处理失败");

    private Integer code;
    private String desc;

    ActivityOrderStutsEnum(Integer code,String desc){
        this.code = code;
        this.desc = desc;
    }
    public Integer getCode() {
        return code;
    }
    public String getDesc() {
        return desc;
    }
}
