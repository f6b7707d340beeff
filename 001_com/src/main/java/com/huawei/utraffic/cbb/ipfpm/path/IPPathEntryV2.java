/*
 * Holds the data for one hop of an IP FPM path as a mutable bean: its hop number, timestamp and
 * service type, the source and sink entry records, multicast addresses and PIM neighbour nodes,
 * extension pairs, flow features and the NE IDs to probe. Callers build it with the no-argument
 * constructor and fill it through the setters, in any order, since no setter depends on another.
 * equals, hashCode and toString each read the same twelve fields through the getters, so the three
 * methods stay consistent with each other. Two instances are equal only when each accepts the
 * other through canEqual.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.NoArgsConstructor;

import java.math.BigInteger;
import java.util.List;

/**
 * The Lombok no-argument constructor is the only constructor, so a fresh instance has iSerialNum 0
 * and every reference field null until a setter runs.
 */
@NoArgsConstructor
public class IPPathEntryV2 {
    /* 跳序号  */
    private int iSerialNum;

    /**
     * Stored as a BigInteger, so equals compares it by numeric value and no int or long range
     * applies. A null value counts as equal only to another null.
     */
    private BigInteger poiTimeStamp;

    /* 源TP信息  */
    private EntryInfo poSrcEntry;

    /* 宿TP信息  */
    private EntryInfo poDesEntry;

    /* 业务类型  */
    private BigInteger poiServiceType;

    /* 组播源端IP */
    private String postrMulticastSourceAddr;

    /* 组播组IP */
    private String postrMulticastGroupAddr;

    /* 组播接收者IP */
    private String postrMulticastMemberAddr;

    /* PIM 邻居关系信息 存储指定路径上节点的PIM邻接信息 */
    private List<PimNode> polstMulticastPimNode;

    /* 扩展参数 */
    private List<NameAndValueString> polstExtentPara;

    /* IP FPM流特征信息  */
    private IPFPMFlowFeatureInfo poFlow;

    /* 路径上所有待探测节点的网元ID POiTopoNE 待探测的网元ID  */
    private List<Integer> polstAutoDiscoveryNE;

    /**
     * Every getter returns the stored value unchanged, with no defaults, so reference getters
     * return null on a freshly built instance.
     */
    public int getISerialNum() {
        return this.iSerialNum;
    }

    public BigInteger getPoiTimeStamp() {
        return this.poiTimeStamp;
    }

    public EntryInfo getPoSrcEntry() {
        return this.poSrcEntry;
    }

    public EntryInfo getPoDesEntry() {
        return this.poDesEntry;
    }

    public BigInteger getPoiServiceType() {
        return this.poiServiceType;
    }

    public String getPostrMulticastSourceAddr() {
        return this.postrMulticastSourceAddr;
    }

    public String getPostrMulticastGroupAddr() {
        return this.postrMulticastGroupAddr;
    }

    public String getPostrMulticastMemberAddr() {
        return this.postrMulticastMemberAddr;
    }

    /**
     * Returns the stored list itself, not a copy. Adding to or removing from it changes this
     * entry's equals and hashCode results, which would break lookups if the entry is already a key
     * in a hash-based collection.
     */
    public List<PimNode> getPolstMulticastPimNode() {
        return this.polstMulticastPimNode;
    }

    public List<NameAndValueString> getPolstExtentPara() {
        return this.polstExtentPara;
    }

    public IPFPMFlowFeatureInfo getPoFlow() {
        return this.poFlow;
    }

    public List<Integer> getPolstAutoDiscoveryNE() {
        return this.polstAutoDiscoveryNE;
    }

    /**
     * No range check is done, so zero and negative hop numbers are stored as given.
     */
    public void setISerialNum(int iSerialNum) {
        this.iSerialNum = iSerialNum;
    }

    public void setPoiTimeStamp(BigInteger poiTimeStamp) {
        this.poiTimeStamp = poiTimeStamp;
    }

    public void setPoSrcEntry(EntryInfo poSrcEntry) {
        this.poSrcEntry = poSrcEntry;
    }

    public void setPoDesEntry(EntryInfo poDesEntry) {
        this.poDesEntry = poDesEntry;
    }

    public void setPoiServiceType(BigInteger poiServiceType) {
        this.poiServiceType = poiServiceType;
    }

    public void setPostrMulticastSourceAddr(String postrMulticastSourceAddr) {
        this.postrMulticastSourceAddr = postrMulticastSourceAddr;
    }

    public void setPostrMulticastGroupAddr(String postrMulticastGroupAddr) {
        this.postrMulticastGroupAddr = postrMulticastGroupAddr;
    }

