/*
 * Holds the parameters for reaching one network element: IDs, a local source IP, a gateway flag
 * and address, port, user name, a secret kept as a char array, an SSL switch and a type. The
 * secret is copied on the way in and on the way out, so a caller never shares the stored array;
 * every other field is a plain getter and setter pair. toString prints the identifiers and gateway
 * details but not port, username or psKey.
 */
package com.syberel.srv.network.testmgr.vo;

import java.util.Arrays;

public class ExtendBO
{
    private String invNeUuid;

    private String phyNeId;

    private String localSrcIp;

    private String gateWayFlag;

    private boolean isGateWay;

    private String gatewayIp;

    private long port;

    private String username;

    private char[] psKey;

    private boolean sslSwitch;

    /**
     * Defaults to NETCONF until setType replaces it.
     */
    private String type = "NETCONF";

    /**
     * Returns an empty array rather than null when nothing has been set, and otherwise a fresh
     * copy, so clearing the returned array leaves the stored secret untouched.
     */
    public char[] getPsKey() {
        if (null == this.psKey) {
            return new char[0];
        }
        return Arrays.copyOf(this.psKey, this.psKey.length);
    }

    /**
     * The argument must not be null, because its length is read. The copy means later changes to
     * the caller's array do not reach this object.
     */
    public void setPsKey(char[] psKey) {
        this.psKey = Arrays.copyOf(psKey,psKey.length);
    }

    public String getInvNeUuid() {
        return invNeUuid;
    }

    public String getPhyNeId() {
        return phyNeId;
    }

    public String getLocalSrcIp() {
        return localSrcIp;
    }

    public String getGateWayFlag() {
        return gateWayFlag;
    }

    public boolean isGateWay() {
        return isGateWay;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public long getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSslSwitch() {
        return sslSwitch;
    }

    public String getType() {
        return type;
    }

    public void setInvNeUuid(String invNeUuid) {
        this.invNeUuid = invNeUuid;
    }

    public void setPhyNeId(String phyNeId) {
        this.phyNeId = phyNeId;
    }

    public void setLocalSrcIp(String localSrcIp) {
        this.localSrcIp = localSrcIp;
    }

    public void setGateWayFlag(String gateWayFlag) {
        this.gateWayFlag = gateWayFlag;
    }

    public void setGateWay(boolean isGateWay) {
        this.isGateWay = isGateWay;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSslSwitch(boolean sslSwitch) {
        this.sslSwitch = sslSwitch;
    }



    public void setType(String type) {
        this.type = type;
    }

    public String toString()
    {
        return "ExtendBO(invNeUuid=" + this.getInvNeUuid() + ", phyNeId=" + this.getPhyNeId() + ", localSrcIp=" + this.getLocalSrcIp() + ", gateWayFlag=" + this.getGateWayFlag() + ", isGateWay=" + this.isGateWay() + ", gatewayIp=" + this.getGatewayIp() + ", sslSwitch=" + this.isSslSwitch() + ", type=" + this.getType() + ")";
    }


}
