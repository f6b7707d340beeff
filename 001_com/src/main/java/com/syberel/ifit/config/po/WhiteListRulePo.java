/*
 * Row of one white-list rule: its group, address family, source and destination prefixes, protocol
 * and ports, with Lombok accessors.
 */
package com.syberel.ifit.config.po;

import lombok.Data;

/**
 * White-list rule row.
 */
@Data
public class WhiteListRulePo {
    private String ruleId;
    private String ruleName;
    private String groupId;
    private String groupName;
    private String feature;
    private String ipType;
    private String srcIp;
    /**
     * Masks, protocal and ports are boxed, so each stays null when not set.
     */
    private Integer srcMask;
    private String dstIp;
    private Integer dstMask;
    private Integer protocal;
    private Integer srcPort;
    private Integer dstPort;
    private long createTime;
    private long updateTime;
}
