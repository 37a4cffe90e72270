package cn.com.brasavio.component.versioncheck;

import cn.com.brasavio.tools.BizToolJarVersionUtils;

/**
 * biz-tool 版本号: the Implementation-Version of this jar, or null when unknown.
 */
public final class BizToolVersion {

    private BizToolVersion() {
    }

    public static String getVersion() {
        return BizToolJarVersionUtils.getJarVersion(BizToolVersion.class);
    }
}
