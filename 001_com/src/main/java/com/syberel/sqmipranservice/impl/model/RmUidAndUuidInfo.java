/*
 * Collects one response of UID lookups in three lists: UID-to-UUID pairs, UID-to-FDN pairs and
 * per-UID errors, each under a hyphenated JSON key. Each list starts empty, so a payload that
 * leaves out a key gives an empty list, not null.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * 厂家的UID和UUID数据对象
 */
@Data
@EqualsAndHashCode
@RequiredArgsConstructor
public class RmUidAndUuidInfo {
    /* 厂家的UID映射UUID */
    @JsonProperty("rmuid-and-uuid-map")
    private List<RmUidAndUuidBean> rmUidAndUuidMap = new ArrayList<>();

    /* 厂家的UID映射FDN */
    @JsonProperty("rmuid-and-fdn-map")
    private List<RmUidAndFdnBean> rmUidAndFdnMap = new ArrayList<>();

    /* rmUid对应的错误信息 */
    @JsonProperty("error-rmuid-map")
    private List<ErrorRmUidBean> errorRmUidMap = new ArrayList<>();

    /**
     * The getters return the stored lists themselves, so changes made by the caller are visible
     * here.
     */
    public List<RmUidAndUuidBean> getRmUidAndUuidMap() {
        return rmUidAndUuidMap;
    }

    public List<RmUidAndFdnBean> getRmUidAndFdnMap() {
        return rmUidAndFdnMap;
    }

    public List<ErrorRmUidBean> getErrorRmUidMap() {
        return errorRmUidMap;
    }

    /**
     * A setter replaces the whole list, and an explicit JSON null would make that field null.
     */
    @JsonProperty("rmuid-and-uuid-map")
    public void setRmUidAndUuidMap(List<RmUidAndUuidBean> rmUidAndUuidMap) {
        this.rmUidAndUuidMap = rmUidAndUuidMap;
    }

    @JsonProperty("rmuid-and-fdn-map")
    public void setRmUidAndFdnMap(List<RmUidAndFdnBean> rmUidAndFdnMap) {
        this.rmUidAndFdnMap = rmUidAndFdnMap;
    }

    @JsonProperty("error-rmuid-map")
    public void setErrorRmUidMap(List<ErrorRmUidBean> errorRmUidMap) {
        this.errorRmUidMap = errorRmUidMap;
    }
}
