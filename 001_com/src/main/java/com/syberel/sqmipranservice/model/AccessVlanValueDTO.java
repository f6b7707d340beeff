/*
 * Holds the dot1q VLAN value of an Ethernet access spec.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class AccessVlanValueDTO {
    private String dot1q;
}
