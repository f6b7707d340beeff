/*
 * Holds source and sink identifiers (vcid, EVI name, VLAN id, interface name), a maximum MD custom
 * id, and one reuse flag per object kind and side, then combines those flags into derived checks.
 * The composite checks build on each other in MD, MA, MEP, RMEP order, so a deeper check is true
 * only if every shallower one on the same side is. Every flag starts false, so a fresh instance
 * reports isNoMDReuse and isNoMAReuse as true and every composite reuse check as false until
 * setters run.
 */
package com.syberel.y1731.model;

/**
 * 复用逻辑的参数类
 */
public class ReuseLogicParams {
    /**
     * 源端网元上vcid
     */
    private Integer srcVcid;

    /**
     * 目的端网元上vcid
     */
    private Integer sinkVcid;

    /**
     * 源端网元上evi实例名
     */
    private String srcEviName;

    /**
     * 目的端网元上evi实例名
     */
    private String sinkEviName;

    /**
     * 源端网元上CEVlanId
     */
    private String srcVlanId;

    /**
     * 目的端网元上CEVlanId
     */
    private String sinkVlanId;

    /**
     * 源端网元上接口名称
     */
    private String srcIFName;

    /**
     * 目的端网元上接口名称
     */
    private String sinkIFName;

    /**
     * 当前最大的 mdCusTomId 值
     */
    private String maxMdCustomId = "1";

    /**
     * 源端维护域是否能复用
     */
    private boolean isSrcMDReuse;

    /**
     * 目的端维护域是否能复用
     */
    private boolean isDstMDReuse;

    /**
     * 源端维护站点是否能复用
     */
    private boolean isSrcMAReuse;

    /**
     * 目的端维护站点是否能复用
     */
    private boolean isDstMAReuse;

    /**
     * 源端维护端点是否能复用
     */
    private boolean isSrcMEPReuse;

    /**
     * 目的端维护端点是否能复用
     */
    private boolean isDstMEPReuse;

    /**
     * 源端远端维护端点是否能复用
     */
    private boolean isSrcRMEPReuse;

    /**
     * 目的端远端维护端点是否能复用
     */
    private boolean isDstRMEPReuse;

    /**
     * 源端和目的端的MD都不能复用
     *
     * @return boolean
     */
    public boolean isNoMDReuse() {
        // True only when both flags are false; if either side can reuse its MD the result is
        // false, e.g. source true and sink false gives false.
        return !isSrcMDReuse && !isDstMDReuse;
    }

    /**
     * 源端和目的端的MA都不能复用
     *
     * @return boolean
     */
    public boolean isNoMAReuse() {
        // Same rule for MA: either side being able to reuse its MA makes this false.
        return !isSrcMAReuse && !isDstMAReuse;
    }

    /**
     * 源端MD和MA都可以复用
     *
     * @return boolean 源端MD和MA都可以复用的情况
     */
    public boolean isSrcMDMAReuse() {
        // Needs both source flags; MD true with MA false gives false.
        return isSrcMDReuse && isSrcMAReuse;
    }

    /**
     * 目的端MD和MA都可以复用
     *
     * @return boolean 目的端MD和MA都可以复用的情况
     */
    public boolean isSinkMDMAReuse() {
        // Sink counterpart reading the Dst flags, which the field accessors name Dst while these
        // checks say Sink.
        return isDstMDReuse && isDstMAReuse;
    }

    /**
     * 源端MD、MA、MEP都可以复用的情况
     *
     * @return boolean
     */
    public boolean isSrcMDMAMEPReuse() {
        // Extends isSrcMDMAReuse with the MEP flag, e.g. MD true, MA true, MEP false gives false.
        return isSrcMDMAReuse() && isSrcMEPReuse;
    }

    /**
     * 目的端MD、MA、MEP都可以复用的情况
     *
     * @return boolean
     */
    public boolean isSinkMDMAMEPReuse() {
        // Extends isSinkMDMAReuse with the sink MEP flag in the same way.
        return isSinkMDMAReuse() && isDstMEPReuse;
    }

