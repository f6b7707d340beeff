/*
 * Inventory-based strategy step. It resolves the VPN to its common identifier, maps the source and
 * sink UUIDs through the VPN's related interfaces to common identifiers, then asks
 * PoorQosNodeBPath for paths and converts them to Dev lists. The VPN is looked up first as an
 * L3VPN service and, if none is found, as an EVPN service; that choice also sets the VPN type
 * passed to the path query. The step ends the sequence only when a non-empty path comes back.
 */
package com.syberel.app.topo.processor;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelService;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.vo.CalcProcessVo;
import com.syberel.app.topo.vo.Dev;
import com.syberel.cbb.caculator.PoorQosNodeBPath;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 描述：北向接口算路-实现类{@link NorthInterfaceProcess}
 *
 */
@Component
public class NorthInterfaceProcess extends AbstractCalcPathProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(NorthInterfaceProcess.class);

    private static final String STRATEGY = "NCE-IP";

    @Override
    public String getStrategy() {
        return STRATEGY;
    }

    @Override
    public void doProcess(CalcProcessVo processVo) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(processVo.getVpnId())) {
            // Without a VPN id, the step returns without touching the interrupt flag, so the next
            // configured step still runs.
            return;
        }
        StringJoiner stringJoiner = new StringJoiner(",");
        // Builds the attribute list "uuid,commonuuid" requested from every inventory query below.
        String commonUuid = stringJoiner.add("uuid").add("commonuuid").toString();
        Map<String, Object> vpnIdFilter = ImmutableMap.<String, Object>builder()
                .put("uuid", Arrays.asList(processVo.getVpnId()))
                .build();
        List<Map<String, Object>> vpnService = getVpnInfo(commonUuid, vpnIdFilter, processVo);
        // Keyed by service uuid. Two records with the same uuid make Collectors.toMap throw
        // IllegalStateException. If no service is found, the map is empty and the VPN id passed on
        // is null.
        Map<String, String> l3vpnUuid2CommonUuid = vpnService.stream().collect(Collectors.toMap(entry -> String.valueOf(entry.get("uuid")), entry -> String.valueOf(entry.get("commonuuid"))));
        try {
            PerfInvRelDatas perfInvRelDatas = PerfInvRelService
                    .queryInvRel("L3VPNService", ImmutableList.of(processVo.getVpnId()), null, null, null);
            // Each relation record's dst_uuid is taken as an interface UUID of the VPN.
            List<String> interfaceUuids = perfInvRelDatas.getDatas().values().stream()
                    .map(data -> String.valueOf(data.get("dst_uuid")))
                    .collect(Collectors.toList());
            List<Map<String, Object>> gpInv = CommonInvUtils.getGPInv("IPInterface", commonUuid, ImmutableMap.<String, Object>builder()
                    .put("uuid", interfaceUuids)
                    .build());
            Map<String, String> devUuid2CommonUuid = gpInv.stream()
                    .collect(Collectors.toMap(entry -> String.valueOf(entry.get("uuid")), entry -> String.valueOf(entry.get("commonuuid"))));
            // The source and sink ids are looked up among those interface UUIDs. An id that is not
            // found is passed on as an empty string.
            String srcDevId = devUuid2CommonUuid.get(processVo.getSrcDeviceId());
            String dstDevId = devUuid2CommonUuid.get(processVo.getSnkDeviceId());
            List<List<JSONObject>> path = PoorQosNodeBPath.getPath(l3vpnUuid2CommonUuid.get(processVo.getVpnId()),
                    processVo.getVpnType(),
                    org.apache.commons.lang3.StringUtils.isEmpty(srcDevId) ? "" : srcDevId,
                    org.apache.commons.lang3.StringUtils.isEmpty(dstDevId) ? "" : dstDevId);
            if (!AnlyCollectionUtils.isEmpty(path)) {
                processVo.setPath(convertPath(path));
                // The interrupt is set only on a non-empty result, so an empty path lets later
                // steps try.
                processVo.setInterrupt(true);
            }
        } catch (ServiceException serviceException) {
            // A ServiceException explicitly clears the interrupt so the sequence continues. Other
            // exceptions are not caught here.
            processVo.setInterrupt(false);
            LOGGER.error(serviceException.getMessage());
        }
    }

    /**
     * Sets the VPN type on the vo as a side effect: "L3" when the L3VPN query returns records,
     * otherwise "L2" together with the EVPN query result.
     */
    private List<Map<String, Object>> getVpnInfo(String attrs, Map<String, Object> vpnIdFilter, CalcProcessVo processVo) {
        List<Map<String, Object>> l3vpnInfo = CommonInvUtils.getGPInv("L3VPNService", attrs, vpnIdFilter);
        if (AnlyCollectionUtils.isEmpty(l3vpnInfo)) {
            processVo.setVpnType("L2");
            return CommonInvUtils.getGPInv("EVPNService", attrs, vpnIdFilter);
        }
        processVo.setVpnType("L3");
        return l3vpnInfo;
    }

    @Override
    protected boolean isMatchedProcess(Map<String, Object> currentConfig) {
        return isMatchedProcess(currentConfig, STRATEGY);
    }

    /**
     * Converts each JSON object to a Dev with fastjson, keeping both the path order and the hop
     * order within each path.
     */
    private List<List<Dev>> convertPath(List<List<JSONObject>> pathList) {
        return pathList
                .stream()
                .map(pathInfo -> pathInfo
                        .stream()
                        .map(path -> JSONObject.toJavaObject(path, Dev.class))
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }
}
