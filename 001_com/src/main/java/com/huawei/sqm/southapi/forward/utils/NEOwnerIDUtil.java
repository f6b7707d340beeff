package com.huawei.sqm.southapi.forward.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;
import com.utraffic.cbb.sdk.listutil.ListUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NEOwnerIDUtil
 *
 */
public final class NEOwnerIDUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(NEOwnerIDUtil.class);

    private static final String CONTROLLER_KEY = "controllerkey";

    private static final String COMMONUUID = "commonuuid";

    private static final int SIZE_PER_PAGE = 100;

    private NEOwnerIDUtil() {
    }

    /**
     * 批量根据网元UUID查询OwnerID
     *
     * @param commUuids common UUIDs of the NEs
     * @return map of common UUID to owner ID
     */
    public static Map<String, String> getOwnerIdMapByCommonUUIds(List<String> commUuids) {
        // commUuids must be non-null. An empty list returns an empty map without any inventory
        // query.
        Map<String, String> commonuuidMap = new HashMap<>(commUuids.size());
        if (commUuids.isEmpty()) {
            return commonuuidMap;
        }

        // Queries in pages of 100 UUIDs. For example, 250 UUIDs give three queries of 100, 100 and
        // 50.
        List<List<String>> listUUIDList = ListUtil.getInstance().splitList(commUuids, SIZE_PER_PAGE);
        for (List<String> uuidList : listUUIDList) {
            HashMap<String, Object> filterMap = new HashMap<>();
            filterMap.put(COMMONUUID, uuidList);
            Map<String, Map<String, Object>> controllerKeyDatas = null;
            try {
                Map<String, Object> filed = null;
                controllerKeyDatas = PerfInvService.queryInventory("NE", filterMap, Arrays.asList(CONTROLLER_KEY,
                    COMMONUUID), filed, null).getDatas();
            } catch (ServiceException e) {
                LOGGER.error("ServiceException when getOwnerIdByUUId:{} ", uuidList);
                // A failed page stops the loop and returns only what earlier pages found; later
                // pages are never queried.
                return commonuuidMap;
            }
            controllerKeyDatas.entrySet().stream().forEach(entry -> {
                // The map is keyed by the record's commonuuid. A UUID returned more than once
                // keeps the last record's controller key.
                String s = commonuuidMap.put(entry.getValue().get(COMMONUUID).toString(), entry.getValue().get(CONTROLLER_KEY).toString());
            });
        }
        return commonuuidMap;
    }

    /**
     * 根据网元UUID查询OwnerID
     *
     * @param commonuuid common UUID of the NE
     * @return owner ID, or an empty string if the UUID is null or the query fails
     */
    public static String getOwnerIdByUUId(String commonuuid) {
        // Null input returns "" without querying the inventory.
        if (commonuuid == null) {
            return "";
        }
        HashMap<String, Object> filterMap = new HashMap<>();

        // The filter expects a list even for a single UUID.
        filterMap.put(COMMONUUID, Arrays.asList(commonuuid));
        Map<String, Map<String, Object>> controllerKeyDatas = null;
        try {
            Map<String, Object> filed = null;
            controllerKeyDatas = PerfInvService.
                queryInventory("NE", filterMap, Arrays.asList(CONTROLLER_KEY, COMMONUUID), filed, null).getDatas();
        } catch (ServiceException e) {
            LOGGER.error("ServiceException when getOwnerIdByUUId:{} ", commonuuid);
            return "";
        }
        // A UUID without a record in the result also returns "".
        String uuidKey = getFirstKey(controllerKeyDatas, commonuuid);
        return uuidKey == null ? "" : controllerKeyDatas.get(uuidKey).get(CONTROLLER_KEY).toString();

    }

    /**
     * Matches on the record's commonuuid field, not the map key. When several records match, the
     * first in the map's iteration order wins. Null when none matches.
     */
    private static String getFirstKey(Map<String, Map<String, Object>> controllerKeyDatas, String commonuuid) {
        Stream<String> keyStream = controllerKeyDatas.entrySet().stream().
            filter(entry -> commonuuid.equals(entry.getValue().get(COMMONUUID))).map(Map.Entry::getKey);
        return keyStream.findFirst().orElse(null);
    }

}
