/*
 * Groups the inputs used to judge MA reuse: the local and peer MD configurations, the existing MA,
 * both l2vcids, the EVI name and an EVPN flag. Instances are built with builder(), and any field
 * left unset there is null, 0 or false. For the isEvpn field, Lombok names the accessors isEvpn()
 * and setEvpn().
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDModel;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class JudgeIsMaReuseParams {

    /**
     * 当前设备已配置的md、ma信息
     */
    private MDModel currentConfig;

    /**
     * 对端设备已配置的md、ma信息
     */
    private MDModel oppositeConfig;

    /**
     * 已存在的ma
     */
    private MAModel ma;

    /**
     * 当前ma中已配置的l2vcid
     */
    private int currentL2vcid;

    /**
     * 对端网元ma中已配置的l2vcid
     */
    private int oppositeL2vcid;

    /**
     * 当前ma中已配置的eviName
     */
    private String currentEviName;

    /**
     * 是否为EVPN业务
     */
    private boolean isEvpn;

}
