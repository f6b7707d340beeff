/*
 * Describes one collection instance: the resource being collected, its resource type, collection
 * type and period, the network element it belongs to, and its running state. Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.syberel.srv.network.monitor.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class MonitorInstance {
    /**
     * 采集实例短名称
     */
    private String showName;

    /**
     * 需要采集的资源UUID
     */
    private String resUuid;

    /**
     * 资源类型
     *
     * @see com.huawei.sqm.platform.inv.EnumResType
     */
    private Integer resType;

    /**
     * 采集类型
     *
     * @see EnumCollectType
     */
    private Integer collectType;

    /**
     * 采集周期
     */
    private Integer period;

    /**
     * IEC结果信息资源ID
     */
    @JsonProperty("dsrcResId")
    private String dsrcResID;

    /**
     * 索引值
     */
    private String mibIndex;

    /**
     * 网元id
     */
    private Long neId;

    /**
     * 网元名称
     */
    private String neName;

    /**
     * 网元ip
     */
    private String neIp;

    /**
     * 采集实例状态：1：running；0：stopped
     */
    private Integer status;

    /**
     * 资源长ID
     */
    private Long resLongID;

    /**
     * 采集要素
     */
    private String indicators;
}
