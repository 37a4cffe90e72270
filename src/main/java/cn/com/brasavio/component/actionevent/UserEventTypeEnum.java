/*
 * Lists user action event types as a numeric code with a Chinese label; the one constant,
 * WINPRIZE, has code 2.
 */
package cn.com.brasavio.component.actionevent;

/**
 * 用户行为事件类型
 */
public enum UserEventTypeEnum {
    WINPRIZE(2, "中奖");

    private final Integer code;
    private final String desc;

    UserEventTypeEnum(Integer code, String desc) {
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
