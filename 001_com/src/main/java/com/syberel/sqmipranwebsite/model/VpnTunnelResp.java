/*
 * Outer Lombok bean; the tunnel entries sit at output.tunnelInfos, each a VpnTunnelInfo.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class VpnTunnelResp {
    private VpnTunnelOutput output;
}
