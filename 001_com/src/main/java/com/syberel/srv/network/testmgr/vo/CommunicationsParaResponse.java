/*
 * Holds a JSON reply that pairs a list of DeviceComm entries with one ErrorResult. Jackson fills
 * both fields through the annotated setters, and either field stays null when its key is absent
 * from the input.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;

public class CommunicationsParaResponse {
    @Valid
    @JsonProperty("devCommList")
    private List<DeviceComm> devCommList;

    @Valid
    @JsonProperty("errResult")
    private ErrorResult errResult;

    public CommunicationsParaResponse() {
    }

    public List<DeviceComm> getDevCommList() {
        return this.devCommList;
    }

    public ErrorResult getErrResult() {
        return this.errResult;
    }

    @JsonProperty("devCommList")
    public void setDevCommList(List<DeviceComm> devCommList) {
        this.devCommList = devCommList;
    }

    @JsonProperty("errResult")
    public void setErrResult(ErrorResult errResult) {
        this.errResult = errResult;
    }
}
