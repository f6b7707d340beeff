/*
 * Reads VPN locator data and inventory objects for test-case handling, through two channels. One
 * channel is REST GETs whose JSON is walked with fastjson. The other is paged inventory queries
 * built as ObjectQueryReq filters and run by a caller-supplied InvQueryParse. getInfoByFilter and
 * getObjectQueryReq are the shared core that getNeFdnId and getInterfaceNameById reuse. getLocator
 * asks a locator search delegate instead. queryDisabledNodes compares node ids with stored deploy
 * states. All members are static and hold no mutable state, so calls need no order.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.service.parse.InvQueryParse;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.QueryNodebFlowMonitorIfcDto;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranwebsite.impl.LocatorSearchServiceDelegateImpl;
import com.syberel.sqmipranwebsite.model.Locator;
import com.syberel.sqmipranwebsite.model.NeWithLocator;
import com.syberel.sqmipranwebsite.model.NeWithService;
import com.syberel.sqmipranwebsite.model.NodeWithLocators;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The SimplestQueryUtil
 */
public final class SimplestQueryUtil {
    private static final Logger LOG = OssLogFactory.getLogger(SimplestQueryUtil.class);
    private static final int PAGE_INDEX = 1;
    /**
     * Every inventory request asks only for page PAGE_INDEX of this size, so a query matching more
     * than 500 objects returns just the first 500.
     */
    private static final int PAGE_SIZE = 500;
    private static final String FEATURE_IFIT = "IFIT";
    private static final String NAME = "name";
    /**
     * The VPN rssuuid is appended directly to this path, so the path must keep its trailing slash.
     */
    private static final String QUERY_LOCATORS_FOR_L3VPN = "/restconf/v1/data/huawei-nce-l3vpn-svc:l3vpn-svcs/l3vpn-svc/";
    private static final String QUERY_LOCATORS_FOR_L2EVPN = "/restconf/v1/data/huawei-nce-l2evpn-svc:l2evpn-svcs/l2evpn-svc/";
    private static final String QUERY_FILTER_VRF_NODERSSUUID = "Vrf.nodeRssuuid";
    private static final String QUERY_FILTER_VRF_SERVICENAME = "Vrf.serviceName";
    private static final String QUERY_FILTER_EVPL_NODERSSUUID = "Evpl.nodeRssuuid";
    /** query evpl serviceName */
    private static final String QUERY_FILTER_EVPL_SERVICENAME = "Evpl.serviceName";
    private static final String QUERY_TYPE_VRF = "Inventory.Vrf";
    /**
     * Only the name property is requested, which is the one getVrfOrEvpl reads back.
     */
    private static final List<String> QUERY_PROPERTY_VRF_OR_EVPL = Arrays.asList("name");
    /**
     * Key under which getInfoByFilter looks for the InvQueryParse in its param map; getNeFdnId and
     * getInterfaceNameById put the same literal.
     */
    private static final String INV_QUERY_PARSE = "invQueryParse";
    /**
     * JSON key that identifies a node in both VPN responses and becomes the key of the returned
     * maps.
     */
    private static final String DEVICE_ID = "device-id";

    private SimplestQueryUtil() {
    }

    /**
     * Invoke this API to query L3VPN locators.
     *
     * @param vpnRssuuid vpnRssuuid.
     * @param dstNodeRssuuidList node list.
     * @return Map<String, List<String>> Map<node, locator>
     */
    public static Map<String, List<String>> getLocatorForL3VPN(String vpnRssuuid, List<String> dstNodeRssuuidList) {
        // Any failure surfaces as an empty map rather than an exception: the transport error is
        // caught here, and a non-200 status skips parsing.
        String url = QUERY_LOCATORS_FOR_L3VPN + vpnRssuuid;
        RestfulResponse response;
        try {
            response = HttpRestClient.get(url);
        } catch (AnlyServiceException e) {
            LOG.error("Fail to query L3VPN locator");
            return new HashMap<>();
        }
        // Only nodes listed in dstNodeRssuuidList get an entry, so the list size is an upper bound
        // on the map size.
        Map<String, List<String>> rssuuidToLocatorNameMap = new HashMap<>(dstNodeRssuuidList.size());
        if (response.getStatus() == 200) {
            JSONObject resultJson = JSON.parseObject(response.getResponseContent());
            JSONObject l3vpnSvc = resultJson.getJSONObject("huawei-nce-l3vpn-svc:l3vpn-svc");
            JSONObject vpnNodes = l3vpnSvc.getJSONObject("vpn-nodes");
            JSONArray vpnNode = vpnNodes.getJSONArray("vpn-node");
            for (int index = 0; index < vpnNode.size(); index++) {
                JSONObject node = vpnNode.getJSONObject(index);
                // Nodes of the VPN that are not requested are ignored; if the same device-id
                // appears twice, the later node's locators replace the earlier ones.
                if (dstNodeRssuuidList.contains(node.getString(DEVICE_ID))) {
                    rssuuidToLocatorNameMap.put(node.getString(DEVICE_ID),
                            getLocatorByVpnFamily(node));
                }
            }
        }
        return rssuuidToLocatorNameMap;
    }

