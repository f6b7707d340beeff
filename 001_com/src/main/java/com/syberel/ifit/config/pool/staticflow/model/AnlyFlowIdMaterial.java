/*
 * Holds the values that identify one measured flow: nine String fields (ifcId, instanceId,
 * ifcRssuuId, ifIndex, nodeId, vrfName, ipAddrFamily, srcIp, dstIp) and seven int fields
 * (protocol, srcPort, dstPort, srcIpMask, dstIpMask, dscp, vlan). Each setter returns the same
 * object, so a caller can build one instance in a single chain. Equality and hashing both cover
 * all sixteen fields in the same order. As a result, two instances built from the same values
 * match as map keys or set members, and toString prints every field for logging.
 */
package com.syberel.ifit.config.pool.staticflow.model;

/**
 * 用于建立测量业务关联的测量流标识PO
 **/
public class AnlyFlowIdMaterial {
    /**
     * The String fields may be null; equals treats two nulls as equal and hashCode maps null to
     * 43, so an unset id still takes part in comparisons.
     */
    private String ifcId;
    private String instanceId;
    private String ifcRssuuId;
    private String ifIndex;
    private String nodeId;
    private String vrfName;
    /**
     * The int fields default to 0 and no setter checks ranges. An unset port and one explicitly
     * set to 0 therefore cannot be told apart, and a value such as -1 or 70000 is stored
     * unchanged.
     */
    private int protocol;
    private String ipAddrFamily;
    private String srcIp;
    private String dstIp;
    private int srcPort;
    private int dstPort;
    private int srcIpMask;
    private int dstIpMask;
    private int dscp;
    private int vlan;

