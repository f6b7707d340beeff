/*
 * A VPN under test: name and uuid, source and sink device and interface uuids, owner, nick name,
 * and the linked test case id and y1731 name.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VPNInstance {
    private String nickName;
    private String ownerId;
    private String simplestNorthTestcaseId;
    private String sinkDevUuid;
    private String sinkIfUuid;
    private String srcDevUuid;
    private String srcIfUuid;
    private String vpnName;
    private String vpnUuid;
    private String y1731Name;
}
