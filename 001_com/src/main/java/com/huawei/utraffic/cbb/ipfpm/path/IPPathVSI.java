package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * 用于业务的路径接口
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class IPPathVSI {
    /**
     * 管理态(1-开，0-关)
     */
    @JsonProperty("iAdminStatus")
    private int iAdminStatus;
    /**
     * 运行态：(-1-未知、1-Up、0-Down)
     */
    @JsonProperty("iRunningStatus")
    private int iRunningStatus;
    /**
     * VSI关联VC信息
     */
    private IPPathVSIVC mvc = new IPPathVSIVC();
    /**
     * VSI ID
     */
    @JsonProperty("iVsiID")
    private int iVsiID;
    /**
     * VSI的名称
     */
    private String strVsiName;
    /**
     * 拓展属性
     */
    private List<NameAndValueString> poExtendPara;
}
