package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: IPPath TP VRRP关联对象<p> 
 */
@Data
public class IPPathTPVrrp
{
    
    /**
     * VRRP组ID
     */
    @JsonProperty("iVrID")
    private int iVrID;
    
    /**
     * owner接口名称
     */
    private String strIfName;
    
    /**
     * 地址列表
     */
    private List<String> lstVrIp = new ArrayList<>();
    
    /**
     * VR Status
     */
    @JsonProperty("iVrStatus")
    private int iVrStatus;
    
    /**
     * 扩展属性列表
     */
    private List<NameAndValueString> poExtendPara;
    
}
