/*
 * Plain bean pairing a NodeB uuid with its display name, built either empty for later setters or
 * with both values through the two-argument constructor.
 */
package com.syberel.app.topo.vo;

public class NodebVo {
    private String uuid;
    private String showName;

    public NodebVo() {
    }

    public NodebVo(String uuid, String showName) {
        this.uuid = uuid;
        this.showName = showName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
