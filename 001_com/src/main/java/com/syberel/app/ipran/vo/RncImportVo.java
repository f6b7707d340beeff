/*
 * Carries one RNC row imported from an L2 table, with its interface and NEU200 probe fields, plus
 * counters of RNCs and RNC interfaces added or updated. Lombok @Data generates its accessors,
 * equals, hashCode and toString.
 */
package com.syberel.app.ipran.vo;

import com.huawei.sqm.common.IPAddress;

import lombok.Data;

/**
 * Description :使用l2普通表格导入的RNC信息
 *
 */
@Data
public class RncImportVo {
    private long id;
    
    private String name;           //名称
    private String type;           //类型
    private String interfaceName;  //接口名称
    private IPAddress ipAddress; //接口IP地址
    private IPAddress cardIpAddress;  //RNC/MSCS槽位接口ip地址
    private String neu200ProbeId;     //NEU200探针设备ID
    private String neu200ProbeName;  //NEU200探针设备名称
    private String neu200ProbeIFName;  //NEU200探针IFname
  
  	private int addedRncCount;             //新增加的信息数
	private int updatedRncCount;           //更新的信息数
	private int addedRncInterfaceCount;             //新增加的信息数
	private int updatedRncInterfaceCount;           //更新的信息数

}
