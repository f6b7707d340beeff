package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class PerfAndOverThrDto {
    private Map<String,Boolean> ifOverThresholds;
}
