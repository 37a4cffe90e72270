/*
 * Once Spring has built this bean, it puts the Biz tool version into the system property
 * banner.extra.info, and does nothing when no version is found.
 */
package cn.com.brasavio.component.versioncheck;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Configuration;

@Configuration
public class BizBannerVersion {

    private static final String BIZ_TOOL = " :: Biz tool :: ";

    @PostConstruct
    public void setUpBizVersion() {
        String version = BizToolVersion.getVersion();
        if (version == null) {
            return;
        }
        // For a version of 1.2, the value becomes " :: Biz tool :: (v1.2)".
        version = BIZ_TOOL + "(v" + version + ")";
        System.setProperty("banner.extra.info", version);
    }
}
