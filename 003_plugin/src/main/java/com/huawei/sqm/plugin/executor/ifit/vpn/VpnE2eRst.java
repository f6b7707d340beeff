/*
 * Holds one end-to-end measurement record for a VPN flow. It carries the source and destination
 * node and interface identifiers, the flow's match fields, and aggregated delay, jitter, loss and
 * traffic-rate statistics with their over-threshold counters. Most fields are tied to an
 * upper-case JSON key by @JsonProperty on both the field and its setter, so Jackson reads and
 * writes a record under the same names. Each setter stores its argument unchanged and returns the
 * same instance, so a record can be filled by chained calls. equals, hashCode and toString each
 * visit every field in declaration order and use the same set of fields.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;
import com.huawei.sqm.plugin.executor.perf.EnumAddressFamily;

/**
 * A mutable holder with no validation: any mix of nulls, zeros and negative numbers is accepted
 * and kept as given. No method is synchronized, so sharing one instance across threads while
 * setters run needs outside coordination. Because hashCode reads every mutable field, changing any
 * value after the instance is put in a HashSet or used as a HashMap key makes later lookups miss
 * it.
 */
public class VpnE2eRst {

    private String id;
    /**
     * This key is lower-case with an underscore, unlike the upper-case keys used for the
     * measurement columns. The same name is repeated on setRowId, and the two annotations must
     * keep the same spelling so that reading and writing use one key.
     */
    @JsonProperty("row_id")
    private String rowId;
    /**
     * A primitive long, so a record whose JSON lacks time_id holds 0 rather than null, and 0
     * cannot be told apart from "not supplied". equals compares it with != and hashCode folds its
     * two 32-bit halves together.
     */
    @JsonProperty("time_id")
    private long timeId;

    /**
     * The identifier columns from here are plain strings with no format checks. An empty string
     * and null are different values for equals and hashCode: null hashes as 43, while the empty
     * string hashes as 0.
     */
    @JsonProperty("VRF")
    private String vrf;
    @JsonProperty("EVPL_ID")
    private String evplId;
    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;
    /**
     * srcIfIndex is a primitive long, while DST_IF_INDEX below is held as a String. The two
     * indices therefore compare and hash differently: this one by numeric value, the other through
     * String.equals and String.hashCode.
     */
    @JsonProperty("SRC_IF_INDEX")
    private long srcIfIndex;
    @JsonProperty("DST_NODE_ID")
    private String dstNodeId;
    @JsonProperty("PEER_LOCATOR_ADDR")
    private String peerLocatorAddr;
    private long flowId;

    /**
     * Held as text, so "7" and "07" are different values for equals even if they denote the same
     * index.
     */
    @JsonProperty("DST_IF_INDEX")
    private String dstIfIndex;
    @JsonProperty("DST_IF_ID")
    private String dstIfId;
    /**
     * The keys ending in _RSSUUID are stored as opaque strings for both interfaces and nodes.
     * Nothing here parses them, so their letter case and spacing matter for equality.
     */
    @JsonProperty("DST_IF_RSSUUID")
    private String dstIfRssUuid;
    @JsonProperty("DST_IF_NAME")
    private String dstIfName;
    /**
     * The VPN identity fields (id, name, service name, nick name and type) are independent
     * strings. No code here keeps them consistent with each other, so a record can carry a type
     * without an id.
     */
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
    /**
     * The source node fields mirror the destination node fields further down. Both sides are
     * compared field by field, so swapping source and destination produces a record that is not
     * equal to the original.
     */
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
    /**
     * DST_LOCATOR stays separate from PEER_LOCATOR_ADDR above, and both are compared in equals.
     */
    @JsonProperty("DST_LOCATOR")
    private String dstLocator;
    /**
     * A String, even though SRC_MASK and DST_MASK below are ints. As a result "64" and " 64" count
     * as different values here.
     */
    @JsonProperty("LOCATOR_MASKLEN")
    private String locatorMasklen;
    @JsonProperty("INSTANCE_NAME")
    private String instanceName;
    /**
     * Statistic fields from here use the wrapper types Double and Long, so a missing column stays
     * null instead of becoming 0. equals and hashCode keep null and 0.0 apart: null adds 43 to the
     * hash step, while 0.0 adds Double.hashCode(0.0), which is 0.
     */
    @JsonProperty("AVG_DELAY")
    private Double avgDelay;
    @JsonProperty("MAX_DELAY")
    private Double maxDelay;
    /**
     * The Java names say L2, but the JSON keys AVG_TRAFFIC_RATE and MAX_TRAFFIC_RATE carry no
     * layer suffix. The L1 counterparts below use keys ending in _L1. Renaming a Java field leaves
     * its JSON key unchanged, because the annotation fixes the key.
     */
    @JsonProperty("AVG_TRAFFIC_RATE")
    private Double avgL2TrafficRate;
    @JsonProperty("MAX_TRAFFIC_RATE")
    private Double maxL2TrafficRate;
    /**
     * A Long, so loss totals beyond int range still fit. It is compared with Long.equals, so two
     * equal totals match even when they are separate boxed objects.
     */
    @JsonProperty("SUM_PKT_LOSS")
    private Long sumPktLossCount;
    @JsonProperty("AVG_PKT_LOSS_RATE")
    private Double avgPktLossRate;
    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;
    @JsonProperty("AVG_JITTER")
    private Double avgJitter;
    @JsonProperty("MAX_JITTER")
    private Double maxJitter;
    /**
     * STATUS and the counters named *_OVER_THRESHOLD_NUM are primitive ints. Absent keys read as
     * 0, and hashCode adds them directly with no null branch.
     */
    @JsonProperty("STATUS")
    private int status;
    private int indiSta;
    @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
    private int delayOverThresholdNum;
    @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
    private int pktLossRateOverThresholdNum;
    /**
     * Set to SRV6 at construction, so a record read from JSON without TEST_TYPE keeps SRV6. Only
     * an explicit value replaces it, and a JSON null passed to setTestType would leave the field
     * null. Two freshly constructed records therefore already match on this field in equals.
     */
    @JsonProperty("TEST_TYPE")
    private EnumTestType testType = EnumTestType.SRV6;
    /**
     * Has no default and stays null until set. Enum constants are singletons, so equals here
     * matches only the same constant.
     */
    @JsonProperty("FLOW_TYPE")
    private EnumVpnFlowType flowType;
    /**
     * The flow match fields start here. Addresses are strings, while masks, ports, protocol and
     * DSCP below are primitive ints that read as 0 when their keys are absent.
     */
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
    /**
     * PROTOCOL is kept as an int and PROTOCOL_NAME further down as a string. No code here derives
     * one from the other, so the two can disagree.
     */
    @JsonProperty("PROTOCOL")
    private int protocol;
    @JsonProperty("DSCP")
    private int dscp;
    /**
     * Null until set. Its hash comes from the enum's identity-based hashCode, so the hash of a
     * record with a non-null value differs between JVM runs.
     */
    @JsonProperty("ADDRESSFAMILY")
    private EnumAddressFamily addressfamily;
    /**
     * ORIGIN_MEASURE_MODE and CURRENT_MEASURE_MODE are free strings with no check tying them
     * together. Both are kept as given and compared separately in equals.
     */
    @JsonProperty("ORIGIN_MEASURE_MODE")
    private String originMeasureMode;
    @JsonProperty("CURRENT_MEASURE_MODE")
    private String currentMeasureMode;
    @JsonProperty("PROTOCOL_NAME")
    private String protocolName;
    @JsonProperty("JITTER_OVER_THRESHOLD_NUM")
    private int jitterOverThresholdNum;
    /**
     * HOPBYHOP_IS_ON and DELAY_PER_PACKET_IS_ON are Integer flags rather than booleans. null, 0
     * and any other number are three different states for equals and hashCode.
     */
    @JsonProperty("HOPBYHOP_IS_ON")
    private Integer hopByHopIsOn;
    @JsonProperty("DELAY_PER_PACKET_IS_ON")
    private Integer delayPerPacketIsOn;
    /**
     * A Long that stays null when PKT_COUNT_DELAY_PER_PACKET is absent, so callers must check it
     * before unboxing.
     */
    @JsonProperty("PKT_COUNT_DELAY_PER_PACKET")
    private Long pktCountDelayPerPacket;
    /**
     * The L1 rates use the keys ending in _L1, while the L2-named fields above use the unsuffixed
     * keys. All four rates are independent and compared separately.
     */
    @JsonProperty("AVG_TRAFFIC_RATE_L1")
    private Double avgL1TrafficRate;
    @JsonProperty("MAX_TRAFFIC_RATE_L1")
    private Double maxL1TrafficRate;
    /**
     * AVG_DELAY_JITTER and MAX_DELAY_JITTER are held apart from AVG_JITTER and MAX_JITTER above.
     * Both pairs are stored and compared independently, and neither is computed from the other
     * here.
     */
    @JsonProperty("AVG_DELAY_JITTER")
    private Double avgDelayJitter;
    @JsonProperty("MAX_DELAY_JITTER")
    private Double maxDelayJitter;

