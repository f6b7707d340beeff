/*
 * Carries one monitored flow, set in full by the constructor and changeable through setters.
 */
package com.syberel.ifit.config.po;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VllMonitorFlowPo {
    /**
     * Kept as a String, unlike the long ifcId in GroupInsPo.
     */
    private String ifcId;
    private String nodeId;
    private String serviceId;
    private String measureMode;

    public VllMonitorFlowPo(String ifcId, String nodeId, String serviceId, String measureMode) {
        this.ifcId = ifcId;
        this.nodeId = nodeId;
        this.serviceId = serviceId;
        this.measureMode = measureMode;
    }
}
