/*
 * Codes with Chinese descriptions naming kinds of credit grants, such as sign-in, make-up sign-in,
 * lottery bets, new games and the sign-in contract reward split; getCode returns the string key.
 */
package cn.com.talrevex.biz.tool.talrevex.addcredits;

public enum AddCreditsType {

    /**
     * 签到给积分
     */
    SIGN("sign", "签到"),
    /**
     * 博彩活动产生积分
     */
    LOTTERY_BET("lotteryBet", "博彩活动"),

    RESIGN("reSignAddCredits", "补签"),

    NGAME("ngame", "新游戏"),

    SIGN_SYSTEM("signSystem", "签到加积分"),

    SIGN_CONTRACT_REWARD("signContractReward", "签到契约瓜分奖金");

    private String code;
    private String desc;

    AddCreditsType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
