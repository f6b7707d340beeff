/*
 * One node to configure: identity, IP, type, VPN, flow learning model, and either listed
 * interfaces or a flag to configure all interfaces.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NodeInstance {
    private String nodeId;
    private String nodeIp;
    private String nodeName;
    private String nodeType;
    private String nodeUuid;
    private String vpnName;
    private FlowLearningModelEnum flowLearningModel;
    private List<InterfaceIntance> interfaceIntances;
    private Boolean isConfigAllInterfaces;

    /**
     * Each constant pairs a source and a destination choice of MASK or EXACT.
     */
    public enum FlowLearningModelEnum {
        SRC_MASK_DST_EXACT,
        SRC_MASK_DST_MASK,
        SRC_EXACT_DST_EXACT,
        SRC_EXACT_DST_MASK;
    }
}
