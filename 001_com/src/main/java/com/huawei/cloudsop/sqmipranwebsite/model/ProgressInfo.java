package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

/**
 * Progress of an import or export task; EnumOperStatus names match the task status names they are
 * looked up by.
 */
@Data
public class ProgressInfo {
    public enum EnumOperStatus {
        SUCCESS,
        FAIL
    }

    private List<String> args;

    private String msg;

    private Integer percent;

    private EnumOperStatus status;

    private String errorInfo;
}
