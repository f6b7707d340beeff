/*
 * Applies real-time composed-VPN changes to inventory: syncHandler sends each operation type's set
 * of (composed VPN id, name) pairs to the create, modify or delete routine. Creation does three
 * things in order: it queries each composed VPN and its nodes, writes Service, Interface, Pw and
 * per-type node records, then fills analysis-side IPInterface, L3VPNService and EVPNService
 * records. Modification deletes and then re-adds the same pairs. Deletion finds records matched by
 * service name or id, clears the service name on interfaces, deletes the related records, and then
 * removes the analysis VPN records. Paged REST queries of 1000 entries feed the interface and node
 * lists, and a master-to-slave NE map carries virtual-aggregation pairings from the interface pass
 * to node creation.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anly.inv.cbb.IDGenProxy;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil;
import com.huawei.sqm.srv.ipran.collector.converter.LeasedLine2ServiceConvert;
import com.huawei.sqm.srv.ipran.collector.converter.ServiceNodeConvert;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.CpmFilter;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.huawei.sqm.srv.ipran.collector.util.TpUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.NVStringDTO;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.sqmipranservice.model.VPNBasicInfoDTO;
import com.syberel.sqmipranservice.model.VpnNodeDTO;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed bean whose only instance fields are the three injected collaborators, so methods
 * share data only through the arguments and return values they pass to each other.
 */
@Component
public class LeasedLineRealTimeSyncHandler {
    /**
     * Keys of the per-access-point maps built by getLtpResId; VPN_COMMONUUID holds the composed
     * VPN id, while COMMONUUID later holds the matched LTP resId.
     */
    private static final String VPN_COMMONUUID = "vpnCommonuuid";
    private static final String SHOW_NAME = "showName";
    private static final String UUID = "uuid";
    private static final String LONGID = "longid";
    private static final Logger LOGGER = LoggerFactory.getLogger(LeasedLineRealTimeSyncHandler.class);

    /**
     * Used both as the filter name inside each PerfInvFilterBody and as the filter kind passed to
     * InvUtil.queryInventory in fillRelatedUpdateData.
     */
    private static final String SERVICE_NAME_FILTER = "serviceName_filter";
    private static final String SERVICE_NAME = "serviceName";
    private static final String EQUALS = "=";

    private static final String NAME = "name";
    private static final String RSSUUID = "rssUuid";
    private static final String COMMONUUID = "commonuuid";
    private static final String L_3_VPN = "L3VPN";
    private static final String VPN_TYPE = "vpnType";
    /**
     * Page size for the REST paging loops, which keep requesting while a page is full; a last page
     * of exactly 1000 causes one more request that returns fewer entries.
     */
    private static final int QRY_SIZE = 1000;
    private static final String REF_PARENT_NE = "refParentNE";
    private static final String SERVICE_UUID = "serviceUuid";
    private static final String VPN_NAME = "vpnName";
    private static final String RES_INS_ID = "res_ins_id";
    private static final String INTERFACE_NAME = "interfaceName";
    private static final String NE_ID = "neId";
    private static final String INTERFACE_TP_ID = "interfaceTpId";
    private static final String RES_ID = "resId";
    private static final String VLAN_ID = "vlanID";
    /**
     * Joins two values with no separator to form composite lookup keys, e.g. interface name
     * "GE0/1" and NE "ne7" give "GE0/1ne7"; every map built and probed with it must use the same
     * argument order.
     */
    private static final String S_S = "%s%s";

    @Autowired
    private LeasedLine2ServiceConvert leasedLine2ServiceConvert;
    @Autowired
    private ServiceNodeConvert serviceNodeConvert;
    @Autowired
    private InvUtils invUtils;

