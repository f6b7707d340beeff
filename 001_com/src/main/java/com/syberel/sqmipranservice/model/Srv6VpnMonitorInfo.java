/*
 * Adds a measure mode, e2e or trace, to the shared SRv6 monitor fields. Equals and hashCode
 * include the superclass fields as well.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Srv6VpnMonitorInfo extends Srv6VpnMonitorBaseInfo {
    private MeasureModeEnum measureMode;

    public enum MeasureModeEnum {
        e2e,
        trace;
    }
}
