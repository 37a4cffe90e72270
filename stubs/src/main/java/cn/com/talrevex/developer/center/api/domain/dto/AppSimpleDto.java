/*
 * Stand-in for the developer center's app: id, key and the switch bits read by isAppSwitch.
 */
package cn.com.talrevex.developer.center.api.domain.dto;

import java.io.Serializable;

public class AppSimpleDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String appKey;
    private Long appSwitch;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Long getAppSwitch() {
        return appSwitch;
    }

    public void setAppSwitch(Long appSwitch) {
        this.appSwitch = appSwitch;
    }

    /** Whether bit n of the app's switches is set. */
    public boolean isAppSwitch(int n) {
        return appSwitch != null && (appSwitch >> n & 1L) == 1L;
    }
}
