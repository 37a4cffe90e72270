/*
 * Enumerates the message tags, each with a wire string and a readable description, and builds a
 * reverse index from tag string to constant. The static block runs after all constants are
 * constructed, so ALL_TAG_MAP covers every value. Code that receives a raw tag can resolve it with
 * ALL_TAG_MAP.get, which yields null for a string not listed here.
 */
package cn.com.talrevex.biz.tool.talrevex.mq;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public enum RocketMqTagEnum {

    SUB_CREDITS_NORMAL("sub_credits_normal", "常规扣积分"),

    SUB_CREDITS_ZERO("sub_credits_zero", "扣0积分"),

    TAKE_PRIZE("takePrize", "活动工具领奖"),

    TAKE_PRIZE_AQY("takePrizeAqy", "活动工具领奖aqy"),

    TAKE_PRIZE_MOMO("takePrizeMomo", "活动工具领奖陌陌"),

    TAKE_PRIZE_PLUGIN("takePrizePlugin", "插件领奖"),//支持实物和卡密

    TAKE_PRIZE_PLUGIN_COMMON("takePrizePluginCommon", "插件通用领奖"),//支持实物、优惠券、卡密、积分等

    TAKE_PRIZE_PLUGIN_ITEM("takePrizePluginItem", "插件指定商品id的发奖形式"),


    TAKE_PRIZE_THROUGH("takePrizeThrough", "活动工具-闯关游戏领奖"),

    TAKE_PRIZE_COLLECT_CARD_DIRECT("takePrizeCollectCardDirect", "集卡直接发奖"),

    VISIT_TIME("vist", "活动参与次数"),

    JOIN_TIME("join", "活动参与次数"),

    JOIN_TIME_PLUGIN("pluginJoin", "插件活动参与次数"),

    JOIN_TIME_COMM("commJoin", "通用参与次数"),

    KV_MUL_INSERT("mulInsert","kv批量插入"),

    KV_INSERT_INCREASE("insertOrIncrease","kv单条插入或者增长"),
    KV_INSERT_UPDATE("insertOrUpdate","kv单条插入或者更新"),

    KV_BATCH_INCREASE("batchIncrease","kv批量插入，用于搜狐新闻临时需求"),

    /**
     *  第三方服务扣积分
     */
    TH_SUB_CREDITS("tag_new", "第三方服务扣积分"),

    REFLECT_WALLET_RECORD("reflect_wallet_record","钱包账户流水体现更新"),

    NOTIFY_QUEUE_TAG("notify_queue_tag","通知开发者tag"),

    EXPIRE_WALLET_RECORD("expire_wallet_record","钱包账户流水过期更新"),

    KV_HB_BATCH_UPSERT("batchUpsert", "kvtable HBase批量新增或更新的tags"),

    KV_HB_SINGLE_UPSERT("singleUpsert", "kvtable HBase单条新增或更新tags");

    public final static ImmutableMap<String, RocketMqTagEnum> ALL_TAG_MAP;

    static {
        // HashMap.put keeps the last constant on a repeated key, so every tag string must stay
        // unique or the earlier constant becomes unreachable through the map.
        Map<String, RocketMqTagEnum> temp = Maps.newHashMap();
        for (RocketMqTagEnum tag : RocketMqTagEnum.values()) {
            temp.put(tag.getTag(), tag);
        }
        // The copy is immutable, so the index can be read from any thread and cannot change after
        // class initialization.
        ALL_TAG_MAP = ImmutableMap.copyOf(temp);
    }

    private String tag;
    private String desc;

    /**
     * The tag passed here is the lookup key and the string callers match against, so changing it
     * changes which incoming messages resolve to this constant.
     */
    RocketMqTagEnum(String tag, String desc) {
        this.tag = tag;
        this.desc = desc;

    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }
}
