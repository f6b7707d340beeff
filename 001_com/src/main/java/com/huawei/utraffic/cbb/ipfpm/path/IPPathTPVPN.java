package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.List;

/**
 * Description: IPPath TPVPN关联对象<p> 
 */
@Data
public class IPPathTPVPN
{
    /**
     * PW信息 
     */
    @JsonProperty("mPW")
    private IPPathPW mPW = new IPPathPW();
    
    /**
     * VPN类型 
     */
    @JsonProperty("mVPNType")
    private int mVPNType;
    
    /**
     * VRF信息
     */
    @JsonProperty("mVRF")
    private IPPathVRF mVRF = new IPPathVRF();
    
    /**
     * VSI信息
     */
    @JsonProperty("mVSI")
    private IPPathVSI mVSI = new IPPathVSI();
    
    /**
     * 扩展属性列表
     */
    private List<NameAndValueString> poExtendPara;
}
