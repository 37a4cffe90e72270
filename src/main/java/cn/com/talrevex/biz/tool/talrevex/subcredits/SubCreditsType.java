/*
 * Enumerates the sources of a credit deduction, each carrying a short string code returned by
 * getMsg.
 */
package cn.com.talrevex.biz.tool.talrevex.subcredits;

public enum SubCreditsType {
    MALL("mall"), HDTOOL("hdtool"), PLUGIN("plugin"),
    /**
     * 单抽
     */
    SINGLELOTTERY("singleLottery"),
    /**
     * 补签消耗积分
     */
    RE_SIGN_CONSUME("reSignConsume"),
    /**
     * 补签增加积分
     */
    RE_SIGN_ADD_CREDITS("reSignAddCredits"),
    /**
     * 投注
     */
    BET_ACTIVITY("betActivity"),
    /**
     * 开奖奖励
     */
    LOTTERY_BET("lotteryBet"),
    /**
     * 人工干预开奖
     */
    MANUANL_LOTTERY("manualLottery"),
    /**
     * NGAME 开奖
     */
    NGAME_LOTTERY("ngameLottery"),
    /**
     * 签约宠物投注
     */
    SIGN_CONTRACT_BET("signContractBet"),
    /**
     * 签约宠物兑换
     */
    SIGN_PET_TOY("signPetToy"),
    /**
     * 大富翁
     */
    MILLIONAIRE("millionaire"),
    /**
     * These seven codes, like HDTOOL above, are the same strings as the codes of the same-named
     * SubCreditsOuterType constants.
     */
    ALIPAY("alipay"),
    QB("qb"),
    COUPON("coupon"),
    OBJECT("object"),
    PHONE_BILL("phonebill"),
    PHONE_FLOW("phoneflow"),
    VIRTUAL("virtual"),
    /**
     * 种子红包
     */
    SEED_RED_PACKET("seedredpacket"),
    /**
     * 夏日玩具
     */
    SUMMER_TOY("summerToy");

    /**
     * Fixed per constant. Codes mix camel case and all-lowercase, so any comparison has to match
     * case exactly.
     */
    private final String msg;

    private SubCreditsType(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
