/*
 * Holds one interface status sample for a probe: duplex and link state, bandwidth, in and out
 * rates split by unicast, multicast and broadcast, error and lost packet counts, and the test
 * time. Lombok generates every accessor. The class has no entity annotation of its own, so the two
 * SqmEntity subclasses are the types that get persisted.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IfStatusData {
    private long id;
    private long externalProbeId;
    private String interfaceName;
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumDuplexStatus duplexStatus;
    /**
     * The annotation maps this enum as a string, and the field starts at NA so a sample with no
     * reported state still holds a value rather than null.
     */
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumIfStatus interfaceStatus = EnumIfStatus.NA;
    private int ifbw;
    private int ifupdown;
    private float inRate;
    private float inUnicastrate;
    private float inMulticastrate;
    private float inBroadcastrate;
    private int inErrpack;
    private int inLostpack;
    private float outRate;
    private float outUnicastrate;
    private float outMulticastrate;
    private float outBroadcastrate;
    private int outErrpack;
    private int outLostpack;
    private long testTime;
}
