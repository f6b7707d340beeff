/*
 * Holds an address family type as a string.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IpAddressFamilySpecDTO {
    private String addressFamilyType;
}
