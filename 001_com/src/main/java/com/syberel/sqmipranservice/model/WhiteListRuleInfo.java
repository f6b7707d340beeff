package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListRuleInfo {
    private String dIp;
    private Integer dMask;
    private Integer dPort;
    private FeatureEnum feature;
    private String groupId;
    private Object groupName;
    private IpTypeEnum ipType;
    private Integer protocal;
    private String ruleId;
    private String ruleName;
    private String sIp;
    private Integer sMask;
    private Integer sPort;

    public enum FeatureEnum {
        
    }

    public enum IpTypeEnum {
        IPV4,
        IPV6;
    }
}