    /**
     * Collects the distinct locator names of one vpn-node over all its vpn-family entries. A
     * HashSet drops duplicates, so the list order is not defined.
     */
    private static List<String> getLocatorByVpnFamily(JSONObject node) {
        Set<String> locatorNameList = new HashSet<>();
        if (LOG.isInfoEnabled()) {
            LOG.info("getLocatorForL3VPN response: {}", JsonUtil.toJsonString(node));
        }

        JSONObject vpnFamilies = node.getJSONObject("vpn-families");
        JSONArray vpnFamily = vpnFamilies.getJSONArray("vpn-family");
        for (int index = 0; index < vpnFamily.size(); index++) {
            JSONObject family = vpnFamily.getJSONObject(index);
            JSONObject routingProtocols = family.getJSONObject("routing-protocols");
            // A family without routing-protocols adds nothing, which lets a node end up mapped to
            // an empty list.
            if (Objects.isNull(routingProtocols)) {
                continue;
            }
            JSONArray routingProtocol = routingProtocols.getJSONArray("routing-protocol");
            // Only the first routing-protocol of each family is examined; its bgp block may be
            // absent, which getLocatorByBgp turns into no locators.
            JSONObject protocol = routingProtocol.getJSONObject(0);
            JSONObject bgp = protocol.getJSONObject("bgp");
            locatorNameList.addAll(getLocatorByBgp(bgp));
        }
        return new ArrayList<>(locatorNameList);
    }

    /**
     * Gathers the locator of the srv6-policy-evpn block and of the srv6-policy block under bgp.
     * For example, both present with the same name yields a one-element list, and different names
     * yield two.
     */
    private static List<String> getLocatorByBgp(JSONObject bgp) {
        Set<String> locatorNameList = new HashSet<>();
        if (Objects.isNull(bgp)) {
            return new ArrayList<>(locatorNameList);
        }

        JSONObject srv6PolicyEvpn = bgp.getJSONObject("srv6-policy-evpn");
        JSONObject srv6Policy = bgp.getJSONObject("srv6-policy");
        if (!Objects.isNull(srv6PolicyEvpn)) {
            locatorNameList.add(srv6PolicyEvpn.getString("locator"));
        }
        if (!Objects.isNull(srv6Policy)) {
            locatorNameList.add(srv6Policy.getString("locator"));
        }

        return new ArrayList<>(locatorNameList);
    }

