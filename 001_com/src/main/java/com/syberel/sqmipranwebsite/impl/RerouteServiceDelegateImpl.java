package com.syberel.sqmipranwebsite.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestQueryUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anly.inv.cbb.model.GremlinRequest;
import com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.app.srv6.export.TunnelDTO;
import com.syberel.ifit.config.service.parse.InvQueryParse;
import com.syberel.sqmipranwebsite.delegate.RerouteServiceDelegate;
import com.syberel.sqmipranwebsite.model.MaintainIndividualDownPolicy;
import com.syberel.sqmipranwebsite.model.MaintainObj;
import com.syberel.sqmipranwebsite.model.RerouteParam;
import com.syberel.sqmipranwebsite.model.RerouteParamList;
import com.syberel.sqmipranwebsite.model.TunnelForMaintain;
import com.syberel.sqmipranwebsite.model.VpnTunnelInfo;
import com.syberel.sqmipranwebsite.model.VpnTunnelResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds and submits a maintenance individual-down policy for an SRv6 VPN. The first request entry
 * names the VPN and its end nodes. The VPN's inventory record supplies its rssuuid and type, which
 * select the L2 or L3 tunnel query. Tunnels of type sr-policy are resolved to resource ids through
 * a Gremlin query. Each request entry is turned into a maintain object holding node and interface
 * rssUuids. The policy is posted to the reroute endpoint, whose reply text is returned, and an
 * empty string is returned whenever a step finds nothing to act on.
 */
@Component
public class RerouteServiceDelegateImpl implements RerouteServiceDelegate {
    private static final OssLog LOGGER = OssLogFactory.getLogger(RerouteServiceDelegateImpl.class);

    /**
     * Receives the finished individual-down policy as a JSON body.
     */
    private static final String REROUTE_URL = "/rest/pceoptimizeservice/ir/policy/maintainpolicy/individualdown";

    /**
     * Used for every VPN whose typeName is not "L2EVPN".
     */
    private static final String SRV6_TUNNEL_L3_URL =
            "/restconf/v1/operations/huawei-nce-l3vpn-svc:query-vpn-tunnel-info";

    private static final String SRV6_TUNNEL_L2_URL =
            "/restconf/v1/operations/huawei-nce-l2evpn-svc:query-vpn-tunnel-info";

    /**
     * The {} slot takes a relation name; the step follows outgoing edges with that relationName to
     * the vertices they point to.
     */
    private static final String OUT_REL_FORMAT = "outE().has('relationName', '{}').inV()";

    /**
     * 查询实例类型
     */
    private static final String QUERY_TYPE_SERVICE = "Inventory.Service";

    /**
     * 查询字段
     */
    private static final String QUERY_FILTER_SERVICE = "Service.name";
    /**
     * rssuuid becomes the tunnel query's vpn-id and typeName picks the L2 or L3 endpoint; name is
     * the field filtered on.
     */
    private static final List<String> QUERY_PROPERTY_SERVICE = Arrays.asList("rssuuid", "name", "typeName");

    /**
     * 查询参数中InvQueryParse的键
     */
    private static final String INV_QUERY_PARSE = "invQueryParse";

    /**
     * Passed to the inventory query inside the parameter map under the INV_QUERY_PARSE key.
     */
    @Autowired
    private InvQueryParse invQueryParse;
    @Autowired
    private EntityAppService entityAppService;

