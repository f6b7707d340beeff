/*
 * Plain holder of a uuid with an error message, having no JSON annotations and no logic beyond
 * getters and setters.
 */
package com.syberel.srv.ipran.testcase.model;

public class UuidPair {
    private String uuid;

    private String errorMsg;

    public String getUuid() {
        return uuid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
