/*
 * Checks that the message DTOs turn into gzip-compressed UTF-8 JSON through toByte. Each result is
 * unzipped and parsed, then single fields, list entries, enum values and unset fields are checked.
 */
package cn.com.talrevex.biz.tool.talrevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerAddExpParam;
import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerAddExpResParam;
import cn.com.talrevex.biz.tool.talrevex.dto.ConsumerExpChangeDto;
import cn.com.talrevex.biz.tool.talrevex.dto.LotteryRankDto;
import cn.com.talrevex.biz.tool.talrevex.dto.LotteryRankParam;
import cn.com.talrevex.biz.tool.talrevex.enums.ConsumerAddExpMqEnum;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class MessageDtoTest {

    /**
     * Undoes toByte: it gunzips the whole body and parses it as UTF-8 JSON. A body that is not
     * gzip makes the GZIPInputStream constructor throw an IOException.
     */
    private static JSONObject gunzip(byte[] body) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return JSONObject.parseObject(new String(in.readAllBytes(), "utf-8"));
        }
    }

    @Test
    void toByteGivesGzippedJson() throws IOException {
        ConsumerExpChangeDto change = new ConsumerExpChangeDto();
        change.setBizId("biz-1");
        change.setConsumerId(7L);
        change.setExp(30L);
        ConsumerAddExpParam param = new ConsumerAddExpParam();
        param.setConsumerExpChangeDtoList(Collections.singletonList(change));
        param.setCallbackTopic("exp_callback");
        JSONObject json = gunzip(param.toByte());
        assertEquals("exp_callback", json.getString("callbackTopic"));
        // check is never set in this test, so true is the value a new ConsumerAddExpParam carries
        // by default.
        assertEquals(true, json.getBoolean("check"));
        assertEquals(30L, json.getJSONArray("consumerExpChangeDtoList").getJSONObject(0).getLongValue("exp"));

        ConsumerAddExpResParam res = new ConsumerAddExpResParam();
        res.setStatusEnum(ConsumerAddExpMqEnum.PART_SUCCESS);
        res.setFailedBizIds(Collections.singletonList("biz-1"));
        json = gunzip(res.toByte());
        // The enum is written as its constant name.
        assertEquals("PART_SUCCESS", json.getString("statusEnum"));
        assertEquals("biz-1", json.getJSONArray("failedBizIds").getString(0));
        // successBizIds was left unset and is absent from the JSON rather than written as null.
        // The rank list of an empty LotteryRankParam below is left out the same way.
        assertFalse(json.containsKey("successBizIds"));

        LotteryRankDto rank = new LotteryRankDto();
        rank.setConsumerId(9L);
        rank.setScore(120L);
        LotteryRankParam rankParam = new LotteryRankParam();
        rankParam.setLotteryRankDtoList(Collections.singletonList(rank));
        json = gunzip(rankParam.toByte());
        assertEquals(120L, json.getJSONArray("lotteryRankDtoList").getJSONObject(0).getLongValue("score"));
        assertFalse(gunzip(new LotteryRankParam().toByte()).containsKey("lotteryRankDtoList"));
    }
}
