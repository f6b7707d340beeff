/*
 * Carries six String identifiers for a measurement change, each with a plain getter and a void
 * setter, so unlike AnlyFlowIdMaterial its setters cannot be chained.
 */
package com.syberel.ifit.config.pool.staticflow.model;

public  class MeasureChangeModel{
    /**
     * The fields are package-private, so code in this package can read or write them directly
     * without the setters; with no equals or hashCode, instances compare by identity.
     */
    String nodeNativeId;
    String nodeId;
    String instanceId;
    String nodeRssUuid;
    String anlyFlowId;
    String ifcRssUuid;

    public String getNodeNativeId() {
        return nodeNativeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getNodeRssUuid() {
        return nodeRssUuid;
    }

    public String getAnlyFlowId() {
        return anlyFlowId;
    }

    public String getIfcRssUuid() {
        return ifcRssUuid;
    }

    public void setNodeNativeId(String nodeNativeId) {
        this.nodeNativeId = nodeNativeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setNodeRssUuid(String nodeRssUuid) {
        this.nodeRssUuid = nodeRssUuid;
    }

    public void setAnlyFlowId(String anlyFlowId) {
        this.anlyFlowId = anlyFlowId;
    }

    public void setIfcRssUuid(String ifcRssUuid) {
        this.ifcRssUuid = ifcRssUuid;
    }
}
