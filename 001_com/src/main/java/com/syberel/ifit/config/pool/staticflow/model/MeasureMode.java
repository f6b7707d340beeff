/*
 * Two measurement modes, each carrying the lowercase text that getMode returns.
 */
package com.syberel.ifit.config.pool.staticflow.model;

public enum MeasureMode {
    E2E("e2e"),

    TRACE("trace");
    private String mode;

    private MeasureMode(String mode){
        this.mode = mode;
    }
    public String getMode() {
        return mode;
    }
}
