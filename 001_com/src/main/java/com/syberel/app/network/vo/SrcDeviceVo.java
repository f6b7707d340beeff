package com.syberel.app.network.vo;

import lombok.Data;

@Data
public class SrcDeviceVo {

    //设备ID
    private long deviceId;
    //设备名称
    private String deviceName;
    //设备class
    private String deviceClass;
    //设备端口ID
    private long deviceIfId;
    //设备端口名称
    private String deviceIfName;
    //VPN
    private String vrf;
    //位置
    private String location;
    //网络属性
    private String netProp;
    //业务属性
    private String serviceProp;
    //业务域
    private int dnsSize;

    private String interfaceIp;
    // 是否拨测任务专用探针
    private String deviceOnlyMarked;
    // 所属原子终端ID
    private String atomMeterID;
    // 所属原子终端名称
    private String atomMeterName;

}
