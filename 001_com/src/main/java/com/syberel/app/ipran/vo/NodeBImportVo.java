package com.syberel.app.ipran.vo;

import com.huawei.sqm.common.IPAddress;

import lombok.Data;

/**
 * Description :使用l2普通表格导入的NodeB信息
 *
 */
@Data
public class NodeBImportVo {
	
	private String name;           //基站名称
	private IPAddress ipAddress;//基站IP地址
	private IPAddress controIpAddr;//描述该基站的控制面IP地址
	private IPAddress manageIpAddr;//描述该基站的管理面IP地址
	private IPAddress csgIpAddress;//所属微站协议非接口地址
	private String csgIfName;      //所属微站物理接口名称
	private IPAddress rsg1IpAddress;//所属RSG1协议非接口地址
	private String rsg1IfName;     //所属RSG1物理接口名称
	private IPAddress rsg2IpAddress;         //所属RSG2协议非接口地址
	private String rsg2IfName;               //所属RSG2物理接口名称
	private IPAddress rncIpAddress;          //所属RNC协议非接口地址
	/**
	 * These are import counts rather than NodeB attributes; as ints they read 0 until set.
	 */
	private int addedNodebCount;             //新增加的信息数
	private int updatedNodebCount;           //更新的信息数
	private String location;                 //位置

	private String negotiate;                //服务端口是否协商
	/**
	 * An unset port reads 0, since the field is a primitive int.
	 */
	private int twampServerPort;             //服务端口
	private String siteID;                   //基站SiteID


}
