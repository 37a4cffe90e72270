/*
 * Stand-in for the key service's time-based rolling key: the key of one use and type for the time
 * window [startTime, endTime).
 */
package cn.com.talrevex.idmaker.service.api.dto.kms;

import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;

import java.io.Serializable;

public class TimeBasedRollingKeyDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private final KeyUseTypeEnums keyUseType;
    private final KeyTypeEnums keyType;
    private final byte[] key;
    private final long startTime;
    private final long endTime;

    public TimeBasedRollingKeyDto(KeyUseTypeEnums keyUseType, KeyTypeEnums keyType, byte[] key, long startTime, long endTime) {
        this.keyUseType = keyUseType;
        this.keyType = keyType;
        this.key = key.clone();
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public KeyTypeEnums getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key.clone();
    }

    public boolean covers(KeyUseTypeEnums use, KeyTypeEnums type, long time) {
        return keyUseType == use && keyType == type && time >= startTime && time < endTime;
    }
}
