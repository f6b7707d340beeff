/*
 * Translates between device identifiers through inventory lookups on Node and builds subscription
 * requests. getSuperRssUuid2IpLjIdMap and getSuperLongIdFromIpLjId each run one filtered query
 * through InvUtil.queryInventory and read a single field from every returned entry.
 * getOwnerIdToIpLjId combines the first with a per-device owner lookup to group IPLJIDs by
 * controller. structCfgRequest does no queries and fills a SubscribeCfgRequest with fixed and
 * caller-supplied extend properties.
 */
package com.huawei.sqm.srv.ipran.collector.util;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.syberel.ifit.config.pool.model.SubscribeCfgRequest;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NeIDUtil {
    private static final OssLog LOGGER = OssLogFactory.getLogger(NeIDUtil.class);
    private static final String MOBILECARRIER_IPLJID = "MobileCarrier_IPLJID";
    private static final String RSSUUID = "rssUuid";
    private static final String RES_INS_ID = "res_ins_id";
    private static final String APP_NAME = "SRv6";

    private NeIDUtil(){}

    /**
     * 得到SuperRssUuidList所在的控制器分别有哪些设备的IPLJID
     *
     * @param superRssUuidList 设备rssUuid列表
     * @return 控制器ownerId到设备IPLJID列表的映射
     * @throws ServiceException 库存查询失败
     */
    public static Map<String, List<String>> getOwnerIdToIpLjId(List<String> superRssUuidList)
            throws ServiceException {
        Map<String, List<String>> ownerIDNodeIDMap = new HashMap<>();
        // The inventory is queried once for the whole list, then the owner is looked up per device
        // inside the loop.
        Map<String, String> superRssUuid2IpLjIdMap = getSuperRssUuid2IpLjIdMap(superRssUuidList);
        for (String rssUuidId : superRssUuidList) {
            // 通过rssUuid到北向库存中获取设备的owner信息
            String controllerKey = NEOwnerIDUtil.getOwnerIdByUUId(rssUuidId);
            // Each owner id becomes a key and the device's IPLJID is appended to its list, e.g.
            // uuids a and b under owner o1 and c under o2 give {o1:[ipA, ipB], o2:[ipC]}. A uuid
            // repeated in the input appends the same value twice.
            if (ownerIDNodeIDMap.containsKey(controllerKey)) {
                ownerIDNodeIDMap.get(controllerKey).add(superRssUuid2IpLjIdMap.get(rssUuidId));
            } else {
                List<String> nodeIdList = new ArrayList<>();
                nodeIdList.add(superRssUuid2IpLjIdMap.get(rssUuidId));
                ownerIDNodeIDMap.put(controllerKey, nodeIdList);
            }
        }
        return ownerIDNodeIDMap;
    }

    /**
     * 从库存查询设备的IPLJID
     *
     * @param rssUuidList 设备rssUuid列表
     * @return 库存键到设备IPLJID的映射
     * @throws ServiceException 库存查询失败
     */
    public static Map<String, String> getSuperRssUuid2IpLjIdMap(List<String> rssUuidList)
            throws ServiceException {
        // One IN filter on rssUuid selects the nodes, and only the IPLJID field is requested.
        PerfInvFilterBody body = new PerfInvFilterBody("rssuuidfilter", RSSUUID, "IN", rssUuidList);
        Map<String, Map<String, Object>> ne = InvUtil.queryInventory("Node", "rssuuidfilter",
                Arrays.asList(body), Arrays.asList(MOBILECARRIER_IPLJID));
        LOGGER.warn("neMap : {}", JsonUtil.toJson(ne));
        Map<String, String> superRssUuid2IpLjIdMap = new HashMap<>();
        // Entries keep the keys returned by the inventory query; each value is the IPLJID field
        // converted with toString.
        ne.entrySet().stream().forEach(entry -> superRssUuid2IpLjIdMap.put(entry.getKey(),
                entry.getValue().get(MOBILECARRIER_IPLJID).toString()));
        LOGGER.warn("superRssUuid2IpLjIdMap : {}", JsonUtil.toJson(superRssUuid2IpLjIdMap));
        return superRssUuid2IpLjIdMap;
    }

    public static List<String> getSuperLongIdFromIpLjId(List<String> ipLjIdList)
            throws ServiceException {
        List<String> superLongIdList = new ArrayList<>();
        // An empty list returns at once without querying the inventory.
        if (ipLjIdList.isEmpty()) {
            return superLongIdList;
        }
        PerfInvFilterBody body = new PerfInvFilterBody("ipljidfilter", MOBILECARRIER_IPLJID, "IN",
                ipLjIdList);
        Map<String, Map<String, Object>> ne = InvUtil.queryInventory("Node", "ipljidfilter",
                Arrays.asList(body), Arrays.asList(RES_INS_ID));
        // The result follows the map's iteration order, not the order of ipLjIdList.
        ne.entrySet().stream().forEach(entry -> superLongIdList.add(entry.getValue().get(RES_INS_ID).toString()));
        LOGGER.warn("superLongIdList : {}", JsonUtil.toJson(superLongIdList));
        return superLongIdList;
    }

    /**
     * 配置订阅接口
     *
     * @param reqNodeIds node列表
     * @param indicatorGrps 指标组列表
     * @param domainType 域类型
     * @return 订阅配置请求
     */
    public static SubscribeCfgRequest structCfgRequest(List<String> reqNodeIds, final String indicatorGrps,
            final String domainType) {
        SubscribeCfgRequest cfgRequest = newSubscribeCfgRequest(indicatorGrps, domainType);
        cfgRequest.setNodes(reqNodeIds);
        return cfgRequest;
    }

    /**
     * appName is fixed to SRv6, collectInterval to "0" and resource to ifit; only indicatorGrps
     * and domainType vary per call, and the nodes are set afterwards by structCfgRequest.
     */
    private static SubscribeCfgRequest newSubscribeCfgRequest(final String indicatorGrps, final String domainType) {
        Map<String, String> extendProperties = new HashMap<>();
        extendProperties.put("appName", APP_NAME);
        extendProperties.put("collectInterval", "0");
        extendProperties.put("resource", "ifit");
        extendProperties.put("indicatorGrps", indicatorGrps);
        extendProperties.put("domainType", domainType);

        SubscribeCfgRequest subscribeCfgRequest = new SubscribeCfgRequest();
        subscribeCfgRequest.setExtendProperties(extendProperties);
        return subscribeCfgRequest;
    }
}
