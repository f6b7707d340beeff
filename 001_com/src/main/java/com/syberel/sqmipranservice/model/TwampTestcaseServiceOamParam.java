/*
 * The service a test case is tied to: its id and a type, igplink or l3vpn.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TwampTestcaseServiceOamParam {
    private String serviceId;
    private ServiceTypeEnum serviceType;

    public enum ServiceTypeEnum {
        igplink,
        l3vpn;
    }
}
