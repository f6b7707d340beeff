/*
 * Builds Y.1731 test descriptions for L2VPN VLL services by reading inventory and joining the
 * results for each requested VPN. getY1731Test first fetches service records for the requested VPN
 * ids. It then uses their rssuuid values, with the source and sink device ids, to fetch PW records
 * and interface records; in the super scene it also copies each PW device's controllerkey from an
 * NE lookup. Each VPNInstance becomes an EvpnY1731Test through lookups in the three maps, each
 * keyed differently. Finally, VLAN ids from VlanInvUtil replace the inventory vlanId wherever they
 * are non-empty.
 */
package com.syberel.y1731.inv;

import com.google.common.collect.Lists;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.sqmipranservice.model.PageCondition;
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
import java.util.stream.Stream;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class Y1731VllInvProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731VllInvProvider.class);
    /**
     * Serves two purposes: it is the value excluded by the NEQUAL filters, and it is the text
     * Objects.toString returns for a missing value. A PW id equal to it therefore means no PW was
     * found.
     */
    private static final String NULL_PROMPT = "null";
    private static final String RSS_UUID = "rssuuid";
    private static final String RES_INS_ID = "res_ins_id";
    /**
     * Used both as the service typename filter and as the vpnType written into every test.
     */
    private static final String VPN_TYPE = "L2VPN";
    private static final String DEV_UUID = "devuuid";
    private static final String PW_ID = "pwid";
    private static final String NAME = "name";
    private static final String DEV_NAME = "devname";
    /**
     * The interface attribute read as the device uuid of each test endpoint.
     */
    private static final String NODE_RSS_UUID =  "noderesid";
    private static final String CONTROL_KEY = "controllerkey";
    private static final String VLAN_ID = "vlanId";

    private Y1731VllInvProvider() {

    }

    /**
     * Returns an empty list for a null request or one with no VPNs. Otherwise it returns one test
     * per VPNInstance, in request order, even when inventory lookups miss and fields end up as
     * "null".
     */
    public static List<EvpnY1731Test> getY1731Test(Y1731TestReq y1731TestReq, ObjectQueryService objectQueryService) {
        if(Objects.isNull(y1731TestReq) || CollectionUtils.isEmpty(y1731TestReq.getVpns()))
            return Collections.emptyList();
        List<EvpnY1731Test> evpnY1731Tests = new ArrayList<>(y1731TestReq.getVpns().size());
        List<String> vpnIds = y1731TestReq.getVpns().stream()
                .map(VPNInstance::getVpnUuid)
                .collect(Collectors.toList());
        // 根据vpnid获取vpn实例数据, K:V的的数据结构：res_ins_id - service
        Map<String, ItemResMap> vpnId2VpnMap = getServiceDataByRssUuid(vpnIds, objectQueryService);
        // 收集vpn实例的rssuuid
        List<String> vpnUuids = Lists.newArrayListWithExpectedSize(vpnIds.size());
        // Only services the query found contribute here. PW and interface records reference a
        // service by its rssuuid, not by the res_ins_id the request carries.
        vpnId2VpnMap.entrySet().stream().forEach(ele -> vpnUuids.add(ele.getValue().get(RSS_UUID).toString()));
        // 根据vpnid,devUuid查询pw信息
        List<String> devIds = y1731TestReq.getVpns().stream()
                .flatMap(vpn -> Stream.of(vpn.getSrcDevUuid(), vpn.getSinkDevUuid())).collect(Collectors.toList());
        // The device list holds both endpoints of every VPN. The service and device filters are
        // independent IN lists, so any combination that matches both is returned. The map is keyed
        // "serviceRssuuid_devid".
        Map<String, ItemResMap> devId2NeMap = getPwDataByServiceRssUuid(vpnUuids, devIds, objectQueryService);
        // The PW query does not request controllerkey, so owner ids only come from the NE lookup
        // in this scene.
        if (JudgeSceneUtil.isSuper()) {
            fillControlKeyToDvId2NeMap(devId2NeMap);
        }

        // Interface ids of both endpoints; they key the interface map used per VPN.
        List<String> ifIds = y1731TestReq.getVpns().stream()
                .flatMap(vpn -> Stream.of(vpn.getSrcIfUuid(), vpn.getSinkIfUuid())).collect(Collectors.toList());
        // 根据vpnid,devid,业务端口uuid则接口信息
        // K:V的的数据结构：res_ins_id - interface

        Map<String, ItemResMap> ifId2IfMap = getInterfaceDataByServiceName(vpnUuids, devIds, ifIds, objectQueryService);
        // Builds the tests in request order; a VPN listed twice yields two tests.
        for (VPNInstance vpnInstance : y1731TestReq.getVpns()) {
            EvpnY1731Test evpnY1731Test = getEvpnY1731Test(y1731TestReq, ifId2IfMap, devId2NeMap, vpnId2VpnMap, vpnInstance);
            evpnY1731Tests.add(evpnY1731Test);
        }
        // Must run after every test is built, because it overwrites the src and sink VLAN ids set
        // from the interface records. A service without an rssuuid contributes the text "null" to
        // the set.
        fillY1731TestVlan(evpnY1731Tests, vpnId2VpnMap.values()
                .stream()
                .map(map->Objects.toString(map.get(RSS_UUID)))
                .collect(Collectors.toSet()));
        // Logs the complete built list as JSON at warn level.
        LOGGER.warn("y1731TestReq is {}",JsonUtil.toJson(evpnY1731Tests));
        return evpnY1731Tests;
    }

    /**
     * Looks up NEs by the devid values of the PW records and copies each NE's controllerkey into the
     * matching PW record in place. If the NE query returns nothing, the map is left unchanged.
     */
    private static void fillControlKeyToDvId2NeMap(Map<String, ItemResMap> devId2NeMap) {
        Map<String, Object> ipNeQryParam = new HashMap<>(1);
        // Collects each distinct devid across the PW records, so a device shared by several PWs is
        // queried once.
        ipNeQryParam.put("uuid", devId2NeMap.values().stream().map(pw -> Objects.toString(pw.get("devid"))).distinct().collect(Collectors.toList()));
        String attrs = "uuid,commonuuid," + CONTROL_KEY;
        List<Map<String, Object>> neInvs = CommonInvUtils.getGPInv("NE", attrs, ipNeQryParam);
        if (CollectionUtils.isEmpty(neInvs)) {
            LOGGER.error("neInvs is empty!");
            return;
        }
        Map<String, Map<String, Object>> map = new HashMap<>(neInvs.size());
        // If the NE query returns the same uuid twice, the later record wins.
        map.putAll(neInvs.stream().collect(Collectors.toMap(ipInf -> Objects.toString(ipInf.get("uuid")), neInv -> neInv, (v1, v2) -> v2)));
        // A PW whose devid has no NE record gets the text "null" as its controllerkey, because the
        // empty map yields null.
        devId2NeMap.entrySet().stream().forEach(ele->
                ele.getValue().put(CONTROL_KEY, Objects.toString(map.getOrDefault(Objects.toString(ele.getValue().get("devid")),
                        Collections.emptyMap()).get(CONTROL_KEY))));
    }

    /**
     * Returns interface records keyed by res_ins_id, or an empty map when the query fails or finds
     * nothing.
     */
    private static Map<String, ItemResMap> getInterfaceDataByServiceName(List<String> vpnUuids, List<String> devIds,
                                                                         List<String> ifIds, ObjectQueryService objectQueryService) {
        FilterExpression filterExpre = new FilterExpression();
        filterExpre.setPropertyName("Interface.serviceid");
        filterExpre.setInData(vpnUuids);
        filterExpre.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        FilterExpression filterExpression1 = new FilterExpression();
        filterExpression1.setPropertyName("Interface.name");
        // Drops interfaces whose name is the text "null".
        filterExpression1.setValue(NULL_PROMPT);
        filterExpression1.setExpressionOp(FilterExpression.ExpressionOpEnum.NEQUAL);
        FilterExpression filterExpression2 = new FilterExpression();
        filterExpression2.setPropertyName("Interface.nodeid");
        filterExpression2.setInData(devIds);
        filterExpression2.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        FilterExpression filterExpression3 = new FilterExpression();
        filterExpression3.setPropertyName("Interface.res_ins_id");
        filterExpression3.setInData(ifIds);
        filterExpression3.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        // Only the service, name and node filters are combined with AND for this query.
        ObjectQueryResp queryResp = getData("Inventory.Interface",
                Arrays.asList("name", "ipaddress", "noderesid", "nodeid", "devip", "devname", "servicetype", "servicename", VLAN_ID, RSS_UUID, RES_INS_ID),
                Arrays.asList(filterExpre, filterExpression1, filterExpression2), objectQueryService);
        if (!queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)
                || CollectionUtils.isEmpty(queryResp.getItems())) {
            LOGGER.error("failed to getPwDataByServiceRssUuid for serviceNames : {} ! Error msg : {}", JsonUtil.toJson(vpnUuids), queryResp.getErrMsg());
            return Collections.emptyMap();
        }

        // When two interfaces share a res_ins_id, the later one wins.
        return queryResp.getItems().stream().collect(Collectors.toMap(itemResMap -> String.valueOf(itemResMap.get(RES_INS_ID)), itemResMap -> itemResMap, (v1, v2) -> v2));

    }

    /**
     * Returns PW records keyed by service uuid and devid, or an empty map on failure or no
     * results.
     */
    private static Map<String, ItemResMap> getPwDataByServiceRssUuid(List<String> vpnUuids, List<String> devIds,
                                                                     ObjectQueryService objectQueryService) {
        FilterExpression filterExpr = new FilterExpression();
        filterExpr.setPropertyName("Pw.serviceuuid");
        filterExpr.setInData(vpnUuids);
        filterExpr.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        FilterExpression filterExpression1 = new FilterExpression();
        filterExpression1.setPropertyName("Pw.pwid");
        // Drops PWs whose pwid is the text "null", so records that are kept carry a value for the
        // later integer parse.
        filterExpression1.setValue(NULL_PROMPT);
        filterExpression1.setExpressionOp(FilterExpression.ExpressionOpEnum.NEQUAL);
        FilterExpression filterExpression2 = new FilterExpression();
        filterExpression2.setPropertyName("Pw.devid");
        filterExpression2.setInData(devIds);
        filterExpression2.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        // 查询pw接口
        ObjectQueryResp queryResp = getData("Inventory.Pw",
                Arrays.asList("serviceuuid", "servicename", "devid", DEV_UUID, DEV_NAME, "devip", "pwid", "devproductname", RES_INS_ID, RSS_UUID),
                Arrays.asList(filterExpr, filterExpression1, filterExpression2), objectQueryService);
        if (!queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)
                || CollectionUtils.isEmpty(queryResp.getItems())) {
            LOGGER.error("failed to getPwDataByServiceRssUuid for serviceIds : {} ! Error msg : {}", JsonUtil.toJson(vpnUuids), queryResp.getErrMsg());
            return Collections.emptyMap();
        }
        // Keyed by serviceuuid and devid, so each service keeps a single PW record per device; if a
        // device has several PWs for one service, the last one returned wins.
        return queryResp.getItems().stream().collect(Collectors.toMap(itemResMap -> String.valueOf(itemResMap.get("serviceuuid")) + "_" + itemResMap.get("devid"), itemResMap -> itemResMap, (v1, v2) -> v2));
    }

    /**
     * @return <res_ins_id, service>
     */
    private static Map<String, ItemResMap> getServiceDataByRssUuid(List<String> serviceIds, ObjectQueryService objectQueryService) {

        FilterExpression filterExpression = new FilterExpression();
        filterExpression.setPropertyName("Service.res_ins_id");
        filterExpression.setInData(serviceIds);
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        FilterExpression filterExpression1 = new FilterExpression();
        filterExpression1.setPropertyName("Service.typename");
        // Only L2VPN services match. VPNs of other types are absent from the result, so their PW
        // key prefix becomes "null_" and their PW lookups miss.
        filterExpression1.setValue(VPN_TYPE);
        filterExpression1.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        ObjectQueryResp queryResp = getData("Inventory.Service",
                Arrays.asList(NAME, "typename", "networktype", RES_INS_ID, RSS_UUID),
                Arrays.asList(filterExpression, filterExpression1), objectQueryService);

        if (!queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)
                || CollectionUtils.isEmpty(queryResp.getItems())) {
            LOGGER.error("failed to getServiceDataByRssUuid for serviceIds : {} ! Error msg : {}", JsonUtil.toJson(serviceIds), queryResp.getErrMsg());
            return Collections.emptyMap();
        }
        return queryResp.getItems().stream().collect(Collectors.toMap(itemResMap -> String.valueOf(itemResMap.get(RES_INS_ID)), itemResMap -> itemResMap, (v1, v2) -> v2));
    }

    /**
     * Every query uses the same fixed app, solution, feature and domain, and asks for page 1 with
     * size 100. Matches beyond the first 100 are not fetched.
     */
    private static ObjectQueryResp getData(String queryObj, List<String> propertyNames,
                                           List<FilterExpression> filterExpressions, ObjectQueryService objectQueryService) {
        ObjectQueryReq objectQueryReq = new ObjectQueryReq();
        objectQueryReq.setApp("5GIDN");
        objectQueryReq.setSolution("MobileCarrier");
        objectQueryReq.setFeature("SRV6");
        objectQueryReq.setDomainType("ip");
        objectQueryReq.setQueryObj(queryObj);
        PageCondition pageCondition = new PageCondition();
        pageCondition.setIndex(1);
        pageCondition.setSize(100);
        objectQueryReq.setPage(pageCondition);
        objectQueryReq.setPropertyNames(propertyNames);
        InventoryFilter inventoryFilter = new InventoryFilter();
        inventoryFilter.setOp(InventoryFilter.OpEnum.AND);
        inventoryFilter.setFilterExpressions(filterExpressions);
        objectQueryReq.setInventoryFilter(inventoryFilter);
        return objectQueryService.queryObjects(objectQueryReq);
    }

    /**
     * Returns the text "null" when the record is missing or lacks the key. For example, an
     * interface id absent from the map yields "null" for every field read this way.
     */
    private static String getSpecialVal(Map<String, ItemResMap> data, String invKey, String key) {
        return Objects.toString(Optional.ofNullable(data.get(invKey)).orElse(new ItemResMap()).get(key));
    }

    /**
     * Builds one test for a VPN. The interface map is keyed by interface res_ins_id, the NE map by
     * PW serviceuuid and devid and the VPN map by service res_ins_id.
     */
    private static EvpnY1731Test getEvpnY1731Test(Y1731TestReq y1731TestReq, Map<String, ItemResMap> resInsId2InfMap,
                                                  Map<String, ItemResMap> resInsId2NeMap, Map<String, ItemResMap> resInsId2VpnMap,
      VPNInstance vpnInstance) {

        // Builds the prefix that matches the PW map key. Service rssuuid "S1" and source device
        // "D1" give the lookup key "S1_D1".
        String pwKeyPrefix = getSpecialVal(resInsId2VpnMap, vpnInstance.getVpnUuid(), RSS_UUID) + "_";
        String srcDevOwnerId = getSpecialVal(resInsId2NeMap, pwKeyPrefix + vpnInstance.getSrcDevUuid(), CONTROL_KEY);
        // Endpoint device and interface identifiers come from the interface record, not from the
        // request. The test therefore carries inventory rssuuids rather than the request's
        // res_ins_ids.
        String srcDevUuid = getSpecialVal(resInsId2InfMap, vpnInstance.getSrcIfUuid(), NODE_RSS_UUID);
        String srcDevIfUuid = getSpecialVal(resInsId2InfMap, vpnInstance.getSrcIfUuid(), RSS_UUID);
        String srcDevName = getSpecialVal(resInsId2InfMap, vpnInstance.getSrcIfUuid(), DEV_NAME);
        String srcInfName = getSpecialVal(resInsId2InfMap, vpnInstance.getSrcIfUuid(), NAME);
        String srcPwId = getSpecialVal(resInsId2NeMap, pwKeyPrefix + vpnInstance.getSrcDevUuid(), PW_ID);

        String sinkDevOwnerId = getSpecialVal(resInsId2NeMap, pwKeyPrefix + vpnInstance.getSinkDevUuid(), CONTROL_KEY);
        String sinkDevUuid = getSpecialVal(resInsId2InfMap, vpnInstance.getSinkIfUuid(), NODE_RSS_UUID);
        String sinkDevIfUuid = getSpecialVal(resInsId2InfMap, vpnInstance.getSinkIfUuid(), RSS_UUID);
        String sinkDevName = getSpecialVal(resInsId2InfMap, vpnInstance.getSinkIfUuid(), DEV_NAME);
        String sinkInfName = getSpecialVal(resInsId2InfMap, vpnInstance.getSinkIfUuid(), NAME);
        String sinPwId = getSpecialVal(resInsId2NeMap, pwKeyPrefix + vpnInstance.getSinkDevUuid(), PW_ID);

        // Here a missing vlanId stays null rather than becoming "null", so fillY1731TestVlan can
        // keep or replace a real absence.
        String srcVlanId = Objects.toString(Optional.ofNullable(
                resInsId2InfMap.get(vpnInstance.getSrcIfUuid())).orElse(new ItemResMap()).get(VLAN_ID), null);
        String sinkVlanId = Objects.toString(Optional.ofNullable(
                resInsId2InfMap.get(vpnInstance.getSinkIfUuid())).orElse(new ItemResMap()).get(VLAN_ID), null);

        // Becomes the text "null" when the VPN was not found or has no networktype.
        String networkType = Objects.toString(Optional.ofNullable(
                resInsId2VpnMap.get(vpnInstance.getVpnUuid())).orElse(new ItemResMap()).get("networktype"));

        EvpnY1731Test evpnY1731Test = new EvpnY1731Test();

        evpnY1731Test.setSrcDevOwnerId(srcDevOwnerId);
        evpnY1731Test.setSrcDevUuid(srcDevUuid);
        evpnY1731Test.setSrcIfUuid(srcDevIfUuid);
        evpnY1731Test.setSrcDevName(srcDevName);
        evpnY1731Test.setSrcDevIfName(srcInfName);
        // Sets the VC id only when a PW was found. A pwid that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException, which aborts the whole request.
        if (!NULL_PROMPT.equals(srcPwId)) {
            evpnY1731Test.setSrcVcId(Integer.parseInt(srcPwId));
        }

        evpnY1731Test.setSinkDevOwnerId(sinkDevOwnerId);
        evpnY1731Test.setSinkDevUuid(sinkDevUuid);
        evpnY1731Test.setSinkIfUuid(sinkDevIfUuid);
        evpnY1731Test.setSinkDevName(sinkDevName);
        evpnY1731Test.setSinkDevIfName(sinkInfName);
        if (!NULL_PROMPT.equals(sinPwId)) {
            evpnY1731Test.setSinkVcId(Integer.parseInt(sinPwId));
        }

        evpnY1731Test.setSrcVlanId(srcVlanId);
        evpnY1731Test.setSinkVlanId(sinkVlanId);

        evpnY1731Test.setNetworkType(networkType);
        evpnY1731Test.setSimplestNorthTestcaseId(vpnInstance.getSimplestNorthTestcaseId());
        // This is the same service rssuuid used for the PW prefix, without the underscore.
        String vpnUuid = Objects.toString(Optional.ofNullable(resInsId2VpnMap.get(vpnInstance.getVpnUuid())).orElse(new ItemResMap()).get(RSS_UUID));
        fillVpn(vpnInstance.getVpnName(), vpnUuid, evpnY1731Test);
        fillVpnInstanceInfo(y1731TestReq, vpnInstance, evpnY1731Test);
        fillMajorParam(y1731TestReq, evpnY1731Test);
        return evpnY1731Test;
    }

    /**
     * Stamps the current time as the config time and marks every test as an L2VPN VLL business
     * type.
     */
    private static void fillVpn(String vnpName, String vpnUuid, EvpnY1731Test evpnY1731Test) {
        evpnY1731Test.setConfigTime(System.currentTimeMillis());
        evpnY1731Test.setVpnType(VPN_TYPE);
        evpnY1731Test.setBusinessType(EnumVpnType.L2VPN_VLL.name());
        evpnY1731Test.setVpnName(vnpName);
        evpnY1731Test.setVpnUuid(vpnUuid);
    }

    private static void fillMajorParam(Y1731TestReq y1731TestReq, EvpnY1731Test evpnY1731Test) {
        evpnY1731Test.setOwnerApp(y1731TestReq.getOwnerApp());
        evpnY1731Test.setOwnerDomain(y1731TestReq.getOwnerDomain());
        // Only the ALL priority sets a value here, -1; other priorities leave priority8021 unset
        // by this method.
        if (Y1731TestReq.Y8021PriorityEnum.ALL == y1731TestReq.getY8021Priority()) {
            evpnY1731Test.setPriority8021(-1);
        }
        // Maps between the two enums by constant name. A name missing from EnumSendPkgInterval
        // throws IllegalArgumentException, and a null interval throws NullPointerException.
        evpnY1731Test.setSendPkgInterval(EnumSendPkgInterval.valueOf(y1731TestReq.getSendPkgInterval().name()));
    }

    private static void fillVpnInstanceInfo(Y1731TestReq y1731TestReq, VPNInstance vpnInstance,
                                            EvpnY1731Test evpnY1731Test) {
        // The period comes from the request, while the service name and alias come from each VPN.
        evpnY1731Test.setPeriod(y1731TestReq.getPeriod());
        evpnY1731Test.setServiceName(vpnInstance.getY1731Name());
        evpnY1731Test.setLeasedLineAlias(vpnInstance.getNickName());
    }

    /**
     * Looks up VLAN ids by the src and sink interface uuids, which hold interface rssuuids set in
     * getEvpnY1731Test. A missing or empty result keeps the inventory vlanId; for example, an
     * empty source lookup and a sink lookup of "200" leave the source unchanged and set the sink
     * to "200".
     */
    private static void fillY1731TestVlan(List<EvpnY1731Test> evpnY1731Tests, Set<String> vpnUuids) {
        Map<String, String> ipInf2VlanIdMap = VlanInvUtil.getIpInf2VlanIdMap(vpnUuids);
        evpnY1731Tests.forEach(evpnY1731Test -> {
            String srcVlanId = ipInf2VlanIdMap.get(evpnY1731Test.getSrcIfUuid());
            String sinkVlanId = ipInf2VlanIdMap.get(evpnY1731Test.getSinkIfUuid());
            evpnY1731Test.setSrcVlanId(StringUtil.isEmpty(srcVlanId)?evpnY1731Test.getSrcVlanId():srcVlanId);
            evpnY1731Test.setSinkVlanId(StringUtil.isEmpty(sinkVlanId)?evpnY1731Test.getSinkVlanId():sinkVlanId);
        });
    }
}
