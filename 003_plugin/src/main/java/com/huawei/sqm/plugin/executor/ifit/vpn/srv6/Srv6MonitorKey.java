/*
 * Identifies one SRv6 monitored flow by VRF, EVPL, source node and interface, destination node and
 * peer locator, with upper-case JSON names; Lombok adds chained accessors, equals and hashCode.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Used as a hash and cache key, so its identity fields must not change while it is stored.
 */
@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
public class Srv6MonitorKey {
    @JsonProperty("VRF")
    private String vrf;

    @JsonProperty("EVPL_ID")
    private String evplId;

    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;

    @JsonProperty("SRC_IF_INDEX")
    private long srcIfIndex;

    @JsonProperty("DST_NODE_ID")
    private String dstNodeId;

    @JsonProperty("PEER_LOCATOR_ADDR")
    private String peerLocatorAddr;

    // not part of the key identity
    @EqualsAndHashCode.Exclude
    private long flowId;
}
