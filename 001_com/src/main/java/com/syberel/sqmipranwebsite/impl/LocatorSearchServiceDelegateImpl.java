/*
 * Looks up the SRv6 locators configured on a set of network elements and returns them per element.
 * getLocator loads Node entities through findNodes and turns each node id into its rss uuid. It
 * then posts one locator query per owning controller (super scenario) or a single direct query,
 * and constructResult merges the JSON bodies. findRelatedLocatorName can narrow each element's
 * locators to names tied to a given service, and covertLocators builds the final NodeWithLocators.
 * Apart from the injected services, no state is shared between calls.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestQueryUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.syberel.ifit.config.service.parse.InvQueryParse;
import com.syberel.sqmipranwebsite.delegate.LocatorSearchServiceDelegate;
import com.syberel.sqmipranwebsite.model.Locator;
import com.syberel.sqmipranwebsite.model.NeWithLocator;
import com.syberel.sqmipranwebsite.model.NeWithService;
import com.syberel.sqmipranwebsite.model.NodeWithLocators;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能描述：搜索Locators
 */

@Component
public class LocatorSearchServiceDelegateImpl implements LocatorSearchServiceDelegate {
    /**
     * Path of the locator query, used both for the direct POST and for the forwarded one; the
     * request body comes from structParam.
     */
    private static final String QUERY_LOCATORS_BY_NE = "/restconf/operations/huawei-nce-segment-routing-ipv6:query-locators-by-nes";
    private static final Logger LOGGER = LoggerFactory.getLogger(LocatorSearchServiceDelegateImpl.class);
    /**
     * A body that is the literal text "null" is treated like an empty response.
     */
    private static final String NULL_FROM_LOCATOR_QUERY = "null";
    private static final String RSSUUID = "rssuuid";
    private static final String SERVICE_TYPE_NAME = "typeName";
    private static final String QUERY_TYPE_SERVICE = "Inventory.Service";
    /**
     * Properties read for the service: rssuuid and typeName are used later, and res_ins_id is the
     * filtered field.
     */
    private static final List<String> QUERY_PROPERTY_SERVICE = Arrays.asList(RSSUUID, "res_ins_id", SERVICE_TYPE_NAME);
    private static final String QUERY_FILTER_SERVICE = "Service.res_ins_id";
    /**
     * Key under which the injected parser is handed to SimplestQueryUtil in its parameter map.
     */
    private static final String INV_QUERY_PARSE = "invQueryParse";

    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private InvQueryParse invQueryParse;

    @Override
    public NodeWithLocators getLocator(HttpContext context, NeWithService request) throws ServiceException {
        // Rejects the request with status 400 if any id is longer than 255 characters, before any
        // query runs; an empty id list passes this check.
        if (request.getNeIds().stream().anyMatch(value -> value.length() > 255)) {
            throw new ServiceException("group too long", 400);
        }
        List<String> list = request.getNeIds();
        List<Node> nodes = findNodes(list);
        List<String> neRssIds = new ArrayList<>();
        // Node id to rss uuid; this map decides which elements appear in the result, and a
        // repeated node id keeps the last uuid.
        Map<String, String> map = new HashMap<>();
        for (Node node : nodes) {
            map.put(node.getId(), node.getRssUuid());
            neRssIds.add(node.getRssUuid());
        }
        String url = QUERY_LOCATORS_BY_NE;
        List<String> respContentList;
        // The super scenario returns one body per owning controller; otherwise there is exactly
        // one body.
        if (JudgeSceneUtil.isSuper()) {
            respContentList = getLocatorForSuper(neRssIds, url);
        } else {
            respContentList = getLocatorForIp(neRssIds, url);
        }

        LOGGER.warn("respContentList from url: {}", respContentList);
        // Only the first body is checked, so with two controllers where the first returns "null",
        // the whole result is empty even if the second has data.
        if (respContentList.isEmpty() || "".equals(respContentList.get(0)) || NULL_FROM_LOCATOR_QUERY.equals(respContentList.get(0))) {
            return new NodeWithLocators();
        }
        Map<String, Map<String, Map<String, List<Map<String, Object>>>>> re = constructResult(respContentList);
        if (re.isEmpty()) {
            return new NodeWithLocators();
        }
        // Walks output key, then "ne-locators", then "ne-locator" to reach the merged list of
        // per-element entries.
        List<Map<String, Object>> mapList = re.get("huawei-nce-segment-routing-ipv6:output").get("ne-locators").get("ne-locator");
        Map<String, Object> locators = new HashMap<>();

        // 查询与该业务相关的各网元Locator名称
        Map<String, List<String>> neRssuuidToLocatorNameMap = findRelatedLocatorName(request, new ArrayList<>(map.values()));

        LOGGER.warn("Find related locator name map: {}", JsonUtil.toJson(neRssuuidToLocatorNameMap));
        // Each entry's "ne-id" is the rss uuid sent in the request; if an id appears twice, the
        // later entry overwrites the earlier one.
        for (Map<String, Object> neWithLocator : mapList) {
            locators.put(neWithLocator.get("ne-id").toString(), neWithLocator.get("locators"));
        }
        return covertLocators(locators, map, neRssuuidToLocatorNameMap);
    }

