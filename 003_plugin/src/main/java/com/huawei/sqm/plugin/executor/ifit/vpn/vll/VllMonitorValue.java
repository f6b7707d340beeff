/*
 * Holds one VLL monitor record, with source node and interface details, destination node
 * identifiers and the original and current measure modes. Jackson maps each upper-case JSON key to
 * its field. Lombok generates accessors, equals, hashCode and toString, and its setters return the
 * instance so they can be chained.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VllMonitorValue {

    private String id;

    @JsonProperty("VPN_ID")
    private String vpnId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

    @JsonProperty("SERVICE_NAME")
    private String serviceName;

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

    /**
     * The destination side has only a node UUID and name, with no IP, type or interface fields
     * like the source side.
     */
    @JsonProperty("DST_NODE_RSSUUID")
    private String dstNodeRssUuid;

    @JsonProperty("DST_NODE_NAME")
    private String dstNodeName;

    @JsonProperty("ORIGIN_MEASURE_MODE")
    private String originMeasureMode;

    @JsonProperty("CURRENT_MEASURE_MODE")
    private String currentMeasureMode;
}
