package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: IPPath TP 接口关联对象<p> 
 */
@Data
public class IPPathTPInterface
{
    /**
     * 接口名称
     */
    private String strIfName;
    
    /**
     * IP地址
     */
    private String strIfIP;
    
    /**
     * 描述
     */
    private String strIfDesc;
    
    /**
     *  带有FDN标识的接口名
     */
    private String strIfFDN;
    
    /**
     * 电口/光纤
     */
    @JsonProperty("iIsFiber")
    private int iIsFiber;
    
    /**
     * 网络最大传输单元<BR>
     */
    @JsonProperty("iMtu")
    private int iMtu;
    
    /**
     * 虚拟局域网id
     */
    private List<Integer> vlanIDList = new ArrayList<>();
    
    /**
     * 扩展属性列表
     */
    private List<NameAndValueString> poExtendPara;
}
