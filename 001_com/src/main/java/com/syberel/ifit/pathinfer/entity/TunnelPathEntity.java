/*
 * Models one path of a tunnel as a record with a resource instance id, a status, begin, update and
 * end times, the tunnel id and resource id, and a role kept as a string. Two batch flags are left
 * out of JSON and are set only in code.
 */
package com.syberel.ifit.pathinfer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class TunnelPathEntity {
    public boolean isInBatch() {
        return inBatch;
    }

    /**
     * Writes the same inBatch field as setInBatch below; either one sets the flag.
     */
    public void setBatch(boolean batch) {
        this.inBatch = batch;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * Boxed with no default, so it stays null until set, unlike TunnelHopEntity, which starts at
     * 0L.
     */
    @JsonProperty(value = "res_ins_id")
    private Long resInsId;

    /**
     * Unannotated, so Jackson maps it under its Java name status; tunnelId, tunnelResId and role
     * are mapped the same way in camelCase.
     */
    private int status;
    
    @JsonProperty(value = "begin_time")
    private long beginTime;
    
    @JsonProperty(value = "update_time")
    private long updateTime;
    
    @JsonProperty(value = "end_time")
    private long endTime;
    
    private String tunnelId;
    
    private String tunnelResId;
    
    /**
     * A plain string, so no enum check applies to the role values stored here.
     */
    private String role;
    
    /**
     * Both flags are JsonIgnore, so serialized output never carries them, and they read false
     * until set in code.
     */
    @JsonIgnore
    private boolean newInBatch;
    
    @JsonIgnore
    private boolean inBatch;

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

    public String getTunnelId() {
        return tunnelId;
    }

    public String getTunnelResId() {
        return tunnelResId;
    }

    public String getRole() {
        return role;
    }

    public boolean isNewInBatch() {
        return newInBatch;
    }
    public void setInBatch(boolean inBatch) {
        this.inBatch = inBatch;
    }
    
    @JsonProperty(value = "res_ins_id")
    public void setResInsId(Long resInsId) {
        this.resInsId = resInsId;
    }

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

    public void setTunnelId(String tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setTunnelResId(String tunnelResId) {
        this.tunnelResId = tunnelResId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setNewInBatch(boolean newInBatch) {
        this.newInBatch = newInBatch;
    }
}
