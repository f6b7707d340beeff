/*
 * Per-device settings: a device id plus two Boolean flags for anomaly identification and resource
 * prediction.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

public class KPISwitch {

    @Valid
    @JsonProperty("devId")
    private Integer devId;

    @Valid
    private Boolean anomalyIdentifyEnable;

    @Valid
    private Boolean resourcePredictionEnable;

    public Integer getDevId() {
        return this.devId;
    }

    public Boolean getAnomalyIdentifyEnable() {
        return this.anomalyIdentifyEnable;
    }

    public Boolean getResourcePredictionEnable() {
        return this.resourcePredictionEnable;
    }

    @JsonProperty("devId")
    public void setDevId(Integer devId) {
        this.devId = devId;
    }

    public void setAnomalyIdentifyEnable(Boolean anomalyIdentifyEnable) {
        this.anomalyIdentifyEnable = anomalyIdentifyEnable;
    }

    public void setResourcePredictionEnable(Boolean resourcePredictionEnable) {
        this.resourcePredictionEnable = resourcePredictionEnable;
    }

}
