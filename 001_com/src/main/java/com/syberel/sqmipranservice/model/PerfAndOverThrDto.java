/*
 * Two string-keyed maps: an over-threshold flag per key and a history query Response per key.
 */
package com.syberel.sqmipranservice.model;

import com.utraffic.cbb.dataquery.history.resp.Response;

import java.util.Map;

import lombok.Data;

@Data
public class PerfAndOverThrDto {
    private Map<String, Boolean> ifOverThresholds;
    private Map<String, Response> ifPerDatas;
}
