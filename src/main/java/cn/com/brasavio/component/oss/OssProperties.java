/*
 * Holds the values bound under the "oss" configuration prefix and turns them into the HTTP
 * addresses and bucket name that the OSS client uses. Each relative path is appended directly onto
 * endPoint. When no bucket name is configured, the bucket name falls back to a constant chosen by
 * the running environment. The green video credentials, endpoint and region are passed through
 * unchanged for the moderation SDK client.
 */
package cn.com.brasavio.component.oss;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OSS配置文件
 *
 */

@ConfigurationProperties(prefix = "oss")
public class OssProperties {

    private String endPoint;

    private static final String uploadPath = "oss/upload";

    private static final String appendUploadPath = "oss/uploadAppend";

    private static final String downloadPath = "oss/download";

    private static final String existPath = "oss/exist";

    private static final String sceneDetectionPath = "inspect/image";

    /**
     * Dev and test share one bucket, and pre and prod share another.
     */
    public static final String devBuckName = "daily-talrevex";

    public static final String testBuckName = "daily-talrevex";

    public static final String preBuckName = "talrevex";

    public static final String prodBuckName = "talrevex";


    /**
     * A non-blank configured bucketName always wins. Otherwise the first matching environment
     * check, in the order dev, test, pre, prod, picks the constant, and if none matches a
     * BizException is thrown.
     */
    public String getBucketName() throws BizException {
        if (StringUtils.isNotBlank(bucketName)) {
            return bucketName;
        }
        if (SpringEnvironmentUtils.isDevEnv()) {
            return devBuckName;
        } else if (SpringEnvironmentUtils.isTestEnv()) {
            return testBuckName;
        } else if (SpringEnvironmentUtils.isPreEnv()) {
            return preBuckName;
        } else if (SpringEnvironmentUtils.isProdEnv()) {
            return prodBuckName;
        }
        throw new BizException("请检查bucketName");
    }

    /**
     * Stays null unless bound from configuration, in which case getBucketName falls back to the
     * environment constants.
     */
    private String bucketName;

    private String greenVideoAccessKeyId;

    private String greenVideoAccessKeySecret;

    public String greenVideoEndpoint;

    public String greenVideoRegionId;

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }


    public String getUploadUrl() {
        return getEndPoint() + uploadPath;
    }

    public String getDownloadUrl() { return getEndPoint() + downloadPath; }

    public String getAppendUploadUrl() {
        return getEndPoint() + appendUploadPath;
    }

    public String getExistUrl() {
        return getEndPoint() + existPath;
    }
    public String getSceneDetectionUrl() {
        return getEndPoint() + sceneDetectionPath;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getGreenVideoAccessKeyId() {
        return greenVideoAccessKeyId;
    }

    public void setGreenVideoAccessKeyId(String greenVideoAccessKeyId) {
        this.greenVideoAccessKeyId = greenVideoAccessKeyId;
    }

    public String getGreenVideoAccessKeySecret() {
        return greenVideoAccessKeySecret;
    }

    public void setGreenVideoAccessKeySecret(String greenVideoAccessKeySecret) {
        this.greenVideoAccessKeySecret = greenVideoAccessKeySecret;
    }

    public String getGreenVideoEndpoint() {
        return greenVideoEndpoint;
    }

    public void setGreenVideoEndpoint(String greenVideoEndpoint) {
        this.greenVideoEndpoint = greenVideoEndpoint;
    }

    public String getGreenVideoRegionId() {
        return greenVideoRegionId;
    }

    public void setGreenVideoRegionId(String greenVideoRegionId) {
        this.greenVideoRegionId = greenVideoRegionId;
    }
}
