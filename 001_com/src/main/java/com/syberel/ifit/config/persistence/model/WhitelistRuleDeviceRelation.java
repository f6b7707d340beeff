package com.syberel.ifit.config.persistence.model;

import lombok.Data;

/**
 * Relation between a white-list rule and a device, with its deployment status.
 */
@Data
public class WhitelistRuleDeviceRelation {
    private String id;
    private String ruleId;
    private String deviceId;
    private String whiteListGroupId;
    private String feature;
    private String status;
    private long updateTime;
}
