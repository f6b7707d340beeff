/*
 * Holds a TWAMP reflector record exchanged with the element manager. Every field, ports included,
 * is kept as text, and Lombok's @Data supplies the accessors, equals, hashCode and toString.
 */
package com.huawei.sqm.network.u2kconnector;

import lombok.Data;

/**
 * A TWAMP reflector on the element manager.
 */
@Data
public class TwampReflex {
    private String frequency;

    private String neResID;

    private String operation;

    private String pading;

    private String resFDN;

    private String sequence;

    private String serviceID;

    private String serviceType;

    private String uniid;

    private String twampInstanceID;

    private String destVrfName;

    private String sip;

    private String dip;

    private String sport;

    private String dport;

    private String loopCheck;
}
