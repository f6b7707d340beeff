/*
 * Holds one measurement row for a GTP tunnel or an SCTP flow, together with the source and
 * destination access device, region and interface details, and maps it to and from JSON through
 * Jackson annotations. Lombok @Data generates getters, equals, hashCode and toString over the
 * fields. @Accessors(chain = true) makes the setters return the instance, so calls can be chained.
 * Many fields use JSON keys that differ from their Java names. The hand-written setters below
 * carry those keys while keeping the chained return type. GTP, SCTP and generic accessors all
 * share the same two mask fields, so both protocols read and write the same values.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok skips generating any setter or getter whose name is already declared here, so the
 * explicit methods below replace the generated ones. Fields without an explicit method, such as
 * id, vpn, interfaces and the access fields, still get generated chained setters.
 */
@Data
@Accessors(chain = true)
public class GtpSctpRst {

    /**
     * One minute counted in seconds.
     */
    private static final int PERIOD_1MIN = 60;

    /**
     * Because the field is final and initialised, every instance carries 60. Lombok generates only
     * getPeriod for it, so it is written out as "period", but callers cannot change it.
     */
    private final int period = PERIOD_1MIN;

    /**
     * 协议名称
     */
    @JsonIgnore
    private EnumProtocolName protocolName;

    /**
     * GTP track tunnel tuple id
     * SCTP track flow tuple id
     */
    private String id;

    /**
     * GTP track tunnel key id
     * SCTP track flow key id
     */
    @JsonProperty("row_id")
    private String rowId;

    /**
     * As a primitive long, time_id reads as 0 when the input omits it and is always written on
     * output.
     */
    @JsonProperty("time_id")
    private long timeId;

    /**
     * SCTP track flow source ip
     */
    @JsonProperty("srcNodeIp")
    private String srcIp;

    /**
     * SCTP track flow destination ip
     */
    @JsonProperty("dstNodeIp")
    private String dstIp;

    /**
     * SCTP track flow source port
     */
    @JsonProperty("outgoingIfcId")
    private Integer srcPort;

    /**
     * SCTP track flow destination port
     */
    @JsonProperty("incomingIfcId")
    private Integer dstPort;

    /**
     * Source ip mask (GTP and SCTP)
     */
    private int srcMask;

    /**
     * Destination ip mask (GTP and SCTP)
     */
    private int dstMask;

    /**
     * SCTP track protocol id
     */
    private Integer protocolId;

    /**
     * GTP track tunnel average packet loss count
     * SCTP track flow average packet loss count
     */
    @JsonProperty("AVG_PKT_COUNT_LOSS")
    private Long avgPktLossCount;

    /**
     * GTP track tunnel max packet loss count
     * SCTP track flow max packet loss count
     */
    @JsonProperty("MAX_PKT_COUNT_LOSS")
    private Long maxPktLossCount;

    /**
     * GTP track tunnel average packet loss rate
     */
    @JsonProperty("AVG_PKT_LOSS_RATE")
    private Double avgPktLossRate;

    /**
     * GTP track tunnel max packet loss rate
     */
    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;

    /**
     * GTP track tunnel average delay
     * SCTP track flow average delay
     */
    @JsonProperty("AVG_DELAY")
    private Double avgDelay;

    /**
     * GTP track tunnel max packet delay
     * SCTP track flow max delay
     */
    @JsonProperty("MAX_DELAY")
    private Double maxDelay;

    /**
     * GTP track tunnel per packet delay count
     */
    @JsonProperty("PKT_COUNT_DELAY_PER_PACKET")
    private Long pktCountDelayPerPacket;

    /**
     * SCTP track flow average jitter
     */
    @JsonProperty("AVG_DELAY_JITTER")
    private Double avgJitter;

    /**
     * SCTP track flow max jitter
     */
    @JsonProperty("MAX_DELAY_JITTER")
    private Double maxJitter;

    /**
     * SCTP track flow average L1 traffic rate
     */
    @JsonProperty("AVG_TRAFFIC_RATE_L1")
    private Double avgL1TrafficRate;

    /**
     * SCTP track flow max L1 traffic rate
     */
    @JsonProperty("MAX_TRAFFIC_RATE_L1")
    private Double maxL1TrafficRate;

    /**
     * SCTP track flow average L2 traffic rate
     */
    @JsonProperty("AVG_TRAFFIC_RATE")
    private Double avgL2TrafficRate;

    /**
     * SCTP track flow max L2 traffic rate
     */
    @JsonProperty("MAX_TRAFFIC_RATE")
    private Double maxL2TrafficRate;


