/*
 * Groups the destination reflectors of an NE-sourced test into five lists by device kind. The atns
 * and thirdPartys lists both hold TwampDestL3Ne.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampDestNEReflector {
    private List<TwampDestNodeb> nodebs;

    private List<TwampDestL3Ne> atns;

    private List<TwampDestRTN> rtns;

    private List<TwampDestL3Ne> thirdPartys;

    private List<TwampDestRawIP> rawips;
}
