/*
 * Holds the counts and amounts for a help campaign: total, used, still needed and succeeded help
 * counts, plus the reward amount and the amount already received. No field is derived from
 * another. needHelpNum, for example, is stored as given and never computed from helpNum and
 * hadHelpNum, so callers must keep the values consistent.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import java.io.Serializable;

public class IqiyiAugustDto implements Serializable {
    /**
     * Fixed so that Java serialization accepts instances written earlier. Changing it makes those
     * streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1310214174614004778L;
    /**总助力次数*/
    private Integer helpNum;
    /**已使用助力次数*/
    private Integer usedHelpNum;
    /**还需助力次数*/
    private Integer needHelpNum;
    /**已助力成功次数*/
    private Integer hadHelpNum;
    /**奖励tb数额*/
    private Long money;
    /**已获取奖励tb*/
    private Long hadMoney;


    public IqiyiAugustDto() {
        super();
    }

    /**
     * Arguments come in the order helpNum, usedHelpNum, needHelpNum, hadHelpNum, money, hadMoney.
     * The four Integer counts share a type, so swapping two of them still compiles.
     */
    public IqiyiAugustDto(Integer helpNum, Integer usedHelpNum, Integer needHelpNum, Integer hadHelpNum, Long money, Long hadMoney) {
        this.helpNum = helpNum;
        this.usedHelpNum = usedHelpNum;
        this.needHelpNum = needHelpNum;
        this.hadHelpNum = hadHelpNum;
        this.money = money;
        this.hadMoney = hadMoney;
    }

    public Integer getHelpNum() {
        return helpNum;
    }

    public void setHelpNum(Integer helpNum) {
        this.helpNum = helpNum;
    }

    public Integer getUsedHelpNum() {
        return usedHelpNum;
    }

    public void setUsedHelpNum(Integer usedHelpNum) {
        this.usedHelpNum = usedHelpNum;
    }

    public Integer getNeedHelpNum() {
        return needHelpNum;
    }

    public void setNeedHelpNum(Integer needHelpNum) {
        this.needHelpNum = needHelpNum;
    }

    public Long getMoney() {
        return money;
    }

    public void setMoney(Long money) {
        this.money = money;
    }

    public Long getHadMoney() {
        return hadMoney;
    }

    public void setHadMoney(Long hadMoney) {
        this.hadMoney = hadMoney;
    }

    public Integer getHadHelpNum() {
        return hadHelpNum;
    }

    public void setHadHelpNum(Integer hadHelpNum) {
        this.hadHelpNum = hadHelpNum;
    }
}
