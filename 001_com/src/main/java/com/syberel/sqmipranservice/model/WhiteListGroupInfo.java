package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListGroupInfo {
    private FeatureEnum feature;
    private String groupDesc;
    private String groupId;
    private String groupName;
    private String groupRuleNum;
    private Integer status;

    public enum FeatureEnum {
        
    }
}
