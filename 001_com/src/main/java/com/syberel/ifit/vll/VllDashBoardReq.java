package com.syberel.ifit.vll;

import lombok.Data;

/**
 * VLL dashboard query: VPN type and time range.
 */
@Data
public class VllDashBoardReq {
    private String vpnType;
    private String startTime;
    private String endTime;
}
