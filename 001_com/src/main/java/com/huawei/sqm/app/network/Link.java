/*
 * Describes a link between an A-end and a Z-end device and port, with names, a cost and a link
 * type. Equality and hashing use only the four ID fields, so two links that differ only in names,
 * cost or type are equal and collapse to one entry in a HashSet. The ends are ordered: swapping A
 * and Z gives a different link. During JSON deserialization, properties with no matching field are
 * ignored.
 */
package com.huawei.sqm.app.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syberel.app.topo.vo.EnumLinkType;

import java.util.Objects;

/**
 * 链路信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {
    /* A端设备ID */
    private String aEndDeviceID;

    /* A端设备名称 */
    private String aEndDeviceName;

    /* A端端口ID */
    private String aEndInterfaceID;

    /* A端端口名称 */
    private String aEndInterfaceName;

    /* Z端设备ID */
    private String zEndDeviceID;

    /* Z端设备名称 */
    private String zEndDeviceName;

    /* Z端端口ID */
    private String zEndInterfaceID;

    /* Z端端口名称 */
    private String zEndInterfaceName;

    /* 链路花费 */
    private float cost;

    /* 链路类型 */
    private EnumLinkType linkType;

    /**
     * 按两端设备ID和端口ID比较链路
     *
     * @param aimObj 目的对象
     * @return boolean
     */
    @Override
    public boolean equals(Object aimObj) {
        if (this == aimObj) {
            return true;
        }
        // Subclasses never equal a Link, because the classes must match exactly. After this check
        // the instanceof test always passes, so the cast always applies.
        if (aimObj != null && getClass() == aimObj.getClass()) {
            Link link = new Link();
            if (aimObj instanceof Link) {
                link = (Link) aimObj;
            }
            // Objects.equals treats two nulls as equal, so two links whose four IDs are all null
            // are equal.
            return Objects.equals(aEndDeviceID, link.aEndDeviceID)
                    && Objects.equals(aEndInterfaceID, link.aEndInterfaceID)
                    && Objects.equals(zEndDeviceID, link.zEndDeviceID)
                    && Objects.equals(zEndInterfaceID, link.zEndInterfaceID);
        }
        return false;
    }

    /**
     * 按两端设备ID和端口ID计算哈希值
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal links always share a hash
        // code.
        return Objects.hash(aEndDeviceID, aEndInterfaceID, zEndDeviceID, zEndInterfaceID);
    }

    /**
     * toString方法的详细说明
     *
     * @return 链路详情
     */
    @Override
    public String toString() {
        // Lists all ten fields, including the names, cost and type that equality ignores. Two
        // equal links can therefore print differently.
        return "Link(aEndDeviceID="
                + this.getAEndDeviceID()
                + ", aEndDeviceName="
                + this.getAEndDeviceName()
                + ", aEndInterfaceID="
                + this.getAEndInterfaceID()
                + ", aEndInterfaceName="
                + this.getAEndInterfaceName()
                + ", zEndDeviceID="
                + this.getZEndDeviceID()
                + ", zEndDeviceName="
                + this.getZEndDeviceName()
                + ", zEndInterfaceID="
                + this.getZEndInterfaceID()
                + ", zEndInterfaceName="
                + this.getZEndInterfaceName()
                + ", cost="
                + this.getCost()
                + ", linkType="
                + this.getLinkType()
                + ")";
    }

    /**
     * 设置A端设备ID
     *
     * @param aEndDeviceID A端设备ID
     */
    public void setAEndDeviceID(String aEndDeviceID) {
        // Changing any of the four ID fields on a Link already held in a HashSet or used as a
        // HashMap key changes its hash. The link can then no longer be found there.
        this.aEndDeviceID = aEndDeviceID;
    }

    /**
     * 设置A端设备名称
     *
     * @param aEndDeviceName A端设备名称
     */
    public void setAEndDeviceName(String aEndDeviceName) {
        this.aEndDeviceName = aEndDeviceName;
    }

    /**
     * 设置A端端口ID
     *
     * @param aEndInterfaceID A端端口ID
     */
    public void setAEndInterfaceID(String aEndInterfaceID) {
        this.aEndInterfaceID = aEndInterfaceID;
    }

    /**
     * 设置A端端口名称
     *
     * @param aEndInterfaceName A端端口名称
     */
    public void setAEndInterfaceName(String aEndInterfaceName) {
        this.aEndInterfaceName = aEndInterfaceName;
    }

    /**
     * 设置Z端设备ID
     *
     * @param zEndDeviceID Z端设备ID
     */
    public void setZEndDeviceID(String zEndDeviceID) {
        // The Z-end IDs count for equality the same way as the A-end IDs, so the same rule holds
        // when changing them.
        this.zEndDeviceID = zEndDeviceID;
    }

    /**
     * 设置Z端设备名称
     *
     * @param zEndDeviceName Z端设备名称
     */
    public void setZEndDeviceName(String zEndDeviceName) {
        this.zEndDeviceName = zEndDeviceName;
    }

    /**
     * 设置Z端端口ID
     *
     * @param zEndInterfaceID Z端端口ID
     */
    public void setZEndInterfaceID(String zEndInterfaceID) {
        this.zEndInterfaceID = zEndInterfaceID;
    }

    /**
     * 设置Z端端口名称
     *
     * @param zEndInterfaceName Z端端口名称
     */
    public void setZEndInterfaceName(String zEndInterfaceName) {
        this.zEndInterfaceName = zEndInterfaceName;
    }

    /**
     * 设置链路花费
     *
     * @param cost 链路花费
     */
    public void setCost(float cost) {
        // cost is a primitive float, so it reads 0.0 until set and can never be null.
        this.cost = cost;
    }

    /**
     * 设置链路类型
     *
     * @param linkType 链路类型
     */
    public void setLinkType(EnumLinkType linkType) {
        // linkType stays null until set, and toString then prints "linkType=null".
        this.linkType = linkType;
    }

    /**
     * 获取A端设备ID
     *
     * @return A端设备ID
     */
    public String getAEndDeviceID() {
        return this.aEndDeviceID;
    }

    /**
     * 获取A端设备名称
     *
     * @return A端设备名称
     */
    public String getAEndDeviceName() {
        return this.aEndDeviceName;
    }

    /**
     * 获取A端端口ID
     *
     * @return A端端口ID
     */
    public String getAEndInterfaceID() {
        return this.aEndInterfaceID;
    }

    /**
     * 获取A端端口名称
     *
     * @return A端端口名称
     */
    public String getAEndInterfaceName() {
        return this.aEndInterfaceName;
    }

    /**
     * 获取Z端设备ID
     *
     * @return Z端设备ID
     */
    public String getZEndDeviceID() {
        return this.zEndDeviceID;
    }

    /**
     * 获取Z端设备名称
     *
     * @return Z端设备名称
     */
    public String getZEndDeviceName() {
        return this.zEndDeviceName;
    }

    /**
     * 获取Z端端口ID
     *
     * @return Z端端口ID
     */
    public String getZEndInterfaceID() {
        return this.zEndInterfaceID;
    }

    /**
     * 获取Z端端口名称
     *
     * @return Z端端口名称
     */
    public String getZEndInterfaceName() {
        return this.zEndInterfaceName;
    }

    /**
     * 获取链路花费
     *
     * @return 链路花费
     */
    public float getCost() {
        // An unset cost returns 0.0, which cannot be told apart from a cost that was set to zero.
        return this.cost;
    }

    /**
     * 获取链路类型
     *
     * @return 链路类型
     */
    public EnumLinkType getLinkType() {
        // Returns null when no link type was set, for example when the JSON had no such property.
        return this.linkType;
    }
}
