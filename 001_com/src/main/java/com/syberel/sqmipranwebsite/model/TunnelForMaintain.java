/*
 * Lombok bean of a tunnel oid and type, listed by MaintainIndividualDownPolicy.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TunnelForMaintain {
    private String tunnelOid;

    private String tunnelType;
}