    /**
     * @param nodeRssuuidList 网元列表，根据当前操作的网元查询。
     */
    private Map<String, List<String>> findRelatedLocatorName(NeWithService request, List<String> nodeRssuuidList) {
        // An empty map means covertLocators applies no name filter. It is returned when there is
        // no service id, when the service is not found, or when the query fails.
        String serviceId = request.getServiceId();
        if (serviceId == null) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> param = new HashMap<>();
            param.put(INV_QUERY_PARSE, invQueryParse);
            Map<String, Map<String, String>> serviceMap = SimplestQueryUtil.getInfoByFilter(
                    Collections.singletonList(serviceId), QUERY_TYPE_SERVICE, QUERY_PROPERTY_SERVICE, QUERY_FILTER_SERVICE, param);
            if (serviceMap.get(serviceId) == null) {
                return new HashMap<>();
            }
            String serviceRssuuid = serviceMap.get(serviceId).get(RSSUUID);
            LOGGER.warn("serviceMap: {}", JsonUtil.toJson(serviceMap));
            // The service type decides which lookup builds the element-uuid to locator-name map.
            if ("L2EVPN".equals(serviceMap.get(serviceId).get(SERVICE_TYPE_NAME))) {
                // Query Locator For L2EVPN dispatch
                return SimplestQueryUtil.getLocatorForL2EVPN(serviceRssuuid, nodeRssuuidList);
            } else {
                // Query Locator For L3VPN dispatch
                return SimplestQueryUtil.getLocatorForL3VPN(serviceRssuuid, nodeRssuuidList);
            }
        } catch (AnlyServiceException e) {
            // The failure is only logged, so the caller falls back to returning every locator
            // unfiltered.
            LOGGER.error("Failed to query node and service info.");
            return new HashMap<>();
        }
    }

    /**
     * Each response body is parsed as a nested map; the "ne-locator" lists of all bodies are joined
     * under the one output key.
     */
    private Map<String, Map<String, Map<String, List<Map<String, Object>>>>> constructResult(List<String> respContentList) {
        // Example: two bodies under the same output key with 2 and 3 "ne-locator" entries give one
        // key whose list has 5 entries. Merging appends to the first body's list in place, and
        // bodies with different top-level keys are kept side by side.
        Map<String, Map<String, Map<String, List<Map<String, Object>>>>> re = new HashMap<>();
        for (String respContent : respContentList) {
            LOGGER.warn("Locators from url: {}", respContent);
            // The numbered placeholders spell the nested type Map<String, Map<String, Map<String,
            // List<Map<String, Object>>>>> for the generic JSON parse.
            Map<String, Map<String, Map<String, List<Map<String, Object>>>>> one = JsonUtil.fromJson(respContent, "{0}<{1},{2}<{3}, {4}<{5}, {6}<{7}<{8}, {9}>>>>>",
                    Map.class, String.class, Map.class, String.class, Map.class, String.class, List.class, Map.class, String.class, Object.class);
            // A body that parses to null adds nothing to the merged result.
            if (one == null) {
                continue;
            }
            one.forEach((key, value) -> re.merge(key, value, (old, add) -> {
                old.get("ne-locators").get("ne-locator").addAll(add.get("ne-locators").get("ne-locator"));
                return old;
            }));
        }
        return re;
    }

    private List<String> getLocatorForSuper(List<String> neRssIds,String url) throws AnlyServiceException {
        List<String> responseList = new ArrayList<>();
        // Maps each rss uuid to its owner id, which is used as the forwarding target.
        Map<String, String> commonuuidOwnerIDMap = NEOwnerIDUtil.getOwnerIdMapByCommonUUIds(neRssIds);
        Map<String, List<String>> ownerIdNodeMap = new HashMap<>();
        // Groups uuids by owner. A uuid with no owner entry falls under the null key, which
        // HashMap accepts, so such uuids still form one group.
        for (String neRssId : neRssIds) {
            String controllerKey = commonuuidOwnerIDMap.get(neRssId);
            if (ownerIdNodeMap.containsKey(controllerKey)) {
                ownerIdNodeMap.get(controllerKey).add(neRssId);
            } else {
                List<String> neIdsNeIdList = new ArrayList<>();
                neIdsNeIdList.add(neRssId);
                ownerIdNodeMap.put(controllerKey, neIdsNeIdList);
            }
        }

        // Sends one POST per owner group; responses follow HashMap iteration order, not input
        // order. The first forwarding failure aborts the whole call as an AnlyServiceException.
        for (Map.Entry<String, List<String>> entry : ownerIdNodeMap.entrySet()) {
            Map<String, Object> param = structParam(entry.getValue());
            try {
                String response = RestForwardProxy.forwardRequest(entry.getKey(),
                        ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST, url, JsonUtil.toJson(param), null), String.class);
                responseList.add(response);
            } catch (ServiceException e) {
                throw new AnlyServiceException(e);
            }
        }
        return responseList;
    }

    private List<String> getLocatorForIp(List<String> neRssIds, String url) throws ServiceException {
        List<String> responseList = new ArrayList<>();
        Map<String, Object> param = structParam(neRssIds);
        LOGGER.warn("param to get locator {}", JsonUtil.toJson(param));
        // A single POST covering all uuids; the raw response content becomes the only list
        // element.
        RestfulResponse response = HttpRestClient.post(url, JsonUtils.toJson(param));
        responseList.add(response.getResponseContent());
        return responseList;
    }

    /**
     * Example: ["a","b"] becomes {input key: {"ne-ids": {"ne-id": [{"ne-id":"a"},
     * {"ne-id":"b"}]}}}.
     */
    private Map<String, Object> structParam(List<String> neRssIds) {
        List<Map<String, Object>> list = new ArrayList<>();
        neRssIds.forEach(rssuuid -> {
            Map<String, Object> oneNeId = new HashMap<>();
            oneNeId.put("ne-id", rssuuid);
            list.add(oneNeId);
        });
        Map<String, Object> neId = new HashMap<>();
        neId.put("ne-id", list);
        Map<String, Object> nes = new HashMap<>();
        nes.put("ne-ids", neId);
        Map<String, Object> param = new HashMap<>();
        param.put("huawei-nce-segment-routing-ipv6:input", nes);
        return param;
    }

    /**
     * @param locators                Key:rssUuid， Value:当前uuid的网元对应的Locator
     * @param map                     Key：NodeId, Value: rssUuid
     * @param neRssuuidToLocatorNames Key: 网元rssUuid, Value: 相关的Locator名称
     */
    private NodeWithLocators covertLocators(Map<String, Object> locators,
                                            Map<String, String> map, Map<String, List<String>> neRssuuidToLocatorNames) {
        List<NeWithLocator> resList = new ArrayList<>();
        // Iterates node ids, so the output carries node ids even though locator lookups are keyed
        // by rss uuid.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            NeWithLocator neWithLocator = new NeWithLocator();
            neWithLocator.setNeId(key);
            List<Locator> locatorList = new ArrayList<>();
            // Re-serialises the untyped locator value and parses it back to get typed maps; when
            // that yields null, the node gets no entry.
            Map<String, List<Map<String, String>>> locatorMapList = JsonUtil.fromJson(JsonUtil.toJson(locators.get(val)),
                    " {0}<{1}, {2}<{3}<{4}, {5}>>>", Map.class, String.class, List.class, Map.class, String.class, String.class);
            if (locatorMapList == null) {
                continue;
            }
            List<Map<String, String>> locatorsMap = locatorMapList.get("locators");
            // With an empty locator list, continue skips resList.add, so the node is left out of
            // the result.
            if (locatorsMap.isEmpty()) {
                neWithLocator.setLocators(locatorList);
                continue;
            }
            // Without related names every locator is copied; otherwise only matching ones are. For
            // example, names [L1] against locators L1 and L2 keep only L1.
            if (!neRssuuidToLocatorNames.containsKey(val) || neRssuuidToLocatorNames.get(val).size() == 0) {
                for (Map<String, String> locatorInfos : locatorsMap) {
                    Locator loca = new Locator();
                    loca.setLocatorName(locatorInfos.get("locator-name"));
                    loca.setPeerLocatorAddr(locatorInfos.get("ipv6-prefix"));
                    loca.setLocatorMaskLen(locatorInfos.get("mask"));
                    locatorList.add(loca);
                }
            } else {
                List<String> relatedLocatorNameList = neRssuuidToLocatorNames.get(val);
                for (Map<String, String> locatorInfos : locatorsMap) {
                    if (relatedLocatorNameList.contains(locatorInfos.get("locator-name"))) {
                        Locator loca = new Locator();
                        loca.setLocatorName(locatorInfos.get("locator-name"));
                        loca.setPeerLocatorAddr(locatorInfos.get("ipv6-prefix"));
                        loca.setLocatorMaskLen(locatorInfos.get("mask"));
                        locatorList.add(loca);
                    }
                }
                LOGGER.warn("Find related locator name, use this/these: {}", JsonUtil.toJson(locatorList));
            }
            neWithLocator.setLocators(locatorList);
            resList.add(neWithLocator);
        }
        NodeWithLocators nodeWithLocators = new NodeWithLocators();
        nodeWithLocators.setNeWithLocator(resList);
        LOGGER.warn("Locators : {}", JsonUtil.toJson(nodeWithLocators));
        return nodeWithLocators;
    }

    public List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        // Fixed app, solution and resource type select which Node entities findByIds searches.
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        return entityAppService.findByIds(nodeIds, entityType);
    }
}
