/*
 * Pairs a node id with a list of interface indexes as query input.
 */
package com.syberel.ifit.pathinfer.entity;

import java.util.List;

public class TunnelIdQueryVo {
    private String nodeId;
    private List<String> ifIndexList;

    public String getNodeId() {
        return nodeId;
    }

    public List<String> getIfIndexList() {
        return ifIndexList;
    }

    /**
     * Returns this so calls chain, e.g. new TunnelIdQueryVo().setNodeId(id).setIfIndexList(list);
     * the list is stored as passed.
     */
    public TunnelIdQueryVo setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public TunnelIdQueryVo setIfIndexList(List<String> ifIndexList) {
        this.ifIndexList = ifIndexList;
        return this;
    }
}
