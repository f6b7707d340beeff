/*
 * Holds the label and encapsulation settings for an IP path: VPN and LSP labels, control-word,
 * L2VPN and flow-label flags, VLAN tags with their TPID, the next-hop IP and extension name/value
 * pairs. Every setting is a String, so flags and numbers are kept as text and no parsing or
 * validation happens here. Callers create it with the no-argument constructor and set fields in
 * any order. equals and hashCode cover all twelve fields in declaration order, and toString prints
 * them in that same order.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The no-argument constructor leaves every field null, so unset labels and flags read back as null
 * rather than "0".
 */
@NoArgsConstructor
public class IPPathLabelInfo {
    /* VPN标签 */
    private String vpnLabel;
    /* 控制字标识  0添加， 非0不添加 */
    private String ctrlWordFlag;
    /* 0不填充 (若vpnLabel有值时, 为VPN的lsp隧道)*/
    private String lspLabel;
    /* vpnNet为ipv4使用, 填写MAC地址(6字节) */
    private String lspLabel2;
    /* lspLabel3为第一段lsp的出标签, lspLabel3使用6字节的MAC地址  */
    private String lspLabel3;
    /* L2VPN标识 1：为L2VPN; 0:不是L2VPN  */
    private String l2VpnFlag;
    /* 流标签标志  1 增加 0 不增加 */
    private String flowLabelFlag;
    /* 外层VLAN标签    */
    private String outerVlan;
    /* 内层VLAN标签  */
    private String innerVlan;
    /* VLAN标签的TPID  */
    private String tpId;
    /* 下一跳IP */
    private String nextHopIP;
    /* 扩展参数 */
    private List<NameAndValueString> poExtendPara;

    /**
     * Getters return the stored String unchanged; a null return means the field was never set or
     * was set to null.
     */
    public String getVpnLabel() {
        return this.vpnLabel;
    }

    public String getCtrlWordFlag() {
        return this.ctrlWordFlag;
    }

    public String getLspLabel() {
        return this.lspLabel;
    }

    public String getLspLabel2() {
        return this.lspLabel2;
    }

    public String getLspLabel3() {
        return this.lspLabel3;
    }

    public String getL2VpnFlag() {
        return this.l2VpnFlag;
    }

    public String getFlowLabelFlag() {
        return this.flowLabelFlag;
    }

    public String getOuterVlan() {
        return this.outerVlan;
    }

    public String getInnerVlan() {
        return this.innerVlan;
    }

    public String getTpId() {
        return this.tpId;
    }

    public String getNextHopIP() {
        return this.nextHopIP;
    }

    /**
     * Returns the stored list, not a copy, so changing it alters this object's equals and hashCode
     * results.
     */
    public List<NameAndValueString> getPoExtendPara() {
        return this.poExtendPara;
    }

    /**
     * No format or length check is applied; any text, including an empty string, is stored as
     * given.
     */
    public void setVpnLabel(String vpnLabel) {
        this.vpnLabel = vpnLabel;
    }

    public void setCtrlWordFlag(String ctrlWordFlag) {
        this.ctrlWordFlag = ctrlWordFlag;
    }

    public void setLspLabel(String lspLabel) {
        this.lspLabel = lspLabel;
    }

    public void setLspLabel2(String lspLabel2) {
        this.lspLabel2 = lspLabel2;
    }

    public void setLspLabel3(String lspLabel3) {
        this.lspLabel3 = lspLabel3;
    }

    public void setL2VpnFlag(String l2VpnFlag) {
        this.l2VpnFlag = l2VpnFlag;
    }

    public void setFlowLabelFlag(String flowLabelFlag) {
        this.flowLabelFlag = flowLabelFlag;
    }

    public void setOuterVlan(String outerVlan) {
        this.outerVlan = outerVlan;
    }

    public void setInnerVlan(String innerVlan) {
        this.innerVlan = innerVlan;
    }

    public void setTpId(String tpId) {
        this.tpId = tpId;
    }

    public void setNextHopIP(String nextHopIP) {
        this.nextHopIP = nextHopIP;
    }

