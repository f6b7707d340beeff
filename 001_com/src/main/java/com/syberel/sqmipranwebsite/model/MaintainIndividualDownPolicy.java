/*
 * Lombok bean grouping a policy id with its tunnels and maintenance objects; neither list is
 * initialised, so both start null.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class MaintainIndividualDownPolicy {
    private String policyId;

    private List<TunnelForMaintain> tunnelList;

    private List<MaintainObj> maintainList;
}
