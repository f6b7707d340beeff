package com.huawei.sqm.plugin.executor.inv;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * L3VPN of a VRF on a node, as read by VrfMgr.
 */
@Data
@AllArgsConstructor
public class VpnInfo {

    private String serviceId;

    private String name;
}
