/*
 * Holds the descriptive SRV6 monitor attributes that Srv6MonitorMgr reads from one CSV row for a
 * matched key. Each field except id carries an upper-case JSON name for Jackson.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates accessors, equals, hashCode and toString; chained accessors make setters return
 * this, which the long setter chain in Srv6MonitorMgr relies on.
 */
@Data
@Accessors(chain = true)
public class Srv6MonitorValue {
    /**
     * Without a JsonProperty annotation Jackson uses the name "id" for this field.
     */
    private String id;

    @JsonProperty("VPN_ID")
    private String vpnId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

    @JsonProperty("SERVICE_NAME")
    private String serviceName;

    @JsonProperty("NICK_NAME")
    private String nickName;

    @JsonProperty("VPN_TYPE")
    private String vpnType;

    @JsonProperty("SRC_NODE_NAME")
    private String srcNodeName;

    @JsonProperty("SRC_NODE_TYPE")
    private String srcNodeType;

    @JsonProperty("SRC_NODE_IP")
    private String srcNodeIp;

    @JsonProperty("SRC_NODE_RSSUUID")
    private String srcNodeRssUuid;

    @JsonProperty("SRC_IF_ID")
    private String srcIfId;

    @JsonProperty("SRC_IF_RSSUUID")
    private String srcIfRssUuid;

    @JsonProperty("SRC_IF_NAME")
    private String srcIfName;

    @JsonProperty("DST_NODE_RSSUUID")
    private String dstNodeRssUuid;

    @JsonProperty("DST_NODE_NAME")
    private String dstNodeName;

    @JsonProperty("DST_NODE_TYPE")
    private String dstNodeType;

    @JsonProperty("DST_NODE_IP")
    private String dstNodeIp;

    @JsonProperty("DST_LOCATOR")
    private String dstLocator;

    /**
     * Kept as text as read from the CSV, not parsed into a number.
     */
    @JsonProperty("LOCATOR_MASKLEN")
    private String locatorMasklen;

    @JsonProperty("INSTANCE_NAME")
    private String instanceName;

    @JsonProperty("ADDRESSFAMILY")
    private String addressfamily;

    @JsonProperty("ORIGIN_MEASURE_MODE")
    private String originMeasureMode;

    /**
     * Filled from the last CSV column read, index 39, next to originMeasureMode from index 38.
     */
    @JsonProperty("CURRENT_MEASURE_MODE")
    private String currentMeasureMode;
}