    public String getIfcId() {
        return this.ifcId;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getIfcRssuuId() {
        return this.ifcRssuuId;
    }

    public String getIfIndex() {
        return this.ifIndex;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public String getVrfName() {
        return this.vrfName;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public String getIpAddrFamily() {
        return this.ipAddrFamily;
    }

    public String getSrcIp() {
        return this.srcIp;
    }

    public String getDstIp() {
        return this.dstIp;
    }

    public int getSrcPort() {
        return this.srcPort;
    }

    public int getDstPort() {
        return this.dstPort;
    }

    public int getSrcIpMask() {
        return this.srcIpMask;
    }

    public int getDstIpMask() {
        return this.dstIpMask;
    }

    public int getDscp() {
        return this.dscp;
    }

    public int getVlan() {
        return this.vlan;
    }

    /**
     * Every setter returns this rather than void, which allows chains such as new
     * AnlyFlowIdMaterial().setNodeId(n).setSrcPort(p); the argument is stored without any check.
     */
    public AnlyFlowIdMaterial setIfcId(String ifcId) {
        this.ifcId = ifcId;
        return this;
    }

    public AnlyFlowIdMaterial setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public AnlyFlowIdMaterial setIfcRssuuId(String ifcRssuuId) {
        this.ifcRssuuId = ifcRssuuId;
        return this;
    }

    public AnlyFlowIdMaterial setIfIndex(String ifIndex) {
        this.ifIndex = ifIndex;
        return this;
    }

    public AnlyFlowIdMaterial setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public AnlyFlowIdMaterial setVrfName(String vrfName) {
        this.vrfName = vrfName;
        return this;
    }

    public AnlyFlowIdMaterial setProtocol(int protocol) {
        this.protocol = protocol;
        return this;
    }

    public AnlyFlowIdMaterial setIpAddrFamily(String ipAddrFamily) {
        this.ipAddrFamily = ipAddrFamily;
        return this;
    }

    public AnlyFlowIdMaterial setSrcIp(String srcIp) {
        this.srcIp = srcIp;
        return this;
    }

    public AnlyFlowIdMaterial setDstIp(String dstIp) {
        this.dstIp = dstIp;
        return this;
    }

    public AnlyFlowIdMaterial setSrcPort(int srcPort) {
        this.srcPort = srcPort;
        return this;
    }

    public AnlyFlowIdMaterial setDstPort(int dstPort) {
        this.dstPort = dstPort;
        return this;
    }

    public AnlyFlowIdMaterial setSrcIpMask(int srcIpMask) {
        this.srcIpMask = srcIpMask;
        return this;
    }

    public AnlyFlowIdMaterial setDstIpMask(int dstIpMask) {
        this.dstIpMask = dstIpMask;
        return this;
    }

    public AnlyFlowIdMaterial setDscp(int dscp) {
        this.dscp = dscp;
        return this;
    }

    public AnlyFlowIdMaterial setVlan(int vlan) {
        this.vlan = vlan;
        return this;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch; the
     * instanceof test also rejects null, so equals(null) is false.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof AnlyFlowIdMaterial)) {
            return false;
        } else {
            AnlyFlowIdMaterial other = (AnlyFlowIdMaterial)o;
            // Asking the other object whether it accepts this one keeps equality symmetric when a
            // subclass overrides canEqual to refuse plain instances.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$ifcId = this.getIfcId();
                Object other$ifcId = other.getIfcId();
                // A null here equals only a null on the other side; otherwise String.equals
                // decides, which is case-sensitive. The same pattern repeats for every String
                // field below.
                if (this$ifcId == null) {
                    if (other$ifcId != null) {
                        return false;
                    }
                } else if (!this$ifcId.equals(other$ifcId)) {
                    return false;
                }

                Object this$instanceId = this.getInstanceId();
                Object other$instanceId = other.getInstanceId();
                if (this$instanceId == null) {
                    if (other$instanceId != null) {
                        return false;
                    }
                } else if (!this$instanceId.equals(other$instanceId)) {
                    return false;
                }

                Object this$ifcRssuuId = this.getIfcRssuuId();
                Object other$ifcRssuuId = other.getIfcRssuuId();
                if (this$ifcRssuuId == null) {
                    if (other$ifcRssuuId != null) {
                        return false;
                    }
                } else if (!this$ifcRssuuId.equals(other$ifcRssuuId)) {
                    return false;
                }

                Object this$ifIndex = this.getIfIndex();
                Object other$ifIndex = other.getIfIndex();
                if (this$ifIndex == null) {
                    if (other$ifIndex != null) {
                        return false;
                    }
                } else if (!this$ifIndex.equals(other$ifIndex)) {
                    return false;
                }

                Object this$nodeId = this.getNodeId();
                Object other$nodeId = other.getNodeId();
                if (this$nodeId == null) {
                    if (other$nodeId != null) {
                        return false;
                    }
                } else if (!this$nodeId.equals(other$nodeId)) {
                    return false;
                }

                Object this$vrfName = this.getVrfName();
                Object other$vrfName = other.getVrfName();
                if (this$vrfName == null) {
                    if (other$vrfName != null) {
                        return false;
                    }
                } else if (!this$vrfName.equals(other$vrfName)) {
                    return false;
                }

                // Int fields are compared with != and interleaved with the String checks,
                // following the order of the field declarations.
                if (this.getProtocol() != other.getProtocol()) {
                    return false;
                } else {
                    Object this$ipAddrFamily = this.getIpAddrFamily();
                    Object other$ipAddrFamily = other.getIpAddrFamily();
                    if (this$ipAddrFamily == null) {
                        if (other$ipAddrFamily != null) {
                            return false;
                        }
                    } else if (!this$ipAddrFamily.equals(other$ipAddrFamily)) {
                        return false;
                    }

                    Object this$srcIp = this.getSrcIp();
                    Object other$srcIp = other.getSrcIp();
                    if (this$srcIp == null) {
                        if (other$srcIp != null) {
                            return false;
                        }
                    } else if (!this$srcIp.equals(other$srcIp)) {
                        return false;
                    }

                    Object this$dstIp = this.getDstIp();
                    Object other$dstIp = other.getDstIp();
                    if (this$dstIp == null) {
                        if (other$dstIp != null) {
                            return false;
                        }
                    } else if (!this$dstIp.equals(other$dstIp)) {
                        return false;
                    }

                    if (this.getSrcPort() != other.getSrcPort()) {
                        return false;
                    } else if (this.getDstPort() != other.getDstPort()) {
                        return false;
                    } else if (this.getSrcIpMask() != other.getSrcIpMask()) {
                        return false;
                    } else if (this.getDstIpMask() != other.getDstIpMask()) {
                        return false;
                    } else if (this.getDscp() != other.getDscp()) {
                        return false;
                    } else if (this.getVlan() != other.getVlan()) {
                        return false;
                    } else {
                        // Reached only when all sixteen fields match.
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns true for this class and any subclass; a subclass that adds state can override it so
     * mixed comparisons fail in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AnlyFlowIdMaterial;
    }

    /**
     * Folds in the same sixteen fields, in the same order, that equals compares, so equal objects
     * always produce the same hash.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $ifcId = this.getIfcId();
        // Each step multiplies the running value by 59 and adds the field's hash, using 43 for
        // null. For a fresh object the first step gives 1*59+43 = 102 and the second gives
        // 102*59+43 = 6061.
        result = result * 59 + ($ifcId == null ? 43 : $ifcId.hashCode());
        Object $instanceId = this.getInstanceId();
        result = result * 59 + ($instanceId == null ? 43 : $instanceId.hashCode());
        Object $ifcRssuuId = this.getIfcRssuuId();
        result = result * 59 + ($ifcRssuuId == null ? 43 : $ifcRssuuId.hashCode());
        Object $ifIndex = this.getIfIndex();
        result = result * 59 + ($ifIndex == null ? 43 : $ifIndex.hashCode());
        Object $nodeId = this.getNodeId();
        result = result * 59 + ($nodeId == null ? 43 : $nodeId.hashCode());
        Object $vrfName = this.getVrfName();
        result = result * 59 + ($vrfName == null ? 43 : $vrfName.hashCode());
        // Int fields are added as their own value, so a protocol of 6 adds 6 after the multiply.
        result = result * 59 + this.getProtocol();
        Object $ipAddrFamily = this.getIpAddrFamily();
        result = result * 59 + ($ipAddrFamily == null ? 43 : $ipAddrFamily.hashCode());
        Object $srcIp = this.getSrcIp();
        result = result * 59 + ($srcIp == null ? 43 : $srcIp.hashCode());
        Object $dstIp = this.getDstIp();
        result = result * 59 + ($dstIp == null ? 43 : $dstIp.hashCode());
        result = result * 59 + this.getSrcPort();
        result = result * 59 + this.getDstPort();
        result = result * 59 + this.getSrcIpMask();
        result = result * 59 + this.getDstIpMask();
        result = result * 59 + this.getDscp();
        result = result * 59 + this.getVlan();
        // The arithmetic is plain int, so after a few fields the result wraps around silently and
        // may be negative, which is acceptable for a hash.
        return result;
    }

    public String toString() {
        // Concatenation prints null fields as the text null and ints in decimal, listing all
        // sixteen fields in declaration order.
        return "AnlyFlowIdMaterial(ifcId=" + this.getIfcId() + ", instanceId=" + this.getInstanceId() + ", ifcRssuuId=" + this.getIfcRssuuId() + ", ifIndex=" + this.getIfIndex() + ", nodeId=" + this.getNodeId() + ", vrfName=" + this.getVrfName() + ", protocol=" + this.getProtocol() + ", ipAddrFamily=" + this.getIpAddrFamily() + ", srcIp=" + this.getSrcIp() + ", dstIp=" + this.getDstIp() + ", srcPort=" + this.getSrcPort() + ", dstPort=" + this.getDstPort() + ", srcIpMask=" + this.getSrcIpMask() + ", dstIpMask=" + this.getDstIpMask() + ", dscp=" + this.getDscp() + ", vlan=" + this.getVlan() + ")";
    }

    /**
     * Leaves every String null and every int 0; callers fill the fields through the chained
     * setters.
     */
    public AnlyFlowIdMaterial() {
    }
}