    /**
     * Invoke this API to query L2EVPN locators.
     *
     * @param vpnRssuuid vpnRssuuid.
     * @param dstNodeRssuuidList node list.
     * @return Map<String, List<String>> Map<node, locator>
     */
    public static Map<String, List<String>> getLocatorForL2EVPN(String vpnRssuuid, List<String> dstNodeRssuuidList) {
        String url = QUERY_LOCATORS_FOR_L2EVPN + vpnRssuuid;
        RestfulResponse response;
        try {
            response = HttpRestClient.get(url);
        } catch (AnlyServiceException e) {
            LOG.error("Fail to query L2VPN locator");
            return new HashMap<>();
        }
        // Same flow as the L3VPN lookup, except each node carries at most one locator, read from
        // sr-ipv6-locator.
        Map<String, List<String>> rssuuidToLocatorNameMap = new HashMap<>(dstNodeRssuuidList.size());
        if (response.getStatus() == 200) {
            JSONObject resultJson = JSON.parseObject(response.getResponseContent());
            JSONObject l2evpnSvc = resultJson.getJSONObject("huawei-nce-l2evpn-svc:l2evpn-svc");
            JSONObject evplNodes = l2evpnSvc.getJSONObject("evpl-nodes");
            JSONArray evplNode = evplNodes.getJSONArray("evpl-node");
            for (int index = 0; index < evplNode.size(); index++) {
                JSONObject node = evplNode.getJSONObject(index);
                if (dstNodeRssuuidList.contains(node.getString(DEVICE_ID))) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("getLocatorForL2EVPN response: {}", JsonUtil.toJsonString(node));
                    }
                    JSONObject locator = node.getJSONObject("sr-ipv6-locator");
                    // A requested node without an sr-ipv6-locator block gets no entry at all,
                    // unlike the L3VPN case where it may map to an empty list.
                    if (!Objects.isNull(locator)) {
                        rssuuidToLocatorNameMap.put(node.getString(DEVICE_ID),
                                Collections.singletonList(locator.getString("locator-name")));
                    }
                }
            }
        }
        return rssuuidToLocatorNameMap;
    }

    /**
     * query object from inventory
     *
     * @param valueList value list.
     * @param queryObj obj.
     * @param propertyList property list.
     * @param filterProperty filter property.
     * @param param param.
     * @return map of filter property value to item properties
     * @throws AnlyServiceException query failure.
     */
    public static Map<String, Map<String, String>> getInfoByFilter(List<String> valueList, String queryObj,
        List<String> propertyList, String filterProperty, Map<String, Object> param) throws AnlyServiceException {
        Map<String, Map<String, String>> result = new HashMap<>();
        // An empty value list returns at once without a query, so no filter with zero expressions
        // is ever sent.
        if (valueList.isEmpty()) {
            return result;
        }
        List<FilterExpression> expressions = new ArrayList<>();
        // One EQUAL expression per value, combined with OR, so a single query returns every object
        // whose filterProperty matches any listed value.
        for (String filterValue : valueList) {
            FilterExpression filterExpression = new FilterExpression();
            filterExpression.setPropertyName(filterProperty);
            filterExpression.setValue(filterValue);
            filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
            expressions.add(filterExpression);
        }
        InventoryFilter filter = new InventoryFilter();
        filter.setFilterExpressions(expressions);
        filter.setOp(InventoryFilter.OpEnum.OR);
        String domainType = "";
        // A domainType that is absent or not a String stays empty, and getObjectQueryReq then
        // falls back to "ip".
        if (param.get("domainType") instanceof String) {
            domainType = (String) param.get("domainType");
        }
        ObjectQueryReq objectQueryRequest = getObjectQueryReq(queryObj, propertyList, domainType);
        objectQueryRequest.setInventoryFilter(filter);
        // Without an InvQueryParse in param no query runs and the empty result is returned; query
        // failures propagate as AnlyServiceException.
        if (param.get(INV_QUERY_PARSE) instanceof InvQueryParse) {
            InvQueryParse invQueryParse = (InvQueryParse) param.get(INV_QUERY_PARSE);
            ObjectQueryResp queryResp = invQueryParse.queryObjects(objectQueryRequest);
            List<ItemResMap> items = queryResp.getItems();
            // The item key is the filter property after its first dot. For example, "Node.rssuuid"
            // gives "rssuuid"; a name with no dot gives indexOf -1, so substring(0) keeps it
            // whole.
            String key = filterProperty.substring(filterProperty.indexOf('.') + 1);
            for (ItemResMap item : items) {
                // Every property value is turned into a String with String.valueOf, so the inner
                // maps hold text only.
                Map<String, String> map = item.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> String.valueOf(e.getValue())));
                // Items lacking the key are dropped, and items sharing a key value overwrite each
                // other, the last one winning.
                if (item.containsKey(key)) {
                    result.put(String.valueOf(item.get(key)), map);
                }
            }
        }
        return result;
    }

    /**
     * Builds the request common to all inventory queries here: fixed feature, solution and app
     * values, the caller's object type and properties, and page 1 of size 500. A null or empty
     * domain becomes "ip".
     */
    private static ObjectQueryReq getObjectQueryReq(String queryObj, List<String> propertyList, String domian) {
        String domianType = domian;
        if (StringUtils.isEmpty(domianType)) {
            domianType = "ip";
        }
        ObjectQueryReq objectQueryRequest = new ObjectQueryReq();
        objectQueryRequest.setFeature(FEATURE_IFIT);
        objectQueryRequest.setDomainType(domianType);
        objectQueryRequest.setSolution("MobileCarrier");
        objectQueryRequest.setApp("5GIDN");
        objectQueryRequest.setQueryObj(queryObj);
        objectQueryRequest.setPropertyNames(propertyList);
        PageCondition pageCondition = new PageCondition();
        pageCondition.setIndex(PAGE_INDEX);
        pageCondition.setSize(PAGE_SIZE);
        objectQueryRequest.setPage(pageCondition);
        return objectQueryRequest;
    }

    /**
     * get vrfOrEvpl's name.
     *
     * @param queryObj query object.
     * @param srcNodeRssuuid source node rssuuid.
     * @param serviceName service name.
     * @param invQueryParse invQueryParse.
     * @return vrf or evpl name
     */
    public static String getVrfOrEvpl(String queryObj, String srcNodeRssuuid, String serviceName,
            InvQueryParse invQueryParse) {
        FilterExpression filterExpressionNode = new FilterExpression();
        FilterExpression filterExpressionService = new FilterExpression();
        // Any queryObj other than QUERY_TYPE_VRF is treated as an EVPL query and gets the Evpl
        // filter names.
        if (queryObj.equals(QUERY_TYPE_VRF)) {
            filterExpressionNode.setPropertyName(QUERY_FILTER_VRF_NODERSSUUID);
            filterExpressionService.setPropertyName(QUERY_FILTER_VRF_SERVICENAME);
        } else {
            filterExpressionNode.setPropertyName(QUERY_FILTER_EVPL_NODERSSUUID);
            filterExpressionService.setPropertyName(QUERY_FILTER_EVPL_SERVICENAME);
        }
        filterExpressionNode.setValue(srcNodeRssuuid);
        filterExpressionNode.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        List<FilterExpression> expressions = new ArrayList<>();
        expressions.add(filterExpressionNode);
        filterExpressionService.setValue(serviceName);
        filterExpressionService.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        expressions.add(filterExpressionService);
        InventoryFilter filter = new InventoryFilter();
        filter.setFilterExpressions(expressions);
        // AND requires both the source node and the service name to match, narrowing the result to
        // that service's instance on that node.
        filter.setOp(InventoryFilter.OpEnum.AND);
        ObjectQueryReq objectQueryRequest = getObjectQueryReq(queryObj, QUERY_PROPERTY_VRF_OR_EVPL, "ip");
        objectQueryRequest.setInventoryFilter(filter);
        ObjectQueryResp queryResp = null;
        String result = null;
        try {
            // A query failure is logged and turned into a null return instead of an exception.
            queryResp = invQueryParse.queryObjects(objectQueryRequest);
        } catch (AnlyServiceException e) {
            LOG.error("Fail to query VrfOrEvpl");
            return result;
        }
        List<ItemResMap> items = queryResp.getItems();
        // With no match the result stays null; with several matches only the first item's name is
        // returned.
        if (!items.isEmpty()) {
            ItemResMap item = items.get(0);
            result = String.valueOf(item.get(NAME));
        }
        return result;
    }

    /**
     * get locator
     *
     * @param serviceMap service map
     * @param dstNodeMap node map
     * @param locatorSearchServiceDelegateImpl locatorSearchServiceDelegateImpl
     * @return locator
     * @throws ServiceException service exception
     */
    public static Locator getLocator(Map<String, String> serviceMap, Map<String, String> dstNodeMap,
                                     LocatorSearchServiceDelegateImpl locatorSearchServiceDelegateImpl)
            throws ServiceException {
        // The empty Locator is the fallback result, returned when nothing is found or any
        // ServiceException occurs in the block below.
        Locator locator = new Locator();
        try {
            NeWithService request = new NeWithService();
            // A destination res_ins_id over 255 characters throws here, and the catch below turns
            // that into the empty Locator.
            if (dstNodeMap.get("res_ins_id").length() > 255) {
                throw new ServiceException("group too long", HttpURLConnection.HTTP_BAD_REQUEST);
            }
            request.setNeIds(Collections.singletonList(dstNodeMap.get("res_ins_id")));
            request.setServiceId(serviceMap.get("res_ins_id"));
            // Only one NE is sent, so only the first NeWithLocator is read back, and of it only
            // its first locator.
            NodeWithLocators nodeWithLocators = locatorSearchServiceDelegateImpl.getLocator(null, request);
            List<NeWithLocator> locatorList = nodeWithLocators.getNeWithLocator();
            if (!locatorList.isEmpty()) {
                List<Locator> locators = locatorList.get(0).getLocators();
                if (!locators.isEmpty()) {
                    locator = locators.get(0);
                }
            }
        } catch (ServiceException e) {
            LOG.error("query locator in Simplest Ifit failed.");
        }
        return locator;
    }

    /**
     * query fdn id
     *
     * @param nodeList       node list.
     * @param invQueryParse  InvQueryParse
     * @return Map<String, String>
     * @throws AnlyServiceException AnlyServiceException
     */
    public static Map<String, String> getNeFdnId(List<String> nodeList, InvQueryParse invQueryParse)
            throws AnlyServiceException {
        // Packs invQueryParse into the param map that getInfoByFilter expects. No domainType is
        // given, so the query uses "ip".
        Map<String, Object> param = new HashMap<>();
        param.put("invQueryParse", invQueryParse);
        Map<String, String> idToFndIdMap = new HashMap<>(nodeList.size());
        Map<String, Map<String, String>> result = getInfoByFilter(nodeList, "Inventory.Node",
                    Arrays.asList("mobilecarrier_nodenativeid", "rssuuid"), "Node.rssuuid", param);
        LOG.warn("Judge V8V9 ne map: {}", JsonUtil.toJson(result));
        // Turns rssuuid → property map into rssuuid → mobilecarrier_nodenativeid; nodes not found
        // in inventory are absent from the result.
        result.forEach((key, value) -> idToFndIdMap.put(key, value.get("mobilecarrier_nodenativeid")));
        LOG.warn("Judge V8V9 ne processed map: {}", JsonUtil.toJson(idToFndIdMap));
        return idToFndIdMap;
    }

    /**
     * query interface name by id
     *
     * @param interfaceId    interface id.
     * @param invQueryParse  InvQueryParse
     * @return String
     * @throws AnlyServiceException AnlyServiceException
     */
    public static String getInterfaceNameById(String interfaceId, InvQueryParse invQueryParse)
            throws AnlyServiceException {
        Map<String, Object> param = new HashMap<>();
        param.put("invQueryParse", invQueryParse);
        Map<String, Map<String, String>> result = getInfoByFilter(Arrays.asList(interfaceId), "Inventory.Interface",
                    Arrays.asList("name", "rssuuid"), "Interface.rssuuid", param);
        // The result is keyed by the interface's rssuuid, so a missing interface gives null here,
        // and the method returns null.
        Map<String, String> interfaceInfo = result.get(interfaceId);
        return interfaceInfo == null ? null : interfaceInfo.get("name");
    }

    /**
     * Builds a flow-monitor query DTO for a node and VPN whose inventory filter has a single EQUAL
     * condition on TESTID with the given id.
     */
    private static QueryNodebFlowMonitorIfcDto buildIntentoryFilter(String id, String nodeId, String vpnName) {
        com.syberel.ifit.config.vo.FilterExpression filterExpression = new com.syberel.ifit.config.vo.FilterExpression();
        filterExpression.setExpressionOp("EQUAL");
        filterExpression.setPropertyName("TESTID");
        filterExpression.setValue(id);
        List<com.syberel.ifit.config.vo.FilterExpression> expressions = new ArrayList<>();
        expressions.add(filterExpression);
        com.syberel.ifit.config.vo.InventoryFilter inventoryFilter = new com.syberel.ifit.config.vo.InventoryFilter();
        inventoryFilter.setFilterExpressions(expressions);
        return QueryNodebFlowMonitorIfcDto.builder().nodeId(nodeId).inventoryFilter(inventoryFilter).vpnName(vpnName)
                .build();
    }

    /**
     * query nodes whose configuration of the given type is not successfully deployed.
     *
     * @param nodeIds nodeIds
     * @param cfgType cfgType
     * @param nodeCfgStateDao nodeCfgStateDao
     * @return disabled node list
     */
    public static List<String> queryDisabledNodes(List<String> nodeIds, String cfgType,
            NodeCfgStateDao nodeCfgStateDao) {
        // A null or empty node list returns a new empty list without touching the DAO.
        if (CollectionUtils.isEmpty(nodeIds)) {
            return new ArrayList<>();
        }
        List<NodeCfgStateEntity> nodeCfgStateEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(nodeIds, cfgType);

        // A node counts as enabled only when its deploy state equals SUCCESS and its detailed
        // deploy state is non-empty; a SUCCESS row with an empty detail does not count.
        List<String> enabledNodes = nodeCfgStateEntities.stream()
                .filter(
                        nodeCfgStateEntity -> DeployStepStateEnum.SUCCESS.getValue().equals(nodeCfgStateEntity.getDeployState())
                                && StringUtils.isNotEmpty(nodeCfgStateEntity.getDetailedDeployState()))
                .map(NodeCfgStateEntity::getNodeId).collect(Collectors.toList());
        // Returns the input ids that are not enabled, keeping their order and any duplicates. Ids
        // with no stored row count as disabled. For example, ids [a, b, c] where a is SUCCESS with
        // detail and b is SUCCESS with empty detail give [b, c].
        return nodeIds.stream().filter(item -> !enabledNodes.contains(item)).collect(Collectors.toList());
    }
}