    /**
     * The VPN name and the source and sink devices come only from the first entry, but every entry
     * adds a maintain object. An empty string is returned for a null or empty request, an unknown
     * VPN, or no usable tunnels.
     */
    public String reroute(HttpContext context, RerouteParamList request) throws ServiceException {
        if (request == null || request.size() == 0) {
            return "";
        }
        // 获取rss中srv6 vpn的rssUuid
        String vpnName = request.get(0).getVpnName();
        Map<String, Object> param = new HashMap<>();
        param.put(INV_QUERY_PARSE, invQueryParse);
        Map<String, Map<String, String>> serviceMap = SimplestQueryUtil.getInfoByFilter(Arrays.asList(vpnName), QUERY_TYPE_SERVICE, QUERY_PROPERTY_SERVICE, QUERY_FILTER_SERVICE, param);
        // The result map is keyed by the filter value, so a missing key means no service with that
        // name was found.
        if (!serviceMap.containsKey(vpnName)) {
            return "";
        }
        // 接口入参
        Map<String, String> input = new HashMap<>();
        input.put("vpn-id", serviceMap.get(vpnName).get("rssuuid"));
        input.put("src-device-id", request.get(0).getSrcNodeId());
        input.put("snk-device-id", request.get(0).getDstNodeId());
        TunnelDTO tunnelReqDto = new TunnelDTO();
        tunnelReqDto.setInput(input);
        LOGGER.warn("the input is {}", JsonUtil.toJson(input));
        RestfulResponse tunnelResp;
        // Only the exact string "L2EVPN" selects the L2 endpoint; any other value, including a
        // missing typeName, goes to L3.
        if ("L2EVPN".equals(serviceMap.get(vpnName).get("typeName"))) {
            tunnelResp = HttpRestClient.post(SRV6_TUNNEL_L2_URL, tunnelReqDto);
        } else {
            tunnelResp = HttpRestClient.post(SRV6_TUNNEL_L3_URL, tunnelReqDto);
        }
        // 解析响应
        List<TunnelForMaintain> tunnelList = getTunnelList(tunnelResp);
        if (tunnelList.isEmpty()) {
            LOGGER.warn("reroute for srv6 : no tunnel!");
            return "";
        }
        MaintainIndividualDownPolicy maintainIndividualDownPolicy = new MaintainIndividualDownPolicy();
        // A random UUID such as "1A2B-..." becomes "1a2b_...", with dashes replaced by underscores
        // and letters lowercased.
        String uuid = UUID.randomUUID().toString().replace("-", "_").toLowerCase(Locale.ENGLISH);
        maintainIndividualDownPolicy.setTunnelList(tunnelList);
        maintainIndividualDownPolicy.setPolicyId(uuid);
        List<Map<String, String>> mapList = new ArrayList<>();
        for (RerouteParam rerouteParam : request) {
            // The returned map may lack either rssUuid key if a lookup failed; the request's type
            // is added regardless.
            Map<String, String> map = getRssUuid(rerouteParam.getFaultNodeId(), rerouteParam.getInterfaceId());
            map.put("type", rerouteParam.getType());
            mapList.add(map);
        }
        List<MaintainObj> maintainObjList = setMaintainObjList(mapList);
        maintainIndividualDownPolicy.setMaintainList(maintainObjList);
        LOGGER.warn("reroute req is {}", JsonUtil.toJson(maintainIndividualDownPolicy));
        // The policy is sent as a JSON string, and the response content is returned to the caller
        // as-is.
        RestfulResponse resReroute = HttpRestClient.post(REROUTE_URL, JsonUtil.toJson(maintainIndividualDownPolicy));
        LOGGER.warn("resReroute :{} ", resReroute.getResponseContent());
        return resReroute.getResponseContent();
    }

    /**
     * getTunnelList
     *
     * @param tunnelResp
     * @return tunnelForMaintainList
     */
    private List<TunnelForMaintain> getTunnelList(RestfulResponse tunnelResp) {
        // A missing response or body, or a reply without output, yields an empty list, which makes
        // reroute return an empty string.
        if (tunnelResp == null || tunnelResp.getResponseContent() == null) {
            return new ArrayList<>();
        }
        LOGGER.warn("tunnelResp is {}", tunnelResp.getResponseContent());
        // 解析响应
        VpnTunnelResp resp = JsonUtil.fromJson(tunnelResp.getResponseContent(), VpnTunnelResp.class);
        if (resp == null || resp.getOutput() == null) {
            return new ArrayList<>();
        }
        List<Object> srcIds = new ArrayList<>();
        for (VpnTunnelInfo info : resp.getOutput().getTunnelInfos()) {
            // Only tunnels whose type is exactly "sr-policy" are kept; other tunnel types are
            // ignored.
            if ("sr-policy".equals(info.getTunnelType())) {
                srcIds.add(info.getTunnelId());
            }
        }
        // 查询rss中隧道的resId
        List<TunnelForMaintain> tunnelForMaintainList = new ArrayList<>();
        if (!srcIds.isEmpty()) {
            // The set removes repeated tunnel ids so each id appears once in the Gremlin V() step.
            Set<Object> srcIdSet = Sets.newHashSet(srcIds);

            GremlinRequest gremlinRequest = constructGremlinReq(srcIdSet);
            LOGGER.warn("the getQueryText is {}, getContentselector is {}", JsonUtil.toJson(gremlinRequest.getQueryText()),
                    JsonUtil.toJson(gremlinRequest.getContentselector()));
            //通过RssService的接口构建路径信息
            List<Map<String, Object>> resourceByGremlin =
                    RSSInvQueryUtil.getResourceByGremlin(gremlinRequest.getQueryText(), gremlinRequest.getContentselector(), "TunnelTrail", "SRPolicy");
            LOGGER.warn("the resp of RssInv is {}", JsonUtil.toJson(resourceByGremlin));
            for (Map<String, Object> result : resourceByGremlin) {
                TunnelForMaintain tunnelForMaintain = new TunnelForMaintain();
                tunnelForMaintain.setTunnelOid(result.get("resId").toString());
                tunnelForMaintain.setTunnelType("srPolicy");
                tunnelForMaintainList.add(tunnelForMaintain);
            }
        }
        return tunnelForMaintainList;
    }

