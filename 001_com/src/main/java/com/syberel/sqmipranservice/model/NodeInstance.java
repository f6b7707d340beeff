package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodeInstance {
    private String nodeId;
    private Object nodeIp;
    private Object nodeName;
    private Object nodeType;
    private String nodeUuid;
    private String vpnName;
}
