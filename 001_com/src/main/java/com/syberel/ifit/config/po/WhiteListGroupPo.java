/*
 * Row of a white-list group, with accessors generated by Lombok.
 */
package com.syberel.ifit.config.po;

import lombok.Data;

/**
 * White-list group row.
 */
@Data
public class WhiteListGroupPo {
    private String groupId;
    private String groupName;
    private String groupDesc;
    private String feature;
    private int groupRuleNum;
    /**
     * Boxed, so unlike groupRuleNum it can be null when unset.
     */
    private Integer status;
    private long createTime;
    private long updateTime;
}
