/*
 * Builds and sends UNDO configuration requests that remove monitoring for a set of testcase ids.
 * The ptn path reads the stored interface monitor rows for those ids and turns each row into one
 * item. The SRV6 path asks the monitoring list service about each id and converts every returned
 * entry. Both paths make one doConfig call with all the items and skip the call when there are
 * none.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.NorthIfitReq;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.service.impl.IfitConfigurationServiceImpl;
import com.syberel.sqmipranservice.impl.FullVpnMonitoringListServiceImpl;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitMonitorReq;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public final class SimplestIfitConfigUtil {
    private static final Logger LOG = OssLogFactory.getLogger(SimplestIfitConfigUtil.class);

    /**
     * Each per-id query in srv6BatchDeleteByNorthId asks only for the first page with this size.
     */
    private static final int PAGE_SIZE = 10;

    private static final int PAGE_NUMBER = 1;

    private SimplestIfitConfigUtil() {
    }

    /**
     * Undoes ptn base-station interface monitoring for the given testcase ids; the request fields
     * are fixed and only the config items vary.
     */
    public static void ptnNodebBatchDelete(HttpContext httpContext, Set<String> set,
                                           NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao,
                                           IfitConfigurationServiceImpl ifitConfigurationServiceImpl) {
        NorthIfitReq ifitConfigReq = new NorthIfitReq();
        ifitConfigReq.setAction(IfitConfigReq.ActionEnum.UNDO);
        ifitConfigReq.setMeasureableType("Interface");
        ifitConfigReq.setSolution("MobileCarrier");
        // 固定为MobileCarrier-NODEB接口监控
        ifitConfigReq.setFeature("FEATURE_NODEB_FLOW_MONITOR");
        ifitConfigReq.setApp("5GIDN");
        ifitConfigReq.setDomainType("ptn");
        List<ConfigItem> ifitConfigItemList = new ArrayList<>();
        // Each row becomes a separate item keyed by its node id, so a node with two rows gives two
        // items.
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcInfos
                = nodebFlowMonitorIfcDao.queryNodebFlowMonitorIfcsByTestIds(set);
        for (NodebFlowMonitorIfcInfo nodebFlowMonitorIfcInfo : nodebFlowMonitorIfcInfos) {
            ConfigItem configItem = new ConfigItem();
            configItem.setId(nodebFlowMonitorIfcInfo.getNodeId());
            Map<String, String> itemParam = new HashMap<>();
            itemParam.put("vrfName", nodebFlowMonitorIfcInfo.getVpnName());
            String interfaceResInsIds = nodebFlowMonitorIfcInfo.getIfcId();
            // When the row has no interface id, ifcs is left out and vrfName is the only
            // parameter.
            if (StringUtils.isNotEmpty(interfaceResInsIds)) {
                itemParam.put("ifcs", interfaceResInsIds);
            }
            configItem.setItemParams(itemParam);
            ifitConfigItemList.add(configItem);
        }
        // An empty item list means no rows matched, and the service is not called.
        if (CollectionUtils.isNotEmpty(ifitConfigItemList)) {
            ifitConfigReq.setConfigItems(ifitConfigItemList);
            // The whole request is logged as JSON before it is sent.
            LOG.warn("ptnNodebBatchDelete ifitConfigReq: {}", JsonUtils.toJson(ifitConfigReq));
            ifitConfigurationServiceImpl.doConfig(httpContext, ifitConfigReq);
        }
    }

    /**
     * Undoes SRV6 node monitoring for each given id, collecting the items for all ids into one
     * request.
     */
    public static void srv6BatchDeleteByNorthId(HttpContext httpContext, Set<String> set,
                                                FullVpnMonitoringListServiceImpl fullVpnMonitoringListServiceImpl,
                                                IfitConfigurationServiceImpl ifitConfigurationServiceImpl) {
        IfitConfigReq ifitConfigReq = new IfitConfigReq();
        ifitConfigReq.setFeature(Constants.FEATURE_SRV6);
        ifitConfigReq.setAction(IfitConfigReq.ActionEnum.UNDO);
        ifitConfigReq.setMeasureableType("Node");
        ifitConfigReq.setDomainType("ip");
        ifitConfigReq.setApp("SRV6");
        ifitConfigReq.setSolution("MobileCarrier");
        List<ConfigItem> srv6ConfigItemList = new ArrayList<>();
        for (String id : set) {
            IfitMonitorReq reqData = new IfitMonitorReq();
            reqData.setId(id);
            reqData.setPageNumber(PAGE_NUMBER);
            reqData.setPageSize(PAGE_SIZE);
            List<Srv6VpnMonitorInfoDb> ifitVpnList
                    = fullVpnMonitoringListServiceImpl.getIfitMonitoringListInfos(reqData);
            // Example: two ids whose queries return three entries and zero entries give three
            // items, all sent in a single doConfig call.
            for (Srv6VpnMonitorInfoDb info : ifitVpnList) {
                ConfigItem configItem = SimplestTestcaseCovertUtil.convertToUndoConfigItem(info);
                srv6ConfigItemList.add(configItem);
            }
        }
        if (CollectionUtils.isNotEmpty(srv6ConfigItemList)) {
            ifitConfigReq.setConfigItems(srv6ConfigItemList);
            ifitConfigurationServiceImpl.doConfig(httpContext, ifitConfigReq);
        }
    }
}
