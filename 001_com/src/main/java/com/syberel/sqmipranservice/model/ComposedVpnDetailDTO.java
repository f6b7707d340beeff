/*
 * Full VPN detail: identity, basic info, and the VPN's nodes and access points.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ComposedVpnDetailDTO {
    private List<TpDTO> accessPointList;
    private String description;
    private String id;
    private String name;
    private VPNBasicInfoDTO vpnBasicInfo;
    private List<VpnNodeDTO> vpnNodeList;
}