    public void setPostrMulticastMemberAddr(String postrMulticastMemberAddr) {
        this.postrMulticastMemberAddr = postrMulticastMemberAddr;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through this entry. Null is accepted and is not equal to an empty list in equals, because
     * the null branch only matches another null.
     */
    public void setPolstMulticastPimNode(List<PimNode> polstMulticastPimNode) {
        this.polstMulticastPimNode = polstMulticastPimNode;
    }

    public void setPolstExtentPara(List<NameAndValueString> polstExtentPara) {
        this.polstExtentPara = polstExtentPara;
    }

    public void setPoFlow(IPFPMFlowFeatureInfo poFlow) {
        this.poFlow = poFlow;
    }

    public void setPolstAutoDiscoveryNE(List<Integer> polstAutoDiscoveryNE) {
        this.polstAutoDiscoveryNE = polstAutoDiscoveryNE;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch, so the
     * cheap primitive check on iSerialNum runs before any object comparison.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IPPathEntryV2)) {
            return false;
        }
        final IPPathEntryV2 other = (IPPathEntryV2)o;
        // Asking the other object, not this one, lets a subclass that overrides canEqual refuse
        // equality with a plain IPPathEntryV2, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getISerialNum() != other.getISerialNum()) {
            return false;
        }
        final Object this$poiTimeStamp = this.getPoiTimeStamp();
        final Object other$poiTimeStamp = other.getPoiTimeStamp();
        // Each labelled block breaks out when both values are null or when equals reports a match;
        // falling through to the return below means exactly one side is null or the values differ.
        Label_0113: {
            if (this$poiTimeStamp == null) {
                if (other$poiTimeStamp == null) {
                    break Label_0113;
                }
            }
            else if (this$poiTimeStamp.equals(other$poiTimeStamp)) {
                break Label_0113;
            }
            return false;
        }
        final Object this$poSrcEntry = this.getPoSrcEntry();
        final Object other$poSrcEntry = other.getPoSrcEntry();
        Label_0150: {
            if (this$poSrcEntry == null) {
                if (other$poSrcEntry == null) {
                    break Label_0150;
                }
            }
            else if (this$poSrcEntry.equals(other$poSrcEntry)) {
                break Label_0150;
            }
            return false;
        }
        final Object this$poDesEntry = this.getPoDesEntry();
        final Object other$poDesEntry = other.getPoDesEntry();
        Label_0187: {
            if (this$poDesEntry == null) {
                if (other$poDesEntry == null) {
                    break Label_0187;
                }
            }
            else if (this$poDesEntry.equals(other$poDesEntry)) {
                break Label_0187;
            }
            return false;
        }
        final Object this$poiServiceType = this.getPoiServiceType();
        final Object other$poiServiceType = other.getPoiServiceType();
        Label_0224: {
            if (this$poiServiceType == null) {
                if (other$poiServiceType == null) {
                    break Label_0224;
                }
            }
            else if (this$poiServiceType.equals(other$poiServiceType)) {
                break Label_0224;
            }
            return false;
        }
        final Object this$postrMulticastSourceAddr = this.getPostrMulticastSourceAddr();
        final Object other$postrMulticastSourceAddr = other.getPostrMulticastSourceAddr();
        Label_0261: {
            if (this$postrMulticastSourceAddr == null) {
                if (other$postrMulticastSourceAddr == null) {
                    break Label_0261;
                }
            }
            else if (this$postrMulticastSourceAddr.equals(other$postrMulticastSourceAddr)) {
                break Label_0261;
            }
            return false;
        }
        final Object this$postrMulticastGroupAddr = this.getPostrMulticastGroupAddr();
        final Object other$postrMulticastGroupAddr = other.getPostrMulticastGroupAddr();
        Label_0298: {
            if (this$postrMulticastGroupAddr == null) {
                if (other$postrMulticastGroupAddr == null) {
                    break Label_0298;
                }
            }
            else if (this$postrMulticastGroupAddr.equals(other$postrMulticastGroupAddr)) {
                break Label_0298;
            }
            return false;
        }
        final Object this$postrMulticastMemberAddr = this.getPostrMulticastMemberAddr();
        final Object other$postrMulticastMemberAddr = other.getPostrMulticastMemberAddr();
        Label_0335: {
            if (this$postrMulticastMemberAddr == null) {
                if (other$postrMulticastMemberAddr == null) {
                    break Label_0335;
                }
            }
            else if (this$postrMulticastMemberAddr.equals(other$postrMulticastMemberAddr)) {
                break Label_0335;
            }
            return false;
        }
        // List.equals needs the same elements in the same order, so two PIM node lists that hold
        // the same nodes in a different order make the entries unequal.
        final Object this$polstMulticastPimNode = this.getPolstMulticastPimNode();
        final Object other$polstMulticastPimNode = other.getPolstMulticastPimNode();
        Label_0372: {
            if (this$polstMulticastPimNode == null) {
                if (other$polstMulticastPimNode == null) {
                    break Label_0372;
                }
            }
            else if (this$polstMulticastPimNode.equals(other$polstMulticastPimNode)) {
                break Label_0372;
            }
            return false;
        }
        final Object this$polstExtentPara = this.getPolstExtentPara();
        final Object other$polstExtentPara = other.getPolstExtentPara();
        Label_0409: {
            if (this$polstExtentPara == null) {
                if (other$polstExtentPara == null) {
                    break Label_0409;
                }
            }
            else if (this$polstExtentPara.equals(other$polstExtentPara)) {
                break Label_0409;
            }
            return false;
        }
        final Object this$poFlow = this.getPoFlow();
        final Object other$poFlow = other.getPoFlow();
        Label_0446: {
            if (this$poFlow == null) {
                if (other$poFlow == null) {
                    break Label_0446;
                }
            }
            else if (this$poFlow.equals(other$poFlow)) {
                break Label_0446;
            }
            return false;
        }
        final Object this$polstAutoDiscoveryNE = this.getPolstAutoDiscoveryNE();
        final Object other$polstAutoDiscoveryNE = other.getPolstAutoDiscoveryNE();
        // The last field has no labelled block because its result is the method's result: a match
        // returns true directly and anything else returns false.
        if (this$polstAutoDiscoveryNE == null) {
            if (other$polstAutoDiscoveryNE == null) {
                return true;
            }
        }
        else if (this$polstAutoDiscoveryNE.equals(other$polstAutoDiscoveryNE)) {
            return true;
        }
        return false;
    }

    /**
     * Any subclass that adds state should override this so equality cannot cross types.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IPPathEntryV2;
    }

    /**
     * Folds each field into an int by multiplying by 59 and adding its hash, in the same field
     * order that equals uses. For example, iSerialNum 5 gives 1*59+5 = 64, and a null timestamp
     * then gives 64*59+43 = 3819. Int overflow simply wraps, which is harmless for a hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * 59 + this.getISerialNum();
        final Object $poiTimeStamp = this.getPoiTimeStamp();
        // A null field contributes the fixed value 43, so entries that are equal with null fields
        // still hash the same.
        result = result * 59 + (($poiTimeStamp == null) ? 43 : $poiTimeStamp.hashCode());
        final Object $poSrcEntry = this.getPoSrcEntry();
        result = result * 59 + (($poSrcEntry == null) ? 43 : $poSrcEntry.hashCode());
        final Object $poDesEntry = this.getPoDesEntry();
        result = result * 59 + (($poDesEntry == null) ? 43 : $poDesEntry.hashCode());
        final Object $poiServiceType = this.getPoiServiceType();
        result = result * 59 + (($poiServiceType == null) ? 43 : $poiServiceType.hashCode());
        final Object $postrMulticastSourceAddr = this.getPostrMulticastSourceAddr();
        result = result * 59 + (($postrMulticastSourceAddr == null) ? 43 : $postrMulticastSourceAddr.hashCode());
        final Object $postrMulticastGroupAddr = this.getPostrMulticastGroupAddr();
        result = result * 59 + (($postrMulticastGroupAddr == null) ? 43 : $postrMulticastGroupAddr.hashCode());
        final Object $postrMulticastMemberAddr = this.getPostrMulticastMemberAddr();
        result = result * 59 + (($postrMulticastMemberAddr == null) ? 43 : $postrMulticastMemberAddr.hashCode());
        final Object $polstMulticastPimNode = this.getPolstMulticastPimNode();
        result = result * 59 + (($polstMulticastPimNode == null) ? 43 : $polstMulticastPimNode.hashCode());
        final Object $polstExtentPara = this.getPolstExtentPara();
        result = result * 59 + (($polstExtentPara == null) ? 43 : $polstExtentPara.hashCode());
        final Object $poFlow = this.getPoFlow();
        result = result * 59 + (($poFlow == null) ? 43 : $poFlow.hashCode());
        final Object $polstAutoDiscoveryNE = this.getPolstAutoDiscoveryNE();
        result = result * 59 + (($polstAutoDiscoveryNE == null) ? 43 : $polstAutoDiscoveryNE.hashCode());
        return result;
    }

    /**
     * Concatenation turns a null field into the text "null" and calls toString on nested entries
     * and lists, so the output is only as readable as those types' own toString.
     */
    public String toString() {
        return "IPPathEntryV2(iSerialNum=" + this.getISerialNum() + ", poiTimeStamp=" + this.getPoiTimeStamp() + ", poSrcEntry=" + this.getPoSrcEntry() + ", poDesEntry=" + this.getPoDesEntry() + ", poiServiceType=" + this.getPoiServiceType() + ", postrMulticastSourceAddr=" + this.getPostrMulticastSourceAddr() + ", postrMulticastGroupAddr=" + this.getPostrMulticastGroupAddr() + ", postrMulticastMemberAddr=" + this.getPostrMulticastMemberAddr() + ", polstMulticastPimNode=" + this.getPolstMulticastPimNode() + ", polstExtentPara=" + this.getPolstExtentPara() + ", poFlow=" + this.getPoFlow() + ", polstAutoDiscoveryNE=" + this.getPolstAutoDiscoveryNE() + ")";
    }
}
