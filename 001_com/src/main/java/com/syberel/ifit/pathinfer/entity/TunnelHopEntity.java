/*
 * Models one hop of a tunnel path as a record with a resource instance id, a status, and begin,
 * update and end times. It also holds the node, network element and hop index, the inbound and
 * outbound interface ids, resource ids and IPs, and the LSR id. The lifecycle fields map to
 * snake_case JSON keys, and the hop fields keep their Java names. Three fields are left out of
 * JSON and are set only through their setters: the two batch flags and the tunnel resource id.
 * Every accessor reads or writes its field directly, with no checks.
 */
package com.syberel.ifit.pathinfer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class TunnelHopEntity {
    public boolean isInBatch() {
        return inBatch;
    }

    public String getTunnelResId() {
        return tunnelResId;
    }

    public boolean isNewInBatch() {
        return newInBatch;
    }

    public Long getResInsId() {
        return resInsId;
    }

    public int getStatus() {
        return status;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Long getTunnelPathId() {
        return tunnelPathId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNeResId() {
        return neResId;
    }

    public int getHopIndex() {
        return hopIndex;
    }

    public String getInIfcId() {
        return inIfcId;
    }

    public String getInIfcResId() {
        return inIfcResId;
    }

    public String getInIfcIp() {
        return inIfcIp;
    }

    public String getOutIfcId() {
        return outIfcId;
    }

    public String getOutIfcResId() {
        return outIfcResId;
    }

    public String getOutIfcIp() {
        return outIfcIp;
    }

    public String getLsrId() {
        return lsrId;
    }

    /**
     * Lists every field by reflection, the JSON-ignored ones included, so the string shows batch
     * flags that serialized JSON leaves out.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * JsonIgnore drops this property from JSON in both directions, so its value never survives a
     * round trip and must be set in code; the same holds for the next two fields.
     */
    @JsonIgnore
    private boolean inBatch;
    
    @JsonIgnore
    private String tunnelResId;
    
    @JsonIgnore
    private boolean newInBatch;
    
    /**
     * Starts at 0L rather than null, so an entity that never had an id assigned reads 0;
     * setResInsId(null) still makes the getter return null.
     */
    @JsonProperty(value = "res_ins_id")
    private Long resInsId = 0L;
    
    /**
     * These four keys are snake_case, unlike the unannotated fields below, which Jackson maps
     * under their camelCase Java names such as tunnelPathId.
     */
    @JsonProperty(value = "status")
    private int status;
    
    @JsonProperty(value = "begin_time")
    private long beginTime;
    
    @JsonProperty(value = "update_time")
    private long updateTime;
    
    @JsonProperty(value = "end_time")
    private long endTime;
    
    private Long tunnelPathId;
    
    private String nodeId;
    
    private String neResId;

    /**
     * Primitive int, so an unset hop index reads 0 and cannot be told apart from a real index of
     * 0.
     */
    private int hopIndex;
    
    private String inIfcId;
    
    private String inIfcResId;
    
    private String inIfcIp;
    
    private String outIfcId;
    
    private String outIfcResId;
    
    private String outIfcIp;
    
    private String lsrId;

    public void setInBatch(boolean inBatch) {
        this.inBatch = inBatch;
    }

    public void setTunnelResId(String tunnelResId) {
        this.tunnelResId = tunnelResId;
    }

    public void setNewInBatch(boolean newInBatch) {
        this.newInBatch = newInBatch;
    }

    @JsonProperty(value = "res_ins_id")
    public void setResInsId(Long resInsId) {
        this.resInsId = resInsId;
    }

    @JsonProperty(value = "status")
    public void setStatus(int status) {
        this.status = status;
    }

    @JsonProperty(value = "begin_time")
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    @JsonProperty(value = "update_time")
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @JsonProperty(value = "end_time")
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTunnelPathId(Long tunnelPathId) {
        this.tunnelPathId = tunnelPathId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNeResId(String neResId) {
        this.neResId = neResId;
    }

    public void setHopIndex(int hopIndex) {
        this.hopIndex = hopIndex;
    }

    public void setInIfcId(String inIfcId) {
        this.inIfcId = inIfcId;
    }

    public void setInIfcResId(String inIfcResId) {
        this.inIfcResId = inIfcResId;
    }

    public void setInIfcIp(String inIfcIp) {
        this.inIfcIp = inIfcIp;
    }

    public void setOutIfcId(String outIfcId) {
        this.outIfcId = outIfcId;
    }

    public void setOutIfcResId(String outIfcResId) {
        this.outIfcResId = outIfcResId;
    }

    public void setOutIfcIp(String outIfcIp) {
        this.outIfcIp = outIfcIp;
    }

    public void setLsrId(String lsrId) {
        this.lsrId = lsrId;
    }
}
