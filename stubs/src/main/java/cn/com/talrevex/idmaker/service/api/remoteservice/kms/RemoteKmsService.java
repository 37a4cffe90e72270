/*
 * Stand-in for the key service, in memory: one random key per use, type and hour, the same key
 * for every time within the same hour.
 */
package cn.com.talrevex.idmaker.service.api.remoteservice.kms;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteKmsService {

    private static final long WINDOW_MILLIS = 3600_000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, TimeBasedRollingKeyDto> keys = new ConcurrentHashMap<>();

    public TimeBasedRollingKeyDto getTimeBasedRollingKey(KeyUseTypeEnums useType, KeyTypeEnums keyType, long time) {
        long start = Math.floorDiv(time, WINDOW_MILLIS) * WINDOW_MILLIS;
        return keys.computeIfAbsent(useType + ":" + keyType + ":" + start, k -> {
            byte[] key = new byte[keyType.getKeyBytes()];
            random.nextBytes(key);
            return new TimeBasedRollingKeyDto(useType, keyType, key, start, start + WINDOW_MILLIS);
        });
    }
}
