/*
 * A tp with its id, name, neID, containing main tp id, composed VPN id and name, and basic info.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TpDTO {
    private String composedVpnId;
    private String composedVpnName;
    private String containingMainTPID;
    private String id;
    private String name;
    private String neID;
    private TpBasicInfoDTO tpBasicInfo;
}
