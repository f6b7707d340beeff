/*
 * Mutable holder for one link's two endpoints: for each side, the device name and ID plus the
 * interface name and ID, together with a uuid and a show name. The constructor sets only the four
 * names, so IDs, uuid and show name stay null until their setters run. convert2InventoryMap
 * returns null unless both device IDs have been set.
 */
package com.syberel.app.topo.template;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 链路信息类，一个链路信息类对象存放一个链路存储到数据库需要的信息。
 *
 */
public class LinkInfo {

    /**
     * 源设备名称
     */
    private String srcDeviceName;

    /**
     * 源设备ID
     */
    private String srcDeviceID;

    /**
     * 源设备口名称
     */
    @JsonProperty(value = "srcDeviceIfName")
    private String srcDeviceIFName;

    /**
     * 源设备口ID
     */
    private String srcDeviceIfID;

    /**
     * 目的设备名称
     */
    private String dstDeviceName;

    /**
     * 目的设备ID
     */
    private String dstDeviceID;

    /**
     * 目的设备口名称
     */
    private String dstDeviceIfName;

    /**
     * 目的设备口ID
     */
    private String dstDeviceIfID;

    /**
     * ID
     */
    private String uuid;

    /**
     * 显示名称
     */
    private String showName;

    /**
     * The argument order is source device, source port, destination device, destination port. The
     * port arguments may be null for links without ports, and genLinkName then leaves them out.
     */
    public LinkInfo(String srcDeviceName, String srcDeviceIFName, String dstDeviceName, String dstDeviceIfName) {
        this.srcDeviceName = srcDeviceName;
        this.srcDeviceIFName = srcDeviceIFName;
        this.dstDeviceName = dstDeviceName;
        this.dstDeviceIfName = dstDeviceIfName;
    }

    public String getSrcDeviceName() {
        return srcDeviceName;
    }

    public String getSrcDeviceID() {
        return srcDeviceID;
    }


    /**
     * The source side spells IF in upper case in its accessors, while the destination side uses
     * If. Both map to JSON through their own property names.
     */
    public String getSrcDeviceIFName() {
        return srcDeviceIFName;
    }

    public String getSrcDeviceIfID() {
        return srcDeviceIfID;
    }


    public String getDstDeviceName() {
        return dstDeviceName;
    }

    public String getDstDeviceID() {
        return dstDeviceID;
    }


    public String getDstDeviceIfName() {
        return dstDeviceIfName;
    }

    public String getDstDeviceIfID() {
        return dstDeviceIfID;
    }


    public String getUuid() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public void setSrcDeviceName(String srcDeviceName) {
        this.srcDeviceName = srcDeviceName;
    }

    public void setSrcDeviceID(String srcDeviceID) {
        this.srcDeviceID = srcDeviceID;
    }

    /**
     * Annotated like the field, so JSON reading and writing use "srcDeviceIfName", the same
     * spelling as dstDeviceIfName, instead of the name Jackson would derive from this setter.
     */
    @JsonProperty(value = "srcDeviceIfName")
    public void setSrcDeviceIFName(String srcDeviceIFName) {
        this.srcDeviceIFName = srcDeviceIFName;
    }

    public void setSrcDeviceIfID(String srcDeviceIfID) {
        this.srcDeviceIfID = srcDeviceIfID;
    }

    public void setDstDeviceName(String dstDeviceName) {
        this.dstDeviceName = dstDeviceName;
    }

    public void setDstDeviceID(String dstDeviceID) {
        this.dstDeviceID = dstDeviceID;
    }

    public void setDstDeviceIfName(String dstDeviceIfName) {
        this.dstDeviceIfName = dstDeviceIfName;
    }

    public void setDstDeviceIfID(String dstDeviceIfID) {
        this.dstDeviceIfID = dstDeviceIfID;
    }

    /**
     * convert2InventoryMap reads the show name but creates its own uuid entry, so the value set
     * here is not carried into that map.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
