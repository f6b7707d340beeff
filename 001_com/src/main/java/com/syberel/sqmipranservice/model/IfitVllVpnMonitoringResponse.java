/*
 * A list of VLL monitor entries with a total count.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class IfitVllVpnMonitoringResponse {
    private Integer total;
    private List<VllMonitorInfo> vpnList;
}