    /**
     * Stores the caller's list reference, so later changes by the caller to that list are seen
     * here. A null list and an empty list are not equal in equals.
     */
    public void setPoExtendPara(List<NameAndValueString> poExtendPara) {
        this.poExtendPara = poExtendPara;
    }

    /**
     * Checks each field in declaration order and returns false at the first mismatch; two nulls
     * count as a match, and one null against a value does not.
     */
    public boolean equals(final Object o) {
        if (o == this){
            return true;
        }
        if (!(o instanceof IPPathLabelInfo)){
            return false;
        }
        final IPPathLabelInfo other = (IPPathLabelInfo) o;
        // The check is made on the other object so that a subclass overriding canEqual can decline
        // equality with this base type, keeping the comparison symmetric.
        if (!other.canEqual(this)){
            return false;
        }
        final Object this$vpnLabel = this.getVpnLabel();
        final Object other$vpnLabel = other.getVpnLabel();
        if (this$vpnLabel == null){
            if (other$vpnLabel != null){
                return false;
            }
        }else {
            if (!this$vpnLabel.equals(other$vpnLabel)){
                return false;
            }
        }
        final Object this$ctrlWordFlag = this.getCtrlWordFlag();
        final Object other$ctrlWordFlag = other.getCtrlWordFlag();
        if (this$ctrlWordFlag == null){
            if (other$ctrlWordFlag != null){
                return false;
            }
        }
        else {
            // Flags are compared as exact text, so "0" and "00" or "0 " are unequal even though
            // they may mean the same setting.
            if (!this$ctrlWordFlag.equals(other$ctrlWordFlag)){
                return false;
            }
        }
        final Object this$lspLabel = this.getLspLabel();
        final Object other$lspLabel = other.getLspLabel();
        if (this$lspLabel == null){
            if (other$lspLabel != null){
                return false;
            }
        }
        else {
            if (!this$lspLabel.equals(other$lspLabel)){
                return false;
            }
        }
        final Object this$lspLabel2 = this.getLspLabel2();
        final Object other$lspLabel2 = other.getLspLabel2();
        if (this$lspLabel2 == null){
            if (other$lspLabel2 != null){
                return false;
            }
        }
        else {
            if (!this$lspLabel2.equals(other$lspLabel2)){
                return false;
            }
        }
        final Object this$lspLabel3 = this.getLspLabel3();
        final Object other$lspLabel3 = other.getLspLabel3();
        if (this$lspLabel3 == null){
            if (other$lspLabel3 != null){
                return false;
            }
        }
        else {
            if (!this$lspLabel3.equals(other$lspLabel3)){
                return false;
            }
        }
        final Object this$l2VpnFlag = this.getL2VpnFlag();
        final Object other$l2VpnFlag = other.getL2VpnFlag();
        if (this$l2VpnFlag == null){
            if (other$l2VpnFlag != null){
                return false;
            }
        }
        else {
            if (!this$l2VpnFlag.equals(other$l2VpnFlag)){
                return false;
            }
        }
        final Object this$flowLabelFlag = this.getFlowLabelFlag();
        final Object other$flowLabelFlag = other.getFlowLabelFlag();
        if (this$flowLabelFlag == null){
            if (other$flowLabelFlag != null){
                return false;
            }
        }
        else {
            if (!this$flowLabelFlag.equals(other$flowLabelFlag)){
                return false;
            }
        }
        final Object this$outerVlan = this.getOuterVlan();
        final Object other$outerVlan = other.getOuterVlan();
        if (this$outerVlan == null){
            if (other$outerVlan != null){
                return false;
            }
        }else {
            if (!this$outerVlan.equals(other$outerVlan)){
                return false;
            }
        }
        final Object this$innerVlan = this.getInnerVlan();
        final Object other$innerVlan = other.getInnerVlan();
        if (this$innerVlan == null){
            if (other$innerVlan != null){
                return false;
            }
        }
        else {
            if (!this$innerVlan.equals(other$innerVlan)){
                return false;
            }
        }
        final Object this$tpId = this.getTpId();
        final Object other$tpId = other.getTpId();
        if (this$tpId == null){
            if (other$tpId != null){
                return false;
            }
        }else {
            if (!this$tpId.equals(other$tpId)){
                return false;
            }
        }
        final Object this$nextHopIP = this.getNextHopIP();
        final Object other$nextHopIP = other.getNextHopIP();
        if (this$nextHopIP == null){
            if (other$nextHopIP != null){
                return false;
            }
        }
        else {
            if (!this$nextHopIP.equals(other$nextHopIP)){
                return false;
            }
        }
        // List.equals requires the same elements in the same order, so reordered extension pairs
        // make two objects unequal.
        final Object this$poExtendPara = this.getPoExtendPara();
        final Object other$poExtendPara = other.getPoExtendPara();
        if (this$poExtendPara == null){
            if (other$poExtendPara != null){
                return false;
            }
        }
        else {
            if (!this$poExtendPara.equals(other$poExtendPara)){
                return false;
            }
        }
        // Reached only when all twelve fields matched.
        return true;
    }

