/*
 * Maps a vendor UID to its FDN under the keys rmUID and fdn.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * 厂家的UID映射FDN数据对象
 */
@EqualsAndHashCode
@RequiredArgsConstructor
@Data
public class RmUidAndFdnBean {
    /* 厂家的uid */
    @JsonProperty("rmUID")
    private String rmUid;

    /* 全局名称 */
    @JsonProperty("fdn")
    private String fdn;

    /**
     * The generated equals and hashCode compare both fields, so two beans with the same pair count
     * as duplicates in sets or maps.
     */
    public String getRmUid() {
        return rmUid;
    }

    public String getFdn() {
        return fdn;
    }

    @JsonProperty("rmUID")
    public void setRmUid(String rmUid) {
        this.rmUid = rmUid;
    }

    @JsonProperty("fdn")
    public void setFdn(String fdn) {
        this.fdn = fdn;
    }
}
