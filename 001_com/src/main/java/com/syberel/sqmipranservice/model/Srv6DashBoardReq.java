/*
 * Start and end time and a VPN type for a dashboard query, all kept as strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Srv6DashBoardReq {
    private String startTime;
    private String endTime;
    private String vpnType;
}
