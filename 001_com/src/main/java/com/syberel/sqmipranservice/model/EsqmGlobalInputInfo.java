/*
 * ESQM, GTP, SCTP and TCP switch values, as integers, for the device identified by uuid.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class EsqmGlobalInputInfo {
    private Integer esqmSwitch;
    private Integer gtpSwitch;
    private Integer sctpSwitch;
    private Integer tcpSwitch;
    private String uuid;
}
