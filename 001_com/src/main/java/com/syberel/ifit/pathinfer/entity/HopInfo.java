/*
 * Carries one hop of a tunnel path as read from JSON: its position in the path, the hop's IP,
 * resource id and LSR id on the device, the network element it passes, and its segment id and
 * type. Jackson binds each annotated field and its setter to the same hyphenated key. The getters
 * hand back the stored values unchanged. One boolean flag has no custom key.
 */
package com.syberel.ifit.pathinfer.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.ifit.pathinfer.kafka.enums.HopIncType;
import com.syberel.ifit.pathinfer.kafka.enums.SegementIdType;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class HopInfo {
    /**
     * Boxed so that a missing or null hop-index stays null rather than 0; code that unboxes it
     * must handle that case.
     */
    @JsonProperty(value = "hop-index")
    private Integer hopIndex;
    // 隧道在设备上的Hop IP
    @JsonProperty(value = "ltp-ip")
    private String ltpIp;
    
    // 隧道在设备上的Hop resId
    @JsonProperty(value = "ltp-resid")
    private String ltpResId;
    
    // 隧道在设备上的Hop id
    @JsonProperty(value = "lsr-id")
    private String lsrId;
    
    // 隧道所经过的网元resId
    @JsonProperty(value = "ne-resid")
    private String neResId;
    
    //Segment ID
    @JsonProperty(value = "segment-id")
    private Integer segmentId;
    
    // Segment ID类型
    @JsonProperty(value = "segment-id-type")
    private SegementIdType segmentIdType;
    
    /**
     * Read from the hop-inc-type key into the HopIncType enum, and stays null when the key is
     * absent.
     */
    @JsonProperty(value = "hop-inc-type")
    private HopIncType hopIncType;
    
    /**
     * Has no JsonProperty, so Jackson handles it under its Java name through isFlagHopInfo and
     * setFlagHopInfo; as a primitive it reads false until set.
     */
    private boolean flagHopInfo;
    
    @Override
    public String toString() {
        // Prints every field by reflection, the flag included, so new fields show up here without
        // changing this method.
        return ToStringBuilder.reflectionToString(this);
    }
    
    public Integer getHopIndex() {
        return hopIndex;
    }

    public String getLtpIp() {
        return ltpIp;
    }

    public String getLtpResId() {
        return ltpResId;
    }

    public String getLsrId() {
        return lsrId;
    }

    public String getNeResId() {
        return neResId;
    }

    public Integer getSegmentId() {
        return segmentId;
    }

    public SegementIdType getSegmentIdType() {
        return segmentIdType;
    }

    public HopIncType getHopIncType() {
        return hopIncType;
    }

    public boolean isFlagHopInfo() {
        return flagHopInfo;
    }

    @JsonProperty(value = "hop-index")
    public void setHopIndex(Integer hopIndex) {
        this.hopIndex = hopIndex;
    }
    @JsonProperty(value = "ltp-ip")
	public void setLtpIp(String ltpIp) {
        this.ltpIp = ltpIp;
    }

    @JsonProperty(value = "ltp-resid")
    public void setLtpResId(String ltpResId) {
        this.ltpResId = ltpResId;
    }

    @JsonProperty(value = "lsr-id")
    public void setLsrId(String lsrId) {
        this.lsrId = lsrId;
    }

    @JsonProperty(value = "ne-resid")
    public void setNeResId(String neResId) {
        this.neResId = neResId;
    }
    @JsonProperty(value = "segment-id")
    public void setSegmentId(Integer segmentId) {
        this.segmentId = segmentId;
    }
    @JsonProperty(value = "segment-id-type")
    public void setSegmentIdType(SegementIdType segmentIdType) {
        this.segmentIdType = segmentIdType;
    }
    @JsonProperty(value = "hop-inc-type")
    public void setHopIncType(HopIncType hopIncType) {
        this.hopIncType = hopIncType;
    }
    public void setFlagHopInfo(boolean flagHopInfo) {
        this.flagHopInfo = flagHopInfo;
    }
}