    /**
     * GTP track tunnel max retransmission rate
     */
    @JsonProperty("MAX_RESTRAN_RADIO")
    private Double maxRestranRadio;

    /**
     * GTP track tunnel average retransmission rate
     */
    @JsonProperty("AVG_RESTRAN_RADIO")
    private Double avgRestranRadio;

    /**
     * GTP track tunnel shutdown count
     */
    @JsonProperty("SHUTDOWN_COUNT")
    private Integer shutDownCount;

    /**
     * As a primitive, STATUS reads as 0 when the input omits it, so a missing status cannot be
     * told apart from a real 0. The boxed metric fields above stay null in that case.
     */
    @JsonProperty("STATUS")
    private int status;

    private String vpn;

    /**
     * The VPN name travels under the JSON key "revertId". The separate vpn field above keeps its
     * own name.
     */
    @JsonProperty("revertId")
    private String vpnName;

    private String domainType;

    private String nodebName;

    private String nodebIp;

    private String nodebId;

    private String serviceId;

    private EnumFlowDirection direction;

    /********************************srcAccess Start********************************/

    /**
     * 源侧Access网元编号
     */
    private String srcAccessId;

    /**
     * 源侧Access网元RSSuuid
     */
    private String srcAccessRssUuid;

    /**
     * 源侧Access网元名称
     */
    private String srcAccessName;
    /**
     * 源侧Region ID
     */
    private String srcRegionId;

    /**
     * 源侧RegionName名称
     */
    private String srcRegionName;

    /**
     * 源侧accessArea_1
     */
    private String srcAccessArea1;

    /**
     * 源侧accessArea_2
     */
    private String srcAccessArea2;

    /**
     * 源侧accessArea_3
     */
    private String srcAccessArea3;

    /**
     * 源侧Access网元INCOMING接口名称
     */
    @JsonProperty("incomingIfcName")
    private String srcAccessIfcName;

    /**
     * 源侧Access网元INCOMING接口id
     */
    private String srcAccessIfcId;

    /**
     * 源侧Access网元INCOMING接口RSSuuid
     */
    private String srcAccessIfcRssUuid;

    /**
     * These are the destination-side counterparts of the srcAccess fields, with the same meanings.
     * Of them, only dstAccessIfcName gets a different JSON key.
     */
    private String dstAccessId;

    private String dstAccessName;

    private String dstRegionId;

    // destination access rssUuid
    private String dstAccessRssUuid;

    // destination Region Name
    private String dstRegionName;

    // destination accessArea_1
    private String dstAccessArea1;

    // destination accessArea_2
    private String dstAccessArea2;

    // destination accessArea_3
    private String dstAccessArea3;

    /**
     * In JSON, outgoingIfcName holds the destination access interface, while outgoingIfcId holds
     * srcPort. Likewise incomingIfcName holds the source access interface and incomingIfcId holds
     * dstPort. The interface keys therefore do not pair up by side.
     */
    @JsonProperty("outgoingIfcName")
    private String dstAccessIfcName;

    private String dstAccessIfcId;

    private String dstAccessIfcRssUuid;

    /********************************dstAccess Finish********************************/

    private String interfaces;
    private Long devFlowId;

    /**
     * Only the source access side carries device subtype, version and native id; this class has no
     * destination equivalents.
     */
    private String srcAccessDetailDeviceSubType;
    private String srcAccessDetailProductVersion;
    private String srcAccessRealProductVersion;
    private String srcAccessNativeId;

    /**
     * The switch flags are boxed, so they stay null when the input lacks them rather than
     * defaulting to 0.
     */
    @JsonProperty("HOPBYHOP_IS_ON")
    private Integer hopByHopIsOn;

    @JsonProperty("DELAY_PER_PACKET_IS_ON")
    private Integer delayPerPacketIsOn;

    /**
     * flowType and pathType are primitives, so they read as 0 when absent.
     */
    private int flowType;

    /**
     * 路径类型
     */
    private int pathType;

    /**
     * dscp
     */
    private Integer dscp;

    /**
     * getGTPSrcMask, getSCTPSrcMask and getSrcMask all return srcMask under three JSON names. A
     * single value is therefore written three times; for example, srcMask 24 produces 24 under
     * gtp_src_ip_addrmask, SCTP_SRC_IP_ADDRMASK and src_ip_addrmask.
     */
    @JsonProperty("gtp_src_ip_addrmask")
    public int getGTPSrcMask() {
        return srcMask;
    }

