/*
 * Converts static-flow settings into the device's form: it maps analysis-side measurement interval
 * strings to device interval indexes and back, and fills an InstancePara for delivery from a
 * StaticFlowInstanceDto. The interval conversions share one bidirectional map, with index "1" as
 * the fallback for unknown input; setInstancePara uses getDevInterval and then setDscpVlan.
 */
package com.syberel.ifit.util;

import com.google.common.collect.HashBiMap;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;

import org.springframework.util.CollectionUtils;

/**
 * 静态流相关数据结构转化工具类
 */
public final class StaticFlowDtoTrans {
    /**
     * Device index that getAnlyInterval turns back into "60".
     */
    private static final int INTERVAL_ONE_MINUTE_INDEX = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticFlowDtoTrans.class);
    /**
     * A HashBiMap needs unique values as well as unique keys; getDevIntervalByParam checks its
     * inverse to validate device indexes.
     */
    private static final HashBiMap<String, String> ANLY_DEV_INTERVAL_MAP = HashBiMap.create();
    private static final String DEFAULT_DEV_INTERVAL = "1";

    static {
        ANLY_DEV_INTERVAL_MAP.put("10", "0");
        ANLY_DEV_INTERVAL_MAP.put("30", "1");
        ANLY_DEV_INTERVAL_MAP.put("60", "2");
        ANLY_DEV_INTERVAL_MAP.put("300", "3");
    }

    private StaticFlowDtoTrans() {

    }

    /**
     * AnlyControl 测量间隔参数与设备测量间隔参数转化工具类
     *
     * @param anlyInterval anly interval param
     * @return dev interval param
     */
    public static Integer getDevInterval(String anlyInterval) {
        // Unknown input falls back to index 1, e.g. "60" gives 2 while "15" gives 1.
        return Integer.parseInt((ANLY_DEV_INTERVAL_MAP.getOrDefault(anlyInterval, DEFAULT_DEV_INTERVAL)));
    }

    /**
     * AnlyControl 测量间隔参数与设备测量间隔参数转化工具类
     *
     * @param devInterval dev interval param
     * @return anly interval param
     */
    public static String getAnlyInterval(Integer devInterval) {
        // Null yields "60", the value for index 2.
        if (devInterval == null) {
            return "60";
        }
        switch (devInterval) {
            case 0:
                return "10";
            case 1:
                return "30";
            case INTERVAL_ONE_MINUTE_INDEX:
                return "60";
            case 3:
                return "300";
            default:
                LOGGER.error("interval error: {}", devInterval);
                // Out-of-range indexes log an error and return "0", which is not a key of the
                // interval map.
                return "0";
        }
    }

    /**
     * Takes a device index string and keeps it only if it is a known index, e.g. "3" gives 3 while
     * "7" gives 1.
     */
    public static Integer getDevIntervalByParam(String devInterval) {
        return Integer.parseInt(ANLY_DEV_INTERVAL_MAP.inverse().containsKey(devInterval)
            ? devInterval : DEFAULT_DEV_INTERVAL);
    }

    /**
     * 将StaticFlowInstanceDto 转化为InstancePara
     *
     * @param staticFlowInstanceDto 封装静态流实例的中间数据结构
     * @param isCreate              静态流实例为创建接口或为编辑接口
     * @return 下发给设备实例
     */
    public static InstancePara setInstancePara(StaticFlowInstanceDto staticFlowInstanceDto, boolean isCreate) {
        InstancePara instancePara = new InstancePara();
        instancePara.setInstType(staticFlowInstanceDto.getStaticFlowBasicInfo().getFlowMode());
        instancePara.setDirection(staticFlowInstanceDto.getStaticFlowBasicInfo().getDirection());
        // messCheck 默认设置为不检测
        instancePara.setMessCheck(0);
        // A non-zero flow mode takes the measurement interval and no flow id; mode 0 takes a flow
        // id instead, from the first monitored interface on create or the first modified interface
        // on edit.
        if (staticFlowInstanceDto.getStaticFlowBasicInfo().getFlowMode() != 0) {
            instancePara.setInterval(getDevInterval(staticFlowInstanceDto.getStaticFlowMonitorInfo().getMeasureInterval()));
        } else if (isCreate) {
            instancePara.setFlowid(staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs().get(0).getDevFlowId());
        } else if (CollectionUtils.isEmpty(staticFlowInstanceDto.getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos())) {
            LOGGER.warn("modify ifc is empty, should not modify ifc");
        } else {
            instancePara.setFlowid(staticFlowInstanceDto.getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos().get(0).getDevFlowId());
        }

        instancePara.setIpVersion(staticFlowInstanceDto.getStaticFlowBasicInfo().getIpAddrFamily());
        instancePara.setSrcIp(staticFlowInstanceDto.getStaticFlowBasicInfo().getSrcIp());
        instancePara.setSrcMask(String.valueOf(staticFlowInstanceDto.getStaticFlowBasicInfo().getSrcIpMask()));
        instancePara.setDestIp(staticFlowInstanceDto.getStaticFlowBasicInfo().getDstIp());
        instancePara.setDestMask(String.valueOf(staticFlowInstanceDto.getStaticFlowBasicInfo().getDstIpMask()));
        // Ports and a protocol equal to 0 count as unset and are left out of the request.
        if (0 != staticFlowInstanceDto.getStaticFlowBasicInfo().getSrcPort()) {
            instancePara.setSrcPort(String.valueOf(staticFlowInstanceDto.getStaticFlowBasicInfo().getSrcPort()));
        }
        if (0 != staticFlowInstanceDto.getStaticFlowBasicInfo().getDstPort()) {
            instancePara.setDestPort(String.valueOf(staticFlowInstanceDto.getStaticFlowBasicInfo().getDstPort()));
        }
        if (0 != staticFlowInstanceDto.getStaticFlowBasicInfo().getProtocol()) {
            instancePara.setProtocol(String.valueOf(staticFlowInstanceDto.getStaticFlowBasicInfo().getProtocol()));
        }
        setDscpVlan(staticFlowInstanceDto, instancePara);
        instancePara.setVrfName(staticFlowInstanceDto.getStaticFlowMonitorInfo().getVrfName());

        instancePara.setTestType(staticFlowInstanceDto.getStaticFlowMonitorInfo().getMeasureMode());
        // Delay-per-packet is encoded as 1 for enabled and 2 for disabled.
        instancePara.setDelayPerPacketEnable(staticFlowInstanceDto.getStaticFlowMonitorInfo().getIsDelayPerPacket() ? 1 : 2);

        // 丢包、时延测量默认打开
        instancePara.setLostMeasure("enable");
        // Loss and delay measurement are switched on whatever the DTO holds.
        instancePara.setDelayMeasuer("enable");
        return instancePara;
    }

    // 设置 dscp vlan
    private static void setDscpVlan(StaticFlowInstanceDto staticFlowInstanceDto, InstancePara instancePara) {
        // 仅下发有效取值范围内的 dscp、vlan
        if (staticFlowInstanceDto.getStaticFlowBasicInfo().getDscp() >= 0 && staticFlowInstanceDto.getStaticFlowBasicInfo().getDscp() <= 63) {
            // Values outside 0 to 63, the 6-bit DSCP range, are left unset rather than sent.
            instancePara.setDscp(staticFlowInstanceDto.getStaticFlowBasicInfo().getDscp());
        }
        if (staticFlowInstanceDto.getStaticFlowBasicInfo().getVlan() >= 0 && staticFlowInstanceDto.getStaticFlowBasicInfo().getVlan() <= 4095) {
            // Likewise only VLAN IDs from 0 to 4095, the 12-bit range, are sent.
            instancePara.setVlan(staticFlowInstanceDto.getStaticFlowBasicInfo().getVlan());
        }
    }
}
