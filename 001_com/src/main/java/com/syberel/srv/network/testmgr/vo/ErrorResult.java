/*
 * Wraps an integer result together with a list of ErrorDesc entries for JSON exchange. result
 * falls back to zero and errList to null when their keys are missing, and
 * CommunicationsParaResponse embeds one instance.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;

public class ErrorResult {
    @Valid
    @JsonProperty("result")
    private int result;

    @Valid
    @JsonProperty("errList")
    private List<ErrorDesc> errList;

    public ErrorResult() {
    }

    public int getResult() {
        return this.result;
    }

    public List<ErrorDesc> getErrList() {
        return this.errList;
    }

    @JsonProperty("result")
    public void setResult(int result) {
        this.result = result;
    }

    @JsonProperty("errList")
    public void setErrList(List<ErrorDesc> errList) {
        this.errList = errList;
    }
}
