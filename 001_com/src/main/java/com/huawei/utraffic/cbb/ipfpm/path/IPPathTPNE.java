package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.List;

/**
 * Description: IPPath TP网元关联对象<p> 
 */
@Data
public class IPPathTPNE
{
    /**
     * 网元ID
     */
    private int neID = -1;
    
    /**
     * 设备名称
     */
    private String strDevName;
    
    /**
     * 设备IP
     */
    private String strDevIP;
    
    /**
     * 扩展属性列表
     */
    private List<NameAndValueString> poExtendPara;

}
