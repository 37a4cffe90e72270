/*
 * Stand-in for the developer center's app service, in memory: apps saved here are found by key
 * and by id, each answer wrapped as the remote service wraps it.
 */
package cn.com.talrevex.developer.center.api.remoteservice;

import cn.com.talrevex.developer.center.api.domain.dto.AppSimpleDto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;

public class RemoteAppService {

    private final Map<Long, AppSimpleDto> apps = new ConcurrentHashMap<>();

    /** Where the apps of this stand-in come from. */
    public void saveApp(AppSimpleDto app) {
        apps.put(app.getId(), copy(app));
    }

    public RemoteResult<AppSimpleDto> getAppByAppKey(String appKey) {
        for (AppSimpleDto app : apps.values()) {
            if (app.getAppKey() != null && app.getAppKey().equals(appKey)) {
                return new RemoteResult<>(copy(app));
            }
        }
        return new RemoteResult<>(null);
    }

    public RemoteResult<AppSimpleDto> getSimpleApp(Long id) {
        AppSimpleDto app = id == null ? null : apps.get(id);
        return new RemoteResult<>(app == null ? null : copy(app));
    }

    private static AppSimpleDto copy(AppSimpleDto source) {
        AppSimpleDto target = new AppSimpleDto();
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
