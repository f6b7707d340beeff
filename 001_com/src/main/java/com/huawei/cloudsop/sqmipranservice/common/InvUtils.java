/*
 * Reads time-series performance rows and inventory records, and pushes add, update and delete
 * batches of inventory rows to a sync REST path. Each add, update and delete helper wraps its rows
 * in an InvDataModel tagged with an action, an owner source (ANLY or DM) and the resource type.
 * The model then goes through postInv to postInvData, which posts it with the inherited post
 * method. Before posting, addDm gives every row a generated long id. For Vrf, Evi, Evpl and Bd
 * rows it also resolves service long ids and copies attributes of the owning Node into the row.
 * queryDruid flattens each timed result into one map per row.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.IDGenProxy;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class InvUtils extends BaseProxy {
    /**
     * Key added to every row map from queryDruid holding the raw long timestamp; TIME_LONG below
     * holds the same value as a decimal string.
     */
    private static final String TIME = "__time";

    private static final String TIME_LONG = "__timeLong";

    private static final Logger LOGGER = LoggerFactory.getLogger(InvUtils.class);

    /**
     * Largest number of property values sent in one inventory query, so 120 values make three
     * calls of 50, 50 and 20.
     */
    private static final int V1_PAGE_SIZE = 50;

    private static final String INV_SYNC_DATA_URL = "/rest/trafficinvcollectorservice/v1/inv/data";

    public static final String MOBILE_CARRIER_DOMAIN_TYPE = "MobileCarrier_domainType";

    private static final String REGION_ID = "regionId";

    private static final String REGION_NAME = "regionName";

    private static final String MOBILE_CARRIER_FDNID = "MobileCarrier_FDNID";

    private static final String MANAGEMENT_IP = "managementIp";

    private static final String DEVICE_TYPE = "deviceType";

    private static final String DETAIL_DEVICE_SUB_TYPE = "detailDeviceSubType";

    private static final String PRODUCT_VERSION = "productVersion";

    private static final String NAME = "name";

    private static final String NODE_ID = "nodeId";

    /**
     * 查询时序库
     * 
     * @param params
     *            查询druid request的参数
     * @param mapper
     *            查询mapper
     * @return List<Map<String, Object>> 返回值的数据
     */
    public List<Map<String, Object>> queryDruid(Map<String, Object> params, String mapper) {
        LOGGER.warn("[query 3020 queryDruid]{}", JsonUtil.toJson(params));
        // A new HistoryDataDao is made on every call; the mapper name selects the query, params
        // fill it, and the JSON reply is parsed into PerfDataResponse.
        ProxyDao perfDataDao = new HistoryDataDao();
        PerfDataResponse respPerfData =
            JsonUtil.fromJson(perfDataDao.query(mapper, params), PerfDataResponse.class);
        LOGGER.error("query 3020 respPerfData total: {}", respPerfData.getTotal());
        List<Result> results = respPerfData.getResultSet();
        if (CollectionUtils.isNotEmpty(results)) {
            LOGGER.warn("[query 3020 druid data]{}", JsonUtil.toJson(results.get(0)));
        }
        // With no results the method returns Collections.emptyList, which is immutable, so callers
        // must not add to it.
        if (CollectionUtils.isEmpty(results)) {
            return Collections.emptyList();
        }
        // Sized by the number of results, but each result can add several maps, one per row.
        List<Map<String, Object>> retLst = new ArrayList<>(results.size());
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            // A result without rows is skipped, so its timestamp yields no map.
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                continue;
            }
            for (Row row : rows) {
                Map<String, Object> detail = new HashMap<>();
                // Each row map gets the result's time twice: the long under __time and its digit
                // string under __timeLong, e.g. 900000 becomes "900000".
                detail.put(TIME_LONG, new BigDecimal(Long.toString(currTime)).toEngineeringString());
                detail.put(TIME, currTime);
                // Inventory fields go in before data fields, so a data field with the same key
                // replaces the inventory one; either can also replace the two time keys.
                detail.putAll(row.getInventory());
                detail.putAll(row.getData());
                retLst.add(detail);
            }
        }
        return retLst;
    }

    /**
     * 根据属性查询资源
     *
     * @param resType
     *            资源类型
     * @param property
     *            查询属性
     * @param values
     *            属性参数
     * @param srcColumns
     *            输出列
     * @return Map<String, Map<String, Object>> 查询结果
     */
    public static Map<String, Map<String, Object>> queryInventory(String resType, String property, List<String> values, List<String> srcColumns) {
        LOGGER.info("queryInventory parameter resType and property : {},{}", resType, property);
        Map<String,Map<String, Object>> neDatas = Maps.newHashMap();
        // Values are queried in pages of V1_PAGE_SIZE, each page sending a filter that maps the
        // property to that page's values.
        List<List<String>> valuesPartition = Lists.partition(values, V1_PAGE_SIZE);
        valuesPartition.forEach(valuelist -> {
            Map<String,Map<String, Object>> neDatasPart = Maps.newHashMap();
            Map<String, Object> filter = ImmutableMap.of(property, valuelist);
            // If a page throws ServiceException, only a warning is logged and that page adds
            // nothing, so the returned map can be partial.
            try {
                neDatasPart = PerfInvService.queryInventory(resType, filter, srcColumns,null, null).getDatas();
            } catch (ServiceException e) {
                LOGGER.warn("query inventory failed!");
            }
            // Pages are merged by key; a key returned by a later page replaces the earlier entry.
            neDatasPart.entrySet().forEach(entry -> { neDatas.put(entry.getKey(), entry.getValue());});
        });
        LOGGER.info("[queryInventory result]:{}", JsonUtil.toJson(neDatas));
        return neDatas;
    }

    /**
     * 调用资源同步接口
     *
     * @param invDataModel
     *            同步数据参数
     */
    public void postInvData(InvDataModel invDataModel) {
        // A null model, or one with no data rows, is not posted.
        if (invDataModel == null || CollectionUtils.isEmpty(invDataModel.getDatas())) {
            LOGGER.warn("sync param is null");
            return;
        }
        LOGGER.warn("begin to invoke {}, param is {}", INV_SYNC_DATA_URL, invDataModel.toString());
        // The model is serialized to JSON and passed through the inherited getRestfulParametes
        // before the post.
        post(INV_SYNC_DATA_URL, getRestfulParametes(JsonUtil.toJson(invDataModel)));
        LOGGER.warn("success to invoke {}, param is {}", INV_SYNC_DATA_URL, invDataModel.toString());
    }

    /**
     * 更新streaming资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param updateDatas
     *            更新属性值
     */
    public void updateAnly(String resType, List<Map<String, Object>> updateDatas) {
        // Only the first row is logged; an empty list still goes to postInv, where postInvData
        // drops it.
        if (!updateDatas.isEmpty()) {
            LOGGER.warn("restype:{},updateDatas:{}", resType, updateDatas.get(0));
        }
        postInv(resType, updateDatas, InvModelSource.ANLY, "update");
    }

    /**
     * 更新itm-dm资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param updateDatas
     *            更新属性值
     */
    public void updateDm(String resType, List<Map<String, Object>> updateDatas) {
        postInv(resType, updateDatas, InvModelSource.DM, "update");
    }

    /**
     * 创建streaming资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param updateDatas
     *            创建属性值
     */
    public void addAnly(String resType, List<Map<String, Object>> updateDatas) {
        postInv(resType, updateDatas, InvModelSource.ANLY, "add");
    }

    /**
     * 创建itm-dm资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param addDatas
     *            创建属性值
     */
    public void addDm(String resType, List<Map<String, Object>> addDatas) {
        // Only these four types get service long ids and Node attributes; the match is
        // case-sensitive.
        boolean isContainId = Arrays.asList("Vrf", "Evi", "Evpl", "Bd").contains(resType);
        Set<String> uuIds = new HashSet<>();
        // Each row's resId is sent as both uuid and exid. For the four service types, the distinct
        // serviceId values are gathered too, and a missing one is recorded as the string "null".
        List<Map<String,String>> exids = addDatas.stream().map(map -> {
            if (isContainId) {
                uuIds.add(String.valueOf(map.get("serviceId")));
            }
            String resId = String.valueOf(map.get("resId"));
            return ImmutableMap.of("uuid", resId, "exid", resId);
        }).collect(Collectors.toList());
        try {
            // Long ids from the id generator are indexed by uuid; Collectors.toMap throws
            // IllegalStateException if the reply holds the same uuid twice.
            List<Map<String,String>> longidsByExids = IDGenProxy.createLongidsByExids(exids);
            Map<String, String> uuidLongidMap = longidsByExids.stream()
                    .collect(Collectors.toMap(map -> map.get("uuid"), map -> map.get("longid")));
            Map<String, String> serviceIdLongIdMap = new HashMap<>(uuIds.size());
            // Service long ids are looked up only for the four service types; for other types the
            // map stays empty.
            if (isContainId) {
                List<Map<String, String>> longidByUuid = IDGenProxy.getLongidByUuid(new ArrayList<>(uuIds));
                serviceIdLongIdMap = longidByUuid.stream().collect(Collectors.toMap(map -> map.get("uuid"), map -> map.get("longid")));
            }
            // Effectively final copy so the lambda below can read the map.
            Map<String, String> finalServiceIdLongIdMap = serviceIdLongIdMap;
            addDatas.forEach(map -> {
                // resId moves to rssUuid and the generated long id goes into res_ins_id; a row
                // whose uuid is not in the reply gets null.
                Object uuid = map.remove("resId");
                map.put("rssUuid", uuid);
                map.put("res_ins_id", uuidLongidMap.get(uuid));
                if (!isContainId) {
                    return;
                }
                map.put("typeName", resType);
                processVpnNode(resType, finalServiceIdLongIdMap, map);
            });
            // Rows are posted only after all of them are rewritten. A ServiceException or
            // IOException in this block is logged, and the remaining steps, including the post,
            // are skipped.
            postInv(resType, addDatas, InvModelSource.DM, "add");
        } catch (ServiceException | IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * Moves neId out of the row, looks up that Node by rssUuid and copies its attributes into the
     * row. It then replaces serviceId with its long id and keeps the original id under a service
     * uuid key. If the lookup finds nothing or throws, the row has lost neId but still carries
     * serviceId.
     */
    private void processVpnNode(String resType, Map<String, String> finalServiceIdLongIdMap, Map<String, Object> map) {
        List<PerfInvFilterBody> nodeIdFilter = new ArrayList<>();
        String neId = String.valueOf(map.remove("neId"));
        nodeIdFilter.add(new PerfInvFilterBody(NODE_ID, "rssUuid", "=", neId));
        // 查询node信息
        try {
            // Node attributes are read from the result entry keyed by neId.
            Map<String, Map<String, Object>> nodeMapList =
                InvUtil.queryInventory("Node", NODE_ID, nodeIdFilter, Arrays.asList("res_ins_id",
                    "rssUuid", REGION_ID, REGION_NAME, MOBILE_CARRIER_FDNID, MANAGEMENT_IP, DEVICE_TYPE, DETAIL_DEVICE_SUB_TYPE, PRODUCT_VERSION, NAME, MOBILE_CARRIER_DOMAIN_TYPE));
            if (nodeMapList.isEmpty()) {
                LOGGER.error("queryInventory {}'node failed, resultMap is empty. neId: {}", resType, neId);
                return;
            }
            Object serviceId = map.remove("serviceId");
            // Vrf rows, matched case-insensitively here, get MobileCarrier_ prefixed keys; Evi,
            // Evpl and Bd rows get plain keys.
            if (resType.equalsIgnoreCase("Vrf")) {
                fillL3(map, nodeMapList.get(neId));
                map.put("MobileCarrier_l3vpnServiceId", finalServiceIdLongIdMap.get(serviceId));
                map.put("MobileCarrier_serviceRssUuid", serviceId);
            } else {
                fillL2Evpn(map, nodeMapList.get(neId));
                map.put("serviceId", finalServiceIdLongIdMap.get(serviceId));
                map.put("serviceRssUuid", serviceId);
            }
        } catch (ServiceException e) {
            LOGGER.error("queryInventory {}'node failed. neId: {}", resType, neId);
        }
    }

    /**
     * Copies Node attributes under MobileCarrier_ prefixed names; the Node's res_ins_id becomes
     * the row's nodeId.
     */
    private void fillL3(Map<String, Object> map, Map<String, Object> nodeMap) {
        map.put(NODE_ID, nodeMap.get("res_ins_id"));
        map.put("MobileCarrier_nodeNativeId", nodeMap.get(MOBILE_CARRIER_FDNID));
        map.put(REGION_ID, nodeMap.get(REGION_ID));
        map.put(REGION_NAME, nodeMap.get(REGION_NAME));
        map.put("MobileCarrier_nodeManagementIp", nodeMap.get(MANAGEMENT_IP));
        map.put("MobileCarrier_deviceType", nodeMap.get(DEVICE_TYPE));
        map.put("MobileCarrier_detailDeviceSubType", nodeMap.get(DETAIL_DEVICE_SUB_TYPE));
        map.put("MobileCarrier_deviceProductVersion", nodeMap.get(PRODUCT_VERSION));
        map.put("MobileCarrier_nodeRssUuid", nodeMap.get("rssUuid"));
        map.put("MobileCarrier_nodeName", nodeMap.get(NAME));
        map.put(MOBILE_CARRIER_DOMAIN_TYPE, nodeMap.get(MOBILE_CARRIER_DOMAIN_TYPE));
    }

    /**
     * Copies the same Node attributes as fillL3, but under unprefixed names, e.g.
     * MobileCarrier_domainType becomes domainType.
     */
    private void fillL2Evpn(Map<String, Object> map, Map<String, Object> nodeMap) {
        map.put(NODE_ID, nodeMap.get("res_ins_id"));
        map.put("nodeNativeId", nodeMap.get(MOBILE_CARRIER_FDNID));
        map.put(REGION_ID, nodeMap.get(REGION_ID));
        map.put(REGION_NAME, nodeMap.get(REGION_NAME));
        map.put("nodeManagementIp", nodeMap.get(MANAGEMENT_IP));
        map.put(DEVICE_TYPE, nodeMap.get(DEVICE_TYPE));
        map.put(DETAIL_DEVICE_SUB_TYPE, nodeMap.get(DETAIL_DEVICE_SUB_TYPE));
        map.put("deviceProductVersion", nodeMap.get(PRODUCT_VERSION));
        map.put("nodeRssUuid", nodeMap.get("rssUuid"));
        map.put("nodeName", nodeMap.get(NAME));
        map.put("domainType", nodeMap.get(MOBILE_CARRIER_DOMAIN_TYPE));
    }

    /**
     * 删除streaming资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param updateDatas
     *            删除属性值
     */
    public void delete(String resType, List<Map<String, Object>> updateDatas) {
        postInv(resType, updateDatas, InvModelSource.ANLY, "delete");
    }

    /**
     * 删除itm-dm资源数据源接口
     *
     * @param resType
     *            资源类型
     * @param updateDatas
     *            删除属性值
     */
    public void deleteDm(String resType, List<Map<String, Object>> updateDatas) {
        postInv(resType, updateDatas, InvModelSource.DM, "delete");
    }

    /**
     * Common exit of the add, update and delete methods: builds the model from the action, the
     * owner enum's name and the resource type, with the fourth argument fixed to "inv".
     */
    private void postInv(String resType, List<Map<String, Object>> updateDatas, InvModelSource owner,
        String actionUpdate) {
        InvDataModel invDataModel = new InvDataModel(actionUpdate, owner.name(), resType, "inv");
        invDataModel.setDatas(updateDatas);
        this.postInvData(invDataModel);
    }

}
