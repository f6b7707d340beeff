/*
 * Performance rows plus thresholds keyed by string, each a list of values.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AlarmPerformanceResponse {
    private List<PerformanceData> performance;
    private Map<String, List<String>> threshold;
}
