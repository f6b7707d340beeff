/*
 * Carries a change request for a monitored instance: which instance and node, whether interfaces
 * are being added, measure mode and interval as text, a per-packet switch, and the interface list.
 * Every field is a wrapper, String or List, so any of them may be null when not set.
 */
package com.syberel.ifit.model.staticflow.dto;

import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;

import java.util.List;

public class StaticFlowModifyDto {
    private String instanceId;
    private String nodeId;
    /**
     * The accessors are getIsAddIfc and setIsAddIfc, so bean tools see a property named isAddIfc,
     * not addIfc; unboxing a null into boolean throws NullPointerException.
     */
    private Boolean isAddIfc;
    private String measureMode;
    private String measureInterval;
    /**
     * Integer, not int, so a caller unboxing it must handle null first.
     */
    private Integer enablePerPacket;

    private List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcInfos;

    public String getInstanceId() {
        return instanceId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Boolean getIsAddIfc() {
        return isAddIfc;
    }

    public String getMeasureMode() {
        return measureMode;
    }

    public String getMeasureInterval() {
        return measureInterval;
    }

    public Integer getEnablePerPacket() {
        return enablePerPacket;
    }

    public List<StaticFlowMonitorIfcInfo> getStaticFlowMonitorIfcInfos() {
        return staticFlowMonitorIfcInfos;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setIsAddIfc(Boolean addIfc) {
        isAddIfc = addIfc;
    }

    public void setMeasureMode(String measureMode) {
        this.measureMode = measureMode;
    }

    public void setMeasureInterval(String measureInterval) {
        this.measureInterval = measureInterval;
    }

    public void setEnablePerPacket(Integer enablePerPacket) {
        this.enablePerPacket = enablePerPacket;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through this object.
     */
    public void setStaticFlowMonitorIfcInfos(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcInfos) {
        this.staticFlowMonitorIfcInfos = staticFlowMonitorIfcInfos;
    }
}
