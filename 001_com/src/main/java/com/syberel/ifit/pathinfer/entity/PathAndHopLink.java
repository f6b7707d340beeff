/*
 * Ties a tunnel, one of its path instances and one hop instance together by id; all three are
 * strings, and each stays null until its setter runs.
 */
package com.syberel.ifit.pathinfer.entity;

public class PathAndHopLink{
    private String tunnelResId;
    
    private String pathResInsId; // 隧道路径实例Id
    
    private String hopResInsId; // 路径节点实例Id

    public String getTunnelResId() {
        return tunnelResId;
    }

    public String getPathResInsId() {
        return pathResInsId;
    }

    public String getHopResInsId() {
        return hopResInsId;
    }

    public void setTunnelResId(String tunnelResId) {
        this.tunnelResId = tunnelResId;
    }

    public void setPathResInsId(String pathResInsId) {
        this.pathResInsId = pathResInsId;
    }

    public void setHopResInsId(String hopResInsId) {
        this.hopResInsId = hopResInsId;
    }
    
}
