/*
 * Lists activity types keyed by a short string, each with a display name and an executeFlag. A
 * static block puts every constant into typeMap by key and into list in declaration order.
 * getByType and getAll then answer from these.
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * 活动类型枚举
 */
public enum ActivityTypeEnum {

    ACTIVITY_TOOL("hdtool","概率出奖",false),
    QUESTION_ANSWER("question","答题活动-题目数出奖",true),
    QUESTION_ANSWER_HDTOOL("qhdtool","答题活动-概率出奖",true),
    GUESS_TOOL("guess","竞猜",false),
    GAME_TOOL("game","游戏前置开奖",false),
    THROUGH("through","闯关游戏",true),
    NGAME("ngame","新游戏",true),
    GUESS_POKER("guessPoker","猜扑克",true),
    COIN_PUSHER("coinPusher","推币机",true);

    private String key;
    private String name;
    private boolean executeFlag;
    private static Map<String, ActivityTypeEnum> typeMap = Maps.newHashMap();
    private static List<ActivityTypeEnum> list = Lists.newArrayList();

    static {
        for(ActivityTypeEnum typeClass : ActivityTypeEnum.values()){
            typeMap.put(typeClass.getKey(), typeClass);
            list.add(typeClass);
        }
    }

    ActivityTypeEnum(String key, String name, boolean executeFlag){
        this.name = name;
        this.key = key;
        this.executeFlag = executeFlag;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isExecuteFlag() {
        return executeFlag;
    }

    /**
     * Returns null for an unknown or null key. getByType("guess") gives GUESS_TOOL, while
     * getByType("GUESS") gives null because the lookup is case-sensitive.
     */
    public static ActivityTypeEnum getByType(String key){
        return typeMap.get(key);
    }

    /**
     * Returns the same list object on every call, with constants in declaration order.
     */
    public static List<ActivityTypeEnum> getAll(){
        return list;
    }
}
