/*
 * Describes one static flow as a comparable key. Address family, VRF, source node and interface
 * index, addresses, masks, ports, protocol and DSCP together decide equality and hashing through
 * the Lombok-generated equals and hashCode. Chained setters return the instance, so a key can be
 * built in one expression. Keys are filled from measurement records here and from inventory CSV
 * rows by StaticFlowMgr, and the two kinds are compared against each other.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.perf.EnumAddressFamily;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@ToString
@Accessors(chain = true)
public class StaticFlowKey {
    /**
     * Each JsonProperty gives the upper-case name the field takes when Jackson writes or reads the
     * key.
     */
    @JsonProperty("VRF")
    private String vrf;

    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;

    @JsonProperty("SRC_IF_INDEX")
    private long srcIfIndex;

    @JsonProperty("SRC_IP_ADDR")
    private String srcIpAddr;

    @JsonProperty("DST_IP_ADDR")
    private String dstIpAddr;

    @JsonProperty("SRC_MASK")
    private int srcMask;

    @JsonProperty("DST_MASK")
    private int dstMask;

    @JsonProperty("SRC_PORT")
    private int srcPort;

    @JsonProperty("DST_PORT")
    private int dstPort;

    @JsonProperty("PROTOCOL")
    private int protocol;

    @JsonProperty("DSCP")
    private int dscp;

    @JsonProperty("ADDRESSFAMILY")
    private EnumAddressFamily addressfamily;

    // not part of the key identity, so keys read from the inventory match keys built from records
    @EqualsAndHashCode.Exclude
    private long flowId;

    /**
     * Copies fields from a head record by that record's own lower-case names, with resId filling
     * srcNodeId. Protocol is fetched as an object and unboxed to int, so the record must hold a
     * non-null Integer there.
     */
    public static StaticFlowKey from(StructuredRecord head) {
        return new StaticFlowKey().setAddressfamily(EnumAddressFamily.of(head.getString("addressFamily"))).
                setDscp(head.getInt("dscp")).
                setDstMask(head.getInt("destinationMask")).
                setDstIpAddr(head.getString("destinationIp")).
                setDstPort(head.getInt("destinationPort")).
                setSrcIfIndex(head.getLong("ifIndex")).
                setSrcNodeId(head.getString("resId")).
                setSrcPort(head.getInt("sourcePort")).
                setSrcMask(head.getInt("sourceMask")).
                setSrcIpAddr(head.getString("sourceIp")).
                setProtocol((Integer) head.get("protocol")).
                setFlowId(head.getLong("flowId")).
                setVrf(head.getString("vpnName"));
    }
}
