/*
 * Lombok's @Data generates accessors, equals, hashCode and toString for this tunnel record;
 * @JsonProperty fixes the JSON keys of the i-prefixed int fields, and the extension list stays
 * null until set.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.List;

/**
 * Description: IPPath Tunnel关联对象<p> 
 */
@Data
public class IPPathTunnel
{
    
    /**
     * Tunnel ID
     */
    @JsonProperty("iTunnelID")
    private int iTunnelID;
    
    /**
     * 隧道对端IP
     */
    private String strPeerIP;
    
    /**
     * 隧道名
     */
    private String strTunnelName;
    
    private String strLspName;//LSPName
    
    /**
     * 隧道类型 
     */
    @JsonProperty("iTunnelType")
    private int iTunnelType;
    
    /**
     * 工作模式 
     */
    @JsonProperty("iTunnelRunType")
    private int iTunnelRunType;
    
    /**
     * 扩展属性列表
     */
    private List<NameAndValueString> poExtendPara;
}
