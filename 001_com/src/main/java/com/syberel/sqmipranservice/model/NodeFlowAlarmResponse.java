package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NodeFlowAlarmResponse {
    private List<String> cause;
    private List<String> detailHeader;
    private List<String> flowHeader;
    private StatusEnum status;

    public enum StatusEnum {
        ABNORMAL,
        FAIL,
        SUCCESS;
    }
}
