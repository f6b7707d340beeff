/*
 * iFIT testcase extension: the measure mode and an address family whose constants are written by
 * name, as ipv4 or ipv6.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitExtentionObject {
    private AddressFamilyEnum addressFamily;
    private String measureMode;

    public enum AddressFamilyEnum {
        ipv4,
        ipv6;
    }
}
