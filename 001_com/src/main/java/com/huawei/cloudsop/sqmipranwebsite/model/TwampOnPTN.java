/*
 * Request body like TwampOnNE, but with a PTN reflector group and the narrower TwampPTNParams.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampOnPTN {
    private List<TwampSrcNE> src;

    private TwampDestPTNReflector dest;

    private TwampPTNParams param;
}
