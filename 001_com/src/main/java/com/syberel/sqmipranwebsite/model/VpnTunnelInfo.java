/*
 * Lombok bean of one tunnel's id and type inside a VpnTunnelOutput.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class VpnTunnelInfo {
    private String tunnelId;

    private String tunnelType;
}
