/*
 * Builds iFIT configuration requests for the ptn and SRV6 cases, and filters or checks the maps
 * those requests are built from; every method is static and keeps no state.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls;

import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.NorthIfitReq;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitTestcase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimplestIfitReqUtil {

    private static final String GLOBAL_ENABLE = "FEATURE_IFIT_GLOABL_ENABLE";

    private SimplestIfitReqUtil() {
    }

    /**
     * 按域类型过滤数据
     */
    public static Map<String, Map<String, String>> filterMapByDomain(Map<String, Map<String, String>> dataMap,
                                                                     String domain) {
        // Keeps the entries whose inner map holds domain under the domain-type key and drops
        // entries that lack the key; the kept inner maps are the same objects, not copies.
        // Example: entries a with ptn and b with ip, filtered by ptn, leave only a.
        Map<String, Map<String, String>> filterDataMap = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
            if (domain.equals(entry.getValue().get(Constants.MOBILE_CARRIER_DOMAIN_TYPE))) {
                filterDataMap.put(entry.getKey(), entry.getValue());
            }
        }
        return filterDataMap;
    }

    /**
     * 构建ifit全局开关
     */
    public static IfitConfigReq constructIfitEnableReq(List<String> toEnableNodeIdList, String domainType) {
        // Makes one item per node id with no parameters, so a repeated id gives a repeated item.
        List<ConfigItem> configItems = new ArrayList<>();
        // 构建configItems
        for (String nodeId : toEnableNodeIdList) {
            ConfigItem item = new ConfigItem();
            item.setId(nodeId);
            configItems.add(item);
        }
        // 构建req
        IfitConfigReq ifitEnableReq = new IfitConfigReq();
        ifitEnableReq.setFeature(GLOBAL_ENABLE);
        ifitEnableReq.setAction(IfitConfigReq.ActionEnum.DO);
        ifitEnableReq.setMeasureableType("Node");
        ifitEnableReq.setDomainType(domainType);
        // Only the exact lowercase value ptn gets the ptn app and configuration type 0; any other
        // value, null included, gets the SRV6 app and type 1.
        if ("ptn".equals(domainType)) {
            ifitEnableReq.setApp("5GIDN");
            ifitEnableReq.setCfgType(Constants.CFG_TYPE_0);
        } else {
            ifitEnableReq.setApp("SRV6");
            ifitEnableReq.setCfgType(1);
        }
        ifitEnableReq.setSolution("MobileCarrier");
        ifitEnableReq.setConfigItems(configItems);
        return ifitEnableReq;
    }

    /**
     * Builds one item for node resInsId on the public VRF; infId must be a key of interfaceMap,
     * because the res_ins_id lookup is chained onto the result without a null check.
     */
    public static ConfigItem buildConfigItem(String resInsId, String infId,
                                             Map<String, Map<String, String>> interfaceMap) {
        ConfigItem configItem = new ConfigItem();
        configItem.setId(resInsId);
        Map<String, String> itemParams = new HashMap<>();
        itemParams.put("vrfName", "public");
        // 接口资源实例id
        itemParams.put("ifcs", interfaceMap.get(infId).get("res_ins_id"));
        configItem.setItemParams(itemParams);
        return configItem;
    }

    /**
     * Starts from the SRV6 values and overwrites the feature, domain type and app when ptnScene is
     * true; the north flag is always set, and the config items are left for the caller to add.
     */
    public static IfitConfigReq constructIfitConfigReq(boolean ptnScene) {
        NorthIfitReq ifitConfigReq = new NorthIfitReq();
        ifitConfigReq.setFeature(Constants.FEATURE_SRV6);
        ifitConfigReq.setAction(IfitConfigReq.ActionEnum.DO);
        ifitConfigReq.setMeasureableType("Node");
        ifitConfigReq.setDomainType("ip");
        ifitConfigReq.setApp("SRV6");
        if (ptnScene) {
            ifitConfigReq.setFeature("FEATURE_NODEB_FLOW_MONITOR");
            ifitConfigReq.setDomainType("ptn");
            ifitConfigReq.setApp("5GIDN");
        }
        ifitConfigReq.setSolution("MobileCarrier");
        ifitConfigReq.setNorthFlag(true);
        return ifitConfigReq;
    }

    /**
     * The checks stop at the first false, so interfaceMap is read only in the ptn scene. A true
     * result means the source interface is known, there is no sink endpoint and the service id is
     * in serviceMap.
     */
    public static boolean checkPtnBaseStation(Map<String, Map<String, String>> serviceMap, Map<String,
            Map<String, String>> interfaceMap, boolean ptnScene, IfitTestcase ifitTestcase) {
        return ptnScene && interfaceMap.containsKey(ifitTestcase.getSourceEndpointIfit().getInterfaceId())
                && null == ifitTestcase.getSinkEndpointIfit()
                && serviceMap.containsKey(ifitTestcase.getServiceOamParam().getServiceId());
    }
}
