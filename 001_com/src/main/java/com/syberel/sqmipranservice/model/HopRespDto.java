package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class HopRespDto {
    private Object inIfIndex;
    private String inIfcId;
    private Object inIfcName;
    private Object nextLinkType;
    private Object nextLinkWorkType;
    private String nodeId;
    private Object nodeManagementIp;
    private Object nodeName;
    private Object nodePathType;
    private Object nodeType;
    private Object outIfIndex;
    private String outIfcId;
    private Object outIfcName;
}
