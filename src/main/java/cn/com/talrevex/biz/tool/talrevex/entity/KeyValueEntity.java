/*
 * Carries one stored property row: the owning app id with the property name and value, the same
 * pair as KeyValueDto plus the app.
 */
package cn.com.talrevex.biz.tool.talrevex.entity;

import java.io.Serializable;

/**
 * One stored property entry: the app it belongs to, its name and value.
 */
public class KeyValueEntity implements Serializable {

    /**
     * Fixed so Java-serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -1985376021584013527L;

    private Long appId;
    private String propName;
    private String propValue;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }
}
