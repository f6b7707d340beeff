/*
 * Holds the parameters of one instance as read from JSON: traffic match fields (addresses, masks,
 * ports, protocol, DSCP), VPN and tunnel peer fields, test settings and bound interfaces. Jackson
 * maps each key, mostly hyphenated, to a field through the @JsonProperty on both field and setter,
 * and silently drops keys it does not know. The validation annotations bound string lengths and
 * integer ranges but take effect only when a validator processes the object, for example when
 * FlowInstanceInputInfo is validated and cascades into it.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 *实例参数
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
public class InstancePara {

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("direction")
    private String direction;

    /**
     * No range constraint here, so any Integer, negative values included, or null passes
     * validation.
     */
    @Valid
    @JsonProperty("dscp")
    private Integer dscp;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("ip-version")
    private String ipVersion;

    /**
     * Addresses and masks are free-form Strings checked only for length, so a malformed address
     * still passes validation.
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("src-ip")
    private String srcIp;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("src-mask")
    private String srcMask;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("dest-ip")
    private String destIp;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("dest-mask")
    private String destMask;

    /**
     * Accepts -1 and every larger Integer: -2 fails, while -1 and 65536 both pass because the
     * upper bound is Integer.MAX_VALUE; null also passes. destPort, evplId and interval use the
     * same bounds.
     */
    @Min(value = -1)
    @Max(value = Integer.MAX_VALUE)
    @Valid
    @JsonProperty("src-port")
    private Integer srcPort;

    @Min(value = -1)
    @Max(value = Integer.MAX_VALUE)
    @Valid
    @JsonProperty("dest-port")
    private Integer destPort;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("protocol")
    private String protocol;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("vrf-name")
    private String vrfName;

    /**
     * From here to locatorMaskLen the JSON keys are camelCase rather than hyphenated; a request
     * must use the exact spelling or the value is dropped as unknown.
     */
    @Min(value = -1)
    @Max(value = Integer.MAX_VALUE)
    @Valid
    @JsonProperty("evplId")
    private Integer evplId;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("tunnelType")
    private String tunnelType;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("peerAddrFamily")
    private String peerAddrFamily;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("peerIpAddress")
    private String peerIpAddress;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("peerLocatorAddr")
    private String peerLocatorAddr;

    /**
     * Held as a String, so a numeric-looking length is only length-checked, never range-checked.
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("locatorMaskLen")
    private String locatorMaskLen;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("test-type")
    private String testType;

    /**
     * Same -1 lower bound as the ports; 0 passes, so a zero interval is not rejected by
     * validation.
     */
    @Min(value = -1)
    @Max(value = Integer.MAX_VALUE)
    @Valid
    @JsonProperty("interval")
    private Integer interval;

    /**
     * Starts as an empty list, so a request without bind-interface leaves an empty, non-null list.
     */
    @Valid
    @JsonProperty("bind-interface")
    private List<String> bindInterface = new ArrayList<>();

    /**
     * The measurement settings are Strings with length limits only; no fixed set of allowed values
     * is enforced.
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("lost-measure")
    private String lostMeasure;

    /**
     * Binds only the exact key delay-measuer; any other spelling is dropped silently because
     * unknown properties are ignored.
     */
    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("delay-measuer")
    private String delayMeasuer;

    @Size(max = 255, min = 0)
    @Valid
    @JsonProperty("vpws-interface")
    private String vpwsInterface;

    /**
     * Only 0, 1 or null pass validation; 2 or -1 fail.
     */
    @Min(0)
    @Max(1)
    @Valid
    @JsonProperty("instType")
    private Integer instType;

    /**
     * This field and flowId, messCheck and vlan carry no range constraint, so any Integer or null
     * passes.
     */
    @Valid
    @JsonProperty("delayPerPacketEnable")
    private Integer delayPerPacketEnable;

    /**
     * The JSON key is all-lowercase flowid while the field and accessors use flowId; only the
     * annotated key binds.
     */
    @Valid
    @JsonProperty("flowid")
    private Integer flowId;

    @Valid
    @JsonProperty("messCheck")
    private Integer messCheck;

    @Valid
    @JsonProperty("vlan")
    private Integer vlan;

    public String getDirection() {
        return this.direction;
    }

    public Integer getDscp() {
        return this.dscp;
    }

    public String getIpVersion() {
        return this.ipVersion;
    }

    public String getSrcIp() {
        return this.srcIp;
    }

    public String getSrcMask() {
        return this.srcMask;
    }

    public String getDestIp() {
        return this.destIp;
    }

    public String getDestMask() {
        return this.destMask;
    }

    public Integer getSrcPort() {
        return this.srcPort;
    }

    public Integer getDestPort() {
        return this.destPort;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getVrfName() {
        return this.vrfName;
    }

    public Integer getEvplId() {
        return this.evplId;
    }

    public String getTunnelType() {
        return this.tunnelType;
    }

    public String getPeerAddrFamily() {
        return this.peerAddrFamily;
    }

    public String getPeerIpAddress() {
        return this.peerIpAddress;
    }

    public String getPeerLocatorAddr() {
        return this.peerLocatorAddr;
    }

    public String getLocatorMaskLen() {
        return this.locatorMaskLen;
    }

    public String getTestType() {
        return this.testType;
    }

    public Integer getInterval() {
        return this.interval;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object's contents.
     */
    public List<String> getBindInterface() {
        return this.bindInterface;
    }

    public String getLostMeasure() {
        return this.lostMeasure;
    }

    public String getDelayMeasuer() {
        return this.delayMeasuer;
    }

    public String getVpwsInterface() {
        return this.vpwsInterface;
    }

    public Integer getInstType() {
        return this.instType;
    }

    public Integer getDelayPerPacketEnable() {
        return this.delayPerPacketEnable;
    }

    public Integer getFlowId() {
        return this.flowId;
    }

    public Integer getMessCheck() {
        return this.messCheck;
    }

    public Integer getVlan() {
        return this.vlan;
    }

    /**
     * Deserialization calls these annotated setters per key; they assign without any check, so the
     * constraints above matter only once a validator is run afterwards.
     */
    @JsonProperty("direction")
    public void setDirection(String direction) {
        this.direction = direction;
    }

    @JsonProperty("dscp")
    public void setDscp(Integer dscp) {
        this.dscp = dscp;
    }

    @JsonProperty("ip-version")
    public void setIpVersion(String ipVersion) {
        this.ipVersion = ipVersion;
    }

    @JsonProperty("src-ip")
    public void setSrcIp(String srcIp) {
        this.srcIp = srcIp;
    }

    @JsonProperty("src-mask")
    public void setSrcMask(String srcMask) {
        this.srcMask = srcMask;
    }

    @JsonProperty("dest-ip")
    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    @JsonProperty("dest-mask")
    public void setDestMask(String destMask) {
        this.destMask = destMask;
    }

    @JsonProperty("src-port")
    public void setSrcPort(Integer srcPort) {
        this.srcPort = srcPort;
    }

    @JsonProperty("dest-port")
    public void setDestPort(Integer destPort) {
        this.destPort = destPort;
    }

    @JsonProperty("protocol")
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @JsonProperty("vrf-name")
    public void setVrfName(String vrfName) {
        this.vrfName = vrfName;
    }

    @JsonProperty("evplId")
    public void setEvplId(Integer evplId) {
        this.evplId = evplId;
    }

    @JsonProperty("tunnelType")
    public void setTunnelType(String tunnelType) {
        this.tunnelType = tunnelType;
    }

    @JsonProperty("peerAddrFamily")
    public void setPeerAddrFamily(String peerAddrFamily) {
        this.peerAddrFamily = peerAddrFamily;
    }

    @JsonProperty("peerIpAddress")
    public void setPeerIpAddress(String peerIpAddress) {
        this.peerIpAddress = peerIpAddress;
    }

    @JsonProperty("peerLocatorAddr")
    public void setPeerLocatorAddr(String peerLocatorAddr) {
        this.peerLocatorAddr = peerLocatorAddr;
    }

    @JsonProperty("locatorMaskLen")
    public void setLocatorMaskLen(String locatorMaskLen) {
        this.locatorMaskLen = locatorMaskLen;
    }

    @JsonProperty("test-type")
    public void setTestType(String testType) {
        this.testType = testType;
    }

    @JsonProperty("interval")
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * Stores the given reference as is, so an explicit JSON null replaces the default empty list
     * with null.
     */
    @JsonProperty("bind-interface")
    public void setBindInterface(List<String> bindInterface) {
        this.bindInterface = bindInterface;
    }

    @JsonProperty("lost-measure")
    public void setLostMeasure(String lostMeasure) {
        this.lostMeasure = lostMeasure;
    }

    @JsonProperty("delay-measuer")
    public void setDelayMeasuer(String delayMeasuer) {
        this.delayMeasuer = delayMeasuer;
    }

    @JsonProperty("vpws-interface")
    public void setVpwsInterface(String vpwsInterface) {
        this.vpwsInterface = vpwsInterface;
    }

    @JsonProperty("instType")
    public void setInstType(Integer instType) {
        this.instType = instType;
    }

    @JsonProperty("delayPerPacketEnable")
    public void setDelayPerPacketEnable(Integer delayPerPacketEnable) {
        this.delayPerPacketEnable = delayPerPacketEnable;
    }

    @JsonProperty("flowid")
    public void setFlowId(Integer flowId) {
        this.flowId = flowId;
    }

    @JsonProperty("messCheck")
    public void setMessCheck(Integer messCheck) {
        this.messCheck = messCheck;
    }

    /**
     * Assigns any Integer, including null or negative values, as no constraint guards vlan.
     */
    @JsonProperty("vlan")
    public void setVlan(Integer vlan) {
        this.vlan = vlan;
    }

}
