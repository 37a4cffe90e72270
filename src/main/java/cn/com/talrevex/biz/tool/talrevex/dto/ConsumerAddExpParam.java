/*
 * Carries a request to add experience to members over MQ: a list of change items, the topic for
 * the reply, extra data and a flag for checking level configuration. toByte turns the whole object
 * into fastjson bytes and passes them to GZIPCompressUtil.gzip to build the message body.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import cn.com.talrevex.biz.tool.talrevex.util.GZIPCompressUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 会员加经验MQ消息入参
 *
 */
public class ConsumerAddExpParam implements Serializable {

    private static final long serialVersionUID = -7874700775104029648L;
    private List<ConsumerExpChangeDto> consumerExpChangeDtoList;  //加经验对象集合
    private String callbackTopic;//topic
    private Map<String,Object> extraParam;//额外信息
    /**
     * Defaults to true, so a message built without calling setCheck still asks for the level
     * check. fastjson names this property "check" after the getter, not "isCheck".
     */
    private Boolean isCheck = true;//是否检查等级配置

    public List<ConsumerExpChangeDto> getConsumerExpChangeDtoList() {
        return consumerExpChangeDtoList;
    }

    public void setConsumerExpChangeDtoList(List<ConsumerExpChangeDto> consumerExpChangeDtoList) {
        this.consumerExpChangeDtoList = consumerExpChangeDtoList;
    }

    public String getCallbackTopic() {
        return callbackTopic;
    }

    public void setCallbackTopic(String callbackTopic) {
        this.callbackTopic = callbackTopic;
    }

    public Map<String, Object> getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(Map<String, Object> extraParam) {
        this.extraParam = extraParam;
    }

    public Boolean getCheck() {
        return isCheck;
    }

    public void setCheck(Boolean check) {
        isCheck = check;
    }

    /**
     * fastjson reads the object through its getters, so a field added without a getter would be
     * left out of the bytes.
     */
    public byte[] toByte() {

        return GZIPCompressUtil.gzip(JSONObject.toJSONBytes(this));
    }
}