    /**
     * A subclass that adds fields should override this so it is never treated as equal to a plain
     * IPPathLabelInfo.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IPPathLabelInfo;
    }

    /**
     * Multiplies the running value by 59 and adds each field's hash, with 43 used for null, in the
     * same order that equals uses. For example, a null vpnLabel gives 1*59+43 = 102, and a
     * ctrlWordFlag of "0" (hash 48) then gives 102*59+48 = 6066. Overflow wraps silently.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $vpnLabel = this.getVpnLabel();
        result = result * PRIME + (($vpnLabel == null) ? 43 : $vpnLabel.hashCode());
        final Object $ctrlWordFlag = this.getCtrlWordFlag();
        result = result * PRIME + (($ctrlWordFlag == null) ? 43 : $ctrlWordFlag.hashCode());
        final Object $lspLabel = this.getLspLabel();
        result = result * PRIME + (($lspLabel == null) ? 43 : $lspLabel.hashCode());
        final Object $lspLabel2 = this.getLspLabel2();
        result = result * PRIME + (($lspLabel2 == null) ? 43 : $lspLabel2.hashCode());
        final Object $lspLabel3 = this.getLspLabel3();
        result = result * PRIME + (($lspLabel3 == null) ? 43: $lspLabel3.hashCode());
        final Object $l2VpnFlag = this.getL2VpnFlag();
        result = result * PRIME + (($l2VpnFlag == null) ? 43 : $l2VpnFlag.hashCode());
        final Object $flowLabelFlag = this.getFlowLabelFlag();
        result = result * PRIME + (($flowLabelFlag == null) ? 43 : $flowLabelFlag.hashCode());
        final Object $outerVlan = this.getOuterVlan();
        result = result * PRIME + (($outerVlan == null) ? 43 : $outerVlan.hashCode());
        final Object $innerVlan = this.getInnerVlan();
        result = result * PRIME + (($innerVlan == null) ? 43 : $innerVlan.hashCode());
        final Object $tpId = this.getTpId();
        result = result * PRIME + (($tpId == null) ? 43 : $tpId.hashCode());
        final Object $nextHopIP = this.getNextHopIP();
        result = result * PRIME + (($nextHopIP == null) ? 43 : $nextHopIP.hashCode());
        final Object $poExtendPara = this.getPoExtendPara();
        result = result * PRIME + (($poExtendPara == null) ? 43 : $poExtendPara.hashCode());
        return result;
    }

    /**
     * Null fields print as "null", and the extension list prints through its own toString, so
     * entries appear as their NameAndValueString text.
     */
    public String toString() {
        return "IPPathLabelInfo(vpnLabel=" + this.getVpnLabel() + ", ctrlWordFlag=" + this.getCtrlWordFlag() + ", lspLabel=" + this.getLspLabel() + ", lspLabel2=" + this.getLspLabel2() + ", lspLabel3=" + this.getLspLabel3() + ", l2VpnFlag=" + this.getL2VpnFlag() + ", flowLabelFlag=" + this.getFlowLabelFlag() + ", outerVlan=" + this.getOuterVlan() + ", innerVlan=" + this.getInnerVlan() + ", tpId=" + this.getTpId() + ", nextHopIP=" + this.getNextHopIP() + ", poExtendPara=" + this.getPoExtendPara() + ")";
    }
}
