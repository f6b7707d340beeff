/*
 * Holds one inspection sample for a probe board: slot, board type and registration, signal name
 * and quality, RSSI, CPU, memory, temperature, CF card usage, and test time. Lombok generates the
 * accessors.
 */
package com.syberel.cbb.probe.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProbeInspectData {
    /**
     * Each metric starts at -1, so a value that was never reported can be told apart from a real
     * reading of 0.
     */
    private static final int UNSET_VALUE = -1;
    private long id;
    private long externalProbeId;
    private long slotId;
    private String boardType;
    private long boardRegistered;
    private String signalName;
    private float signalQuality = UNSET_VALUE;
    private float rssi = UNSET_VALUE;
    private float cpuUsage = UNSET_VALUE;
    private float memUsage = UNSET_VALUE;
    private float temperature = UNSET_VALUE;
    private float cfcardUsage = UNSET_VALUE;
    private long testTime;
}
