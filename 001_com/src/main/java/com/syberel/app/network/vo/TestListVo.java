/*
 * Lombok-generated accessors carry one test's id, its sender type, and the source device's ID and
 * probe class.
 */
package com.syberel.app.network.vo;

import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;

import lombok.Data;

@Data
public class TestListVo {
    private long id;
    // 拨测类型
    private EnumSenderType senderType;
    // 拨测设备ID
    private String srcDeviceId;
    // 拨测设备类型
    private EnumProbeClass srcDeviceType;
}
