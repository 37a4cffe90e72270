/*
 * Names the prize kinds, each with a short type string and a description. The type string does not
 * always match the constant name: TRY_AGAIN uses "again" and LUCK_BAG uses "lucky".
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

/**
 * 奖品的类型
 *
 */
public enum PrizeTypeEnum {
    VIRTUAL_GOODS("virtual","虚拟商品"),
    ALIPAY("alipay","支付宝"),
    QB("qb","QQ币"),
    COUPON("coupon","优惠劵"),
    OBJECT("object","实物"),
    PHONE_BILL("phonebill","话费"),
    THANKS("thanks","谢谢参与"),
    TRY_AGAIN("again","再来一次"),
    LUCK_BAG("lucky","福袋"),
    COLLECT_GOODS("collectGoods","集卡"),
    HAPPY_CODE("happyCode","开心码"),
    ZYBANG_LUCK("zybangLuck","作业帮福袋"),
    ;
    private String type;
    private String desc;

    PrizeTypeEnum(String type,String desc){
        this.type = type;
        this.desc = desc;
    }
    public String getType() {
        return type;
    }
    public String getDesc() {
        return desc;
    }
}
