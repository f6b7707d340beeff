/*
 * Builds EVPN VPWS Y.1731 test definitions from a request's VPN list by enriching each entry with
 * inventory data. getY1731Test collects the interface, device and VPN uuids of all entries and
 * makes one batched inventory query per kind, keying the returned rows by uuid. It then turns each
 * entry into an EvpnY1731Test by reading fields from those maps and copying request-level
 * settings. A last pass replaces VLAN ids with values looked up through the VPNs' common uuids,
 * where such values exist. The two public query methods return rows keyed by common uuid instead
 * of uuid.
 */
package com.syberel.y1731.inv;

import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.sqmipranservice.model.VPNInstance;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.syberel.y1731.model.EnumSendPkgInterval;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnY1731Test;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class Y1731EvpnVpwsInvProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731EvpnVpwsInvProvider.class);
    /**
     * Column whose value the built tests carry as device, interface and VPN uuids, while lookups
     * into the maps use the request's own uuids.
     */
    private static final String COMMONUUID = "commonuuid";

    /**
     * Sent as the only filter value when a uuid list is null or empty, in place of that list.
     */
    private static final String NULL = "null";

    private static final String UUID = "uuid";

    private Y1731EvpnVpwsInvProvider() {
    }

    /**
     * A null request, or one with no VPNs, gives an empty list; otherwise there is one test per
     * entry, in entry order, and inventory is queried three times however many entries there are.
     */
    public static List<EvpnY1731Test> getY1731Test(Y1731TestReq y1731TestReq) {

        if (null == y1731TestReq || CollectionUtils.isEmpty(y1731TestReq.getVpns())) {
            return Collections.emptyList();
        }

        List<EvpnY1731Test> evpnY1731Tests = new ArrayList<>(y1731TestReq.getVpns().size());

        List<VPNInstance> vpns = y1731TestReq.getVpns();
        // Source and sink interface uuids of all entries go into one list; duplicates and any null
        // getter results are kept and passed to the query as they are.
        List<String> ipInfUuids =
            vpns.stream().flatMap(vpn -> Arrays.stream(new String[] {vpn.getSrcIfUuid(), vpn.getSinkIfUuid()}))
                .collect(Collectors.toList());
        Map<String, Map<String, Object>> uuid2InfMap = queryIpInfInvMap(ipInfUuids);

        List<String> ipNeUuids =
            vpns.stream().flatMap(vpn -> Arrays.stream(new String[] {vpn.getSrcDevUuid(), vpn.getSinkDevUuid()}))
                .collect(Collectors.toList());
        Map<String, Map<String, Object>> uuid2NeMap = queryIpNeInvMap(ipNeUuids);

        List<String> vpnUuids = vpns.stream().map(VPNInstance::getVpnUuid).collect(Collectors.toList());
        Map<String, Map<String, Object>> uuid2VpnMap = queryVpnInvMap(vpnUuids);

        // Uuids not found in inventory do not fail here; the fields read for them become the text
        // "null" through getSpecialVal.
        for (VPNInstance vpnInstance : vpns) {
            EvpnY1731Test evpnY1731Test = getEvpnY1731Test(y1731TestReq, uuid2InfMap, uuid2NeMap, uuid2VpnMap, vpnInstance);
            evpnY1731Tests.add(evpnY1731Test);
        }

        // Runs only after all tests exist and uses the set of VPN common uuids; a VPN row without
        // commonuuid contributes the text "null", and a VPN missing from inventory contributes
        // nothing.
        fillY1731TestVlan(evpnY1731Tests,
            uuid2VpnMap.values().stream().map(map -> Objects.toString(map.get(COMMONUUID))).collect(Collectors.toSet()));
        LOGGER.warn("y1731TestReq is {}", JsonUtil.toJson(evpnY1731Tests));
        return evpnY1731Tests;
    }

    /**
     * The VLAN map is read with the tests' interface uuids, which by now hold inventory common
     * uuids set in getEvpnY1731Test, not the request's uuids; a null or empty lookup keeps the
     * VLAN already on the test.
     */
    private static void fillY1731TestVlan(List<EvpnY1731Test> evpnY1731Tests, Set<String> vpnUuids) {
        Map<String, String> ipInf2VlanIdMap = VlanInvUtil.getIpInf2VlanIdMap(vpnUuids);
        evpnY1731Tests.forEach(evpnY1731Test -> {
            String srcVlanId = ipInf2VlanIdMap.get(evpnY1731Test.getSrcIfUuid());
            String sinkVlanId = ipInf2VlanIdMap.get(evpnY1731Test.getSinkIfUuid());
            //不影响原有业务逻辑下，优先使用资源库vlan
            evpnY1731Test.setSrcVlanId(StringUtil.isEmpty(srcVlanId) ? evpnY1731Test.getSrcVlanId() : srcVlanId);
            evpnY1731Test.setSinkVlanId(StringUtil.isEmpty(sinkVlanId) ? evpnY1731Test.getSinkVlanId() : sinkVlanId);
        });
    }

    /**
     * Fetches only uuid and commonuuid of the EVPN services whose uuid is in the list.
     */
    private static Map<String, Map<String, Object>> queryVpnInvMap(List<String> vpnUuids) {
        Map<String, Object> vpnQryParas = new HashMap<>(1);
        vpnQryParas.put(UUID, CollectionUtils.isEmpty(vpnUuids) ? Collections.singletonList(NULL) : vpnUuids);
        List<Map<String, Object>> evpnInvs = CommonInvUtils.getGPInv("EVPNService", "uuid,commonuuid", vpnQryParas);
        return convert2UuidMap(evpnInvs);
    }

    private static Map<String, Map<String, Object>> queryIpInfInvMap(List<String> ipInfUuids) {
        Map<String, Object> ipInfQryParas = new HashMap<>();
        ipInfQryParas.put("uuid", CollectionUtils.isEmpty(ipInfUuids) ? Collections.singletonList(NULL) : ipInfUuids);
        List<Map<String, Object>> ipInfInvs = CommonInvUtils.getGPInv("IPInterface",
            "uuid,commonuuid,showName,devName,devID,vrf,eviName,vlanID,serviceName", ipInfQryParas);
        return convert2UuidMap(ipInfInvs);
    }

    /**
     * Same interface query but filtered and keyed by common uuid and also returning ipAddress;
     * rows sharing a common uuid collapse to the last one.
     */
    public static Map<String, Map<String, Object>> queryIpInfInvMapByCommUuid(List<String> ipInfCommUuids) {
        Map<String, Object> ipInfQryParas = new HashMap<>(1);
        ipInfQryParas.put(COMMONUUID, CollectionUtils.isEmpty(ipInfCommUuids) ? Collections.singletonList(NULL) : ipInfCommUuids);
        List<Map<String, Object>> ipInfInvs = CommonInvUtils.getGPInv("IPInterface",
            "uuid,commonuuid,showName,devName,devID,vrf,eviName,vlanID,serviceName,ipAddress", ipInfQryParas);
        return convert2CommUuidMap(ipInfInvs);
    }

    private static Map<String, Map<String, Object>> queryIpNeInvMap(List<String> ipNeUuids) {
        Map<String, Object> ipNeQryParam = new HashMap<>();
        ipNeQryParam.put(UUID, CollectionUtils.isEmpty(ipNeUuids) ? Collections.singletonList(NULL) : ipNeUuids);
        List<Map<String, Object>> ipInfInvs = CommonInvUtils.getGPInv("NE", "uuid,commonuuid,showName,controllerkey", ipNeQryParam);
        return convert2UuidMap(ipInfInvs);
    }

    /**
     * Device variant filtered and keyed by common uuid, with ipAddress and productName added to
     * the columns.
     */
    public static Map<String, Map<String, Object>> queryIpNeInvMaByCommUuid(List<String> ipNeCommUuids) {
        Map<String, Object> ipNeQryParam = new HashMap<>(1);
        ipNeQryParam.put(COMMONUUID, CollectionUtils.isEmpty(ipNeCommUuids) ? Collections.singletonList(NULL) : ipNeCommUuids);
        List<Map<String, Object>> ipInfInvs =
            CommonInvUtils.getGPInv("NE", "uuid,commonuuid,showName,ipAddress,productName,controllerkey", ipNeQryParam);
        return convert2CommUuidMap(ipInfInvs);
    }

    /**
     * Never returns null: a missing row and a missing column both give the text "null", since
     * one-argument Objects.toString renders null that way, e.g. an unknown device uuid yields
     * "null" as controllerkey.
     */
    private static String getSpecialVal(Map<String, Map<String, Object>> data, String invKey, String key) {
        return Objects.toString(Optional.ofNullable(data.get(invKey)).orElse(new HashMap<>()).get(key));
    }

    private static EvpnY1731Test getEvpnY1731Test(Y1731TestReq y1731TestReq, Map<String, Map<String, Object>> uuid2InfMap,
        Map<String, Map<String, Object>> uuid2NeMap, Map<String, Map<String, Object>> uuid2VpnMap, VPNInstance vpnInstance) {
        String srcDevOwnerId = getSpecialVal(uuid2NeMap, vpnInstance.getSrcDevUuid(), "controllerkey");
        String srcDevUuid = getSpecialVal(uuid2NeMap, vpnInstance.getSrcDevUuid(), COMMONUUID);
        String srcDevIfUuid = getSpecialVal(uuid2InfMap, vpnInstance.getSrcIfUuid(), COMMONUUID);
        String srcDevName = getSpecialVal(uuid2InfMap, vpnInstance.getSrcIfUuid(), "devName");
        String srcInfName = getSpecialVal(uuid2InfMap, vpnInstance.getSrcIfUuid(), "showName");
        String srcEviName = getSpecialVal(uuid2InfMap, vpnInstance.getSrcIfUuid(), "eviName");

        String sinkDevOwnerId = getSpecialVal(uuid2NeMap, vpnInstance.getSinkDevUuid(), "controllerkey");
        String sinkDevUuid = getSpecialVal(uuid2NeMap, vpnInstance.getSinkDevUuid(), COMMONUUID);
        String sinkDevIfUuid = getSpecialVal(uuid2InfMap, vpnInstance.getSinkIfUuid(), COMMONUUID);
        String sinkDevName = getSpecialVal(uuid2InfMap, vpnInstance.getSinkIfUuid(), "devName");
        String sinkInfName = getSpecialVal(uuid2InfMap, vpnInstance.getSinkIfUuid(), "showName");
        String sinkEviName = getSpecialVal(uuid2InfMap, vpnInstance.getSinkIfUuid(), "eviName");

        // The two-argument Objects.toString keeps an absent VLAN as a real null instead of the
        // text "null", so fillY1731TestVlan sees it as empty.
        String srcVlanId = Objects.toString(Optional.ofNullable(uuid2InfMap.get(vpnInstance.getSrcIfUuid())).orElse(new HashMap<>()).get("vlanID"), null);
        String sinkVlanId = Objects.toString(Optional.ofNullable(uuid2InfMap.get(vpnInstance.getSinkIfUuid())).orElse(new HashMap<>()).get("vlanID"), null);

        EvpnY1731Test evpnY1731Test = new EvpnY1731Test();
        evpnY1731Test.setSrcDevOwnerId(srcDevOwnerId);
        evpnY1731Test.setSrcDevUuid(srcDevUuid);
        evpnY1731Test.setSrcIfUuid(srcDevIfUuid);
        evpnY1731Test.setSrcDevName(srcDevName);
        evpnY1731Test.setSrcDevIfName(srcInfName);
        evpnY1731Test.setSrcEviName(srcEviName);

        evpnY1731Test.setSinkDevOwnerId(sinkDevOwnerId);
        evpnY1731Test.setSinkDevUuid(sinkDevUuid);
        evpnY1731Test.setSinkIfUuid(sinkDevIfUuid);
        evpnY1731Test.setSinkDevName(sinkDevName);
        evpnY1731Test.setSinkDevIfName(sinkInfName);
        evpnY1731Test.setSinkEviName(sinkEviName);

        evpnY1731Test.setSrcVlanId(srcVlanId);
        evpnY1731Test.setSinkVlanId(sinkVlanId);
        evpnY1731Test.setNetworkType("p2p");

        evpnY1731Test.setOwnerId(vpnInstance.getOwnerId());
        evpnY1731Test.setSimplestNorthTestcaseId(vpnInstance.getSimplestNorthTestcaseId());
        // A VPN missing from inventory gets the text "null" as its uuid, as in getSpecialVal.
        String vpnUuid = Objects.toString(Optional.ofNullable(uuid2VpnMap.get(vpnInstance.getVpnUuid())).orElse(new HashMap<>()).get(COMMONUUID));
        // The three fill steps set disjoint fields, none of them set above, so their order does
        // not change the result.
        fillVpn(vpnInstance.getVpnName(), vpnUuid, evpnY1731Test);

        fillVpnInstanceInfo(y1731TestReq, vpnInstance, evpnY1731Test);

        fillMajorParam(y1731TestReq, evpnY1731Test);
        return evpnY1731Test;
    }

    private static void fillVpn(String vnpName, String vpnUuid, EvpnY1731Test evpnY1731Test) {
        // Stamped per test while it is built, so tests from one request can carry slightly
        // different times.
        evpnY1731Test.setConfigTime(System.currentTimeMillis());
        evpnY1731Test.setVpnType("L2EVPN");
        evpnY1731Test.setBusinessType(EnumVpnType.EVPN_VPWS.name());
        evpnY1731Test.setVpnName(vnpName);
        evpnY1731Test.setVpnUuid(vpnUuid);
    }

    private static void fillMajorParam(Y1731TestReq y1731TestReq, EvpnY1731Test evpnY1731Test) {
        evpnY1731Test.setOwnerApp(y1731TestReq.getOwnerApp());
        evpnY1731Test.setOwnerDomain(y1731TestReq.getOwnerDomain());
        // Priority is set only for ALL, to -1; for any other value priority8021 keeps whatever
        // EvpnY1731Test starts with.
        if (Y1731TestReq.Y8021PriorityEnum.ALL == y1731TestReq.getY8021Priority()) {
            evpnY1731Test.setPriority8021(-1);
        }
        // Maps the interval by constant name; a name absent from EnumSendPkgInterval throws
        // IllegalArgumentException and a null interval throws NullPointerException, either of
        // which aborts the whole getY1731Test call.
        evpnY1731Test.setSendPkgInterval(EnumSendPkgInterval.valueOf(y1731TestReq.getSendPkgInterval().name()));
    }

    private static void fillVpnInstanceInfo(Y1731TestReq y1731TestReq, VPNInstance vpnInstance,
        EvpnY1731Test evpnY1731Test) {
        evpnY1731Test.setPeriod(y1731TestReq.getPeriod());
        evpnY1731Test.setServiceName(vpnInstance.getY1731Name());
        evpnY1731Test.setLeasedLineAlias(vpnInstance.getNickName());
    }

    /**
     * Keys rows by their uuid column as text; for duplicate keys the later row wins, and a row
     * without uuid lands under "null". Null or empty input gives an empty map and a warning.
     */
    private static Map<String, Map<String, Object>> convert2UuidMap(List<Map<String, Object>> data) {
        Map<String, Map<String, Object>> map = new HashMap<>(1);
        if (!CollectionUtils.isEmpty(data)) {
            map.putAll(data.stream()
                .collect(Collectors.toMap(ipInf -> Objects.toString(ipInf.get("uuid")), ipInf -> ipInf, (v1, v2) -> v2)));
        } else {
            LOGGER.warn("ipInf is null!");
        }
        return map;
    }

    /**
     * Same as convert2UuidMap, but keyed by the commonuuid column.
     */
    private static Map<String, Map<String, Object>> convert2CommUuidMap(List<Map<String, Object>> data) {
        Map<String, Map<String, Object>> map = new HashMap<>(1);
        if (!CollectionUtils.isEmpty(data)) {
            map.putAll(data.stream()
                .collect(Collectors.toMap(ipInf -> Objects.toString(ipInf.get(COMMONUUID)), ipInf -> ipInf, (v1, v2) -> v2)));
        } else {
            LOGGER.warn("ipInf is null!");
        }
        return map;
    }
}
