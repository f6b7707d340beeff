/*
 * Bundles the inputs for one static flow operation: basic info, monitor info, a modify request and
 * a delete flag, in package-private fields with plain accessors and no checks or defaults.
 */
package com.syberel.ifit.model.staticflow.dto;

import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

public class StaticFlowInstanceDto {
    StaticFlowBasicInfo staticFlowBasicInfo;

    StaticFlowMonitorInfo staticFlowMonitorInfo;

    StaticFlowModifyDto staticFlowModifyDto;

    /**
     * Primitive, so it reads false until setDeleteFlow(true) is called; the other three fields
     * stay null until set.
     */
    boolean isDeleteFlow;

    public StaticFlowBasicInfo getStaticFlowBasicInfo() {
        return staticFlowBasicInfo;
    }

    public StaticFlowMonitorInfo getStaticFlowMonitorInfo() {
        return staticFlowMonitorInfo;
    }

    public StaticFlowModifyDto getStaticFlowModifyDto() {
        return staticFlowModifyDto;
    }

    public boolean isDeleteFlow() {
        return isDeleteFlow;
    }

    public void setStaticFlowBasicInfo(StaticFlowBasicInfo staticFlowBasicInfo) {
        this.staticFlowBasicInfo = staticFlowBasicInfo;
    }

    public void setStaticFlowMonitorInfo(StaticFlowMonitorInfo staticFlowMonitorInfo) {
        this.staticFlowMonitorInfo = staticFlowMonitorInfo;
    }

    public void setStaticFlowModifyDto(StaticFlowModifyDto staticFlowModifyDto) {
        this.staticFlowModifyDto = staticFlowModifyDto;
    }

    /**
     * The setter takes deleteFlow while the getter is isDeleteFlow, so bean tools see one boolean
     * property named deleteFlow.
     */
    public void setDeleteFlow(boolean deleteFlow) {
        isDeleteFlow = deleteFlow;
    }
}
