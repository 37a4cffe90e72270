/*
 * Builds an internal device id by prefixing a consumer id.
 */
package cn.com.talrevex.biz.tool.talrevex.util;

/**
 * 生成内部用户在推啊的设备号
 */
public class TuiaDeviceIdGenerator {

    /**
     * A null consumerId gives "db_device_null" through string concatenation.
     */
    public static String generateDeviceId(Long consumerId) {
        return "db_device_" + consumerId;
    }
}
