/*
 * Holds one result of a Y1731 enable request, a device ID with an error code. Lombok supplies the
 * getters, and the setters keep the devId and errorCode JSON keys.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/**
 * 使能y1731请求的返回结构
 */
@Getter
public class EnableY1731ResultPara {
    /* 设备id */
    @JsonProperty("devId")
    private Integer devId;

    /* 错误码 */
    @JsonProperty("errorCode")
    private Integer errorCode;

    @JsonProperty("devId")
    public void setDevId(Integer devId) {
        this.devId = devId;
    }

    @JsonProperty("errorCode")
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }
}
