package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigInteger;
import java.util.List;

/**
 * LSP路径下属逻辑链路
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class Link {
    /**
     * 链路类型 0-LSP逻辑链路 1-TP逻辑链路 2-物理链路 3-E2E路由作为E2E的基础链路 4-LSP路由 5-跨多域的单跳LSP链路 6-隧道使用的链路 10-跨域虚拟链路...
     */
    @JsonProperty("iLinkType")
    private int iLinkType;
    /**
     * LSP类型详细描述
     * <p>
     * lspNormal = 0, 			  	   普通LSP  lspRemote = 1, 			  	   远端LSP lspVce = 2, 		 	   		   VCE的LSP  lspProtect =3,             		    保护LSP类型
     * lspSubProtect = 4, 		   	保护LSP的保护LSP类型  lspUndefine = 5                		  未定义
     * <p>
     * 如果为VPN的LSP 0表示普通建立方式 VPN的LSP描述根据需求详细描述 例如：
     * 16777473-单对端增强LSP;16842753-多对端增强LSP;330097664-VPN普通;16908289-VPN普通多层;16844033-VPN普通源绑定;17039617-VPN普通目的绑定;17105153-VPN普通源目的绑定
     * <p>
     * 此时为PW 0表示普通建立方式 222PW ，表是：无中继类型，SPE请求建立
     * <p>
     * 隧道直连链路 0-隧道通过LSP直连实现 1-隧道通过FRR Tunnel实现 2-隧道使用普通静态实现 3-隧道使用MPLS TE实现 4-隧道为GRE隧道 5-Local IMPOSITION VC 6-REMOTE IMPOSITION VC
     * 3-1-0-0：用于表示不同的LSP类型
     */
    @JsonProperty("oLinkDetailedType")
    private String oLinkDetailedType;
    /**
     * 保护类型
     * {
     * "UNPROTECT": "0",
     * "PROTECT": "1",
     * "SubPROTECT": "2",
     * "UNDEFINE": "3"
     * }
     */
    @JsonProperty("oLinkProtectType")
    private String oLinkProtectType;
    /**
     * ROOT
     */
    @JsonProperty("oSrcTP")
    private TP oSrcTP = new TP();
    /**
     * LEAF
     */
    @JsonProperty("oDestTP")
    private TP oDestTP = new TP();
    /**
     * ROOT LSP运行态：0 up ；1 down；2 unknown 5刷新
     */
    @JsonProperty("iRunType")
    private int iRunType;
    /**
     * LEAF LSP运行态：0 up ；1 down；2 unknown 5刷新
     */
    private BigInteger poirunState;
    /**
     * 备用链路 保护链路
     */
    private List<Link> poBackUpLink;
    /**
     * 链路中所经过的下层路段
     */
    private List<Link> polstBelowLink;
    /**
     * 逻辑链路扩展信息
     */
    private List<TPExtendInfo> polstExtendInfo;
}
