/*
 * Rule entry of a white-list response and a WhiteListBaseInfo subtype. It holds source and
 * destination IP, mask and port, a protocal number, rule and group ids and names, the feature and
 * the IP version.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WhiteListRuleInfo extends WhiteListBaseInfo {
    /**
     * Pins the JSON key to dIp. Jackson's default naming of Lombok's getter getDIp lowercases the
     * leading capitals and would give dip instead. The other five d and s fields carry the same
     * annotation for the same reason.
     */
    @JsonProperty("dIp")
    private String dIp;

    @JsonProperty("dMask")
    private Integer dMask;

    @JsonProperty("dPort")
    private Integer dPort;

    private FeatureEnum feature;

    private String groupId;

    private String groupName;

    private IpTypeEnum ipType;

    private Integer protocal;

    private String ruleId;

    private String ruleName;

    @JsonProperty("sIp")
    private String sIp;

    @JsonProperty("sMask")
    private Integer sMask;

    @JsonProperty("sPort")
    private Integer sPort;

    public enum FeatureEnum {
        ptn_ifit,
        ip_ifit;
    }

    public enum IpTypeEnum {
        IPV4,
        IPV6;
    }
}
