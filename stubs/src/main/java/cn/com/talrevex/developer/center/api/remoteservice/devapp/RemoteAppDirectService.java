/*
 * Stand-in for the activity center's direct-app service, in memory: findByAppId gives the id of
 * an app that is direct (detached from the platform), else null. RequestLocal finds findByAppId
 * by reflection on the bean's own class.
 */
package cn.com.talrevex.developer.center.api.remoteservice.devapp;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteAppDirectService {

    private final Set<Long> directApps = ConcurrentHashMap.newKeySet();

    /** Where the direct apps of this stand-in come from. */
    public void addDirectApp(Long appId) {
        directApps.add(appId);
    }

    public Long findByAppId(Long appId) {
        return appId != null && directApps.contains(appId) ? appId : null;
    }
}
