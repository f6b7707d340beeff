/*
 * Resolves the tunnel trails behind the two segments of an L3VPN static route and turns them into
 * switch-result-history requests. The public entry point copies both segments into route paths,
 * and changeStartNodeAndNechtNode rewrites their nodes from NE inventory. It also fills a shared
 * map from NE id to LSR id. querySwitchResultHistory then posts NE/peer pairs to the EMS
 * tunnel-relation endpoint through getService. The matching relations become one request each,
 * carrying the caller's time and the first tunnel of the relation.
 */
package com.syberel.app.topo.resource;

import com.huawei.sqm.platform.ems.U2KInfoUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SqmSSLUtil;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.app.topo.path.HVPNPathCalculator;
import com.syberel.app.topo.vo.NeRemote;
import com.syberel.app.topo.vo.QueryStaticRoutePath;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryReq;
import com.syberel.app.topo.vo.TunnelRelation;
import com.syberel.app.topo.vo.TunnelrelationsReq;
import com.syberel.cbb.common.util.StringTools;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service with no instance state; all data flows through method arguments and the
 * neInvMap that the entry point creates per call.
 */
@Service
public class QueryTunnelTrailbyL3vpn {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryTunnelTrailbyL3vpn.class);
    /**
     * Relative path posted to the EMS; getService sends the request list here and expects a JSON
     * list of response blocks.
     */
    private static final String LOAD_TUNNEL_RELATINON_URL = "/unisight/static-l3vpn/loadtunnelrelations" ;
    /**
     * Minimum number of comma-separated fields (NE id, uuid, dsrcID, lsrID) an inventory entry
     * must have before a start node is rewritten.
     */
    private static final int FOUR = 4;
    private static final int TWO = 2;
    private static final int THREE = 3;
    /**
     * Divisor that turns elapsed milliseconds into seconds for the timing log, e.g. 1500 ms
     * becomes "1.5s".
     */
    private static final double THOUSAND = 1000.00;
    private static final String COMMA = ",";


    /**
     * Returns an empty list when the EMS gives no usable response or any relation is null. The
     * segment group must have both segments set, or the getters throw.
     */
    public List<QuerySwitchResultHistoryReq> queryTunnelTrailbyL3vpn(QueryStaticRoutePath segmentGroup, String l3vpnResId, long time) {
        LOGGER.warn("segmentGroup is {}", JsonUtil.toJson(segmentGroup));
        Map<String, String> neInvMap = new HashMap<>();
        List<String> nodeList = new ArrayList<String>();
        // The four node ids collected here are the commonuuid keys for the single NE inventory
        // lookup; the first and second segments may share nodes.
        nodeList.add(segmentGroup.getFirstSegment().getStartNode());
        nodeList.add(segmentGroup.getFirstSegment().getNexthopNode());
        QueryStaticRoutePath firstRoutePath = new QueryStaticRoutePath();
        firstRoutePath.setStartNode(segmentGroup.getFirstSegment().getStartNode());
        firstRoutePath.setNexthopNode(segmentGroup.getFirstSegment().getNexthopNode());
        firstRoutePath.setPreference(segmentGroup.getFirstSegment().getPreference());
        List<QueryStaticRoutePath> queryStaticRoutePaths = new ArrayList<>();
        queryStaticRoutePaths.add(firstRoutePath);
        nodeList.add(segmentGroup.getSecondSegment().getStartNode());
        nodeList.add(segmentGroup.getSecondSegment().getNexthopNode());
        QueryStaticRoutePath secondRoutePath = new QueryStaticRoutePath();
        secondRoutePath.setStartNode(segmentGroup.getSecondSegment().getStartNode());
        secondRoutePath.setNexthopNode(segmentGroup.getSecondSegment().getNexthopNode());
        secondRoutePath.setPreference(segmentGroup.getSecondSegment().getPreference());
        queryStaticRoutePaths.add(secondRoutePath);
        // Must run before querySwitchResultHistory, because it converts start and next-hop nodes
        // to numeric NE ids and fills neInvMap, which the next step reads.
        queryStaticRoutePaths = changeStartNodeAndNechtNode(queryStaticRoutePaths, nodeList, neInvMap);
        return querySwitchResultHistory(l3vpnResId, time, neInvMap, queryStaticRoutePaths);
    }

    /**
     * Each segment becomes one NeRemote, so with two segments the request carries two NE/peer
     * pairs under the L3VPN FDN as service id.
     */
    private List<QuerySwitchResultHistoryReq> querySwitchResultHistory(String l3vpnResId, long time, Map<String, String> neInvMap, List<QueryStaticRoutePath> queryStaticRoutePaths) {
        List<NeRemote> neRemoteList = new ArrayList<>(queryStaticRoutePaths.size());
        for (QueryStaticRoutePath segment : queryStaticRoutePaths) {
            LOGGER.warn("segment is {}", JsonUtil.toJson(segment));
            // Throws NumberFormatException if the start node was not rewritten to a numeric NE id,
            // for example when inventory had no entry for it.
            long startNeid = Long.parseLong(segment.getStartNode());
            // Next hop was rewritten to an NE id, so this looks up that NE's LSR id; it is null
            // when inventory returned nothing for the node.
            String nextPeerid = neInvMap.get(segment.getNexthopNode());
            NeRemote remote = new NeRemote(startNeid, nextPeerid);
            neRemoteList.add(remote);
        }
        TunnelrelationsReq req=new TunnelrelationsReq();
        // May be null when the L3VPN uuid is not found in inventory; it is still set as the
        // service id.
        String l3vpnFDN = getL3VPNFDN(l3vpnResId);
        req.setServiceId(l3vpnFDN);
        req.setNeRemotes(neRemoteList);
        LOGGER.warn("req is {}", JsonUtil.toJson(req));
        List<TunnelRelation> tunnelRelationList = queryTunnelRelation(req);
        List<QuerySwitchResultHistoryReq>querySwitchResultHistoryReqList=new ArrayList<>(tunnelRelationList.size());
        for (TunnelRelation relation:tunnelRelationList){
            // A single null relation discards every request built so far and yields an empty list.
            if (relation == null) {
                return new ArrayList<>(0);
            }
            QuerySwitchResultHistoryReq querySwitchResultHistoryReq=new QuerySwitchResultHistoryReq();
            querySwitchResultHistoryReq.setTime(time);
            // Relation NE ids are Integers, so toString gives the same decimal key that
            // changeStartNodeAndNechtNode stored, e.g. 1001 maps to "1001".
            querySwitchResultHistoryReq.setIngressLsrID(neInvMap.get(relation.getNeID().toString()));
            querySwitchResultHistoryReq.setEgressLsrID(relation.getPeerIP());
            // Only the first tunnel is used; a relation whose tunnels were absent in the response
            // has no list to read here.
            querySwitchResultHistoryReq.setTunnelTrailOid(relation.getTunnels().get(0));
            querySwitchResultHistoryReqList.add(querySwitchResultHistoryReq);
        }
        LOGGER.warn("querySwitchResultHistoryReqList is {}", JsonUtil.toJson(querySwitchResultHistoryReqList));
        return querySwitchResultHistoryReqList;
    }

    /**
     * Both the route paths and neInvMap are changed in place; the returned list is the same
     * instance that was passed in.
     */
    private List<QueryStaticRoutePath> changeStartNodeAndNechtNode(List<QueryStaticRoutePath> queryStaticRoutePaths, List<String> nodeList, Map<String, String> neInvMap) {
        // Keys are the original commonuuid strings and values are "neId,uuid,dsrcID,lsrID".
        Map<String, String> info = getSegmentPathFDNAndUUIDAndDsrcID(nodeList);
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String[] listTmp = entry.getValue().split(COMMA);
            for (QueryStaticRoutePath queryStaticRoutePathTmp : queryStaticRoutePaths) {
                if (queryStaticRoutePathTmp.getStartNode().equals(entry.getKey())){
                    // The start node and its ids are replaced only when all four fields are
                    // present, but the next hop below is replaced whenever the key matches.
                    if (listTmp.length >=FOUR) {
                        queryStaticRoutePathTmp.setStartNode(listTmp[0]);
                        queryStaticRoutePathTmp.setUuid(listTmp[1]);
                        queryStaticRoutePathTmp.setDsrcID(listTmp[2]);
                        queryStaticRoutePathTmp.setLsrID(listTmp[THREE]);
                    }
                }
                // A node that is the start of one segment and the next hop of another is rewritten
                // in both roles.
                if (queryStaticRoutePathTmp.getNexthopNode().equals(entry.getKey())) {
                    queryStaticRoutePathTmp.setNexthopNode(listTmp[0]);

                }
            }
        }
        LOGGER.warn("queryStaticRoutePaths is {}", JsonUtil.toJson(queryStaticRoutePaths));

        // A second pass builds the NE id to LSR id map from the same entries, so every inventory
        // NE is present even if no path matched it.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String[] listTmp = entry.getValue().split(COMMA);
            neInvMap.put(listTmp[0], listTmp[THREE]);
        }
        return queryStaticRoutePaths;
    }


    /**
     * Returns an empty map when inventory has no NE for any of the given commonuuids. Duplicate
     * ids in the list collapse to one key.
     */
    private Map<String, String> getSegmentPathFDNAndUUIDAndDsrcID(List<String> list) {
        Map<String, String> neInfo = new HashMap<>();
        String attrs = "dsrcResID,commonuuid,uuid,dsrcID,lsrID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("commonuuid", list);
        // Requests only the attributes needed to build the comma-joined value.
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("NE", attrs, qryParas);
        LOGGER.warn("get commonuuid is :{} data is :{}", JsonUtil.toJson(list), JsonUtil.toJson(data));
        for (Map<String, Object> inv : data) {
            String dsrcResID = MapUtils.getString(inv, "dsrcResID");
            // The NE id is the text after "NE=" in dsrcResID, e.g. "...NE=1001" gives "1001". A
            // missing lsrID is concatenated as the text "null".
            neInfo.put((String) inv.get("commonuuid"), dsrcResID.split("NE=")[1] + COMMA + inv.get("uuid") + COMMA + inv.get("dsrcID") + COMMA + inv.get("lsrID"));
        }
        return neInfo;
    }


    /**
     * Always returns a list, never null; the finally block logs the elapsed time even when parsing
     * or the EMS call throws.
     */
    private List<TunnelRelation> queryTunnelRelation(TunnelrelationsReq req) {
        List<TunnelRelation> tunnelRelationList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        LOGGER.warn("----------start query TunelTrail info by L3VPNSegment-------------");
        try {
            LOGGER.warn("U2000 TunnelTrail query by L3VPNSegment reqest: {} ", JsonUtil.toJson(req));
            List<TunnelrelationsReq>reqs = new ArrayList<>();
            reqs.add(req);
            List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>>rsp = getService(reqs);
            LOGGER.warn("U2000 TunnelTrail query by L3VPNSegment rsp: {} ", JsonUtil.toJson(rsp));
            // getService returns null when no EMS answered or more than one is configured, and
            // this check handles that as an empty result.
            if(CollectionUtils.isEmpty(rsp)){
                LOGGER.error("query tunnaltrail by l3vpn failed! response is null");
                return tunnelRelationList;
            }
            LOGGER.warn("query tunnaltrail by l3vpn response: {}", JsonUtil.toJson(rsp));
            //遍历 List<TunnelrelationsRsp> 获取隧道信息
            HashSet<Long> seenNeIds = new HashSet<>();
            // Remotes are processed in request order, and each NE id is handled once, so the
            // result follows the order of the segments.
            for (int i=0;i<req.getNeRemotes().size();i++){
                if (!seenNeIds.add(req.getNeRemotes().get(i).getNeID())) {
                    continue;
                }
                // A response block belongs to a remote when the neID of its first entry equals
                // that remote's NE id. If several remotes share an NE id, a matching block is
                // added only once, for the first of them.
                for(LinkedHashMap map : rsp){
                    LinkedHashMap<String, ArrayList<HashMap<String, Object>>> rspMap = (LinkedHashMap<String, ArrayList<HashMap<String, Object>>>) map;
                    ArrayList<HashMap<String, Object>> tunnelRelationsList = rspMap.get("tunnelRelations");
                    if (CollectionUtils.isEmpty(tunnelRelationsList)) {
                        continue;
                    }
                    String neIdTmp=String.valueOf(tunnelRelationsList.get(0).get("neID"));
                    if(!(req.getNeRemotes().get(i).getNeID()==Long.parseLong(neIdTmp))){//发送参数的neID和tunnel块的neID一一对应
                        continue;
                    }
                    fillTunnelRelations(tunnelRelationList, tunnelRelationsList);
                }
            }
        } finally {
            // Measured in the finally block so the cost is logged on both the return path and the
            // exception path.
            String costTime = ((System.currentTimeMillis() - startTime) / THOUSAND) + "s";
            LOGGER.warn("----------end query TunelTrail info by L3VPNSegment, cost time {} -------------", costTime);
        }
        return tunnelRelationList;
    }

    /**
     * Each response map becomes one TunnelRelation; absent neID, peerIP or tunnels leave that
     * field unset rather than failing.
     */
    private void fillTunnelRelations(List<TunnelRelation> tunnelRelationList, List<HashMap<String, Object>> tunnelRelationsList) {
        for (HashMap<String, Object> relationMap : tunnelRelationsList) {
            // neID may arrive as any number type in parsed JSON, so it is parsed from its string
            // form into an Integer.
            Integer neID = relationMap.get("neID") != null ? Integer.valueOf(relationMap.get("neID").toString()) : null;
            String peerIP = StringTools.defaultString(relationMap.get("peerIP"), null);
            List<String> tunnelList = relationMap.get("tunnels") != null ? (List<String>) SQMCastUtils.castObject(relationMap.get("tunnels")) : null;
            TunnelRelation relation = new TunnelRelation();
            if (neID != null) {
                relation.setNeID(neID);
            }
            if (peerIP != null) {
                relation.setPeerIP(peerIP);
            }
            if (tunnelList != null) {
                relation.setTunnels(tunnelList);
            }
            tunnelRelationList.add(relation);
        }
    }

    /**
     * Returns the first non-null response, or null when no EMS is configured, more than one is
     * configured, or every attempt returned null.
     */
    private List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>> getService(List<TunnelrelationsReq> reqs) {
        List<String> emsIds = U2kInvUtils.getAllU2AServiceItem();
        if (CollectionUtils.isEmpty(emsIds)) {
            return null;
        }
        // Only a single EMS is handled; with two or more ids the method falls through and returns
        // null.
        if (emsIds.size() == 1) {
            EmsInfo emsInfo = U2KInfoUtil.getU2KServiceItem();
            EmsConnectService emsConnectService = new EmsConnectService(emsInfo, HVPNPathCalculator.class, SqmSSLUtil.getSSLConnectionSocketFactory());
            emsConnectService.setPort(emsInfo.getPort());
            LOGGER.warn("emsConnectService is {}", JsonUtil.toJson(emsConnectService));
            Object[] serviceInfos = new Object[]{emsInfo.getEmsID(), emsConnectService};
            LOGGER.warn("serviceInfos is {}", JsonUtil.toJson(serviceInfos));
            EmsConnectService emsService = (EmsConnectService) serviceInfos[1];
            LOGGER.warn("emsService is {}", JsonUtil.toJson(emsService));
            String emsIp = emsInfo.getEmsIPList();
            // A comma-separated IP list is treated as alternate addresses of the same EMS, tried
            // in order until one post returns a list.
            if (emsIp.contains(COMMA)) {
                String[] emsIps = emsIp.split(COMMA);
                for (int i =0; i < emsIps.length; i++) {
                    // Narrows emsInfo to one address before each post, so after the loop emsInfo
                    // holds the last address tried.
                    emsInfo.setEmsIPList(emsIp.split(COMMA)[i]);
                    List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>> list = (List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>>) SQMCastUtils.castObject(emsService.post(LOAD_TUNNEL_RELATINON_URL, reqs, List.class));
                    if (list != null) {
                        LOGGER.warn("list is {}", JsonUtil.toJson(list));
                        return list;
                    } else {
                        LOGGER.error("list is null.");
                    }
                }
            } else {
                List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>> list = (List<LinkedHashMap<String, ArrayList<HashMap<String, Object>>>>) SQMCastUtils.castObject(emsService.post(LOAD_TUNNEL_RELATINON_URL, reqs, List.class));
                if (list != null) {
                    LOGGER.warn("list is {}", JsonUtil.toJson(list));
                    return list;
                } else {
                    LOGGER.error("list is null.");
                }
            }
        }
        // Reached when every address returned null or when the EMS count is not exactly one.
        return null;
    }

    /**
     * Looks up the L3VPN service by its uuid and returns its dsrcResID, or null when no record
     * matches.
     */
    private String getL3VPNFDN(String resid) {
        String attrs = "dsrcResID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", Arrays.asList(resid));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("L3VPNService", attrs, qryParas);
        LOGGER.warn("getL3VPN uuid is :{} data is :{}", resid, JsonUtil.toJson(data));
        if (!data.isEmpty()) {

            // Only the first record is read if the uuid query matches several.
            return MapUtils.getString(data.get(0), attrs);
        }
        return null;
    }

}
