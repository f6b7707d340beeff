/*
 * Basic attributes of one point: node type, element ID, device name and IP, interface name, device
 * role, LSR ID, and a list of name-value parameters.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;
import lombok.ToString;

import java.util.List;

/**
 * Description：TPBaseInfo
 * TPBaseInfo表示点基本信息
 */
@Data
@ToString
public class TPBaseInfo {
    @JsonProperty("iNodeType")
    private int iNodeType;

    /**
     * Defaults to -1 rather than 0 when it is never set or is absent from the JSON.
     */
    private int neID = -1;

    private String strDevName;

    private String strDevIP;

    private String strIfName;

    @JsonProperty("iDeviceRole")
    private int iDeviceRole;

    private String strLsrId;

    private List<NameAndValueString> polstExtentPara;
}
