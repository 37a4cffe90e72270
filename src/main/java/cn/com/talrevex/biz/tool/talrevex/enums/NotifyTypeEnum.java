/*
 * Enumerates callback notification types with integer codes 0 to 2 and indexes them by code in
 * NOTIFY_MAP for lookup.
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum NotifyTypeEnum {

    //回调类型
    NOTIFY_RESULT(0,"兑换结果通知"),
    NOTIFY_PAY(1,"支付结果通知"),
    NOTIFY_OBJECT_SEND(2,"实物订单发货通知");


    private Integer code;

    private String description;

    private static Map<Integer, NotifyTypeEnum> NOTIFY_MAP = Maps.newHashMap();

    static {
        for(NotifyTypeEnum notify:NotifyTypeEnum.values()){
            NOTIFY_MAP.put(notify.getCode(), notify);
        }
    }

    NotifyTypeEnum(Integer code,String description){
        this.code = code;
        this.description = description;
    }

    /**
     * A null code falls back to NOTIFY_RESULT, while a non-null code not in the map, such as 5,
     * returns null. getByCode(2) returns NOTIFY_OBJECT_SEND.
     */
    public static NotifyTypeEnum getByCode(Integer code){
        return code == null ? NOTIFY_RESULT : NOTIFY_MAP.get(code);
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
