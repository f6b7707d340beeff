/*
 * Pairs a vendor UID with the error text reported for it, read from the keys rmUID and errorinfo.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * rmUid对应fdn的错误信息
 */
@Data
@RequiredArgsConstructor
public class ErrorRmUidBean {
    /* 厂家的uid */
    @JsonProperty("rmUID")
    private String rmUid;

    /* rmUid对应的错误信息 */
    @JsonProperty("errorinfo")
    private String errorInfo;

    public String getRmUid() {
        return rmUid;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @JsonProperty("rmUID")
    public void setRmUid(String rmUid) {
        this.rmUid = rmUid;
    }

    @JsonProperty("errorinfo")
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
