/*
 * Holds the full parameter set for creating and monitoring one flow instance: match fields, VRF
 * name, measurement switches, send interval, bound interfaces, IP version and test type. Every
 * field is a wrapper, String or List, so anything not supplied stays null. No validation, defaults
 * or range checks run here; callers must check bounds and nulls before use.
 */
package com.syberel.ifit.model.staticflow.request;

import java.util.List;

public class InstanceParam {

    //required params for flow instance
    private Integer instanceType; // instance type, for discriminating different type instances
    private String direction;
    /**
     * Neither dscp nor vlan is checked here against the StaticFlowConstants ranges of 0 to 63 and
     * 0 to 4095.
     */
    private Integer  dscp;
    private Integer  vlan;
    private Integer messCheck;
    /**
     * Integer here, whereas StaticFlowInventoryModel keeps flowId as a String.
     */
    private Integer flowId; //flow Id
    private String sourceIp;
    /**
     * Masks are kept as separate strings beside each address, with no parsing or format check.
     */
    private String sourceMask;
    private String destinationIp;
    private String destinationMask;
    /**
     * Ports are Integer here but long in StaticFlowInventoryModel; null means unset rather than 0.
     */
    private Integer sourcePort;
    private Integer destinationPort;
    /**
     * Protocol is text here, while StaticFlowInventoryModel stores it as a long number.
     */
    private String  protocol;
    private String  vrfName;

    //params for instance monitor
    private String plrMeasureEnable; // whether to enable the packet loss measure
    private String delayMeasureEnable;// whether to enable the delay measure
    /**
     * Integer, so unboxing an unset interval throws NullPointerException.
     */
    private Integer interval; //packet sending interval(ms)
    /**
     * The setter keeps the caller's list reference, and the list may be null or empty.
     */
    private List<String> bindInterface; // bind interface indexes of ac
    private String ipVersion; // "IPv4", "IPv6"
    private String testType; // instance test type
    public Integer getInstanceType() {
        return instanceType;
    }

    public String getDirection() {
        return direction;
    }

    public Integer getDscp() {
        return dscp;
    }

    public Integer getVlan() {
        return vlan;
    }

    public Integer getMessCheck() {
        return messCheck;
    }

    public Integer getFlowId() {
        return flowId;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public String getSourceMask() {
        return sourceMask;
    }

    public String getDestinationIp() {
        return destinationIp;
    }

    public String getDestinationMask() {
        return destinationMask;
    }

    public Integer getSourcePort() {
        return sourcePort;
    }

    public Integer getDestinationPort() {
        return destinationPort;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getVrfName() {
        return vrfName;
    }

    public String getPlrMeasureEnable() {
        return plrMeasureEnable;
    }

    public String getDelayMeasureEnable() {
        return delayMeasureEnable;
    }

    public Integer getInterval() {
        return interval;
    }

    public List<String> getBindInterface() {
        return bindInterface;
    }

    public String getIpVersion() {
        return ipVersion;
    }

    public String getTestType() {
        return testType;
    }

    public void setInstanceType(Integer instanceType) {
        this.instanceType = instanceType;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDscp(Integer dscp) {
        this.dscp = dscp;
    }

    public void setVlan(Integer vlan) {
        this.vlan = vlan;
    }

    public void setMessCheck(Integer messCheck) {
        this.messCheck = messCheck;
    }

    public void setFlowId(Integer flowId) {
        this.flowId = flowId;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public void setSourceMask(String sourceMask) {
        this.sourceMask = sourceMask;
    }

    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
    }

    public void setDestinationMask(String destinationMask) {
        this.destinationMask = destinationMask;
    }

    public void setSourcePort(Integer sourcePort) {
        this.sourcePort = sourcePort;
    }

    public void setDestinationPort(Integer destinationPort) {
        this.destinationPort = destinationPort;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setVrfName(String vrfName) {
        this.vrfName = vrfName;
    }

    public void setPlrMeasureEnable(String plrMeasureEnable) {
        this.plrMeasureEnable = plrMeasureEnable;
    }

    public void setDelayMeasureEnable(String delayMeasureEnable) {
        this.delayMeasureEnable = delayMeasureEnable;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public void setBindInterface(List<String> bindInterface) {
        this.bindInterface = bindInterface;
    }

    public void setIpVersion(String ipVersion) {
        this.ipVersion = ipVersion;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }
}
