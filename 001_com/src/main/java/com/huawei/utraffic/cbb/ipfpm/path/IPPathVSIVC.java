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
public class IPPathVSIVC {
    /**
     * 对端IP
     */
    private String strPeerIP;
    /**
     * 运行态：(-1-未知、1-Up、0-Down)
     */
    @JsonProperty("iRunningStatus")
    private int iRunningStatus;
    /**
     * VC隧道策略名称
     */
    private String strTunnelPolicy;
    /**
     * VC ID
     */
    @JsonProperty("iVCID")
    private int iVCID;
    /**
     * VC类型
     */
    @JsonProperty("iVCType")
    private int iVCType;
    /**
     * 扩展属性
     */
    private List<NameAndValueString> poExtendPara;
}