    /**
     * Input under gtp_src_ip_addrmask lands in the same srcMask field as the SCTP key. If a
     * payload holds both keys, the value from whichever setter runs last remains. These mask
     * setters return void, so unlike the others they cannot be chained.
     */
    @JsonProperty("gtp_src_ip_addrmask")
    public void setGTPSrcMask(int gtpSrcMask) {
        this.srcMask = gtpSrcMask;
    }

    /**
     * This is the destination twin of the GTP source mask, backed by dstMask and shared with the
     * SCTP and generic destination accessors.
     */
    @JsonProperty("gtp_dst_ip_addrmask")
    public int getGTPDstMask() {
        return dstMask;
    }

    @JsonProperty("gtp_dst_ip_addrmask")
    public void setGTPDstMask(int gtpDstMask) {
        this.dstMask = gtpDstMask;
    }

    /**
     * The SCTP mask accessors read and write the same srcMask and dstMask as the GTP ones; only
     * the JSON key differs.
     */
    @JsonProperty("SCTP_SRC_IP_ADDRMASK")
    public int getSCTPSrcMask() {
        return srcMask;
    }

    @JsonProperty("SCTP_SRC_IP_ADDRMASK")
    public void setSCTPSrcMask(int sctpSrcMask) {
        this.srcMask = sctpSrcMask;
    }

    @JsonProperty("SCTP_DST_IP_ADDRMASK")
    public int getSCTPDstMask() {
        return dstMask;
    }

    @JsonProperty("SCTP_DST_IP_ADDRMASK")
    public void setSCTPDstMask(int sctpDstMask) {
        this.dstMask = sctpDstMask;
    }

    /**
     * This declared getter stands in for Lombok's getSrcMask to add the generic output key. Lombok
     * still generates the chained setSrcMask, because no method of that name is declared.
     */
    @JsonProperty("src_ip_addrmask")
    public int getSrcMask() {
        return srcMask;
    }

    @JsonProperty("dst_ip_addrmask")
    public int getDstMask() {
        return dstMask;
    }


    /**
     * Each setter from here on repeats its field's JSON key so input under that key binds to this
     * method. Each also returns this to match chain = true; returning void would break any call
     * site that chains after it.
     */
    @JsonProperty("row_id")
    public GtpSctpRst setRowId(String rowId) {
        this.rowId = rowId;
        return this;
    }

    /**
     * A time_id missing from the input means this setter is never called, and timeId keeps its
     * default of 0.
     */
    @JsonProperty("time_id")
    public GtpSctpRst setTimeId(long timeId) {
        this.timeId = timeId;
        return this;
    }

    @JsonProperty("srcNodeIp")
    public GtpSctpRst setSrcIp(String srcIp) {
        this.srcIp = srcIp;
        return this;
    }

    @JsonProperty("dstNodeIp")
    public GtpSctpRst setDstIp(String dstIp) {
        this.dstIp = dstIp;
        return this;
    }

    /**
     * The source port is read from outgoingIfcId.
     */
    @JsonProperty("outgoingIfcId")
    public GtpSctpRst setSrcPort(Integer srcPort) {
        this.srcPort = srcPort;
        return this;
    }

    /**
     * The destination port is read from incomingIfcId.
     */
    @JsonProperty("incomingIfcId")
    public GtpSctpRst setDstPort(Integer dstPort) {
        this.dstPort = dstPort;
        return this;
    }
    

    /**
     * The loss count is a boxed Long, so an explicit null in the input is stored as null rather
     * than 0.
     */
    @JsonProperty("AVG_PKT_COUNT_LOSS")
    public GtpSctpRst setAvgPktLossCount(Long avgPktLossCount) {
        this.avgPktLossCount = avgPktLossCount;
        return this;
    }

    @JsonProperty("MAX_PKT_COUNT_LOSS")
    public GtpSctpRst setMaxPktLossCount(Long maxPktLossCount) {
        this.maxPktLossCount = maxPktLossCount;
        return this;
    }

    @JsonProperty("AVG_PKT_LOSS_RATE")
    public GtpSctpRst setAvgPktLossRate(Double avgPktLossRate) {
        this.avgPktLossRate = avgPktLossRate;
        return this;
    }

    @JsonProperty("MAX_PKT_LOSS_RATE")
    public GtpSctpRst setMaxPktLossRate(Double maxPktLossRate) {
        this.maxPktLossRate = maxPktLossRate;
        return this;
    }