    /**
     * 源端MD、MA、MEP、RMEP都可以复用的情况
     *
     * @return boolean
     */
    public boolean isSrcMDMAMEPRMEPReuse() {
        // Top of the source chain: with MD, MA and MEP all true the RMEP flag alone decides, and
        // if any lower flag is false the result is false whatever RMEP holds.
        return isSrcMDMAMEPReuse() && isSrcRMEPReuse;
    }

    /**
     * 目的端MD、MA、MEP、RMEP都可以复用的情况
     *
     * @return boolean
     */
    public boolean isSinkMDMAMEPRMEPReuse() {
        // Top of the sink chain, true only when all four Dst flags are true.
        return isSinkMDMAMEPReuse() && isDstRMEPReuse;
    }

    /**
     * Boxed Integer, so null until set; unboxing a null result into int throws
     * NullPointerException.
     */
    public Integer getSrcVcid() {
        return srcVcid;
    }

    public Integer getSinkVcid() {
        return sinkVcid;
    }

    public String getSrcEviName() {
        return srcEviName;
    }

    public String getSinkEviName() {
        return sinkEviName;
    }

    public String getSrcVlanId() {
        return srcVlanId;
    }

    public String getSinkVlanId() {
        return sinkVlanId;
    }

    public String getSrcIFName() {
        return srcIFName;
    }

    public String getSinkIFName() {
        return sinkIFName;
    }

    /**
     * Kept as a String defaulting to "1", so callers needing a number must parse it.
     */
    public String getMaxMdCustomId() {
        return maxMdCustomId;
    }

    public boolean isSrcMDReuse() {
        return isSrcMDReuse;
    }

    public boolean isDstMDReuse() {
        return isDstMDReuse;
    }

    public boolean isSrcMAReuse() {
        return isSrcMAReuse;
    }

    public boolean isDstMAReuse() {
        return isDstMAReuse;
    }

    public boolean isSrcMEPReuse() {
        return isSrcMEPReuse;
    }

    public boolean isDstMEPReuse() {
        return isDstMEPReuse;
    }

    public boolean isSrcRMEPReuse() {
        return isSrcRMEPReuse;
    }

    public boolean isDstRMEPReuse() {
        return isDstRMEPReuse;
    }

    public void setSrcVcid(Integer srcVcid) {
        this.srcVcid = srcVcid;
    }

    public void setSinkVcid(Integer sinkVcid) {
        this.sinkVcid = sinkVcid;
    }

    public void setSrcEviName(String srcEviName) {
        this.srcEviName = srcEviName;
    }

    public void setSinkEviName(String sinkEviName) {
        this.sinkEviName = sinkEviName;
    }

    public void setSrcVlanId(String srcVlanId) {
        this.srcVlanId = srcVlanId;
    }

    public void setSinkVlanId(String sinkVlanId) {
        this.sinkVlanId = sinkVlanId;
    }

    public void setSrcIFName(String srcIFName) {
        this.srcIFName = srcIFName;
    }

    public void setSinkIFName(String sinkIFName) {
        this.sinkIFName = sinkIFName;
    }

    public void setMaxMdCustomId(String maxMdCustomId) {
        this.maxMdCustomId = maxMdCustomId;
    }

    /**
     * Setters drop the is prefix in their names but write the isXxx fields that the composite
     * checks read.
     */
    public void setSrcMDReuse(boolean srcMDReuse) {
        isSrcMDReuse = srcMDReuse;
    }

    public void setDstMDReuse(boolean dstMDReuse) {
        isDstMDReuse = dstMDReuse;
    }

    public void setSrcMAReuse(boolean srcMAReuse) {
        isSrcMAReuse = srcMAReuse;
    }

    public void setDstMAReuse(boolean dstMAReuse) {
        isDstMAReuse = dstMAReuse;
    }

    public void setSrcMEPReuse(boolean srcMEPReuse) {
        isSrcMEPReuse = srcMEPReuse;
    }

    public void setDstMEPReuse(boolean dstMEPReuse) {
        isDstMEPReuse = dstMEPReuse;
    }

    public void setSrcRMEPReuse(boolean srcRMEPReuse) {
        isSrcRMEPReuse = srcRMEPReuse;
    }

    public void setDstRMEPReuse(boolean dstRMEPReuse) {
        isDstRMEPReuse = dstRMEPReuse;
    }
}
