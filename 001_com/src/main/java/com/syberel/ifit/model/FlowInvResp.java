/*
 * Response bean that pairs a status string with a FlowInvRespFlowInvs holder of ID lists; both
 * fields stay null until set.
 */
package com.syberel.ifit.model;

public class FlowInvResp {

    private String status = null;

    private FlowInvRespFlowInvs flowInvs = null;

    public String getStatus() {
        return status;
    }

    public FlowInvRespFlowInvs getFlowInvs() {
        return flowInvs;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFlowInvs(FlowInvRespFlowInvs flowInvs) {
        this.flowInvs = flowInvs;
    }


}