    private String interfaces;

    /**
     * Also unannotated. Like interfaces, it is included in equals, hashCode and toString.
     */
    private String domainType;

    /**
     * Leaves every reference field null except testType, which is SRV6, and every primitive at 0.
     * A no-argument constructor like this also lets Jackson create an instance before applying
     * setters.
     */
    public VpnE2eRst() {
    }

    /**
     * Getters return the stored value directly with no defaulting, so callers must handle null for
     * every reference-typed property. equals, hashCode and toString read through these getters
     * rather than the fields, so a subclass that overrides a getter changes all three.
     */
    public String getId() {
        return this.id;
    }

    public String getRowId() {
        return this.rowId;
    }

    /**
     * Returns 0 when time_id was never supplied, because the field is a primitive.
     */
    public long getTimeId() {
        return this.timeId;
    }

    public String getVrf() {
        return this.vrf;
    }

    public String getEvplId() {
        return this.evplId;
    }

    public String getSrcNodeId() {
        return this.srcNodeId;
    }

    /**
     * A primitive, so it returns 0 rather than null when never set.
     */
    public long getSrcIfIndex() {
        return this.srcIfIndex;
    }

    public String getDstNodeId() {
        return this.dstNodeId;
    }

    public String getPeerLocatorAddr() {
        return this.peerLocatorAddr;
    }

    /**
     * Returns 0 until setFlowId is called.
     */
    public long getFlowId() {
        return this.flowId;
    }

    /**
     * Returns the index as text, unlike getSrcIfIndex, which returns a long.
     */
    public String getDstIfIndex() {
        return this.dstIfIndex;
    }

    public String getDstIfId() {
        return this.dstIfId;
    }

    public String getDstIfRssUuid() {
        return this.dstIfRssUuid;
    }

    public String getDstIfName() {
        return this.dstIfName;
    }

    public String getVpnId() {
        return this.vpnId;
    }

