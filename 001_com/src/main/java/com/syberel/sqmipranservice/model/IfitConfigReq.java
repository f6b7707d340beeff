/*
 * iFIT configuration request: an action, configuration items, domain, feature and measurable type,
 * plus an optional second-check user.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class IfitConfigReq {
    private ActionEnum action;
    private String app;
    private Integer cfgType;
    private List<ConfigItem> configItems;
    private String domainType;
    private String feature;
    private String measureableType;
    private SecondCheckUser secondCheckUser;
    private String solution;
    /**
     * Starts as false rather than null, so an unset value reads as false.
     */
    private Boolean useWhiteList = false;

    public enum ActionEnum {
        DO,
        MODIFY,
        START,
        STOP,
        UNDO;
    }
}