    @JsonProperty("AVG_DELAY")
    public GtpSctpRst setAvgDelay(Double avgDelay) {
        this.avgDelay = avgDelay;
        return this;
    }

    @JsonProperty("MAX_DELAY")
    public GtpSctpRst setMaxDelay(Double maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    @JsonProperty("PKT_COUNT_DELAY_PER_PACKET")
    public GtpSctpRst setPktCountDelayPerPacket(Long pktCountDelayPerPacket) {
        this.pktCountDelayPerPacket = pktCountDelayPerPacket;
        return this;
    }

    @JsonProperty("AVG_DELAY_JITTER")
    public GtpSctpRst setAvgJitter(Double avgJitter) {
        this.avgJitter = avgJitter;
        return this;
    }

    @JsonProperty("MAX_DELAY_JITTER")
    public GtpSctpRst setMaxJitter(Double maxJitter) {
        this.maxJitter = maxJitter;
        return this;
    }

    /**
     * The L1 rate keys carry an _L1 suffix. The unsuffixed AVG_TRAFFIC_RATE and MAX_TRAFFIC_RATE
     * keys go to the L2 fields below.
     */
    @JsonProperty("AVG_TRAFFIC_RATE_L1")
    public GtpSctpRst setAvgL1TrafficRate(Double avgL1TrafficRate) {
        this.avgL1TrafficRate = avgL1TrafficRate;
        return this;
    }

    @JsonProperty("MAX_TRAFFIC_RATE_L1")
    public GtpSctpRst setMaxL1TrafficRate(Double maxL1TrafficRate) {
        this.maxL1TrafficRate = maxL1TrafficRate;
        return this;
    }

    @JsonProperty("AVG_TRAFFIC_RATE")
    public GtpSctpRst setAvgL2TrafficRate(Double avgL2TrafficRate) {
        this.avgL2TrafficRate = avgL2TrafficRate;
        return this;
    }

    @JsonProperty("MAX_TRAFFIC_RATE")
    public GtpSctpRst setMaxL2TrafficRate(Double maxL2TrafficRate) {
        this.maxL2TrafficRate = maxL2TrafficRate;
        return this;
    }

    @JsonProperty("MAX_RESTRAN_RADIO")
    public GtpSctpRst setMaxRestranRadio(Double maxRestranRadio) {
        this.maxRestranRadio = maxRestranRadio;
        return this;
    }

    @JsonProperty("AVG_RESTRAN_RADIO")
    public GtpSctpRst setAvgRestranRadio(Double avgRestranRadio) {
        this.avgRestranRadio = avgRestranRadio;
        return this;
    }

    /**
     * shutDownCount is boxed, so an absent or null SHUTDOWN_COUNT leaves it null.
     */
    @JsonProperty("SHUTDOWN_COUNT")
    public GtpSctpRst setShutDownCount(Integer shutDownCount) {
        this.shutDownCount = shutDownCount;
        return this;
    }

    /**
     * Unlike most setters here, this one takes a primitive int, matching the primitive status
     * field.
     */
    @JsonProperty("STATUS")
    public GtpSctpRst setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * Input under revertId fills vpnName; the vpn field is filled only from its own "vpn" key.
     */
    @JsonProperty("revertId")
    public GtpSctpRst setVpnName(String vpnName) {
        this.vpnName = vpnName;
        return this;
    }

    /**
     * incomingIfcName fills the source access interface name.
     */
    @JsonProperty("incomingIfcName")
    public GtpSctpRst setSrcAccessIfcName(String srcAccessIfcName) {
        this.srcAccessIfcName = srcAccessIfcName;
        return this;
    }

    /**
     * outgoingIfcName fills the destination access interface name.
     */
    @JsonProperty("outgoingIfcName")
    public GtpSctpRst setDstAccessIfcName(String dstAccessIfcName) {
        this.dstAccessIfcName = dstAccessIfcName;
        return this;
    }

    @JsonProperty("HOPBYHOP_IS_ON")
    public GtpSctpRst setHopByHopIsOn(Integer hopByHopIsOn) {
        this.hopByHopIsOn = hopByHopIsOn;
        return this;
    }

    /**
     * As with the hop-by-hop flag, a missing per-packet delay flag stays null.
     */
    @JsonProperty("DELAY_PER_PACKET_IS_ON")
    public GtpSctpRst setDelayPerPacketIsOn(Integer delayPerPacketIsOn) {
        this.delayPerPacketIsOn = delayPerPacketIsOn;
        return this;
    }

}
