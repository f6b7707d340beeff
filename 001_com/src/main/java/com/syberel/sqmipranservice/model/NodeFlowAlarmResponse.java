/*
 * Alarm answer: flow and detail headers, causes, a status, and tables keyed by string, each table
 * a list of string rows.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class NodeFlowAlarmResponse {
    private List<String> cause;
    private List<String> detailHeader;
    private List<String> flowHeader;
    private StatusEnum status;
    private Map<String, List<List<String>>> alarm;

    public enum StatusEnum {
        ABNORMAL,
        FAIL,
        SUCCESS;
    }
}
