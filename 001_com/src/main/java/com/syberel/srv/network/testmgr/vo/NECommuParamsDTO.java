/*
 * Holds one network element's communication parameters: resource and native IDs, the login
 * address, the login type, a remark and an open map of parameter contents. Besides getters and
 * setters, it defines value equality over all six fields, a matching hash code, and a toString
 * that prints every field, including the whole content map.
 */
package com.syberel.srv.network.testmgr.vo;

import java.util.Map;

public class NECommuParamsDTO
{
    private String neResId; //资源ID

    private String neNativeId;  //网元本地ID

    private String neCommuParamIP; //登录网元的地址

    private String commuParamType;  //登录网元的方式

    private String commuParamRemark;  // 通信参数描述

    /**
     * The values are untyped, so equals and hashCode depend on the equals and hashCode of whatever
     * objects the map holds.
     */
    private Map<String,Object> commuParamContent; //通信参数内容

    public String getNeResId() {
        return neResId;
    }

    public String getNeNativeId() {
        return neNativeId;
    }

    public String getNeCommuParamIP() {
        return neCommuParamIP;
    }

    public String getCommuParamType() {
        return commuParamType;
    }

    public String getCommuParamRemark() {
        return commuParamRemark;
    }

    public Map<String, Object> getCommuParamContent() {
        return commuParamContent;
    }

    public void setNeResId(String neResId) {
        this.neResId = neResId;
    }

    public void setNeNativeId(String neNativeId) {
        this.neNativeId = neNativeId;
    }

    public void setNeCommuParamIP(String neCommuParamIP) {
        this.neCommuParamIP = neCommuParamIP;
    }

    public void setCommuParamType(String commuParamType) {
        this.commuParamType = commuParamType;
    }

    public void setCommuParamRemark(String commuParamRemark) {
        this.commuParamRemark = commuParamRemark;
    }

    public void setCommuParamContent(Map<String, Object> commuParamContent) {
        this.commuParamContent = commuParamContent;
    }

    /**
     * Compares the fields one by one in declaration order and stops at the first difference. Two
     * nulls count as equal, but a null against a non-null does not. The content map is compared
     * with its own equals, which for standard Map implementations compares entries rather than
     * identity.
     */
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NECommuParamsDTO)) {
            return false;
        }
        NECommuParamsDTO other = (NECommuParamsDTO)o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // demand its own type is then never equal to a plain instance in either direction, which
        // keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$neResId = getNeResId();
        Object other$neResId = other.getNeResId();
        if (this$neResId == null ? other$neResId != null : !this$neResId.equals(other$neResId)) {
            return false;
        }
        Object this$neNativeId = getNeNativeId();
        Object other$neNativeId = other.getNeNativeId();
        if (this$neNativeId == null ? other$neNativeId != null : !this$neNativeId.equals(other$neNativeId)) {
            return false;
        }
        Object this$neCommuParamIP = getNeCommuParamIP();
        Object other$neCommuParamIP = other.getNeCommuParamIP();
        if (this$neCommuParamIP == null ? other$neCommuParamIP != null : !this$neCommuParamIP.equals(other$neCommuParamIP)) {
            return false;
        }
        Object this$commuParamType = getCommuParamType();
        Object other$commuParamType = other.getCommuParamType();
        if (this$commuParamType == null ? other$commuParamType != null : !this$commuParamType.equals(other$commuParamType)) {
            return false;
        }
        Object this$commuParamRemark = getCommuParamRemark();
        Object other$commuParamRemark = other.getCommuParamRemark();
        if (this$commuParamRemark == null ? other$commuParamRemark != null : !this$commuParamRemark.equals(other$commuParamRemark)) {
            return false;
        }
        Object this$commuParamContent = getCommuParamContent();
        Object other$commuParamContent = other.getCommuParamContent();return this$commuParamContent == null ? other$commuParamContent == null : this$commuParamContent.equals(other$commuParamContent);
    }

    /**
     * A subclass that adds fields to equals should override this to test for its own type.
     */
    protected boolean canEqual(Object other)
    {
        return other instanceof NECommuParamsDTO;
    }

    /**
     * Starts at 1 and, for each field in the same order as equals, multiplies by 59 and adds the
     * field's hash, or 43 for null, so equal objects get equal codes. With every field null:
     * 1*59+43 = 102, then 102*59+43 = 6061, and so on for four more steps. Int overflow simply
     * wraps around.
     */
    public int hashCode()
    {
        int PRIME = 59;
        int result = 1;
        Object $neResId = getNeResId();
        result = result * 59 + ($neResId == null ? 43 : $neResId.hashCode());
        Object $neNativeId = getNeNativeId();
        result = result * 59 + ($neNativeId == null ? 43 : $neNativeId.hashCode());
        Object $neCommuParamIP = getNeCommuParamIP();
        result = result * 59 + ($neCommuParamIP == null ? 43 : $neCommuParamIP.hashCode());
        Object $commuParamType = getCommuParamType();
        result = result * 59 + ($commuParamType == null ? 43 : $commuParamType.hashCode());
        Object $commuParamRemark = getCommuParamRemark();
        result = result * 59 + ($commuParamRemark == null ? 43 : $commuParamRemark.hashCode());
        Object $commuParamContent = getCommuParamContent();result = result * 59 + ($commuParamContent == null ? 43 : $commuParamContent.hashCode());
        return result;
    }

    public String toString()
    {
        return "NECommuParamsDTO(neResId=" + getNeResId() + ", neNativeId=" + getNeNativeId() + ", neCommuParamIP=" + getNeCommuParamIP() + ", commuParamType=" + getCommuParamType() + ", commuParamRemark=" + getCommuParamRemark() + ", commuParamContent=" + getCommuParamContent() + ")";
    }
}