    public String getVpnName() {
        return this.vpnName;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getVpnType() {
        return this.vpnType;
    }

    public String getSrcNodeName() {
        return this.srcNodeName;
    }

    public String getSrcNodeType() {
        return this.srcNodeType;
    }

    public String getSrcNodeIp() {
        return this.srcNodeIp;
    }

    public String getSrcNodeRssUuid() {
        return this.srcNodeRssUuid;
    }

    public String getSrcIfId() {
        return this.srcIfId;
    }

    public String getSrcIfRssUuid() {
        return this.srcIfRssUuid;
    }

    public String getSrcIfName() {
        return this.srcIfName;
    }

    public String getDstNodeRssUuid() {
        return this.dstNodeRssUuid;
    }

    public String getDstNodeName() {
        return this.dstNodeName;
    }

    public String getDstNodeType() {
        return this.dstNodeType;
    }

    public String getDstNodeIp() {
        return this.dstNodeIp;
    }

    public String getDstLocator() {
        return this.dstLocator;
    }

    public String getLocatorMasklen() {
        return this.locatorMasklen;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    /**
     * Returns null, not 0.0, when no AVG_DELAY was supplied. Unboxing the result into a double
     * without a null check throws NullPointerException, and the same holds for every Double and
     * Long getter below.
     */
    public Double getAvgDelay() {
        return this.avgDelay;
    }

    public Double getMaxDelay() {
        return this.maxDelay;
    }

    public Double getAvgL2TrafficRate() {
        return this.avgL2TrafficRate;
    }

    public Double getMaxL2TrafficRate() {
        return this.maxL2TrafficRate;
    }

    /**
     * A Long getter, so comparing two results with == compares references outside the small range
     * of values that Long.valueOf caches. Use equals, as this class does.
     */
    public Long getSumPktLossCount() {
        return this.sumPktLossCount;
    }

    public Double getAvgPktLossRate() {
        return this.avgPktLossRate;
    }

    public Double getMaxPktLossRate() {
        return this.maxPktLossRate;
    }

    public Double getAvgJitter() {
        return this.avgJitter;
    }

    public Double getMaxJitter() {
        return this.maxJitter;
    }

    /**
     * A primitive, so it returns 0 both when STATUS was 0 and when it was absent.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Returns 0 until setIndiSta is called.
     */
    public int getIndiSta() {
        return this.indiSta;
    }

    public int getDelayOverThresholdNum() {
        return this.delayOverThresholdNum;
    }

    public int getPktLossRateOverThresholdNum() {
        return this.pktLossRateOverThresholdNum;
    }

    /**
     * Returns SRV6 unless setTestType changed it, and the new value may be null.
     */
    public EnumTestType getTestType() {
        return this.testType;
    }

    public EnumVpnFlowType getFlowType() {
        return this.flowType;
    }

    public String getSrcIpAddr() {
        return this.srcIpAddr;
    }

    public String getDstIpAddr() {
        return this.dstIpAddr;
    }

    public int getSrcMask() {
        return this.srcMask;
    }

    public int getDstMask() {
        return this.dstMask;
    }

    public int getSrcPort() {
        return this.srcPort;
    }

    public int getDstPort() {
        return this.dstPort;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public int getDscp() {
        return this.dscp;
    }

    /**
     * May return null, since the field has no default.
     */
    public EnumAddressFamily getAddressfamily() {
        return this.addressfamily;
    }

    public String getOriginMeasureMode() {
        return this.originMeasureMode;
    }

    public String getCurrentMeasureMode() {
        return this.currentMeasureMode;
    }

    public String getProtocolName() {
        return this.protocolName;
    }

    public int getJitterOverThresholdNum() {
        return this.jitterOverThresholdNum;
    }

    /**
     * An Integer flag getter. Comparing two results with == compares references outside the
     * Integer cache range of -128 to 127, so compare with equals, as this class does.
     */
    public Integer getHopByHopIsOn() {
        return this.hopByHopIsOn;
    }

    public Integer getDelayPerPacketIsOn() {
        return this.delayPerPacketIsOn;
    }

    public Long getPktCountDelayPerPacket() {
        return this.pktCountDelayPerPacket;
    }

    public Double getAvgL1TrafficRate() {
        return this.avgL1TrafficRate;
    }

    public Double getMaxL1TrafficRate() {
        return this.maxL1TrafficRate;
    }

    public Double getAvgDelayJitter() {
        return this.avgDelayJitter;
    }

    public Double getMaxDelayJitter() {
        return this.maxDelayJitter;
    }

    /**
     * Returns the raw string exactly as stored, without any parsing.
     */
    public String getInterfaces() {
        return this.interfaces;
    }

    public String getDomainType() {
        return this.domainType;
    }

    public VpnE2eRst setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Repeats the field's key so Jackson writes this property when deserializing row_id. Keep this
     * spelling identical to the one on the field.
     */
    @JsonProperty("row_id")
    public VpnE2eRst setRowId(String rowId) {
        this.rowId = rowId;
        return this;
    }

    /**
     * Accepts any long, including negative values and 0, with no range check.
     */
    @JsonProperty("time_id")
    public VpnE2eRst setTimeId(long timeId) {
        this.timeId = timeId;
        return this;
    }

    @JsonProperty("VRF")
    public VpnE2eRst setVrf(String vrf) {
        this.vrf = vrf;
        return this;
    }

    @JsonProperty("EVPL_ID")
    public VpnE2eRst setEvplId(String evplId) {
        this.evplId = evplId;
        return this;
    }

    @JsonProperty("SRC_NODE_ID")
    public VpnE2eRst setSrcNodeId(String srcNodeId) {
        this.srcNodeId = srcNodeId;
        return this;
    }

    /**
     * Takes a long, so an index given as a JSON number is bound directly.
     */
    @JsonProperty("SRC_IF_INDEX")
    public VpnE2eRst setSrcIfIndex(long srcIfIndex) {
        this.srcIfIndex = srcIfIndex;
        return this;
    }

    @JsonProperty("DST_NODE_ID")
    public VpnE2eRst setDstNodeId(String dstNodeId) {
        this.dstNodeId = dstNodeId;
        return this;
    }

    @JsonProperty("PEER_LOCATOR_ADDR")
    public VpnE2eRst setPeerLocatorAddr(String peerLocatorAddr) {
        this.peerLocatorAddr = peerLocatorAddr;
        return this;
    }

    /**
     * Unannotated like setId. It overwrites the previous flow id with no check for duplicates.
     */
    public VpnE2eRst setFlowId(long flowId) {
        this.flowId = flowId;
        return this;
    }

    /**
     * Takes a String, so a JSON number here goes through Jackson's scalar-to-string coercion rules
     * rather than being bound as a long.
     */
    @JsonProperty("DST_IF_INDEX")
    public VpnE2eRst setDstIfIndex(String dstIfIndex) {
        this.dstIfIndex = dstIfIndex;
        return this;
    }

    @JsonProperty("DST_IF_ID")
    public VpnE2eRst setDstIfId(String dstIfId) {
        this.dstIfId = dstIfId;
        return this;
    }

    @JsonProperty("DST_IF_RSSUUID")
    public VpnE2eRst setDstIfRssUuid(String dstIfRssUuid) {
        this.dstIfRssUuid = dstIfRssUuid;
        return this;
    }

    @JsonProperty("DST_IF_NAME")
    public VpnE2eRst setDstIfName(String dstIfName) {
        this.dstIfName = dstIfName;
        return this;
    }

    @JsonProperty("VPN_ID")
    public VpnE2eRst setVpnId(String vpnId) {
        this.vpnId = vpnId;
        return this;
    }

    @JsonProperty("VPN_NAME")
    public VpnE2eRst setVpnName(String vpnName) {
        this.vpnName = vpnName;
        return this;
    }

    @JsonProperty("SERVICE_NAME")
    public VpnE2eRst setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    @JsonProperty("NICK_NAME")
    public VpnE2eRst setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    @JsonProperty("VPN_TYPE")
    public VpnE2eRst setVpnType(String vpnType) {
        this.vpnType = vpnType;
        return this;
    }

    @JsonProperty("SRC_NODE_NAME")
    public VpnE2eRst setSrcNodeName(String srcNodeName) {
        this.srcNodeName = srcNodeName;
        return this;
    }

    @JsonProperty("SRC_NODE_TYPE")
    public VpnE2eRst setSrcNodeType(String srcNodeType) {
        this.srcNodeType = srcNodeType;
        return this;
    }

    @JsonProperty("SRC_NODE_IP")
    public VpnE2eRst setSrcNodeIp(String srcNodeIp) {
        this.srcNodeIp = srcNodeIp;
        return this;
    }

    @JsonProperty("SRC_NODE_RSSUUID")
    public VpnE2eRst setSrcNodeRssUuid(String srcNodeRssUuid) {
        this.srcNodeRssUuid = srcNodeRssUuid;
        return this;
    }

    @JsonProperty("SRC_IF_ID")
    public VpnE2eRst setSrcIfId(String srcIfId) {
        this.srcIfId = srcIfId;
        return this;
    }

    @JsonProperty("SRC_IF_RSSUUID")
    public VpnE2eRst setSrcIfRssUuid(String srcIfRssUuid) {
        this.srcIfRssUuid = srcIfRssUuid;
        return this;
    }

    @JsonProperty("SRC_IF_NAME")
    public VpnE2eRst setSrcIfName(String srcIfName) {
        this.srcIfName = srcIfName;
        return this;
    }

    @JsonProperty("DST_NODE_RSSUUID")
    public VpnE2eRst setDstNodeRssUuid(String dstNodeRssUuid) {
        this.dstNodeRssUuid = dstNodeRssUuid;
        return this;
    }

    @JsonProperty("DST_NODE_NAME")
    public VpnE2eRst setDstNodeName(String dstNodeName) {
        this.dstNodeName = dstNodeName;
        return this;
    }

    @JsonProperty("DST_NODE_TYPE")
    public VpnE2eRst setDstNodeType(String dstNodeType) {
        this.dstNodeType = dstNodeType;
        return this;
    }

    @JsonProperty("DST_NODE_IP")
    public VpnE2eRst setDstNodeIp(String dstNodeIp) {
        this.dstNodeIp = dstNodeIp;
        return this;
    }

    @JsonProperty("DST_LOCATOR")
    public VpnE2eRst setDstLocator(String dstLocator) {
        this.dstLocator = dstLocator;
        return this;
    }

    @JsonProperty("LOCATOR_MASKLEN")
    public VpnE2eRst setLocatorMasklen(String locatorMasklen) {
        this.locatorMasklen = locatorMasklen;
        return this;
    }

    @JsonProperty("INSTANCE_NAME")
    public VpnE2eRst setInstanceName(String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    /**
     * Accepts null, which clears a previously stored statistic. The same applies to every Double
     * and Long setter below.
     */
    @JsonProperty("AVG_DELAY")
    public VpnE2eRst setAvgDelay(Double avgDelay) {
        this.avgDelay = avgDelay;
        return this;
    }

    @JsonProperty("MAX_DELAY")
    public VpnE2eRst setMaxDelay(Double maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    @JsonProperty("AVG_TRAFFIC_RATE")
    public VpnE2eRst setAvgL2TrafficRate(Double avgL2TrafficRate) {
        this.avgL2TrafficRate = avgL2TrafficRate;
        return this;
    }

    @JsonProperty("MAX_TRAFFIC_RATE")
    public VpnE2eRst setMaxL2TrafficRate(Double maxL2TrafficRate) {
        this.maxL2TrafficRate = maxL2TrafficRate;
        return this;
    }

    @JsonProperty("SUM_PKT_LOSS")
    public VpnE2eRst setSumPktLossCount(Long sumPktLossCount) {
        this.sumPktLossCount = sumPktLossCount;
        return this;
    }

    @JsonProperty("AVG_PKT_LOSS_RATE")
    public VpnE2eRst setAvgPktLossRate(Double avgPktLossRate) {
        this.avgPktLossRate = avgPktLossRate;
        return this;
    }

    @JsonProperty("MAX_PKT_LOSS_RATE")
    public VpnE2eRst setMaxPktLossRate(Double maxPktLossRate) {
        this.maxPktLossRate = maxPktLossRate;
        return this;
    }

    @JsonProperty("AVG_JITTER")
    public VpnE2eRst setAvgJitter(Double avgJitter) {
        this.avgJitter = avgJitter;
        return this;
    }

    @JsonProperty("MAX_JITTER")
    public VpnE2eRst setMaxJitter(Double maxJitter) {
        this.maxJitter = maxJitter;
        return this;
    }

    /**
     * A primitive parameter, so a caller cannot clear the status to null. The lowest it can reset
     * to is 0.
     */
    @JsonProperty("STATUS")
    public VpnE2eRst setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * Unannotated. Stores any int.
     */
    public VpnE2eRst setIndiSta(int indiSta) {
        this.indiSta = indiSta;
        return this;
    }

    @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
    public VpnE2eRst setDelayOverThresholdNum(int delayOverThresholdNum) {
        this.delayOverThresholdNum = delayOverThresholdNum;
        return this;
    }

    @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
    public VpnE2eRst setPktLossRateOverThresholdNum(int pktLossRateOverThresholdNum) {
        this.pktLossRateOverThresholdNum = pktLossRateOverThresholdNum;
        return this;
    }

    /**
     * Overwrites the SRV6 default, and passing null leaves the field null. After that, equals
     * treats the record as different from a freshly constructed one.
     */
    @JsonProperty("TEST_TYPE")
    public VpnE2eRst setTestType(EnumTestType testType) {
        this.testType = testType;
        return this;
    }

    @JsonProperty("FLOW_TYPE")
    public VpnE2eRst setFlowType(EnumVpnFlowType flowType) {
        this.flowType = flowType;
        return this;
    }

    @JsonProperty("SRC_IP_ADDR")
    public VpnE2eRst setSrcIpAddr(String srcIpAddr) {
        this.srcIpAddr = srcIpAddr;
        return this;
    }

    @JsonProperty("DST_IP_ADDR")
    public VpnE2eRst setDstIpAddr(String dstIpAddr) {
        this.dstIpAddr = dstIpAddr;
        return this;
    }

    @JsonProperty("SRC_MASK")
    public VpnE2eRst setSrcMask(int srcMask) {
        this.srcMask = srcMask;
        return this;
    }

    @JsonProperty("DST_MASK")
    public VpnE2eRst setDstMask(int dstMask) {
        this.dstMask = dstMask;
        return this;
    }

    @JsonProperty("SRC_PORT")
    public VpnE2eRst setSrcPort(int srcPort) {
        this.srcPort = srcPort;
        return this;
    }

    @JsonProperty("DST_PORT")
    public VpnE2eRst setDstPort(int dstPort) {
        this.dstPort = dstPort;
        return this;
    }

    @JsonProperty("PROTOCOL")
    public VpnE2eRst setProtocol(int protocol) {
        this.protocol = protocol;
        return this;
    }

    @JsonProperty("DSCP")
    public VpnE2eRst setDscp(int dscp) {
        this.dscp = dscp;
        return this;
    }

    /**
     * Null is allowed and is stored as given.
     */
    @JsonProperty("ADDRESSFAMILY")
    public VpnE2eRst setAddressfamily(EnumAddressFamily addressfamily) {
        this.addressfamily = addressfamily;
        return this;
    }

    @JsonProperty("ORIGIN_MEASURE_MODE")
    public VpnE2eRst setOriginMeasureMode(String originMeasureMode) {
        this.originMeasureMode = originMeasureMode;
        return this;
    }

    @JsonProperty("CURRENT_MEASURE_MODE")
    public VpnE2eRst setCurrentMeasureMode(String currentMeasureMode) {
        this.currentMeasureMode = currentMeasureMode;
        return this;
    }

    @JsonProperty("PROTOCOL_NAME")
    public VpnE2eRst setProtocolName(String protocolName) {
        this.protocolName = protocolName;
        return this;
    }

    @JsonProperty("JITTER_OVER_THRESHOLD_NUM")
    public VpnE2eRst setJitterOverThresholdNum(int jitterOverThresholdNum) {
        this.jitterOverThresholdNum = jitterOverThresholdNum;
        return this;
    }

    /**
     * Accepts null as well as any Integer value. Nothing restricts the flag to 0 and 1.
     */
    @JsonProperty("HOPBYHOP_IS_ON")
    public VpnE2eRst setHopByHopIsOn(Integer hopByHopIsOn) {
        this.hopByHopIsOn = hopByHopIsOn;
        return this;
    }

    @JsonProperty("DELAY_PER_PACKET_IS_ON")
    public VpnE2eRst setDelayPerPacketIsOn(Integer delayPerPacketIsOn) {
        this.delayPerPacketIsOn = delayPerPacketIsOn;
        return this;
    }

    @JsonProperty("PKT_COUNT_DELAY_PER_PACKET")
    public VpnE2eRst setPktCountDelayPerPacket(Long pktCountDelayPerPacket) {
        this.pktCountDelayPerPacket = pktCountDelayPerPacket;
        return this;
    }

    @JsonProperty("AVG_TRAFFIC_RATE_L1")
    public VpnE2eRst setAvgL1TrafficRate(Double avgL1TrafficRate) {
        this.avgL1TrafficRate = avgL1TrafficRate;
        return this;
    }

    @JsonProperty("MAX_TRAFFIC_RATE_L1")
    public VpnE2eRst setMaxL1TrafficRate(Double maxL1TrafficRate) {
        this.maxL1TrafficRate = maxL1TrafficRate;
        return this;
    }

    @JsonProperty("AVG_DELAY_JITTER")
    public VpnE2eRst setAvgDelayJitter(Double avgDelayJitter) {
        this.avgDelayJitter = avgDelayJitter;
        return this;
    }

    @JsonProperty("MAX_DELAY_JITTER")
    public VpnE2eRst setMaxDelayJitter(Double maxDelayJitter) {
        this.maxDelayJitter = maxDelayJitter;
        return this;
    }

    /**
     * Stores the string as given. Nothing here parses or checks its content.
     */
    public VpnE2eRst setInterfaces(String interfaces) {
        this.interfaces = interfaces;
        return this;
    }

    /**
     * Unannotated. Stores the value unchanged.
     */
    public VpnE2eRst setDomainType(String domainType) {
        this.domainType = domainType;
        return this;
    }

    /**
     * Compares every field in declaration order and returns false at the first difference.
     * Primitive checks are interleaved with string checks in that order rather than run first.
     * Every reference field is compared null-safely: two nulls match, but a null against a
     * non-null value does not.
     */
    @Override
    public boolean equals(Object o) {
        // Returns at once when both references point to the same object, which also covers
        // x.equals(x).
        if (o == this) {
            return true;
        } else if (!(o instanceof VpnE2eRst)) {
            return false;
        } else {
            VpnE2eRst other = (VpnE2eRst)o;
            // canEqual is asked of the other object, not this one. A subclass that overrides
            // canEqual to accept only its own type therefore makes equality fail in both
            // directions, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // In this labeled-block form, a match breaks out of the block and skips the
                // closing return false, while a mismatch falls through to it. The negated-if form
                // used for rowId below implements the same null-safe rule.
                checkId: {
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    if (this$id == null) {
                        if (other$id == null) {
                            break checkId;
                        }
                    } else if (this$id.equals(other$id)) {
                        break checkId;
                    }

                    return false;
                }

                // Same rule written without a label: return false if exactly one value is null, or
                // if both are non-null and unequal.
                Object this$rowId = this.getRowId();
                Object other$rowId = other.getRowId();
                if (this$rowId == null) {
                    if (other$rowId != null) {
                        return false;
                    }
                } else if (!this$rowId.equals(other$rowId)) {
                    return false;
                }

                // A primitive long compared with !=, with no boxing. A timeId of 0 matches only 0.
                if (this.getTimeId() != other.getTimeId()) {
                    return false;
                } else {
                    Object this$vrf = this.getVrf();
                    Object other$vrf = other.getVrf();
                    if (this$vrf == null) {
                        if (other$vrf != null) {
                            return false;
                        }
                    } else if (!this$vrf.equals(other$vrf)) {
                        return false;
                    }

                    Object this$evplId = this.getEvplId();
                    Object other$evplId = other.getEvplId();
                    if (this$evplId == null) {
                        if (other$evplId != null) {
                            return false;
                        }
                    } else if (!this$evplId.equals(other$evplId)) {
                        return false;
                    }

                    Object this$srcNodeId = this.getSrcNodeId();
                    Object other$srcNodeId = other.getSrcNodeId();
                    if (this$srcNodeId == null) {
                        if (other$srcNodeId != null) {
                            return false;
                        }
                    } else if (!this$srcNodeId.equals(other$srcNodeId)) {
                        return false;
                    }

                    // The source interface index is compared numerically here, while the
                    // destination index is compared as a string further down.
                    if (this.getSrcIfIndex() != other.getSrcIfIndex()) {
                        return false;
                    } else {
                        checkDstNodeId: {
                            Object this$dstNodeId = this.getDstNodeId();
                            Object other$dstNodeId = other.getDstNodeId();
                            if (this$dstNodeId == null) {
                                if (other$dstNodeId == null) {
                                    break checkDstNodeId;
                                }
                            } else if (this$dstNodeId.equals(other$dstNodeId)) {
                                break checkDstNodeId;
                            }

                            return false;
                        }

                        checkPeerLocatorAddr: {
                            Object this$peerLocatorAddr = this.getPeerLocatorAddr();
                            Object other$peerLocatorAddr = other.getPeerLocatorAddr();
                            if (this$peerLocatorAddr == null) {
                                if (other$peerLocatorAddr == null) {
                                    break checkPeerLocatorAddr;
                                }
                            } else if (this$peerLocatorAddr.equals(other$peerLocatorAddr)) {
                                break checkPeerLocatorAddr;
                            }

                            return false;
                        }

                        // flowId is compared as a primitive, so two records whose flowId was never
                        // set match on 0.
                        if (this.getFlowId() != other.getFlowId()) {
                            return false;
                        } else {
                            checkDstIfIndex: {
                                Object this$dstIfIndex = this.getDstIfIndex();
                                Object other$dstIfIndex = other.getDstIfIndex();
                                if (this$dstIfIndex == null) {
                                    if (other$dstIfIndex == null) {
                                        break checkDstIfIndex;
                                    }
                                } else if (this$dstIfIndex.equals(other$dstIfIndex)) {
                                    break checkDstIfIndex;
                                }

                                return false;
                            }

                            Object this$dstIfId = this.getDstIfId();
                            Object other$dstIfId = other.getDstIfId();
                            if (this$dstIfId == null) {
                                if (other$dstIfId != null) {
                                    return false;
                                }
                            } else if (!this$dstIfId.equals(other$dstIfId)) {
                                return false;
                            }

                            Object this$dstIfRssUuid = this.getDstIfRssUuid();
                            Object other$dstIfRssUuid = other.getDstIfRssUuid();
                            if (this$dstIfRssUuid == null) {
                                if (other$dstIfRssUuid != null) {
                                    return false;
                                }
                            } else if (!this$dstIfRssUuid.equals(other$dstIfRssUuid)) {
                                return false;
                            }

                            checkDstIfName: {
                                Object this$dstIfName = this.getDstIfName();
                                Object other$dstIfName = other.getDstIfName();
                                if (this$dstIfName == null) {
                                    if (other$dstIfName == null) {
                                        break checkDstIfName;
                                    }
                                } else if (this$dstIfName.equals(other$dstIfName)) {
                                    break checkDstIfName;
                                }

                                return false;
                            }

                            checkVpnId: {
                                Object this$vpnId = this.getVpnId();
                                Object other$vpnId = other.getVpnId();
                                if (this$vpnId == null) {
                                    if (other$vpnId == null) {
                                        break checkVpnId;
                                    }
                                } else if (this$vpnId.equals(other$vpnId)) {
                                    break checkVpnId;
                                }

                                return false;
                            }

                            Object this$vpnName = this.getVpnName();
                            Object other$vpnName = other.getVpnName();
                            if (this$vpnName == null) {
                                if (other$vpnName != null) {
                                    return false;
                                }
                            } else if (!this$vpnName.equals(other$vpnName)) {
                                return false;
                            }

                            Object this$serviceName = this.getServiceName();
                            Object other$serviceName = other.getServiceName();
                            if (this$serviceName == null) {
                                if (other$serviceName != null) {
                                    return false;
                                }
                            } else if (!this$serviceName.equals(other$serviceName)) {
                                return false;
                            }

                            Object this$nickName = this.getNickName();
                            Object other$nickName = other.getNickName();
                            if (this$nickName == null) {
                                if (other$nickName != null) {
                                    return false;
                                }
                            } else if (!this$nickName.equals(other$nickName)) {
                                return false;
                            }

                            Object this$vpnType = this.getVpnType();
                            Object other$vpnType = other.getVpnType();
                            if (this$vpnType == null) {
                                if (other$vpnType != null) {
                                    return false;
                                }
                            } else if (!this$vpnType.equals(other$vpnType)) {
                                return false;
                            }

                            Object this$srcNodeName = this.getSrcNodeName();
                            Object other$srcNodeName = other.getSrcNodeName();
                            if (this$srcNodeName == null) {
                                if (other$srcNodeName != null) {
                                    return false;
                                }
                            } else if (!this$srcNodeName.equals(other$srcNodeName)) {
                                return false;
                            }

                            Object this$srcNodeType = this.getSrcNodeType();
                            Object other$srcNodeType = other.getSrcNodeType();
                            if (this$srcNodeType == null) {
                                if (other$srcNodeType != null) {
                                    return false;
                                }
                            } else if (!this$srcNodeType.equals(other$srcNodeType)) {
                                return false;
                            }

                            checkSrcNodeIp: {
                                Object this$srcNodeIp = this.getSrcNodeIp();
                                Object other$srcNodeIp = other.getSrcNodeIp();
                                if (this$srcNodeIp == null) {
                                    if (other$srcNodeIp == null) {
                                        break checkSrcNodeIp;
                                    }
                                } else if (this$srcNodeIp.equals(other$srcNodeIp)) {
                                    break checkSrcNodeIp;
                                }

                                return false;
                            }

                            Object this$srcNodeRssUuid = this.getSrcNodeRssUuid();
                            Object other$srcNodeRssUuid = other.getSrcNodeRssUuid();
                            if (this$srcNodeRssUuid == null) {
                                if (other$srcNodeRssUuid != null) {
                                    return false;
                                }
                            } else if (!this$srcNodeRssUuid.equals(other$srcNodeRssUuid)) {
                                return false;
                            }

                            checkSrcIfId: {
                                Object this$srcIfId = this.getSrcIfId();
                                Object other$srcIfId = other.getSrcIfId();
                                if (this$srcIfId == null) {
                                    if (other$srcIfId == null) {
                                        break checkSrcIfId;
                                    }
                                } else if (this$srcIfId.equals(other$srcIfId)) {
                                    break checkSrcIfId;
                                }

                                return false;
                            }

                            checkSrcIfRssUuid: {
                                Object this$srcIfRssUuid = this.getSrcIfRssUuid();
                                Object other$srcIfRssUuid = other.getSrcIfRssUuid();
                                if (this$srcIfRssUuid == null) {
                                    if (other$srcIfRssUuid == null) {
                                        break checkSrcIfRssUuid;
                                    }
                                } else if (this$srcIfRssUuid.equals(other$srcIfRssUuid)) {
                                    break checkSrcIfRssUuid;
                                }

                                return false;
                            }

                            Object this$srcIfName = this.getSrcIfName();
                            Object other$srcIfName = other.getSrcIfName();
                            if (this$srcIfName == null) {
                                if (other$srcIfName != null) {
                                    return false;
                                }
                            } else if (!this$srcIfName.equals(other$srcIfName)) {
                                return false;
                            }

                            checkDstNodeRssUuid: {
                                Object this$dstNodeRssUuid = this.getDstNodeRssUuid();
                                Object other$dstNodeRssUuid = other.getDstNodeRssUuid();
                                if (this$dstNodeRssUuid == null) {
                                    if (other$dstNodeRssUuid == null) {
                                        break checkDstNodeRssUuid;
                                    }
                                } else if (this$dstNodeRssUuid.equals(other$dstNodeRssUuid)) {
                                    break checkDstNodeRssUuid;
                                }

                                return false;
                            }

                            Object this$dstNodeName = this.getDstNodeName();
                            Object other$dstNodeName = other.getDstNodeName();
                            if (this$dstNodeName == null) {
                                if (other$dstNodeName != null) {
                                    return false;
                                }
                            } else if (!this$dstNodeName.equals(other$dstNodeName)) {
                                return false;
                            }

                            Object this$dstNodeType = this.getDstNodeType();
                            Object other$dstNodeType = other.getDstNodeType();
                            if (this$dstNodeType == null) {
                                if (other$dstNodeType != null) {
                                    return false;
                                }
                            } else if (!this$dstNodeType.equals(other$dstNodeType)) {
                                return false;
                            }

                            Object this$dstNodeIp = this.getDstNodeIp();
                            Object other$dstNodeIp = other.getDstNodeIp();
                            if (this$dstNodeIp == null) {
                                if (other$dstNodeIp != null) {
                                    return false;
                                }
                            } else if (!this$dstNodeIp.equals(other$dstNodeIp)) {
                                return false;
                            }

                            checkDstLocator: {
                                Object this$dstLocator = this.getDstLocator();
                                Object other$dstLocator = other.getDstLocator();
                                if (this$dstLocator == null) {
                                    if (other$dstLocator == null) {
                                        break checkDstLocator;
                                    }
                                } else if (this$dstLocator.equals(other$dstLocator)) {
                                    break checkDstLocator;
                                }

                                return false;
                            }

                            Object this$locatorMasklen = this.getLocatorMasklen();
                            Object other$locatorMasklen = other.getLocatorMasklen();
                            if (this$locatorMasklen == null) {
                                if (other$locatorMasklen != null) {
                                    return false;
                                }
                            } else if (!this$locatorMasklen.equals(other$locatorMasklen)) {
                                return false;
                            }

                            checkInstanceName: {
                                Object this$instanceName = this.getInstanceName();
                                Object other$instanceName = other.getInstanceName();
                                if (this$instanceName == null) {
                                    if (other$instanceName == null) {
                                        break checkInstanceName;
                                    }
                                } else if (this$instanceName.equals(other$instanceName)) {
                                    break checkInstanceName;
                                }

                                return false;
                            }

                            // Double.equals compares bit patterns, so two NaN averages count as
                            // equal, while 0.0 and -0.0 do not, unlike the == operator. The same
                            // holds for every Double field below.
                            checkAvgDelay: {
                                Object this$avgDelay = this.getAvgDelay();
                                Object other$avgDelay = other.getAvgDelay();
                                if (this$avgDelay == null) {
                                    if (other$avgDelay == null) {
                                        break checkAvgDelay;
                                    }
                                } else if (this$avgDelay.equals(other$avgDelay)) {
                                    break checkAvgDelay;
                                }

                                return false;
                            }

                            Object this$maxDelay = this.getMaxDelay();
                            Object other$maxDelay = other.getMaxDelay();
                            if (this$maxDelay == null) {
                                if (other$maxDelay != null) {
                                    return false;
                                }
                            } else if (!this$maxDelay.equals(other$maxDelay)) {
                                return false;
                            }

                            checkAvgL2TrafficRate: {
                                Object this$avgL2TrafficRate = this.getAvgL2TrafficRate();
                                Object other$avgL2TrafficRate = other.getAvgL2TrafficRate();
                                if (this$avgL2TrafficRate == null) {
                                    if (other$avgL2TrafficRate == null) {
                                        break checkAvgL2TrafficRate;
                                    }
                                } else if (this$avgL2TrafficRate.equals(other$avgL2TrafficRate)) {
                                    break checkAvgL2TrafficRate;
                                }

                                return false;
                            }

                            Object this$maxL2TrafficRate = this.getMaxL2TrafficRate();
                            Object other$maxL2TrafficRate = other.getMaxL2TrafficRate();
                            if (this$maxL2TrafficRate == null) {
                                if (other$maxL2TrafficRate != null) {
                                    return false;
                                }
                            } else if (!this$maxL2TrafficRate.equals(other$maxL2TrafficRate)) {
                                return false;
                            }

                            // Long.equals compares by value, so loss totals of 1000 in separate
                            // boxed objects match. The == operator would compare references.
                            checkSumPktLossCount: {
                                Object this$sumPktLossCount = this.getSumPktLossCount();
                                Object other$sumPktLossCount = other.getSumPktLossCount();
                                if (this$sumPktLossCount == null) {
                                    if (other$sumPktLossCount == null) {
                                        break checkSumPktLossCount;
                                    }
                                } else if (this$sumPktLossCount.equals(other$sumPktLossCount)) {
                                    break checkSumPktLossCount;
                                }

                                return false;
                            }

                            checkAvgPktLossRate: {
                                Object this$avgPktLossRate = this.getAvgPktLossRate();
                                Object other$avgPktLossRate = other.getAvgPktLossRate();
                                if (this$avgPktLossRate == null) {
                                    if (other$avgPktLossRate == null) {
                                        break checkAvgPktLossRate;
                                    }
                                } else if (this$avgPktLossRate.equals(other$avgPktLossRate)) {
                                    break checkAvgPktLossRate;
                                }

                                return false;
                            }

                            Object this$maxPktLossRate = this.getMaxPktLossRate();
                            Object other$maxPktLossRate = other.getMaxPktLossRate();
                            if (this$maxPktLossRate == null) {
                                if (other$maxPktLossRate != null) {
                                    return false;
                                }
                            } else if (!this$maxPktLossRate.equals(other$maxPktLossRate)) {
                                return false;
                            }

                            checkAvgJitter: {
                                Object this$avgJitter = this.getAvgJitter();
                                Object other$avgJitter = other.getAvgJitter();
                                if (this$avgJitter == null) {
                                    if (other$avgJitter == null) {
                                        break checkAvgJitter;
                                    }
                                } else if (this$avgJitter.equals(other$avgJitter)) {
                                    break checkAvgJitter;
                                }

                                return false;
                            }

                            Object this$maxJitter = this.getMaxJitter();
                            Object other$maxJitter = other.getMaxJitter();
                            if (this$maxJitter == null) {
                                if (other$maxJitter != null) {
                                    return false;
                                }
                            } else if (!this$maxJitter.equals(other$maxJitter)) {
                                return false;
                            }

                            // These primitive ints, including the unannotated indiSta, are
                            // compared with !=. A field that was absent (0) and one explicitly set
                            // to 0 match.
                            if (this.getStatus() != other.getStatus()) {
                                return false;
                            } else if (this.getIndiSta() != other.getIndiSta()) {
                                return false;
                            } else if (this.getDelayOverThresholdNum() != other.getDelayOverThresholdNum()) {
                                return false;
                            } else if (this.getPktLossRateOverThresholdNum() != other.getPktLossRateOverThresholdNum()) {
                                return false;
                            } else {
                                // Both sides start at SRV6, so this check only fails when a setter
                                // changed one of them, possibly to null.
                                checkTestType: {
                                    Object this$testType = this.getTestType();
                                    Object other$testType = other.getTestType();
                                    if (this$testType == null) {
                                        if (other$testType == null) {
                                            break checkTestType;
                                        }
                                    } else if (this$testType.equals(other$testType)) {
                                        break checkTestType;
                                    }

                                    return false;
                                }

                                // Enum constants are singletons, so equals here matches only the
                                // same constant, or two nulls.
                                Object this$flowType = this.getFlowType();
                                Object other$flowType = other.getFlowType();
                                if (this$flowType == null) {
                                    if (other$flowType != null) {
                                        return false;
                                    }
                                } else if (!this$flowType.equals(other$flowType)) {
                                    return false;
                                }

                                checkSrcIpAddr: {
                                    Object this$srcIpAddr = this.getSrcIpAddr();
                                    Object other$srcIpAddr = other.getSrcIpAddr();
                                    if (this$srcIpAddr == null) {
                                        if (other$srcIpAddr == null) {
                                            break checkSrcIpAddr;
                                        }
                                    } else if (this$srcIpAddr.equals(other$srcIpAddr)) {
                                        break checkSrcIpAddr;
                                    }

                                    return false;
                                }

                                Object this$dstIpAddr = this.getDstIpAddr();
                                Object other$dstIpAddr = other.getDstIpAddr();
                                if (this$dstIpAddr == null) {
                                    if (other$dstIpAddr != null) {
                                        return false;
                                    }
                                } else if (!this$dstIpAddr.equals(other$dstIpAddr)) {
                                    return false;
                                }

                                // The six flow match ints are checked in order: masks, then ports,
                                // then protocol and DSCP. The first mismatch ends the comparison.
                                if (this.getSrcMask() != other.getSrcMask()) {
                                    return false;
                                } else if (this.getDstMask() != other.getDstMask()) {
                                    return false;
                                } else if (this.getSrcPort() != other.getSrcPort()) {
                                    return false;
                                } else if (this.getDstPort() != other.getDstPort()) {
                                    return false;
                                } else if (this.getProtocol() != other.getProtocol()) {
                                    return false;
                                } else if (this.getDscp() != other.getDscp()) {
                                    return false;
                                } else {
                                    // addressfamily is compared with the enum's equals, which
                                    // matches only the same constant.
                                    checkAddressfamily: {
                                        Object this$addressfamily = this.getAddressfamily();
                                        Object other$addressfamily = other.getAddressfamily();
                                        if (this$addressfamily == null) {
                                            if (other$addressfamily == null) {
                                                break checkAddressfamily;
                                            }
                                        } else if (this$addressfamily.equals(other$addressfamily)) {
                                            break checkAddressfamily;
                                        }

                                        return false;
                                    }

                                    // The measure-mode strings are compared independently, so
                                    // equal current modes still fail if the origin modes differ.
                                    Object this$originMeasureMode = this.getOriginMeasureMode();
                                    Object other$originMeasureMode = other.getOriginMeasureMode();
                                    if (this$originMeasureMode == null) {
                                        if (other$originMeasureMode != null) {
                                            return false;
                                        }
                                    } else if (!this$originMeasureMode.equals(other$originMeasureMode)) {
                                        return false;
                                    }

                                    Object this$currentMeasureMode = this.getCurrentMeasureMode();
                                    Object other$currentMeasureMode = other.getCurrentMeasureMode();
                                    if (this$currentMeasureMode == null) {
                                        if (other$currentMeasureMode != null) {
                                            return false;
                                        }
                                    } else if (!this$currentMeasureMode.equals(other$currentMeasureMode)) {
                                        return false;
                                    }

                                    checkProtocolName: {
                                        Object this$protocolName = this.getProtocolName();
                                        Object other$protocolName = other.getProtocolName();
                                        if (this$protocolName == null) {
                                            if (other$protocolName == null) {
                                                break checkProtocolName;
                                            }
                                        } else if (this$protocolName.equals(other$protocolName)) {
                                            break checkProtocolName;
                                        }

                                        return false;
                                    }

                                    // The jitter counter is checked separately from the other two
                                    // counters, because it sits after protocolName in declaration
                                    // order.
                                    if (this.getJitterOverThresholdNum() != other.getJitterOverThresholdNum()) {
                                        return false;
                                    } else {
                                        // Integer flags compared with equals, so 1 matches 1 even
                                        // as separate boxed objects, and null matches only null.
                                        checkHopByHopIsOn: {
                                            Object this$hopByHopIsOn = this.getHopByHopIsOn();
                                            Object other$hopByHopIsOn = other.getHopByHopIsOn();
                                            if (this$hopByHopIsOn == null) {
                                                if (other$hopByHopIsOn == null) {
                                                    break checkHopByHopIsOn;
                                                }
                                            } else if (this$hopByHopIsOn.equals(other$hopByHopIsOn)) {
                                                break checkHopByHopIsOn;
                                            }

                                            return false;
                                        }

                                        Object this$delayPerPacketIsOn = this.getDelayPerPacketIsOn();
                                        Object other$delayPerPacketIsOn = other.getDelayPerPacketIsOn();
                                        if (this$delayPerPacketIsOn == null) {
                                            if (other$delayPerPacketIsOn != null) {
                                                return false;
                                            }
                                        } else if (!this$delayPerPacketIsOn.equals(other$delayPerPacketIsOn)) {
                                            return false;
                                        }

                                        // A null count matches only another null count, never 0.
                                        checkPktCountDelayPerPacket: {
                                            Object this$pktCountDelayPerPacket = this.getPktCountDelayPerPacket();
                                            Object other$pktCountDelayPerPacket = other.getPktCountDelayPerPacket();
                                            if (this$pktCountDelayPerPacket == null) {
                                                if (other$pktCountDelayPerPacket == null) {
                                                    break checkPktCountDelayPerPacket;
                                                }
                                            } else if (this$pktCountDelayPerPacket.equals(other$pktCountDelayPerPacket)) {
                                                break checkPktCountDelayPerPacket;
                                            }

                                            return false;
                                        }

                                        Object this$avgL1TrafficRate = this.getAvgL1TrafficRate();
                                        Object other$avgL1TrafficRate = other.getAvgL1TrafficRate();
                                        if (this$avgL1TrafficRate == null) {
                                            if (other$avgL1TrafficRate != null) {
                                                return false;
                                            }
                                        } else if (!this$avgL1TrafficRate.equals(other$avgL1TrafficRate)) {
                                            return false;
                                        }

                                        checkMaxL1TrafficRate: {
                                            Object this$maxL1TrafficRate = this.getMaxL1TrafficRate();
                                            Object other$maxL1TrafficRate = other.getMaxL1TrafficRate();
                                            if (this$maxL1TrafficRate == null) {
                                                if (other$maxL1TrafficRate == null) {
                                                    break checkMaxL1TrafficRate;
                                                }
                                            } else if (this$maxL1TrafficRate.equals(other$maxL1TrafficRate)) {
                                                break checkMaxL1TrafficRate;
                                            }

                                            return false;
                                        }

                                        Object this$avgDelayJitter = this.getAvgDelayJitter();
                                        Object other$avgDelayJitter = other.getAvgDelayJitter();
                                        if (this$avgDelayJitter == null) {
                                            if (other$avgDelayJitter != null) {
                                                return false;
                                            }
                                        } else if (!this$avgDelayJitter.equals(other$avgDelayJitter)) {
                                            return false;
                                        }

                                        checkMaxDelayJitter: {
                                            Object this$maxDelayJitter = this.getMaxDelayJitter();
                                            Object other$maxDelayJitter = other.getMaxDelayJitter();
                                            if (this$maxDelayJitter == null) {
                                                if (other$maxDelayJitter == null) {
                                                    break checkMaxDelayJitter;
                                                }
                                            } else if (this$maxDelayJitter.equals(other$maxDelayJitter)) {
                                                break checkMaxDelayJitter;
                                            }

                                            return false;
                                        }

                                        // interfaces and domainType are compared as whole strings,
                                        // with no normalization of case or whitespace.
                                        Object this$interfaces = this.getInterfaces();
                                        Object other$interfaces = other.getInterfaces();
                                        if (this$interfaces == null) {
                                            if (other$interfaces != null) {
                                                return false;
                                            }
                                        } else if (!this$interfaces.equals(other$interfaces)) {
                                            return false;
                                        }

                                        Object this$domainType = this.getDomainType();
                                        Object other$domainType = other.getDomainType();
                                        if (this$domainType == null) {
                                            if (other$domainType != null) {
                                                return false;
                                            }
                                        } else if (!this$domainType.equals(other$domainType)) {
                                            return false;
                                        }

                                        // Reaching this line means every field matched, so the
                                        // records are equal.
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for any VpnE2eRst, including subclasses. A subclass that adds fields and
     * overrides canEqual to accept only its own type keeps equals symmetric, because equals asks
     * the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof VpnE2eRst;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds that field's hash. It uses the
     * same fields in the same order as equals, so equal records always hash alike. int overflow
     * wraps silently, which keeps the result within int range.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        // A null field adds 43. With id and rowId both null, the result goes 1*59+43 = 102, then
        // 102*59+43 = 6061.
        int result1 = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $rowId = this.getRowId();
        result1 = result1 * 59 + ($rowId == null ? 43 : $rowId.hashCode());
        long $timeId = this.getTimeId();
        // A long is folded by XOR-ing its high half into its low half and keeping the low 32 bits.
        // For timeId = 2^32+5, the high half is 1, 1 ^ (2^32+5) = 2^32+4, and the int cast gives
        // 4.
        result1 = result1 * 59 + (int)($timeId >>> 32 ^ $timeId);
        Object $vrf = this.getVrf();
        result1 = result1 * 59 + ($vrf == null ? 43 : $vrf.hashCode());
        Object $evplId = this.getEvplId();
        result1 = result1 * 59 + ($evplId == null ? 43 : $evplId.hashCode());
        Object $srcNodeId = this.getSrcNodeId();
        result1 = result1 * 59 + ($srcNodeId == null ? 43 : $srcNodeId.hashCode());
        long $srcIfIndex = this.getSrcIfIndex();
        // The same folding applies to srcIfIndex, and to flowId below. A value under 2^32
        // contributes its own low 32 bits.
        result1 = result1 * 59 + (int)($srcIfIndex >>> 32 ^ $srcIfIndex);
        Object $dstNodeId = this.getDstNodeId();
        result1 = result1 * 59 + ($dstNodeId == null ? 43 : $dstNodeId.hashCode());
        Object $peerLocatorAddr = this.getPeerLocatorAddr();
        result1 = result1 * 59 + ($peerLocatorAddr == null ? 43 : $peerLocatorAddr.hashCode());
        long $flowId = this.getFlowId();
        result1 = result1 * 59 + (int)($flowId >>> 32 ^ $flowId);
        Object $dstIfIndex = this.getDstIfIndex();
        // dstIfIndex is a String, so it contributes String.hashCode, which is stable across runs.
        // For example, "7" contributes 55.
        result1 = result1 * 59 + ($dstIfIndex == null ? 43 : $dstIfIndex.hashCode());
        Object $dstIfId = this.getDstIfId();
        result1 = result1 * 59 + ($dstIfId == null ? 43 : $dstIfId.hashCode());
        Object $dstIfRssUuid = this.getDstIfRssUuid();
        result1 = result1 * 59 + ($dstIfRssUuid == null ? 43 : $dstIfRssUuid.hashCode());
        Object $dstIfName = this.getDstIfName();
        result1 = result1 * 59 + ($dstIfName == null ? 43 : $dstIfName.hashCode());
        Object $vpnId = this.getVpnId();
        result1 = result1 * 59 + ($vpnId == null ? 43 : $vpnId.hashCode());
        Object $vpnName = this.getVpnName();
        result1 = result1 * 59 + ($vpnName == null ? 43 : $vpnName.hashCode());
        Object $serviceName = this.getServiceName();
        result1 = result1 * 59 + ($serviceName == null ? 43 : $serviceName.hashCode());
        Object $nickName = this.getNickName();
        result1 = result1 * 59 + ($nickName == null ? 43 : $nickName.hashCode());
        Object $vpnType = this.getVpnType();
        result1 = result1 * 59 + ($vpnType == null ? 43 : $vpnType.hashCode());
        Object $srcNodeName = this.getSrcNodeName();
        result1 = result1 * 59 + ($srcNodeName == null ? 43 : $srcNodeName.hashCode());
        Object $srcNodeType = this.getSrcNodeType();
        result1 = result1 * 59 + ($srcNodeType == null ? 43 : $srcNodeType.hashCode());
        Object $srcNodeIp = this.getSrcNodeIp();
        result1 = result1 * 59 + ($srcNodeIp == null ? 43 : $srcNodeIp.hashCode());
        Object $srcNodeRssUuid = this.getSrcNodeRssUuid();
        result1 = result1 * 59 + ($srcNodeRssUuid == null ? 43 : $srcNodeRssUuid.hashCode());
        Object $srcIfId = this.getSrcIfId();
        result1 = result1 * 59 + ($srcIfId == null ? 43 : $srcIfId.hashCode());
        Object $srcIfRssUuid = this.getSrcIfRssUuid();
        result1 = result1 * 59 + ($srcIfRssUuid == null ? 43 : $srcIfRssUuid.hashCode());
        Object $srcIfName = this.getSrcIfName();
        result1 = result1 * 59 + ($srcIfName == null ? 43 : $srcIfName.hashCode());
        Object $dstNodeRssUuid = this.getDstNodeRssUuid();
        result1 = result1 * 59 + ($dstNodeRssUuid == null ? 43 : $dstNodeRssUuid.hashCode());
        Object $dstNodeName = this.getDstNodeName();
        result1 = result1 * 59 + ($dstNodeName == null ? 43 : $dstNodeName.hashCode());
        Object $dstNodeType = this.getDstNodeType();
        result1 = result1 * 59 + ($dstNodeType == null ? 43 : $dstNodeType.hashCode());
        Object $dstNodeIp = this.getDstNodeIp();
        result1 = result1 * 59 + ($dstNodeIp == null ? 43 : $dstNodeIp.hashCode());
        Object $dstLocator = this.getDstLocator();
        result1 = result1 * 59 + ($dstLocator == null ? 43 : $dstLocator.hashCode());
        Object $locatorMasklen = this.getLocatorMasklen();
        result1 = result1 * 59 + ($locatorMasklen == null ? 43 : $locatorMasklen.hashCode());
        Object $instanceName = this.getInstanceName();
        result1 = result1 * 59 + ($instanceName == null ? 43 : $instanceName.hashCode());
        Object $avgDelay = this.getAvgDelay();
        // Double.hashCode folds the value's bit pattern, which matches Double.equals. Two NaNs
        // hash alike, while 0.0 and -0.0 can hash differently.
        result1 = result1 * 59 + ($avgDelay == null ? 43 : $avgDelay.hashCode());
        Object $maxDelay = this.getMaxDelay();
        result1 = result1 * 59 + ($maxDelay == null ? 43 : $maxDelay.hashCode());
        Object $avgL2TrafficRate = this.getAvgL2TrafficRate();
        result1 = result1 * 59 + ($avgL2TrafficRate == null ? 43 : $avgL2TrafficRate.hashCode());
        Object $maxL2TrafficRate = this.getMaxL2TrafficRate();
        result1 = result1 * 59 + ($maxL2TrafficRate == null ? 43 : $maxL2TrafficRate.hashCode());
        Object $sumPktLossCount = this.getSumPktLossCount();
        result1 = result1 * 59 + ($sumPktLossCount == null ? 43 : $sumPktLossCount.hashCode());
        Object $avgPktLossRate = this.getAvgPktLossRate();
        result1 = result1 * 59 + ($avgPktLossRate == null ? 43 : $avgPktLossRate.hashCode());
        Object $maxPktLossRate = this.getMaxPktLossRate();
        result1 = result1 * 59 + ($maxPktLossRate == null ? 43 : $maxPktLossRate.hashCode());
        Object $avgJitter = this.getAvgJitter();
        result1 = result1 * 59 + ($avgJitter == null ? 43 : $avgJitter.hashCode());
        Object $maxJitter = this.getMaxJitter();
        result1 = result1 * 59 + ($maxJitter == null ? 43 : $maxJitter.hashCode());
        // Primitive ints are added directly with no null branch. For example, a status of 3 turns
        // a running result R into R*59+3.
        result1 = result1 * 59 + this.getStatus();
        result1 = result1 * 59 + this.getIndiSta();
        result1 = result1 * 59 + this.getDelayOverThresholdNum();
        result1 = result1 * 59 + this.getPktLossRateOverThresholdNum();
        Object $testType = this.getTestType();
        // Enum hashCode is identity-based, so this term, and therefore the whole result, can
        // change between JVM runs whenever testType, flowType or addressfamily is non-null. Do not
        // store these hash values or compare them across processes.
        result1 = result1 * 59 + ($testType == null ? 43 : $testType.hashCode());
        Object $flowType = this.getFlowType();
        result1 = result1 * 59 + ($flowType == null ? 43 : $flowType.hashCode());
        Object $srcIpAddr = this.getSrcIpAddr();
        result1 = result1 * 59 + ($srcIpAddr == null ? 43 : $srcIpAddr.hashCode());
        Object $dstIpAddr = this.getDstIpAddr();
        result1 = result1 * 59 + ($dstIpAddr == null ? 43 : $dstIpAddr.hashCode());
        result1 = result1 * 59 + this.getSrcMask();
        result1 = result1 * 59 + this.getDstMask();
        result1 = result1 * 59 + this.getSrcPort();
        result1 = result1 * 59 + this.getDstPort();
        result1 = result1 * 59 + this.getProtocol();
        result1 = result1 * 59 + this.getDscp();
        Object $addressfamily = this.getAddressfamily();
        result1 = result1 * 59 + ($addressfamily == null ? 43 : $addressfamily.hashCode());
        Object $originMeasureMode = this.getOriginMeasureMode();
        result1 = result1 * 59 + ($originMeasureMode == null ? 43 : $originMeasureMode.hashCode());
        Object $currentMeasureMode = this.getCurrentMeasureMode();
        result1 = result1 * 59 + ($currentMeasureMode == null ? 43 : $currentMeasureMode.hashCode());
        Object $protocolName = this.getProtocolName();
        result1 = result1 * 59 + ($protocolName == null ? 43 : $protocolName.hashCode());
        // Added at the same position it has in equals, after protocolName. Keeping the order
        // aligned is not required for correctness but keeps the two methods easy to check side by
        // side.
        result1 = result1 * 59 + this.getJitterOverThresholdNum();
        Object $hopByHopIsOn = this.getHopByHopIsOn();
        result1 = result1 * 59 + ($hopByHopIsOn == null ? 43 : $hopByHopIsOn.hashCode());
        Object $delayPerPacketIsOn = this.getDelayPerPacketIsOn();
        result1 = result1 * 59 + ($delayPerPacketIsOn == null ? 43 : $delayPerPacketIsOn.hashCode());
        Object $pktCountDelayPerPacket = this.getPktCountDelayPerPacket();
        result1 = result1 * 59 + ($pktCountDelayPerPacket == null ? 43 : $pktCountDelayPerPacket.hashCode());
        Object $avgL1TrafficRate = this.getAvgL1TrafficRate();
        result1 = result1 * 59 + ($avgL1TrafficRate == null ? 43 : $avgL1TrafficRate.hashCode());
        Object $maxL1TrafficRate = this.getMaxL1TrafficRate();
        result1 = result1 * 59 + ($maxL1TrafficRate == null ? 43 : $maxL1TrafficRate.hashCode());
        Object $avgDelayJitter = this.getAvgDelayJitter();
        result1 = result1 * 59 + ($avgDelayJitter == null ? 43 : $avgDelayJitter.hashCode());
        Object $maxDelayJitter = this.getMaxDelayJitter();
        result1 = result1 * 59 + ($maxDelayJitter == null ? 43 : $maxDelayJitter.hashCode());
        Object $interfaces = this.getInterfaces();
        result1 = result1 * 59 + ($interfaces == null ? 43 : $interfaces.hashCode());
        Object $domainType = this.getDomainType();
        // The last field's step is folded into the return expression. A null domainType adds 43,
        // like every other null reference field.
        return result1 * 59 + ($domainType == null ? 43 : $domainType.hashCode());
    }

    @Override
    public String toString() {
        // Prints every field through its getter as name=value in declaration order. Nulls appear
        // as the text null, Doubles use Double.toString, and enums use their toString. The output
        // includes node names, IP addresses and identifiers, so any log line that prints a record
        // carries all of them.
        return "VpnE2eRst(id=" + this.getId() + ", rowId=" + this.getRowId() + ", timeId=" + this.getTimeId() + ", vrf=" + this.getVrf() + ", evplId=" + this.getEvplId() + ", srcNodeId=" + this.getSrcNodeId() + ", srcIfIndex=" + this.getSrcIfIndex() + ", dstNodeId=" + this.getDstNodeId() + ", peerLocatorAddr=" + this.getPeerLocatorAddr() + ", flowId=" + this.getFlowId() + ", dstIfIndex=" + this.getDstIfIndex() + ", dstIfId=" + this.getDstIfId() + ", dstIfRssUuid=" + this.getDstIfRssUuid() + ", dstIfName=" + this.getDstIfName() + ", vpnId=" + this.getVpnId() + ", vpnName=" + this.getVpnName() + ", serviceName=" + this.getServiceName() + ", nickName=" + this.getNickName() + ", vpnType=" + this.getVpnType() + ", srcNodeName=" + this.getSrcNodeName() + ", srcNodeType=" + this.getSrcNodeType() + ", srcNodeIp=" + this.getSrcNodeIp() + ", srcNodeRssUuid=" + this.getSrcNodeRssUuid() + ", srcIfId=" + this.getSrcIfId() + ", srcIfRssUuid=" + this.getSrcIfRssUuid() + ", srcIfName=" + this.getSrcIfName() + ", dstNodeRssUuid=" + this.getDstNodeRssUuid() + ", dstNodeName=" + this.getDstNodeName() + ", dstNodeType=" + this.getDstNodeType() + ", dstNodeIp=" + this.getDstNodeIp() + ", dstLocator=" + this.getDstLocator() + ", locatorMasklen=" + this.getLocatorMasklen() + ", instanceName=" + this.getInstanceName() + ", avgDelay=" + this.getAvgDelay() + ", maxDelay=" + this.getMaxDelay() + ", avgL2TrafficRate=" + this.getAvgL2TrafficRate() + ", maxL2TrafficRate=" + this.getMaxL2TrafficRate() + ", sumPktLossCount=" + this.getSumPktLossCount() + ", avgPktLossRate=" + this.getAvgPktLossRate() + ", maxPktLossRate=" + this.getMaxPktLossRate() + ", avgJitter=" + this.getAvgJitter() + ", maxJitter=" + this.getMaxJitter() + ", status=" + this.getStatus() + ", indiSta=" + this.getIndiSta() + ", delayOverThresholdNum=" + this.getDelayOverThresholdNum() + ", pktLossRateOverThresholdNum=" + this.getPktLossRateOverThresholdNum() + ", testType=" + this.getTestType() + ", flowType=" + this.getFlowType() + ", srcIpAddr=" + this.getSrcIpAddr() + ", dstIpAddr=" + this.getDstIpAddr() + ", srcMask=" + this.getSrcMask() + ", dstMask=" + this.getDstMask() + ", srcPort=" + this.getSrcPort() + ", dstPort=" + this.getDstPort() + ", protocol=" + this.getProtocol() + ", dscp=" + this.getDscp() + ", addressfamily=" + this.getAddressfamily() + ", originMeasureMode=" + this.getOriginMeasureMode() + ", currentMeasureMode=" + this.getCurrentMeasureMode() + ", protocolName=" + this.getProtocolName() + ", jitterOverThresholdNum=" + this.getJitterOverThresholdNum() + ", hopByHopIsOn=" + this.getHopByHopIsOn() + ", delayPerPacketIsOn=" + this.getDelayPerPacketIsOn() + ", pktCountDelayPerPacket=" + this.getPktCountDelayPerPacket() + ", avgL1TrafficRate=" + this.getAvgL1TrafficRate() + ", maxL1TrafficRate=" + this.getMaxL1TrafficRate() + ", avgDelayJitter=" + this.getAvgDelayJitter() + ", maxDelayJitter=" + this.getMaxDelayJitter() + ", interfaces=" + this.getInterfaces() + ", domainType=" + this.getDomainType() + ")";
    }
}
