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
public class IPPathVRF {
    /**
     * VRF描述
     */
    private String strDesc;
    /**
     * RD（路由识别符={as号 or ip地址:自定后缀}）
     */
    private String strRd;
    /**
     * 运行态：(-1-未知、1-Up、0-Down)
     */
    @JsonProperty("iRunningStatus")
    private int iRunningStatus;
    /**
     * VRF名称
     */
    private String strVrf;
    /**
     * 扩展属性
     */
    private List<NameAndValueString> poExtendPara;
}
