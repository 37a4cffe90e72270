/*
 * Lists external prize kinds, each pairing a lowercase code with a Chinese display description.
 */
package cn.com.talrevex.biz.tool.talrevex.subcredits;

public enum SubCreditsOuterType {
    ALIPAY("alipay", "支付宝"), QB("qb", "Q币"), COUPON("coupon", "优惠券"), OBJECT("object", "实物"), PHONE_BILL("phonebill", "话费"), PHONE_FLOW("phoneflow", "流量"), VIRTUAL("virtual", "虚拟商品"), GAME("game", "游戏"), HDTOOL("hdtool", "活动工具"), SIGN("sign", "签到");

    /**
     * code is the machine value returned by getCode; desc is display text only.
     */
    private String code;
    private String desc;


    private SubCreditsOuterType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }
}
