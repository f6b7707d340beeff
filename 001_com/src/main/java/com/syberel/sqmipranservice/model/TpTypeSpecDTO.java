/*
 * A type spec that holds an EthernetSpecDTO.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TpTypeSpecDTO {
    private EthernetSpecDTO ethernetSpec;
}
