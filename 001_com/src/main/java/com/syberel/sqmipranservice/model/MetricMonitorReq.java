/*
 * Monitoring request for one resource against a list of versions, with an app and a solution.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MetricMonitorReq {
    private List<VersionInfo> versionItems;
    private String app;
    private ResourceDto resItem;
    private String solution;
}
