/*
 * Carries one named property value of an app as a pair of strings, both null until set.
 */
package cn.com.talrevex.biz.tool.talrevex.dto;

import java.io.Serializable;

/**
 * One property of an app: its name and value.
 */
public class KeyValueDto implements Serializable {

    /**
     * Fixed so Java-serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 6620186432153440457L;

    private String propName;
    private String propValue;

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
