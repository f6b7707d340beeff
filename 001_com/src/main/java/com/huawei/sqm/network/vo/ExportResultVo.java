package com.huawei.sqm.network.vo;

import java.util.List;

import lombok.Data;

/**
 * What a result export covers: test type, tests, time range and the client's time zone offset.
 */
@Data
public class ExportResultVo {
    private String testType;

    private List<Long> testIds;

    private long beginTime;

    private long endTime;

    private int timezoneOffset;
}
