/*
 * A list of SRv6 VPN monitor entries with a total count.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class IfitVpnMonitoringResponse {
    private Integer total;
    private List<Srv6VpnMonitorInfo> vpnList;
}
