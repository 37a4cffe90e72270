/*
 * Binds the talrevex.oss settings to this class; uploadUrl keeps its built-in default until the
 * property is set, and the setter exists so binding can override it.
 */
package cn.com.brasavio.component.oss;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "talrevex.oss")
public class OssProperties {
    private String uploadUrl = "http://oss-upload.example:1031/oss/upload";

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
