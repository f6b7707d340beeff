/*
 * Lombok wrapper holding the VpnTunnelInfo list that a VpnTunnelResp nests.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class VpnTunnelOutput {
    private List<VpnTunnelInfo> tunnelInfos;
}
