/*
 * Wraps a list of LotteryRankDto entries for sending as a message. toByte serializes the wrapper
 * with fastjson and passes the bytes to GZIPCompressUtil.gzip, the same way the other MQ parameter
 * classes do.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import cn.com.talrevex.biz.tool.talrevex.util.GZIPCompressUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class LotteryRankParam implements Serializable {

    private static final long serialVersionUID = -6000853706647557512L;
    private List<LotteryRankDto> lotteryRankDtoList;

    public List<LotteryRankDto> getLotteryRankDtoList() {
        return lotteryRankDtoList;
    }

    public void setLotteryRankDtoList(List<LotteryRankDto> lotteryRankDtoList) {
        this.lotteryRankDtoList = lotteryRankDtoList;
    }

    public byte[] toByte() {

        return GZIPCompressUtil.gzip(JSONObject.toJSONBytes(this));
    }
}
