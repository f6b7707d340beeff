/*
 * Lombok bean for one RerouteParamList entry: VPN, source, destination and fault node, interface
 * and type.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class RerouteParam {
    private String vpnName;

    private String srcNodeId;

    private String dstNodeId;

    private String faultNodeId;

    private String interfaceId;

    private String type;
}
