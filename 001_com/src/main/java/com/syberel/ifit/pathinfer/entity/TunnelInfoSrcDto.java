/*
 * Carries one tunnel as read from JSON under hyphenated keys: its resource id, source network
 * element, symbolic name, operator, timestamp, state, LSP list and batch operator. A second group
 * of fields carries no custom key. It holds a link to another DTO of the same type, an LSP role, a
 * hop list, a resource instance id, two batch flags, and begin and end times. Every accessor reads
 * or writes its field directly, and lists and the linked DTO are stored by reference.
 */
package com.syberel.ifit.pathinfer.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.ifit.pathinfer.kafka.enums.BatchOperator;
import com.syberel.ifit.pathinfer.kafka.enums.LspInfo;
import com.syberel.ifit.pathinfer.kafka.enums.LspRole;
import com.syberel.ifit.pathinfer.kafka.enums.Operator;
import com.syberel.ifit.pathinfer.kafka.enums.TunnelState;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Unknown keys are skipped instead of failing the parse, so extra fields in incoming JSON do not
 * break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TunnelInfoSrcDto {
    /**
     * Package-private and of this same type, so two DTOs can point at each other; toString prints
     * the linked DTO's fields as well.
     */
    TunnelInfoSrcDto anotherPath;
    private LspRole role;
    /**
     * Primitive, so both batch flags read false until set.
     */
    private boolean toModelBathEnd;
    /**
     * Held by reference exactly as passed to the setter, and null until set, so callers must check
     * it before iterating.
     */
    private List<HopInfo> allHopList;
    private Long resInsId;
    private boolean newInBatch;
    /**
     * Boxed with a 0L default, so it reads 0 until set, but setBeginTime(null) makes it null and
     * unboxing would then throw; endTime below is primitive and cannot be null.
     */
    private Long beginTime = 0L;
    private long endTime;
    
    public TunnelInfoSrcDto getAnotherPath() {
        return anotherPath;
    }

    public LspRole getRole() {
        return role;
    }

    public boolean isToModelBathEnd() {
        return toModelBathEnd;
    }

    public List<HopInfo> getAllHopList() {
        return allHopList;
    }

    public Long getResInsId() {
        return resInsId;
    }

    public boolean isNewInBatch() {
        return newInBatch;
    }

    public Long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTunnelResId() {
        return tunnelResId;
    }

    public String getSourceNeResId() {
        return sourceNeResId;
    }

    public String getSymBolicName() {
        return symBolicName;
    }

    public Operator getOperator() {
        return operator;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public TunnelState getTunnelState() {
        return tunnelState;
    }

    public List<LspInfo> getLsps() {
        return lsps;
    }

    public BatchOperator getBatchOperator() {
        return batchOperator;
    }

    public void setAnotherPath(TunnelInfoSrcDto anotherPath) {
        this.anotherPath = anotherPath;
    }

    public void setRole(LspRole role) {
        this.role = role;
    }

    public void setToModelBathEnd(boolean toModelBathEnd) {
        this.toModelBathEnd = toModelBathEnd;
    }

    public void setAllHopList(List<HopInfo> allHopList) {
        this.allHopList = allHopList;
    }

    public void setResInsId(Long resInsId) {
        this.resInsId = resInsId;
    }

    public void setNewInBatch(boolean newInBatch) {
        this.newInBatch = newInBatch;
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @JsonProperty(value = "tunnel-resid")
    private String tunnelResId;
    
    @JsonProperty(value = "source-ne-resid")
    private String sourceNeResId;
    
    @JsonProperty(value = "symbolic-name")
    private String symBolicName;
    
    @JsonProperty(value = "operator")
    private Operator operator;
    
    /**
     * Boxed and without a default, so a missing time-stamp key leaves it null, unlike beginTime.
     */
    @JsonProperty(value = "time-stamp")
    private Long timeStamp;
    
    @JsonProperty(value = "tunnel-state")
    private TunnelState tunnelState;
    
    /**
     * Holds the LSP list exactly as parsed, and stays null if the key is absent.
     */
    @JsonProperty(value = "lsps")
    private List<LspInfo> lsps;
    
    @JsonProperty(value = "batch-operator")
    private BatchOperator batchOperator;

    /**
     * The reflection output includes every field, the hop list and the linked DTO among them.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * The setters repeat the field keys, so reading and writing JSON use the same hyphenated
     * names.
     */
    @JsonProperty(value = "tunnel-resid")
    public void setTunnelResId(String tunnelResId) {
        this.tunnelResId = tunnelResId;
    }
    @JsonProperty(value = "source-ne-resid")
    public void setSourceNeResId(String sourceNeResId) {
        this.sourceNeResId = sourceNeResId;
    }
    @JsonProperty(value = "symbolic-name")
    public void setSymBolicName(String symBolicName) {
        this.symBolicName = symBolicName;
    }
    @JsonProperty(value = "operator")
    public void setOperator(Operator operator) {
        this.operator = operator;
    }
    @JsonProperty(value = "time-stamp")
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
    @JsonProperty(value = "tunnel-state")
    public void setTunnelState(TunnelState tunnelState) {
        this.tunnelState = tunnelState;
    }
    @JsonProperty(value = "lsps")
    public void setLsps(List<LspInfo> lsps) {
        this.lsps = lsps;
    }
    @JsonProperty(value = "batch-operator")
    public void setBatchOperator(BatchOperator batchOperator) {
        this.batchOperator = batchOperator;
    }
}