    /**
     * For ids {a, b} the query is g.V('a','b').hasLabel('TunnelTrail').outE().has('relationName',
     * 'TrailUsesLTP').inV().path(), selecting only resId. The id order follows the set's iteration
     * order, which is unspecified.
     */
    private GremlinRequest constructGremlinReq(Set<Object> srcResIds) {
        StringJoiner sjIds = new StringJoiner(",");
        srcResIds.forEach(id -> sjIds.add(MessageFormatter.format("'{}'", id).getMessage()));

        StringJoiner gremlinStringJoiner = new StringJoiner(".");
        // 以resId查询隧道
        gremlinStringJoiner.add(MessageFormatter.arrayFormat("g.V({}).hasLabel('{}')", new Object[]{sjIds.toString(), "TunnelTrail"})
                .getMessage());
        // 查询隧道关联的LTP
        gremlinStringJoiner.add(MessageFormatter.format(OUT_REL_FORMAT, "TrailUsesLTP").getMessage());
        // 串路径
        gremlinStringJoiner.add("path()");
        List<String> properties = Collections.singletonList("resId");
        // Lists.newArrayList wraps the immutable singleton list in a mutable copy for the request.
        return new GremlinRequest(gremlinStringJoiner.toString(), Lists.newArrayList(properties));
    }

    /**
     * List<MaintainObj> setMaintainObjList
     *
     * @param mapList
     * @return maintainObjList
     */
    private List<MaintainObj> setMaintainObjList(List<Map<String, String>> mapList) {
        // Missing map keys leave the node or LTP id null on the maintain object.
        List<MaintainObj> maintainObjList = new ArrayList<>();
        for (Map<String, String> map : mapList) {
            MaintainObj maintainObj = new MaintainObj();
            maintainObj.setNodeId(map.get("nodeRssUuid"));
            maintainObj.setLtpId(map.get("interfaceRssUuid"));
            //type校验
            String type = String.valueOf(map.get("type"));
            // The match is case-sensitive: "LINK" is kept, but "link" falls back to NODE with a
            // warning.
            if (Arrays.asList(MaintainObj.TypeEnum.LINK.toString(), MaintainObj.TypeEnum.NODE.toString()).contains(type)) {
                maintainObj.setType(MaintainObj.TypeEnum.valueOf(String.valueOf(map.get("type"))));
            } else {
                maintainObj.setType(MaintainObj.TypeEnum.NODE);
                LOGGER.warn("type is invalid:{},use Default value:NODE", type);
            }
            maintainObjList.add(maintainObj);
        }
        return maintainObjList;
    }

    /**
     * 根据nodeId,interfaceId获取rssUuid,以map形式存放
     *
     * @param nodeId
     * @param interfaceId
     * @return
     */
    private Map<String, String> getRssUuid(String nodeId, String interfaceId) {
        // The returned map holds nodeRssUuid when the node is found, plus interfaceRssUuid when
        // interfaceId is not empty and the interface is found.
        // On AnlyServiceException the map keeps whatever was filled in before the failure.
        List<String> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        LOGGER.warn("interfaceId is {}", interfaceId);
        list.add(nodeId);
        try {
            List<Node> nodes = findNodes(list);
            if (nodes.isEmpty()) {
                return map;
            }
            Node node = nodes.get(0);
            map.put("nodeRssUuid", node.getRssUuid());
            // Only the empty string skips the interface lookup; a null interfaceId goes on to the
            // lookup.
            if ("".equals(interfaceId)) {
                return map;
            }
            List<String> ids = new ArrayList<>();
            ids.add(interfaceId);
            // The same app and solution identify both the interface and the node lookups; only the
            // class and resource type differ.
            EntityTypeDto entityType = EntityTypeDto.builder()
                    .app("5GIDN")
                    .solution("MobileCarrier")
                    .objectClazz(Interface.class)
                    .resourceType(Interface.class.getSimpleName())
                    .build();
            List<Interface> interfaces = entityAppService.findByIds(ids, entityType);
            if (interfaces.isEmpty()) {
                return map;
            }
            LOGGER.warn("interfaces are {}", interfaces.get(0).getRssUuid());
            // Only the first matching interface is used.
            map.put("interfaceRssUuid", interfaces.get(0).getRssUuid());
        } catch (AnlyServiceException e) {
            // The exception is logged and swallowed, so callers always get a map, possibly partial
            // or empty.
            LOGGER.error("get rssUuid failed, caused by {}", e.getMessage());
        }
        return map;

    }

    /**
     * findNodes
     *
     * @param nodeIds
     * @return nodes
     */
    public List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        // Looks up Node entities by id under the 5GIDN app and MobileCarrier solution; getRssUuid
        // uses only the first result.
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        // AnlyServiceException propagates to the caller; getRssUuid catches it.
        return entityAppService.findByIds(nodeIds, entityType);
    }
}
