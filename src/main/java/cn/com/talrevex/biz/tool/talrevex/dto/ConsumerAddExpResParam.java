/*
 * Holds the reply to an experience-adding MQ message: the business ids that failed and those that
 * succeeded, an overall status from ConsumerAddExpMqEnum, a message text and an extra map. toByte
 * encodes it the same way as ConsumerAddExpParam. A reader has to reverse the GZIPCompressUtil
 * step before it parses the JSON.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import cn.com.talrevex.biz.tool.talrevex.enums.ConsumerAddExpMqEnum;
import cn.com.talrevex.biz.tool.talrevex.util.GZIPCompressUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 会员加经验MQ主题回执
 */
public class ConsumerAddExpResParam implements Serializable {
    private static final long serialVersionUID = -4403191304677236013L;

    /**
     * Both id lists stay null, not empty, until their setters are called, so readers should check
     * them for null.
     */
    private List<String> failedBizIds;  //失败集合
    private List<String> successBizIds;  //成功
    private ConsumerAddExpMqEnum statusEnum;
    private String message;
    private Map<String,Object> extraMap;
    public ConsumerAddExpMqEnum getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(ConsumerAddExpMqEnum statusEnum) {
        this.statusEnum = statusEnum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }

    /**
     * Like the request class, this serializes only what the getters expose.
     */
    public byte[] toByte() {
        return GZIPCompressUtil.gzip(JSONObject.toJSONBytes(this));
    }

    public List<String> getFailedBizIds() {
        return failedBizIds;
    }

    public void setFailedBizIds(List<String> failedBizIds) {
        this.failedBizIds = failedBizIds;
    }

    public List<String> getSuccessBizIds() {
        return successBizIds;
    }

    public void setSuccessBizIds(List<String> successBizIds) {
        this.successBizIds = successBizIds;
    }
}
