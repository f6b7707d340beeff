/*
 * Lombok-generated accessors carry one test's log fields for display: its name, sender type,
 * big-flow flag, and source and target names and addresses.
 */
package com.syberel.app.network.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.common.EnumSenderType;

import lombok.Data;

@Data
public class TestLogVo {
    /**
     * This fixes the JSON key at isBigFlow rather than the bigFlow name Jackson would take from
     * Lombok's isBigFlow getter.
     */
    @JsonProperty("isBigFlow")
    private boolean bigFlow;
    //拨测名称
    private String nickName;
    //拨测类型
    private EnumSenderType senderType;
    //源设备名称
    private String srcDeviceName;
    //源设备接口
    private String srcDeviceIFName;
    //源地址
    private String sourceAddress;
    //目的设备名称
    private String targetName;
    //目的地址
    private String targetAddress;

}
