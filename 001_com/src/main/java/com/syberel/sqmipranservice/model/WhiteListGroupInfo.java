/*
 * Group entry of a white-list response. As a WhiteListBaseInfo subtype it can sit in
 * WhiteListCfgRsp.items beside rule entries. groupRuleNum is kept as a String and status as an
 * Integer.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WhiteListGroupInfo extends WhiteListBaseInfo {
    private FeatureEnum feature;
    private String groupDesc;
    private String groupId;
    private String groupName;
    private String groupRuleNum;
    private Integer status;
    private Long createTime;

    public enum FeatureEnum {
        ptn_ifit,
        ip_ifit;
    }
}
