package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MetricMonitorReq {
    private Object versionItems;
    private String app;
    private ResourceDto resItem;
    private String solution;
}
