/*
 * Pairs an int value with an int limit, both 0 until set; @Data adds equals, hashCode and toString
 * over both fields.
 */
package com.syberel.ifit.config.pool.model;

import lombok.Data;

@Data
public class LicenseInfo {

    private int value;
    private int limit;

    public int getValue() {
        return this.value;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
