/*
 * Request body for a Y1731 enable call, holding a device ID and a PM-mode flag.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

public class EnableY1731RequestPara {
    /* 设备id */
    @Valid
    @JsonProperty("devID")
    private Integer devId;

    @Valid
    @JsonProperty("pmModeEnable")
    private Boolean pmModeEnable;

    public Integer getDevId() {
        return devId;
    }

    public Boolean getPmModeEnable() {
        return pmModeEnable;
    }

    /**
     * The JSON key is devID, with a capital ID, while the result type uses devId; both keys bind
     * to the same Java field name.
     */
    @JsonProperty("devID")
    public void setDevId(Integer devId) {
        this.devId = devId;
    }

    @JsonProperty("pmModeEnable")
    public void setPmModeEnable(Boolean pmModeEnable) {
        this.pmModeEnable = pmModeEnable;
    }
}
