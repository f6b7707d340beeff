/*
 * Builds a map from IP interface commonuuid to VLAN id for a set of L2EVPN service uuids. Each
 * service is fetched over REST, and its endpoints, network-accesses and network-access lists are
 * walked to map each access-id to its first VLAN. The access ids are then looked up as
 * ServiceAccessPoint resources in batches to get each one's binding LTP FDN. Each FDN is resolved
 * to an IPInterface commonuuid, and the VLAN map is rekeyed by that commonuuid. The class holds no
 * state and cannot be instantiated.
 */
package com.syberel.y1731.inv;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.model.ResDataType;
import com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.util.MapUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * VlanInvUtil
 *
 */
public final class VlanInvUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(VlanInvUtil.class);


    /**
     * Restconf path for one L2EVPN service; the %s is filled with a service uuid using
     * Locale.ENGLISH.
     */
    private static final String L2EVPN_QUERY_URL =
            "/restconf/v1/data/huawei-nce-l2evpn-svc:l2evpn-svcs/l2evpn-svc/%s";

    /**
     * Field read from IPInterface inventory and also the key that querySap2LtpRelation adds to
     * each ServiceAccessPoint row for convert2IpInfCommUuid to read.
     */
    private static final String COMMONUUID = "commonuuid";

    private static final String REF_BINDING_LTP_NATIVE_ID = "refBindingLTPNativeId";

    private static final String RES_ID = "resId";

    private VlanInvUtil() {

    }

    /**
     * A null set yields an empty map, because no request is made and convert2IpInfCommUuid returns
     * empty. If two services report the same access-id, the one processed later overwrites the
     * earlier VLAN.
     */
    public static Map<String, String> getIpInf2VlanIdMap(Set<String> temVpnUuids) {
        LOGGER.warn("getIpInf2VlanIdMap req {}", JsonUtil.toJson(temVpnUuids));
        Map<String, String> accessId2VlanIdMap = new HashMap<>(1);

        Optional.ofNullable(temVpnUuids).ifPresent(vpnUuids -> vpnUuids.forEach(vpnUuid -> {
            String url = String.format(Locale.ENGLISH, L2EVPN_QUERY_URL, vpnUuid);
            // Errors are caught per service so that one failed request or parse only drops that
            // service's accesses and the loop continues.
            try {
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> l2evpnMap = (Map<String, Map<String, Object>>) SQMCastUtils
                        .castObject(RestSender.get(url, null, Map.class));
                LOGGER.warn("GetIpInf2VlanIdMap vpnUuid {} RestResponse is {}", vpnUuid, JsonUtil.toJson(l2evpnMap));
                accessId2VlanIdMap.putAll(dealInfVlan(l2evpnMap));
            } catch (ServiceException | IllegalArgumentException e) {
                LOGGER.error("GetIpInf2VlanIdMap ServiceException Error");
            }
        }));
        LOGGER.warn("getAccessId2VlanIdMap ret {}", JsonUtil.toJson(accessId2VlanIdMap));
        Map<String, String> ipInf2VlanIdMap = convert2IpInfCommUuid(accessId2VlanIdMap);
        LOGGER.warn("getIpInf2VlanIdMap ret {}", JsonUtil.toJson(ipInf2VlanIdMap));
        return ipInf2VlanIdMap;
    }

    /**
     * Access ids with no ServiceAccessPoint row or no resolved commonuuid are dropped. Example:
     * {"a1":"100"}, SAP row resId a1 with FDN F, and IPInterface dsrcResID F with commonuuid C
     * gives {"C":"100"}.
     */
    private static Map<String, String> convert2IpInfCommUuid(Map<String, String> accessId2VlanIdMap) {
        if (MapUtils.isEmpty(accessId2VlanIdMap)) {
            LOGGER.warn("accessId2VlanIdMap is empty!");
            return new HashMap<>();
        }
        List<Object> accessIds = new ArrayList<>(accessId2VlanIdMap.keySet());
        if (CollectionUtil.isEmpty(accessIds)) {
            LOGGER.warn("accesses is empty!");
            return new HashMap<>();
        }

        // Limits each inventory query to at most 255 ids; 600 ids become batches of 255, 255 and
        // 90, whose rows are concatenated.
        List<List<Object>> partition = Lists.partition(accessIds, 255);
        List<Map<String, Object>> allResults = Lists.newArrayListWithExpectedSize(accessIds.size());
        partition.forEach(part -> {
            List<Map<String, Object>> tmpResults = querySap2LtpRelation(part);
            allResults.addAll(tmpResults);
        });

        LOGGER.warn("ServiceAccessPoint ret {}", JsonUtil.toJson(allResults));
        Map<String, Map<String, Object>> accessId2IpInfCommUuid = convert2CommUuidMap(allResults);
        Map<String, String> ipInf2VlanIdMap = new HashMap<>(1);
        // If two access ids resolve to the same commonuuid, whichever HashMap iteration reaches
        // last keeps its VLAN.
        accessId2VlanIdMap.forEach((key, value) -> {
            Object refBindingLTPNativeId = Optional.ofNullable(accessId2IpInfCommUuid.get(key)).orElse(new HashMap<>())
                    .get(COMMONUUID);
            if (!Objects.isNull(refBindingLTPNativeId)) {
                ipInf2VlanIdMap.put(Objects.toString(refBindingLTPNativeId), value);
            }
        });
        return ipInf2VlanIdMap;
    }

    /**
     * Runs two inventory queries: first ServiceAccessPoint by resId for the batch, then
     * IPInterface by dsrcResID matching the returned FDNs. It then writes each interface's
     * commonuuid into the SAP rows in place, or null when no interface matched. An empty batch
     * sends the literal "uuid" instead of a list.
     */
    private static List<Map<String, Object>> querySap2LtpRelation(List<Object> part) {
        Map<String, Object> queryFilters = Maps.newHashMap();
        queryFilters.put(RES_ID, CollectionUtil.isEmpty(part) ? "uuid" : part);
        ImmutableMap<String, String> nativeIdName2Types = ImmutableMap.of(REF_BINDING_LTP_NATIVE_ID,
                ResDataType.FDN.name(),
                RES_ID, ResDataType.ID.name());
        List<Map<String, Object>> tmpResults = RSSInvQueryUtil.getResourceFromRSSByPost("ServiceAccessPoint",
                Arrays.asList(REF_BINDING_LTP_NATIVE_ID, RES_ID), queryFilters, nativeIdName2Types);
        // A null inventory result is treated as no rows so the streams below do not fail.
        tmpResults = Objects.isNull(tmpResults) ? Collections.emptyList() : tmpResults;

        List<String> ipInfFdns = tmpResults.stream().map(map -> Objects.toString(map.get(REF_BINDING_LTP_NATIVE_ID)))
                .collect(Collectors.toList());
        Map<String, Object> ipInfQryParas = new HashMap<>();
        // With no FDNs, the single string "null" is sent instead of an empty list.
        ipInfQryParas.put("dsrcResID",
                CollectionUtils.isEmpty(ipInfFdns) ? Collections.singletonList("null") : ipInfFdns);
        List<Map<String, Object>> ipInfInvs = CommonInvUtils.getGPInv("IPInterface",
                "uuid,commonuuid,dsrcResID", ipInfQryParas);
        Map<String, Map<String, Object>> ipInfFdn2Commuuid = convertFdnMap(ipInfInvs);
        tmpResults.forEach(row -> {
            Map<String, Object> ipInf = ipInfFdn2Commuuid.get(Objects.toString(row.get(REF_BINDING_LTP_NATIVE_ID)));
            row.put(COMMONUUID, Optional.ofNullable(ipInf).orElse(new HashMap<>()).get(COMMONUUID));
        });
        return tmpResults;
    }

    /**
     * Indexes IPInterface records by dsrcResID, which is an FDN; when records repeat a dsrcResID,
     * the later record wins.
     */
    private static Map<String, Map<String, Object>> convertFdnMap(List<Map<String, Object>> data) {
        Map<String, Map<String, Object>> map = new HashMap<>(1);

        if (!CollectionUtils.isEmpty(data)) {
            map.putAll(data.stream().collect(Collectors
                    .toMap(ipInf -> Objects.toString(ipInf.get("dsrcResID")), ipInf -> ipInf, (v1, v2) -> v2)));
        } else {
            LOGGER.warn("ipInf is null!");
        }
        return map;
    }

    /**
     * Indexes ServiceAccessPoint rows by resId, which is the access id; when rows repeat a resId,
     * the later row wins.
     */
    private static Map<String, Map<String, Object>> convert2CommUuidMap(List<Map<String, Object>> data) {
        Map<String, Map<String, Object>> map = new HashMap<>(1);

        if (CollectionUtils.isEmpty(data)) {
            return map;
        }
        map.putAll(data.stream().collect(Collectors.toMap(ipInf -> Objects.toString(ipInf.get(RES_ID)), ipInf -> ipInf,
                (v1, v2) -> v2)));
        return map;
    }

    /**
     * Reads the "endpoints" object under the "huawei-nce-l2evpn-svc:l2evpn-svc" key. It serializes
     * that object to JSON and parses it back, so the result is typed as Map<String,
     * List<Map<String, Object>>>. Missing levels return an empty map. An IllegalArgumentException
     * from parsing returns the entries collected before the failure.
     */
    private static Map<String, String> dealInfVlan(Map<String, Map<String, Object>> l2evpnMap) {
        if (MapUtils.isEmpty(l2evpnMap)) {
            return new HashMap<>();
        }
        Map<String, String> accessId2VlanIdMap = new HashMap<>(1);
        try {
            String endPoints = JsonUtil.toJson(Optional.ofNullable(l2evpnMap.get("huawei-nce-l2evpn-svc:l2evpn-svc"))
                    .orElse(new HashMap<>()).get("endpoints"));
            // An empty serialization means there is nothing to parse.
            if (StringUtils.isEmpty(endPoints)) {
                LOGGER.warn("end points is empty");
                return new HashMap<>();
            }
            Map<String, List<Map<String, Object>>> endPointsMap = JsonUtil.fromJson(endPoints,
                    "{0}<{1},{2}<{3}<{4},{5}>>>", new Class[]{Map.class, String.class, List.class, Map.class,
                            String.class, Object.class});
            // 获一个endpoint
            List<Map<String, Object>> endPoint = Optional.ofNullable(endPointsMap).orElse(new HashMap<>())
                    .get("endpoint");
            if (CollectionUtil.isEmpty(endPoint)) {
                LOGGER.warn("end point is empty");
                return new HashMap<>();
            }
            dealEndPoint(accessId2VlanIdMap, endPoint);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("dealInfVlan error");
        }
        return accessId2VlanIdMap;
    }

    /**
     * Parses each endpoint's "network-accesses" the same way as the endpoints and collects their
     * entries into the shared map; endpoints without accesses are skipped rather than aborting the
     * rest.
     */
    private static void dealEndPoint(Map<String, String> accessId2VlanIdMap, List<Map<String, Object>> endPoint) {
        for (Map<String, Object> singleEndPoint : endPoint) {
            String networkAccesses = JsonUtil.toJson(singleEndPoint.get("network-accesses"));
            if (StringUtils.isEmpty(networkAccesses)) {
                LOGGER.warn("networkAccesses is empty");
                continue;
            }
            Map<String, List<Map<String, Object>>> networkAccesseMap = JsonUtil.fromJson(networkAccesses,
                    "{0}<{1},{2}<{3}<{4},{5}>>>", new Class[]{Map.class, String.class, List.class, Map.class,
                            String.class, Object.class});
            List<Map<String, Object>> networkAccess = Optional.ofNullable(networkAccesseMap)
                    .orElse(new HashMap<>()).get("network-access");
            if (CollectionUtil.isEmpty(networkAccess)) {
                LOGGER.warn("networkAccess is empty");
                continue;
            }
            dealNetworkAccess(accessId2VlanIdMap, networkAccess);
        }
    }

    /**
     * Each network-access maps its access-id to the first string of its "vlans" list; e.g. vlans
     * ["100","200"] records "100". Entries without "vlans" are skipped. An empty list records a
     * null value for that access-id.
     */
    private static void dealNetworkAccess(Map<String, String> inf2VlanIdMap,
            List<Map<String, Object>> networkAccess) {
        for (Map<String, Object> singleNetworkAccess : networkAccess) {
            String accessId = String.valueOf(singleNetworkAccess.get("access-id"));
            Object vlanListStr = singleNetworkAccess.get("vlans");
            if (Objects.isNull(vlanListStr)) {
                LOGGER.warn("vlanList is empty");
                continue;
            }
            List<String> vlanList = JsonUtil.fromJson(JsonUtil.toJson(vlanListStr), "{0}<{1}>",
                    new Class[]{List.class, String.class});
            inf2VlanIdMap.put(accessId, CollectionUtil.isEmpty(vlanList) ? null : vlanList.get(0));
        }
    }
}
