/*
 * Request bean naming device ids and one feature. The enum constants are lowercase, so their
 * name() strings are lowercase too.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListGroupDeviceInfoReq {
    private List<String> devIds;
    private FeatureEnum feature;

    public enum FeatureEnum {
        ptn_ifit,
        ip_ifit;
    }
}
