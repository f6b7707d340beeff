/*
 * Writes test records (EvpnY1731Test) into the generic inventory as Y1731Instance resources, and
 * updates or deletes them there. create and update work in batches of up to 1000 tests. For each
 * batch they look up the source and sink interfaces and devices by common UUID, turn every test
 * into a flat attribute map enriched with those lookups, and hand the batch to one inventory write
 * call. updateSrcTestId writes slimmer maps that carry only identity and the test index. The
 * delete methods pass record IDs, either taken from the tests or given directly.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.y1731.inv.Y1731EvpnVpwsInvProvider;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnY1731Test;
import com.utraffic.cbb.sdk.idgen.IDGenUtil;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 适配基础清单资源
 *
 */
public final class InventoryAdaptorUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryAdaptorUtil.class);
    /**
     * Maximum number of tests per lookup and write call; 2500 tests go out as batches of 1000,
     * 1000 and 500.
     */
    private static final int BATCH_SIZE = 1000;
    /**
     * Resource type name used for every add, update and delete here.
     */
    private static final String Y1731_INSTANCE = "Y1731Instance";

    /**
     * Keys read from the attribute maps that the inventory lookups return; COMM_UUID is also the
     * key under which the record's own common UUID is written.
     */
    private static final String UUID = "uuid";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String PRODUCT_NAME = "productName";
    private static final String COMM_UUID = "commonuuid";

    private InventoryAdaptorUtil() {

    }

    public static void create(List<EvpnY1731Test> tests) {
        Arrays.stream(EnumVpnType.values()).forEach(vpnType -> {
            // Tests are grouped by business type, so each write call carries a single VPN type.
            // Enum.valueOf throws IllegalArgumentException for a name that matches no EnumVpnType
            // constant, and NullPointerException for null, which aborts the whole create.
            List<EvpnY1731Test> subLst = tests.stream().filter(ele -> vpnType == EnumVpnType.valueOf(ele.getBusinessType())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(subLst)) return;
            for (int i = 0; i < subLst.size(); i += BATCH_SIZE) {
                List<Map<String, Object>> list = new ArrayList<>(BATCH_SIZE);
                List<EvpnY1731Test> subList = subLst.subList(i, Math.min(subLst.size(), i + BATCH_SIZE));
                // The source and sink interface UUIDs of the whole batch are gathered so that one
                // lookup serves every test in it; the device lookup below works the same way.
                List<String> ipInfCommUuids = subList.stream()
                        .flatMap(vpn -> Arrays.stream(new String[]{ vpn.getSrcIfUuid(), vpn.getSinkIfUuid() }))
                        .collect(Collectors.toList());
                Map<String, Map<String, Object>> commUuid2InfMap = Y1731EvpnVpwsInvProvider.queryIpInfInvMapByCommUuid(ipInfCommUuids);
                List<String> ipNeCommUuids = subList.stream()
                        .flatMap(vpn -> Arrays.stream(new String[]{ vpn.getSrcDevUuid(), vpn.getSinkDevUuid() }))
                        .collect(Collectors.toList());
                Map<String, Map<String, Object>> commUuid2NeMap = Y1731EvpnVpwsInvProvider.queryIpNeInvMaByCommUuid(ipNeCommUuids);
                for (EvpnY1731Test t : subList) {
                    list.add(convert(t, commUuid2NeMap, commUuid2InfMap));
                }
                SqmInvUtils.addGpInvForSQM(1, 1, Y1731_INSTANCE, list);
            }
        });
    }

    private static Map<String, Object> convert(EvpnY1731Test test, Map<String, Map<String, Object>> commUuid2NeMap, Map<String, Map<String, Object>> commUuid2IpInfMap) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("dsrcResID", test.getId());
        map.put("showName", test.getLeasedLineAlias());
        map.put("dsrcID", "SQM");
        map.put("ismonitored", 1);
        // A device or interface missing from the lookup falls back to an empty map, so the value
        // is null and Objects.toString stores the string "null" instead of failing.
        map.put("srcDevID", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSrcDevUuid())).orElse(new HashMap<>()).get(UUID)));
        map.put("srcIfID", Objects.toString(Optional.ofNullable(commUuid2IpInfMap.get(test.getSrcIfUuid())).orElse(new HashMap<>()).get(UUID)));
        map.put("srcDevName", test.getSrcDevName());
        map.put("srcIfName", test.getSrcDevIfName());
        map.put("dstDevName", test.getSinkDevName());
        map.put("dstDevID", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSinkDevUuid())).orElse(new HashMap<>()).get(UUID)));
        // Unlike the source side, this value is stored without Objects.toString, so a missing sink
        // interface leaves a real null (dstIfIp does the same).
        map.put("dstIfID", Optional.ofNullable(commUuid2IpInfMap.get(test.getSinkIfUuid())).orElse(new HashMap<>()).get(UUID));
        map.put("dstIfName", test.getSinkDevIfName());
        map.put("y1731Index", test.getSrcTestId());
        map.put("serviceName", test.getVpnName());
        map.put("serviceType", test.getVpnType());
        // Runs before the ownerId block below, so ownerId starts as the source device owner and is
        // replaced by the test's own ownerId only when a simplest north test case ID is present.
        subCovert(test, commUuid2NeMap, commUuid2IpInfMap, map);
        map.put("businessName", test.getServiceName());
        map.put("idmap", "Y");
        map.put("networkType", test.getNetworkType());
        if (StringUtils.isNotEmpty(test.getSimplestNorthTestcaseId())) {
            map.put("simplestNorthTestcaseId", test.getSimplestNorthTestcaseId());
            map.put("ownerId", test.getOwnerId());
        }
        try {
            // The common UUID comes from the test ID: the ID is turned into a long ID, which is
            // then mapped to a UUID. On ServiceException only a log line is written, and the
            // record goes out without commonuuid.
            long longId = IDGenerate.getCommonLongID(String.valueOf(test.getId()));
            Map<Long, String> idgenResult = IDGenUtil.getUUIDByLongID(Collections.singletonList(longId));
            String commonuuid = idgenResult.get(longId);
            map.put(COMM_UUID, commonuuid);
        } catch (ServiceException e) {
            LOGGER.error("get commonuuid error");
        }
        return map;
    }

    private static void subCovert(EvpnY1731Test test, Map<String, Map<String, Object>> commUuid2NeMap, Map<String, Map<String, Object>> commUuid2IpInfMap, Map<String, Object> map) {
        map.put("srcDevCommUuid", test.getSrcDevUuid());
        map.put("srcIfCommUuid", test.getSrcIfUuid());
        map.put("dstDevCommUuid", test.getSinkDevUuid());
        map.put("dstIfCommUuid", test.getSinkIfUuid());
        map.put("serviceCommUuid", test.getVpnUuid());
        map.put("srcDevIp", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSrcDevUuid())).orElse(new HashMap<>()).get(IP_ADDRESS)));
        map.put("srcIfIp", Objects.toString(Optional.ofNullable(commUuid2IpInfMap.get(test.getSrcIfUuid())).orElse(new HashMap<>()).get(IP_ADDRESS)));
        map.put("srcIfVlanId", test.getSrcVlanId());
        map.put("dstDevIp", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSinkDevUuid())).orElse(new HashMap<>()).get(IP_ADDRESS)));
        map.put("dstIfIp", Optional.ofNullable(commUuid2IpInfMap.get(test.getSinkIfUuid())).orElse(new HashMap<>()).get(IP_ADDRESS));
        map.put("dstIfVlanId", test.getSinkVlanId());
        map.put("ownerApp", test.getOwnerApp());
        map.put("ownerDomain", test.getOwnerDomain());
        map.put("ownerId", test.getSrcDevOwnerId());
        map.put("priority8021", "ALL");
        map.put("srcDevProductName", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSrcDevUuid())).orElse(new HashMap<>()).get(PRODUCT_NAME)));
        map.put("dstDevProductName", Objects.toString(Optional.ofNullable(commUuid2NeMap.get(test.getSinkDevUuid())).orElse(new HashMap<>()).get(PRODUCT_NAME)));
    }

    /**
     * Reduced record for updateSrcTestId: resource ID, monitored flag, test index, id-map flag and
     * the same derived common UUID, with no device or interface attributes.
     */
    private static Map<String, Object> convertEvpnTestId(EvpnY1731Test test) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("dsrcResID", test.getId());
        map.put("ismonitored", 1);
        map.put("y1731Index", test.getSrcTestId());
        map.put("idmap", "Y");
        try {
            long longId = IDGenerate.getCommonLongID(String.valueOf(test.getId()));
            Map<Long, String> idgenResult = IDGenUtil.getUUIDByLongID(Collections.singletonList(longId));
            String commonuuid = idgenResult.get(longId);
            map.put(COMM_UUID, commonuuid);
        } catch (ServiceException e) {
            LOGGER.error("get commonuuid error");
        }
        return map;
    }

    /**
     * Records are addressed by the test ID in string form, the same ID that convert stores as
     * dsrcResID.
     */
    public static void delete(List<EvpnY1731Test> tests) {
        List<String> strIds = new ArrayList<>(tests.size());
        for (EvpnY1731Test t : tests) {
            strIds.add(String.valueOf(t.getId()));
        }
        SqmInvUtils.deleteGpInvForSQM(Y1731_INSTANCE, strIds);
    }

    /**
     * The caller supplies record IDs directly, in the same string form that delete builds.
     */
    public static void deleteByIds(List<String> testIds) {
        SqmInvUtils.deleteGpInvForSQM(Y1731_INSTANCE, testIds);
    }

    /**
     * Same batching and lookups as create, but without grouping by VPN type, and each batch is
     * sent as an update of existing records.
     */
    public static void update(List<EvpnY1731Test> tests) {
        for (int i = 0; i < tests.size(); i += BATCH_SIZE) {
            List<Map<String, Object>> list = new ArrayList<>(BATCH_SIZE);
            List<EvpnY1731Test> subList = tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE));
            List<String> ipInfCommUuids = subList.stream()
                    .flatMap(vpn -> Arrays.stream(new String[]{ vpn.getSrcIfUuid(), vpn.getSinkIfUuid() }))
                    .collect(Collectors.toList());
            Map<String, Map<String, Object>> commUuid2InfMap = Y1731EvpnVpwsInvProvider.queryIpInfInvMapByCommUuid(ipInfCommUuids);
            List<String> ipNeCommUuids = subList.stream()
                    .flatMap(vpn -> Arrays.stream(new String[]{ vpn.getSrcDevUuid(), vpn.getSinkDevUuid() }))
                    .collect(Collectors.toList());
            Map<String, Map<String, Object>> commUuid2NeMap = Y1731EvpnVpwsInvProvider.queryIpNeInvMaByCommUuid(ipNeCommUuids);
            for (EvpnY1731Test t : subList) {
                list.add(convert(t, commUuid2NeMap, commUuid2InfMap));
            }
            CommonInvUtils.updateGpInv(Y1731_INSTANCE, list);
        }
    }

    /**
     * Batched like update but with no inventory lookups, because the reduced maps need no device
     * or interface data.
     */
    public static void updateSrcTestId(List<EvpnY1731Test> tests) {
        for (int i = 0; i < tests.size(); i += BATCH_SIZE) {
            List<Map<String, Object>> list = new ArrayList<>(BATCH_SIZE);
            for (EvpnY1731Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                list.add(convertEvpnTestId(t));
            }
            CommonInvUtils.updateGpInv(Y1731_INSTANCE, list);
        }
    }
}
