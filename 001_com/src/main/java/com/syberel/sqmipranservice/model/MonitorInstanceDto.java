/*
 * IDs and metrics to monitor; both lists start empty rather than null.
 */
package com.syberel.sqmipranservice.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MonitorInstanceDto {
    private List<String> ids = new ArrayList<>();
    private List<MetricDto> metrics = new ArrayList<>();
}
