/*
 * Holds one static flow record as a Jackson-mapped bean, with each field bound to an upper-case
 * JSON key and its accessors generated by Lombok.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates a constructor for final fields; none are final here, so it takes no arguments,
 * which Jackson can use to create instances.
 */
@Data
@Accessors(chain = true)
public class StaticFlowValue {
    /**
     * Has no JsonProperty, so Jackson binds it to the key id, taken from the field name.
     */
    private String id;

    @JsonProperty("VPN_ID")
    private String vpnId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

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

    @JsonProperty("INSTANCE_NAME")
    private String instanceName;

    @JsonProperty("ORIGIN_MEASURE_MODE")
    private String originMeasureMode;

    @JsonProperty("CURRENT_MEASURE_MODE")
    private String currentMeasureMode;

    @JsonProperty("PROTOCOL_NAME")
    private String protocolName;
}
