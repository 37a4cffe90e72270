/*
 * Holds two Boolean switches, record and intercept, each true until its setter changes it.
 */
package cn.com.brasavio.component.filters.bloom.url;

public class RedisBloomFilterConfig {

    /**
     * Boxed types, so a setter can store null, which the getter then returns in place of true.
     */
    private Boolean record = Boolean.TRUE;

    private Boolean intercept = Boolean.TRUE;

    public Boolean getRecord() {
        return record;
    }

    public void setRecord(Boolean record) {
        this.record = record;
    }

    public Boolean getIntercept() {
        return intercept;
    }

    public void setIntercept(Boolean intercept) {
        this.intercept = intercept;
    }

}
