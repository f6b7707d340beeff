/*
 * Plain data holder for one path point or edge: base details plus a list of extension records.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.ToString;

import java.util.List;

/**
 * Description: TP
 * 表示一个tp点或者边
 */
@Data
@ToString
public class TP {
    /**
     * The explicit name keeps the JSON key "oBaseInfo"; Jackson would otherwise derive a different
     * key from the Lombok getter.
     */
    @JsonProperty("oBaseInfo")
    private TPBaseInfo oBaseInfo = new TPBaseInfo();

    /**
     * Stays null until set or deserialized, unlike oBaseInfo.
     */
    @JsonProperty("polstExtendInfo")
    private List<TPExtendInfo> polstExtendInfo;
}
