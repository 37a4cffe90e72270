/*
 * Codes with Chinese descriptions for the sources of extra credits: sign-in, game, interactive
 * tool and task; getCode gives the string key.
 */
package cn.com.talrevex.biz.tool.talrevex.addcredits;

public enum AddCreditsOuterType {

    /**
     * 签到出来追加积分
     */
    SIGN("sign", "签到"),
    /**
     * 游戏产生追加积分
     */
    GAME("game", "游戏"),
    /**
     * 互动工具追加积分
     */
    HDTOOL("hdtool", "活动工具"),

    TASK("task", "完成任务加积分");

    private String code;
    private String desc;

    AddCreditsOuterType(String code, String desc) {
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
