/*
 * Holds four lists of string IDs (nodes, links, interfaces and flows), each starting as an empty
 * ArrayList so reads need no null check.
 */
package com.syberel.ifit.model;

import java.util.ArrayList;
import java.util.List;

public class FlowInvRespFlowInvs {

    private List<String> nodeIds = new ArrayList<>();

    private List<String> linkIds = new ArrayList<>();

    private List<String> interfaceIds = new ArrayList<>();

    private List<String> flowIds = new ArrayList<>();

    /**
     * Getters hand out the live list, so adding to the returned list changes this object directly.
     */
    public List<String> getNodeIds() {
        return nodeIds;
    }

    public List<String> getLinkIds() {
        return linkIds;
    }

    public List<String> getInterfaceIds() {
        return interfaceIds;
    }

    public List<String> getFlowIds() {
        return flowIds;
    }

    /**
     * Setters store the reference passed in, and passing null replaces the empty default with
     * null.
     */
    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public void setLinkIds(List<String> linkIds) {
        this.linkIds = linkIds;
    }

    public void setInterfaceIds(List<String> interfaceIds) {
        this.interfaceIds = interfaceIds;
    }

    public void setFlowIds(List<String> flowIds) {
        this.flowIds = flowIds;
    }


}
