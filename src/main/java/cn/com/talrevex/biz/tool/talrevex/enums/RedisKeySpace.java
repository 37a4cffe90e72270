/*
 * Names Redis key prefixes, each with a description.
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

public enum RedisKeySpace {

    K001(				"全局钱包结算开始时间"								),
    K002(				"全局钱包结算结束时间"								),
    K003(				"连续登录天数"								);

    private static final String SPACE="BZT";

    private String desc;

    RedisKeySpace(String description){
        this.desc=description;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Builds "BZT_" plus the constant name plus "_", so K001 prints as "BZT_K001_", while
        // name() still gives "K001".
        return SPACE+"_"+super.toString()+"_";
    }
}
