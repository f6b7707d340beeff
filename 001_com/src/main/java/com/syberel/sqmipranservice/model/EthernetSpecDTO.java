/*
 * Ethernet access spec: the access type and its VLAN value.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class EthernetSpecDTO {
    private String accessType;
    private AccessVlanValueDTO accessVlanValue;
}
