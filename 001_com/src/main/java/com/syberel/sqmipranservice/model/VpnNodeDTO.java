/*
 * Lombok bean that describes one VPN node by id, name, neId, owning VPN and composed VPN, with a
 * node type string and NVStringDTO extras. Its nested VpnNodeSpecDTO leads on to the VRF
 * address-family specs.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class VpnNodeDTO {
    private List<NVStringDTO> additionalInfo;
    private String composedVpnId;
    private String composedVpnName;
    private String id;
    private String name;
    private String neId;
    private String vpnId;
    private VpnNodeSpecDTO vpnNodeSpec;
    private String vpnNodeType;
}