    /**
     * Null or empty input is logged and ignored, and empty sets are skipped. Operation types run
     * in the map's iteration order, so a pair listed under several types is processed once for
     * each of them.
     */
    public void syncHandler(Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncData) {
        if (MapUtils.isEmpty(syncData)) {
            LOGGER.error("[Error]: invalid syncData");
            return;
        }

        LOGGER.warn("realtime-sync starts.");
        for (Map.Entry<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncDataEntry : syncData.entrySet()) {
            if (CollectionUtils.isEmpty(syncDataEntry.getValue())) {
                continue;
            }

            LOGGER.warn("[CommonInfo]: realtime sync {} composedVpn. composedVpn size {}",
                    syncDataEntry.getKey(), syncDataEntry.getValue().size());
            // Any operation type other than CREATE, MODIFY or DELETE is ignored.
            switch (syncDataEntry.getKey()) {
                case CREATE:
                    addComposedVpns(syncDataEntry.getValue());
                    break;
                case MODIFY:
                    updateComposedVpns(syncDataEntry.getValue());
                    break;
                case DELETE:
                    deleteComposedVpns(syncDataEntry.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the pair keys (composed VPN ids) are used here; names are taken from the queried VPN
     * details.
     */
    private void addComposedVpns(Set<Pair<String, String>> composedVpnPairs) {
        if (CollectionUtils.isEmpty(composedVpnPairs)) {
            LOGGER.warn("composedVpnPairs is empty.");
            return;
        }

        List<ComposedVpnDetailDTO> composedVpns = new ArrayList<>(composedVpnPairs.size());
        Map<String, List<VpnNodeDTO>> nodeMap = new HashMap<>();
        // A ServiceException or IOException at any step skips the remaining inventory writes, but
        // updateLJServiceName below still runs on whatever VPNs were collected before the failure.
        try {
            for (Pair<String, String> pair : composedVpnPairs) {
                // Appends the queried VPN to composedVpns and groups its nodes by node type into
                // nodeMap, so both are filled before any conversion.
                fillCmpvpnAndNode(composedVpns, nodeMap, pair.getKey());
            }
            List<Map<String, Object>> mapList = leasedLine2ServiceConvert.convert(composedVpns);
            invUtils.addDm("Service", mapList);

            // Filled by addInterface with master-to-slave NE pairs for virtual-aggregation access
            // points; it must be populated before the node loop below reads it.
            Map<String, String> masterNe2slaveNeMap = new HashMap<>();
            List<Map<String, Object>> interfaceData = addInterface(composedVpns, masterNe2slaveNeMap);
            // Interfaces are updated rather than added, attaching service information to existing
            // interface records.
            invUtils.updateDm("Interface", interfaceData);

            List<Map<String, Object>> pwMap = generatePw(composedVpns);
            invUtils.addDm("Pw", pwMap);
            for (Map.Entry<String, List<VpnNodeDTO>> entry : nodeMap.entrySet()) {
                List<VpnNodeDTO> nodeDTOS = entry.getValue();
                // Adds slave-NE copies of nodes that sit on a master NE into the same list, so
                // each copy is converted and written along with the original.
                nodeDTOS.addAll(getVggVpnNodes(masterNe2slaveNeMap, nodeDTOS));
                List<Map<String, Object>> nodeSyncData = serviceNodeConvert.convert(nodeDTOS);
                // The map key is the node type from convertVpnNodeType, used directly as the
                // inventory model name for that group.
                invUtils.addDm(entry.getKey(), nodeSyncData);
            }
        } catch (ServiceException ex) {
            LOGGER.error("add composedvpn failed.", ex);
        } catch (IOException e) {
            LOGGER.error("serviceNodeConvert convert error", e);
        }

        updateLJServiceName(composedVpns);
    }

    /**
     * Builds one Pw record per device found for each non-EVPN composed VPN, with the device
     * attributes taken from the Node query.
     */
    private List<Map<String, Object>> generatePw(List<ComposedVpnDetailDTO> composedVpns) {
        List<Map<String, Object>> pws = new ArrayList<>();
        for (ComposedVpnDetailDTO composedVpn : composedVpns) {
            if ("EVPN".equals(composedVpn.getVpnBasicInfo().getServiceDetailType())) {
                continue;
            }
            // Indexes interfaces by NE id; when one NE has several interfaces, the last one put
            // wins.
            Map<String, Map<String, Object>> neId2Inf = new HashMap<>();
            List<Map<String, Object>> ifs = ComposedVpnUtil.genInfMsg(Collections.singletonList(composedVpn));
            ifs.forEach(map -> neId2Inf.put(map.get(NE_ID).toString(), map));
            List<String> neIds = ifs.stream().map(map -> String.valueOf(map.get(NE_ID))).collect(Collectors.toList());
            // Looks up Node records whose rssUuid is one of the interfaces' NE ids, fetching only
            // the listed attributes.
            Map<String, Map<String, Object>> nodes = InvUtil.query("Node", RSSUUID, neIds,
                    Arrays.asList(RSSUUID, "productVersion", NAME, "mobileCarrier_ip",
                            RES_INS_ID, "detailDeviceSubType"));
            for (Map<String, Object> nodeMap : nodes.values()) {
                Map<String, Object> pw = new HashMap<>();
                // Both resId and rssUuid take the rssUuid of the interface mapped to this node's
                // NE, found by matching the node rssUuid against neId2Inf.
                pw.put(RES_ID, neId2Inf.get(String.valueOf(nodeMap.get(RSSUUID))).get(RSSUUID));
                pw.put(NAME, composedVpn.getName());
                pw.put(SERVICE_NAME, composedVpn.getName());
                pw.put(SERVICE_UUID, composedVpn.getId());
                pw.put("pwId", generatePwId(composedVpn.getVpnBasicInfo()));
                pw.put("devUuid", nodeMap.get(RSSUUID));
                pw.put("devId", nodeMap.get(RES_INS_ID));
                pw.put("devName", nodeMap.get(NAME));
                pw.put("devIp", nodeMap.get("mobileCarrier_ip"));
                pw.put("devProductName", nodeMap.get("detailDeviceSubType"));
                pw.put("devProductVersion", nodeMap.get("productVersion"));
                pw.put(RSSUUID, neId2Inf.get(String.valueOf(nodeMap.get(RSSUUID))).get(RSSUUID));
                pws.add(pw);
            }
        }
        return pws;
    }

    /**
     * Returns the value of the first additional-info entry named "mainVCID", or the empty string
     * when none exists; e.g. entries [vcType=x, mainVCID=100] give "100".
     */
    private String generatePwId(VPNBasicInfoDTO vpnBasicInfo) {
        String vcId = "";
        for (NVStringDTO nv : vpnBasicInfo.getAdditionalInfo()) {
            if ("mainVCID".equals(nv.getName())) {
                vcId = nv.getValue();
                break;
            }
        }
        return vcId;
    }

    /**
     * Creates a copy of each node whose NE is a virtual-aggregation master and moves the copy to
     * the paired slave NE. For example, a node on NE "A" with the pair A→B yields a copy on B,
     * with its id replaced by its vpnId.
     */
    private List<VpnNodeDTO> getVggVpnNodes(Map<String, String> masterNe2slaveNeMap, List<VpnNodeDTO> nodeDTOS) {
        List<VpnNodeDTO> virAggNodes = new ArrayList<>();
        for (VpnNodeDTO node : nodeDTOS) {
            if (masterNe2slaveNeMap.containsKey(node.getNeId())) {
                VpnNodeDTO vpnNode = new VpnNodeDTO();
                BeanUtils.copyProperties(node, vpnNode);
                vpnNode.setNeId(masterNe2slaveNeMap.get(node.getNeId()));
                vpnNode.setId(vpnNode.getVpnId());
                virAggNodes.add(vpnNode);
            }
        }
        return virAggNodes;
    }

    /**
     * Pages through the access points of each composed VPN and collects interface update maps
     * across all VPNs into one list.
     */
    private List<Map<String, Object>> addInterface(List<ComposedVpnDetailDTO> composedVpns,
                                                   Map<String, String> masterNe2slaveNeMap) {
        List<Map<String, Object>> interfaceData = new ArrayList<>();
        for (ComposedVpnDetailDTO composedVpn : composedVpns) {
            CpmFilter cpmFilter = new CpmFilter(composedVpn.getId());
            // A ServiceException stops paging for this VPN only; interfaces from its earlier pages
            // stay in interfaceData and the next VPN still runs.
            try {
                int index = 0;
                int resultSize;
                // For example, 2500 access points are read at offsets 0, 1000 and 2000 with page
                // sizes 1000, 1000 and 500, and the loop stops after the third page.
                do {
                    resultSize = getApResultSize(interfaceData,
                            composedVpn,
                            cpmFilter,
                            index++,
                            masterNe2slaveNeMap);
                } while (resultSize >= QRY_SIZE);
            } catch (ServiceException ex) {
                LOGGER.error("ERROR from super: {}",
                        "/rest/underlayvpnapiservice/v1/vpn/action/retrieve-composedvpn-acs");
            }
        }
        return interfaceData;
    }

    /**
     * Fetches one page of access points, appends their interface maps to interfaceData, and
     * returns the raw page size. Skipped TPs still count toward that size, so paging does not stop
     * early.
     */
    private int getApResultSize(List<Map<String, Object>> interfaceData, ComposedVpnDetailDTO composedVpn,
                                CpmFilter cpmFilter, int index, Map<String, String> masterNe2slaveNeMap)
            throws ServiceException {
        int resultSize = 0;
        String uri = "/rest/underlayvpnapiservice/v1/vpn/action/retrieve-composedvpn-acs"
                + "?limit=" + QRY_SIZE
                + "&offset=" + index * QRY_SIZE;
        // The CpmFilter carrying the composed VPN id is posted as the request body, while limit
        // and offset travel in the query string.
        Map<?, ?> apResultMap = RestSender.postParamWithBody(uri, cpmFilter, Map.class);
        LOGGER.warn("query super apResultMap: {}.", apResultMap);
        Object cmpVPNAcPoints = apResultMap.get("cmpVPNAcPoints");
        // A missing or non-collection result returns 0, which ends the paging loop.
        if (!(cmpVPNAcPoints instanceof Collection)) {
            return resultSize;
        }

        Collection<?> values = (Collection<?>) cmpVPNAcPoints;
        resultSize = values.size();
        List<TpDTO> apDTOS = ComposedVpnUtil.listMap2ListBean(values, TpDTO.class);
        for (TpDTO tp : apDTOS) {
            try {
                List<String> resIds;
                // A virtual-aggregation TP yields resIds for both master and slave interfaces, and
                // the helper records the master-to-slave NE pairing in the shared map.
                if (TpUtil.isVirtualAgg(tp)) {
                    resIds = TpUtil.fillMasterAndSlaveIpInfForVirtAgg(tp, masterNe2slaveNeMap);
                } else {
                    resIds = Collections.singletonList(ComposedVpnUtil.getSubInfResId(tp));
                }
                ComposedVpnUtil.iFillTpdtos(interfaceData, composedVpn.getName(), composedVpn.getId(), resIds, tp);
            } catch (ServiceException e) {
                LOGGER.error("tp[{}] not adds", tp.getName());
            }
        }

        return resultSize;
    }

    // <---- update LJ2080 ServiceName ----> //
    private void updateLJServiceName(List<ComposedVpnDetailDTO> composedVpns) {
        LOGGER.warn("[updateLJServiceName]start update LJ2080 serviceName");
        // One map per access point, with COMMONUUID set to the matching LTP resId when LTP data
        // was found.
        List<Map<String, Object>> tpData = getLtpResId(composedVpns);
        if (! tpData.isEmpty()) {
            LOGGER.warn("tpData after filled{}",JsonUtil.toJson(tpData.get(0)));
        }

        List<Map<String, Object>> anlyUpdateData = new ArrayList<>();
        // Keyed by service name concatenated with node rssUuid, matching the vpnName+neId key
        // built below.
        Map<String, Map<String, Object>> serviceNameNeId2Map = queryEvi(tpData);
        tpData.forEach(map -> {
            String serviceName = String.valueOf(map.get(VPN_NAME));
            String neId = String.valueOf(map.get(NE_ID));
            // An access point with no matching EVI gets an empty map, so its eviName and
            // eviCommonUuid end up null.
            Map<String, Object> mapOfServiceNameNeId = serviceNameNeId2Map.getOrDefault(
                    String.format(Locale.ENGLISH,
                    S_S, serviceName, neId), Maps.newHashMap());
            Map<String, Object> updateMap = putEvi(map, mapOfServiceNameNeId);
            anlyUpdateData.add(updateMap);
        });

        LOGGER.error("[updateLJServiceName]ipinterface update datas:{}", JsonUtil.toJson(anlyUpdateData));
        invUtils.updateAnly("IPInterface", anlyUpdateData);

        LOGGER.warn("[updateLJServiceName]start add L3VPN");
        Map<String, String> commonuuid2Longid = getLongId(tpData);
        // The filter is case-insensitive, and one record is produced per access point, so a VPN
        // with three access points yields three records with the same commonuuid.
        List<Map<String, Object>> l3vpnAddData = tpData.stream()
                .filter(map -> String.valueOf(map.get(VPN_TYPE)).equalsIgnoreCase(L_3_VPN))
                .map(map -> {
                    Map<String, Object> l3vpnMap = new HashMap<>();
                    l3vpnMap.put(COMMONUUID, map.get(VPN_COMMONUUID));
                    l3vpnMap.put(SHOW_NAME, map.get(VPN_NAME));
                    // Both uuid and res_ins_id hold the long id generated for the composed VPN id;
                    // if generation failed, both are null.
                    l3vpnMap.put(UUID, commonuuid2Longid.get(map.get(VPN_COMMONUUID)));
                    l3vpnMap.put(RES_INS_ID, commonuuid2Longid.get(map.get(VPN_COMMONUUID)));
                    return l3vpnMap;
                }).collect(Collectors.toList());
        invUtils.addAnly("L3VPNService", l3vpnAddData);

        LOGGER.warn("[updateLJServiceName]start add L2EVPN");
        // L2VPN access points go to EVPNService with the same field layout as the L3VPN records.
        List<Map<String, Object>> evpnAddData = tpData.stream()
                .filter(map -> "L2VPN".equalsIgnoreCase(String.valueOf(map.get(VPN_TYPE))))
                .map(map -> {
                    Map<String, Object> l2vpnMap = new HashMap<>();
                    l2vpnMap.put(COMMONUUID, map.get(VPN_COMMONUUID));
                    l2vpnMap.put(SHOW_NAME, map.get(VPN_NAME));
                    l2vpnMap.put(UUID, commonuuid2Longid.get(map.get(VPN_COMMONUUID)));
                    l2vpnMap.put(RES_INS_ID, commonuuid2Longid.get(map.get(VPN_COMMONUUID)));
                    return l2vpnMap;
                }).collect(Collectors.toList());
        invUtils.addAnly("EVPNService", evpnAddData);
        LOGGER.warn("[updateLJServiceName] add EVPN and l3vpn success!");
    }

    /**
     * Merges one access point's map with its matched EVI. commonuuid is the LTP resId, serviceID
     * is the composed VPN id, and both EVI fields come from the possibly empty EVI map.
     */
    private Map<String, Object> putEvi(Map<String, Object> map, Map<String, Object> mapOfServiceNameNeId) {
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put(COMMONUUID, map.get(COMMONUUID));
        updateMap.put(SERVICE_NAME, map.get(VPN_NAME));
        updateMap.put("serviceID", map.get(VPN_COMMONUUID));
        updateMap.put("eviName", mapOfServiceNameNeId.get(NAME));
        updateMap.put("eviCommonUuid", mapOfServiceNameNeId.get(RSSUUID));
        updateMap.put(VLAN_ID, map.get(VLAN_ID));
        updateMap.put("serviceType", map.get(VPN_TYPE));
        return updateMap;
    }

    /**
     * Queries EVI records by service name and keys them by serviceName+nodeRssUuid; when two EVIs
     * share a key, the first one is kept.
     */
    private Map<String, Map<String, Object>> queryEvi(List<Map<String, Object>> tpData) {
        LOGGER.warn("[updateLJServiceName][queryEvi]tpData:{}", JsonUtil.toJson(tpData));
        List<String> serviceNames = tpData.stream().map(map -> String.valueOf(map.get(VPN_NAME))).collect(Collectors.toList());
        Map<String, Map<String, Object>> eviDatas = InvUtil.query("Evi", SERVICE_NAME, serviceNames,
                Arrays.asList(RSSUUID, SERVICE_NAME, NAME, "nodeRssUuid"));

        LOGGER.warn("[updateLJServiceName][queryEvi]eviDatas:{}", JsonUtil.toJson(eviDatas));
        Map<String, Map<String, Object>> serviceNameNeId2map = eviDatas.entrySet().stream()
                .collect(Collectors.toMap(
                        entry ->
                                String.format(Locale.ENGLISH, S_S, entry.getValue().get(SERVICE_NAME), entry.getValue().get("nodeRssUuid")),
                        Map.Entry::getValue,(key1, key2) -> key1));
        LOGGER.warn("[updateLJServiceName][queryEvi]serviceNameNeId2map:{}", JsonUtil.toJson(serviceNameNeId2map));
        return serviceNameNeId2map;
    }

    /**
     * Requests long ids with each composed VPN id as uuid and its name as exid, and maps uuid to
     * longid. If generation throws, the list stays empty and every lookup returns null; duplicate
     * uuids keep the first entry.
     */
    private Map<String, String> getLongId(List<Map<String, Object>> tpDtos) {
        List<Map<String, String>> exids = tpDtos.stream()
                .map(map -> ImmutableMap.<String, String>of(UUID, String.valueOf(map.get(VPN_COMMONUUID)),
                "exid", String.valueOf(map.get(VPN_NAME)))).collect(Collectors.toList());
        List<Map<String, String>> resInsIdMap = Lists.newArrayListWithExpectedSize(exids.size());
        try {
            resInsIdMap = IDGenProxy.createLongidsByExids(exids);
        } catch (ServiceException | IOException e) {
            LOGGER.error("Fail to generate res_ins_id");
        }
        return resInsIdMap.stream().collect(Collectors.toMap(map -> map.get(UUID), map -> map.get(LONGID), (key1, key2) -> key1));
    }

    /**
     * Flattens every access point of every VPN into a map of interface, NE, VPN and VLAN fields.
     * It then resolves each interface's LTP resId by interface name and parent NE.
     */
    private List<Map<String, Object>> getLtpResId(List<ComposedVpnDetailDTO> composedVpns) {
        LOGGER.warn("composeVPns{}", JsonUtil.toJson(composedVpns));
        List<Map<String, Object>> updateInterface = Lists.newArrayList();
        composedVpns.forEach(composedVpn -> {
            List<TpDTO> list = composedVpn.getAccessPointList();
            list.forEach(tp -> {
                Map<String, Object> map = new HashMap<>();
                map.put(INTERFACE_NAME, tp.getName());
                map.put(NE_ID, tp.getNeID());
                map.put(INTERFACE_TP_ID, tp.getId());
                map.put(VPN_NAME, composedVpn.getName());
                map.put(VPN_TYPE, composedVpn.getVpnBasicInfo().getServiceType());
                map.put(VPN_COMMONUUID, composedVpn.getId());
                map.put("neID", tp.getNeID());
                // An access point without a VLAN stores null.
                map.put(VLAN_ID, ComposedVpnUtil.getVlanId(tp).orElse(null));
                updateInterface.add(map);

            });
        });

        // The NE list may contain repeats, one entry per access point.
        List<String> neId = updateInterface.stream().map(map -> String.valueOf(map.get(NE_ID))).collect(Collectors.toList());
        // Fetches LTP records whose refParentNE is one of these NE ids, returning only resId, name
        // and refParentNE.
        List<Map<String, Object>> ltpData = RSSInvQueryUtil.getResourceFromRSS(
                "fixedNetworkltp",
                Arrays.asList(RES_ID, NAME, REF_PARENT_NE),
                ImmutableMap.of(REF_PARENT_NE, neId)
        );

        if (ltpData != null) {
            // Keys are LTP name+parent NE, the same order as interfaceName+neId below; a duplicate
            // key keeps the first resId.
            Map<String, Object> showNameDevUuid2InfresId = ltpData.stream()
                    .collect(Collectors.toMap(
                            map -> String.format(Locale.ENGLISH, S_S, map.get(NAME), map.get(REF_PARENT_NE)),
                            map -> map.get(RES_ID), (key1, key2) -> key1));

            updateInterface.stream().forEach(map -> {
                String nameNeId = String.format(Locale.ENGLISH, S_S, map.get(INTERFACE_NAME), map.get(NE_ID));
                // An interface with no matching LTP gets a null commonuuid.
                map.put(COMMONUUID, showNameDevUuid2InfresId.get(nameNeId));
            });
        } else {
            LOGGER.error("ltpData is null");
        }

        return updateInterface;
    }

    /**
     * Queries one composed VPN, adds it to composedVpns, and groups its inline nodes by type into
     * nodeMap. For non-L2VPN services, it also pages through the separately queried VPN nodes.
     */
    private static void fillCmpvpnAndNode(List<ComposedVpnDetailDTO> composedVpns,
                                          Map<String, List<VpnNodeDTO>> nodeMap,
                                          String composedVpnId) throws ServiceException {
        ComposedVpnDetailDTO composedVpn = ComposedVpnUtil.queryComposedVpn(composedVpnId);
        composedVpns.add(composedVpn);

        List<VpnNodeDTO> vpnNodeList = composedVpn.getVpnNodeList();
        for (VpnNodeDTO vpnNode : vpnNodeList) {
            String vpnNodeType = ComposedVpnUtil.convertVpnNodeType(vpnNode);
            // The VPN name is stamped even on nodes whose type cannot be mapped, which are left
            // out of nodeMap.
            vpnNode.setComposedVpnName(composedVpn.getName());
            if (vpnNodeType != null) {
                nodeMap.computeIfAbsent(vpnNodeType, list -> new ArrayList<>()).add(vpnNode);
            }
        }

        // L2VPN services rely only on the nodes embedded in the VPN detail.
        if (ComposedVpnUtil.isL2VPN(composedVpn)) {
            return;
        }

        CpmFilter cpmFilter = new CpmFilter(composedVpnId);
        try {
            int index = 0;
            int resultSize;
            do {
                resultSize = getVpnNodeResultSize(nodeMap, cpmFilter, index++, composedVpn.getName());
            } while (resultSize >= QRY_SIZE);
        } catch (ServiceException ex) {
            LOGGER.error("ERROR from super: {}",
                    "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes");
        }

    }

    /**
     * Fetches one page of VPN nodes and stamps each with the composed VPN id and name before
     * grouping by type. It returns the raw page size, or 0 when the response holds no collection.
     */
    private static int getVpnNodeResultSize(Map<String, List<VpnNodeDTO>> nodeMap, CpmFilter cpmFilter, int index,
                                            String vpnName) throws ServiceException {
        int resultSize = 0;
        String uri = "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes"
                + "?limit=" + QRY_SIZE
                + "&offset=" + index * QRY_SIZE;
        Map<?, ?> nodeResultMap = RestSender.postParamWithBody(uri, cpmFilter, Map.class);
        LOGGER.warn("query super nodeResultMap: {}.", nodeResultMap);
        Object vpnNodeList = nodeResultMap.get("vpnNodeList");
        if (!(vpnNodeList instanceof Collection)) {
            return resultSize;
        }
        Collection<?> values = (Collection<?>) vpnNodeList;
        resultSize = values.size();

        List<VpnNodeDTO> vpnNodeDTOS = ComposedVpnUtil.listMap2ListBean(values, VpnNodeDTO.class);
        for (VpnNodeDTO vpnNode : vpnNodeDTOS) {
            vpnNode.setComposedVpnId(cpmFilter.getComposedVPNId());
            vpnNode.setComposedVpnName(vpnName);
            String vpnNodeType = ComposedVpnUtil.convertVpnNodeType(vpnNode);
            if (vpnNodeType != null) {
                nodeMap.computeIfAbsent(vpnNodeType, list -> new ArrayList<>()).add(vpnNode);
            }
        }
        return resultSize;
    }

    // <----------- update ----------->

    private void updateComposedVpns(Set<Pair<String, String>> composedVpnPairs) {
        deleteComposedVpns(composedVpnPairs);
        addComposedVpns(composedVpnPairs);
    }

    // <----------- delete ----------->

    private void deleteComposedVpns(Set<Pair<String, String>> composedVpnPairs) {
        List<Map<String, Object>> serviceData = new ArrayList<>();
        List<Map<String, Object>> vrfData = new ArrayList<>();
        List<Map<String, Object>> bdData = new ArrayList<>();
        List<Map<String, Object>> evplData = new ArrayList<>();
        List<Map<String, Object>> eviData = new ArrayList<>();
        List<Map<String, Object>> interfaceData = new ArrayList<>();
        List<Map<String, Object>> pwData = new ArrayList<>();
        try {
            for (Pair<String, String> pair : composedVpnPairs) {
                Map<String, Object> serviceIdmap = new HashMap<>();
                // Service records are identified by rssUuid equal to the composed VPN id (the pair
                // key).
                serviceIdmap.put(RSSUUID, pair.getKey());
                serviceData.add(serviceIdmap);

                List<PerfInvFilterBody> serviceIdvrfFilter = new ArrayList<>();
                // Vrf records are matched on MobileCarrier_serviceName equal to the VPN name (the
                // pair value).
                serviceIdvrfFilter.add(new PerfInvFilterBody(
                        SERVICE_NAME_FILTER, "MobileCarrier_serviceName", EQUALS, pair.getValue()));
                fillRelatedUpdateData(vrfData, serviceIdvrfFilter, "Vrf");

                List<PerfInvFilterBody> serviceIdFilter = new ArrayList<>();
                // Bd, Evpl and Evi records are matched on serviceName equal to the VPN name.
                serviceIdFilter.add(new PerfInvFilterBody(
                        SERVICE_NAME_FILTER, SERVICE_NAME, EQUALS, pair.getValue()));
                fillRelatedUpdateData(bdData, serviceIdFilter, "Bd");
                fillRelatedUpdateData(evplData, serviceIdFilter, "Evpl");
                fillRelatedUpdateData(eviData, serviceIdFilter, "Evi");

                interfaceData.addAll(queryOldInf(pair));

                List<PerfInvFilterBody> serviceUuidFilter = new ArrayList<>();
                // Pw records are matched on serviceUuid equal to the composed VPN id, the same
                // value generatePw writes.
                serviceUuidFilter.add(new PerfInvFilterBody(
                        SERVICE_NAME_FILTER, SERVICE_UUID, EQUALS, pair.getKey()));
                fillRelatedUpdateData(pwData, serviceUuidFilter, "Pw");
            }
            // Interfaces are kept and their service-name attribute is cleared; each map holds only
            // rssUuid plus this null value.
            interfaceData.forEach(map -> map.put("MobileCarrier_serviceName", null));
            invUtils.updateDm("Interface", interfaceData);
            invUtils.deleteDm("Vrf", vrfData);
            invUtils.deleteDm("Evpl", evplData);
            invUtils.deleteDm("Evi", eviData);
            invUtils.deleteDm("Bd", bdData);
            invUtils.deleteDm("Service", serviceData);
            invUtils.deleteDm("Pw", pwData);
        } catch (ServiceException ex) {
            LOGGER.error("delete ComposedVpns error.", ex);
        }
        LOGGER.warn("deleteLJServiceName(composedVpnPairs);");
        // Runs even when the inventory deletion failed, so the analysis VPN records are removed
        // regardless.
        deleteLJServiceName(composedVpnPairs);
    }

    /**
     * Removes L3VPNService and EVPNService entries whose commonuuid is the composed VPN id, which
     * is the value updateLJServiceName writes into that field.
     */
    private void deleteLJServiceName(Set<Pair<String, String>> composedVpnPairs) {
        List<Map<String, Object>> vpnAddData = new ArrayList<>();
        for (Pair<String, String> pair : composedVpnPairs) {
            Map<String, Object> vpnKV = new HashMap<>();
            vpnKV.put(COMMONUUID, pair.getKey());
            vpnAddData.add(vpnKV);
        }
        LOGGER.error("[deleteLJServiceName]delete datas{}", JsonUtil.toJson(vpnAddData));

        invUtils.delete("L3VPNService", vpnAddData);
        invUtils.delete("EVPNService", vpnAddData);
    }

    /**
     * Returns the Interface records currently tagged with this VPN's name, so the delete step can
     * clear that tag.
     */
    private List<Map<String, Object>> queryOldInf(Pair<String, String> pair) throws ServiceException {
        List<Map<String, Object>> interfaceData = new ArrayList<>();

        List<PerfInvFilterBody> infFilter = new ArrayList<>();
        infFilter.add(new PerfInvFilterBody(
                SERVICE_NAME_FILTER, "MobileCarrier_serviceName", EQUALS, pair.getValue()));
        fillRelatedUpdateData(interfaceData, infFilter, "Interface");
        return interfaceData;
    }

    /**
     * Runs an inventory query of the given type with the filters and appends only each match's
     * rssUuid map to the caller's list, so one list can gather results across several pairs.
     */
    private void fillRelatedUpdateData(List<Map<String, Object>> data, List<PerfInvFilterBody> filterList,
                                       String type)
            throws ServiceException {
        Map<String, Map<String, Object>> map = InvUtil.queryInventory(type, SERVICE_NAME_FILTER, filterList,
                Collections.singletonList(RSSUUID));
        data.addAll(map.values());
    }
}
