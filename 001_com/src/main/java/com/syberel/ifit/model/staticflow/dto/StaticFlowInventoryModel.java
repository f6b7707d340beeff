/*
 * Holds a flat inventory record for one flow: its match keys (addresses, ports, protocol, DSCP,
 * VLAN) plus the node ID, interface index and VPN name it is tied to. All numeric fields are
 * primitive long, so an unset value reads as 0 rather than null.
 */
package com.syberel.ifit.model.staticflow.dto;

public class StaticFlowInventoryModel {
    /**
     * flowId is a String here, while InstanceParam holds flowId as an Integer, so moving between
     * them needs a conversion.
     */
    String flowId;
    String sourceIp;
    String destinationIp;
    /**
     * An unset port or protocol reads 0, the same value StaticFlowConstants names INVALID_PORT and
     * INVALID_PROTOCOL.
     */
    long sourcePort;
    long destinationPort;
    long protocol;
    long dscp;
    /**
     * VLAN_MIN and DSCP_MIN are also 0, so an unset vlan or dscp cannot be told apart from a real
     * value of 0.
     */
    long vlan;

    String neId;
    long ifIndex;

    String vpnName;

    public String getFlowId() {
        return flowId;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public String getDestinationIp() {
        return destinationIp;
    }

    public long getSourcePort() {
        return sourcePort;
    }

    public long getDestinationPort() {
        return destinationPort;
    }

    public long getProtocol() {
        return protocol;
    }

    public long getDscp() {
        return dscp;
    }

    public long getVlan() {
        return vlan;
    }

    public String getNeId() {
        return neId;
    }

    public long getIfIndex() {
        return ifIndex;
    }

    public String getVpnName() {
        return vpnName;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
    }

    public void setSourcePort(long sourcePort) {
        this.sourcePort = sourcePort;
    }

    public void setDestinationPort(long destinationPort) {
        this.destinationPort = destinationPort;
    }

    public void setProtocol(long protocol) {
        this.protocol = protocol;
    }

    public void setDscp(long dscp) {
        this.dscp = dscp;
    }

    public void setVlan(long vlan) {
        this.vlan = vlan;
    }

    public void setNeId(String neId) {
        this.neId = neId;
    }

    public void setIfIndex(long ifIndex) {
        this.ifIndex = ifIndex;
    }

    public void setVpnName(String vpnName) {
        this.vpnName = vpnName;
    }
}
