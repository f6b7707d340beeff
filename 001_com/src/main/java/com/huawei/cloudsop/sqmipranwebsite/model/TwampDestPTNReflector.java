/*
 * Groups the destination reflectors of a PTN-sourced test into eleven lists by device kind. Eight
 * of the lists hold TwampDestL3Ne, and the other three hold TwampDestNodeb, TwampDestRawIP and
 * TwampDestRTN entries.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampDestPTNReflector {
    private List<TwampDestNodeb> nodebs;

    private List<TwampDestRawIP> rawips;

    private List<TwampDestL3Ne> l3ptn79s;

    private List<TwampDestL3Ne> l3ptn69s;

    private List<TwampDestL3Ne> l3ptn69Lights;

    private List<TwampDestL3Ne> ptn99s;

    private List<TwampDestL3Ne> l2ptn79s;

    private List<TwampDestL3Ne> l2VPNs;

    private List<TwampDestL3Ne> l3VPNTMPLSs;

    private List<TwampDestL3Ne> l3VPNTMPLSMPLSTPs;

    private List<TwampDestRTN> rtns;
}
