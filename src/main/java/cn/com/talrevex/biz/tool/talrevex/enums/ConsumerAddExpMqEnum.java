/*
 * Three outcomes of an add-experience MQ message: success, partial, failure.
 */
package cn.com.talrevex.biz.tool.talrevex.enums;

/**
 * 会员加经验MQ回执状态
 */
public enum ConsumerAddExpMqEnum {
    SUCCESS,
    PART_SUCCESS,
    FAIL
}
