package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MonitorInstanceDto {
    private Object ids;
    private List<Metric> metrics;
}
