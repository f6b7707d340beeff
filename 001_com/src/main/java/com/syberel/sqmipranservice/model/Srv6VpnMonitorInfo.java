package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Srv6VpnMonitorInfo {
    private MeasureModeEnum measureMode;

    public enum MeasureModeEnum {
        e2e;
    }
}
