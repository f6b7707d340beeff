/*
 * Three collection cycles, one per constant: 5S, 10S and 30S.
 */
package com.huawei.sqm.network.test;

/**
 * Telemetry collection cycles.
 */
public enum EnumTelemetryAcquisitionCycle {
    TELEMETRYACQUISITIONCYCLE5S,
    TELEMETRYACQUISITIONCYCLE10S,
    TELEMETRYACQUISITIONCYCLE30S
}
