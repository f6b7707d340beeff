/*
 * Pairs an interface id with the whitelist rule group name bound to it; the constructor sets both,
 * and the setters can replace either later.
 */
package com.syberel.ifit.config.dto;

public class IfcInfo {
    /** 接口id */
    private String ifcId;

    /** 白名单规则组名 */
    private String groupName;

    public String getIfcId() {
        return ifcId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setIfcId(String ifcId) {
        this.ifcId = ifcId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public IfcInfo(String ifcId,String groupName){
        this.ifcId = ifcId;
        this.groupName = groupName;
    }
}
