/*
 * Lombok data holder for NodeB counts, a timestamp, trend rows and top-five rows; top5Nodebs
 * starts as an empty list rather than null.
 */
package com.syberel.app.topo.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class NodebStatistics {

    List<Map<String, Object>> poorNodebTrend;
    private int pressNodebNum;
    private int normalNodebNum;
    private int sampleNodebNum;
    private int totalNodebNum;
    private long timestamp;
    private List<Map<String, Object>> top5Nodebs = new ArrayList<>();
}
