/*
 * Inventory lookups by two routes. qryInvByEmsUUid combines an "in" condition on property 1902
 * with a fixed status condition and sends it through PerfInventoryService. getInv pages through a
 * REST inventory endpoint, using the last uuid of each page as a cursor. getDsrcId maps the EMS
 * ids reported by EmsConnectorFactory onto fixed single-bit dsrcIDs through the static map, which
 * is filled once at class load. setDefaultDsrcIDList and addDsrcID both build on that mapping.
 */
package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInventoryService;
import com.huawei.sqm.common.InvRsp;
import com.huawei.sqm.platform.ems.EmsConnectorFactory;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.huawei.sqm.util.EnumInvType;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.data.inventory.InvCondition;
import com.utraffic.cbb.data.inventory.InvFilter;
import com.utraffic.cbb.data.inventory.InvQueryData;
import com.utraffic.cbb.data.inventory.InvQueryRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * invquery
 *
 */
public final class InvQryUtil {
    private static final int INIT_CAPACITY = 2;
    private static final String UUID = "uuid";
    /**
     * A response whose row count is at least this value is treated as a full page, and getInv then
     * requests the next one.
     */
    private static final int MAX_PAGESIZE = 1000;
    private static final String TEMP_ATTR = "attr";
    private static final int LAST_PAGE_NUM = 998;
    private static final Logger LOGGER = LoggerFactory.getLogger(InvQryUtil.class);
    /**
     * Powers of two from 0x04000 to 0x200000, one per EMS id "2" to "9" in the static block. KEY,
     * for id "2", is also the fallback dsrcID when EMS ids cannot be read.
     */
    private static final long KEY = 0x04000L;
    private static final long VALUE = 0x08000L;
    private static final long VALUE1 = 0x10000L;
    private static final long VALUE2 = 0x20000L;
    private static final long VALUE3 = 0x40000L;
    private static final long VALUE4 = 0x80000L;
    private static final long VALUE5 = 0x100000L;
    private static final long VALUE6 = 0x200000L;
    /**
     * Keyed by the EMS id as a decimal string, because lookups use String.valueOf on the integer
     * id.
     */
    private static final Map<String, Long> EMS_ID_2_DSRC_ID_MAP = new HashMap<>();

    static {
        EMS_ID_2_DSRC_ID_MAP.put("2", KEY);
        EMS_ID_2_DSRC_ID_MAP.put("3", VALUE);
        EMS_ID_2_DSRC_ID_MAP.put("4", VALUE1);
        EMS_ID_2_DSRC_ID_MAP.put("5", VALUE2);
        EMS_ID_2_DSRC_ID_MAP.put("6", VALUE3);
        EMS_ID_2_DSRC_ID_MAP.put("7", VALUE4);
        EMS_ID_2_DSRC_ID_MAP.put("8", VALUE5);
        EMS_ID_2_DSRC_ID_MAP.put("9", VALUE6);
    }

    private InvQryUtil() {
    }

    private static InvQueryData qryInvData(String resType, List<String> fields, InvFilter filter, int pageSize,
            String pageToken) throws ServiceException {
        InvQueryRequest request = new InvQueryRequest();
        request.setResSpecType(resType);
        request.setInventoryFields(fields);
        request.setPageSize(pageSize);
        request.setPageToken(pageToken);
        request.setFilter(filter);
        LOGGER.info("[Commoninfo] request {}", JsonUtil.toJson(request));
        return PerfInventoryService.qryInventory(request);
    }

    private static InvQueryData qryInvDataByCondi(String resType, List<String> fields, InvCondition invCondition,
            int pageSize,
            String pageToken) throws ServiceException {
        // The status = "0" condition is always included, so only records with status 0 are
        // returned.
        InvCondition statusCondition = buildStatusCondi(resType);
        InvFilter filter = new InvFilter();
        // Criteria refer to conditions by id. With no caller condition the criteria are just
        // "statusCondi"; otherwise they read "(invCondi and statusCondi)", so the two ids must
        // stay distinct.
        if (invCondition == null) {
            filter.setPropCondList(Collections.singletonList(statusCondition));
            filter.setCriteria(statusCondition.getId());
        } else {
            filter.setPropCondList(Arrays.asList(invCondition, statusCondition));
            filter.setCriteria("(" + invCondition.getId() + " and " + statusCondition.getId() + ")");
        }

        return qryInvData(resType, fields, filter, pageSize, pageToken);
    }

    private static InvCondition buildStatusCondi(String resType) {
        InvCondition statusCondition = new InvCondition();
        statusCondition.setId("statusCondi");
        statusCondition.setResSpecID(resType);
        statusCondition.setInvProperty("status");
        statusCondition.setOperator("=");
        statusCondition.setValues(Arrays.asList("0"));
        return statusCondition;
    }

    /**
     * Fetches a single page whose size equals the number of uuids; for example, 3 uuids give
     * pageSize 3 and a null page token. Matching is case-sensitive.
     */
    public static InvQueryData qryInvByEmsUUid(String resType, List<String> fields, List<String> emsUUids)
            throws ServiceException {
        InvCondition emsUUidCondition = new InvCondition();
        emsUUidCondition.setId("invCondi");
        emsUUidCondition.setResSpecID(resType);
        emsUUidCondition.setInvProperty("1902");
        emsUUidCondition.setOperator("in");
        emsUUidCondition.setValues(emsUUids);
        emsUUidCondition.setCaseSensitive(true);
        // 多个emsUUid以in条件来查询，数量就等于emsUUids的size()
        return qryInvDataByCondi(resType, fields, emsUUidCondition, emsUUids.size(), null);
    }

    /**
     * Returns dsrcID flag to EMS id string. Ids without a mapping are dropped, so [2, 5, 12] gives
     * {0x4000:"2", 0x20000:"5"}, and an empty id list gives an empty map. A ServiceException
     * leaves the map as {0x4000:"2"}.
     */
    public static Map<Long, String> getDsrcId() {
        final Map<Long, String> result = new HashMap<>();
        try {
            List<Integer> emsIds = EmsConnectorFactory.getEmsIDs();
            LOGGER.warn("emsid is {}", JsonUtil.toJson(emsIds));
            for (Integer emsId : emsIds) {
                if (EMS_ID_2_DSRC_ID_MAP.containsKey(String.valueOf(emsId))) {
                    result.put(EMS_ID_2_DSRC_ID_MAP.get(String.valueOf(emsId)), String.valueOf(emsId));
                }
            }
        } catch (ServiceException e) {
            result.put(KEY, "2");
            LOGGER.error("get emsid list failed", e);
        }
        return result;
    }

    public static void setDefaultDsrcIDList(GpInvQuery query) {
        List<String> dsrcIDList = new ArrayList<>();
        // Collects the EMS id strings, which are the map values, not the long flag keys. Their
        // order follows HashMap iteration.
        for (Map.Entry<Long, String> dsrcID2EmsIDEntry : getDsrcId().entrySet()) {
            dsrcIDList.add(dsrcID2EmsIDEntry.getValue());
        }
        // When no id maps, the query is left unchanged.
        if (!dsrcIDList.isEmpty()) {
            query.setDsrcIDList(dsrcIDList.toArray(new String[0]));
        }

    }

    public static List<Map<String, Object>> getInv(EnumInvType invType, String resType, String attrs,
            Map<String, Object> qryParas) {

        String url = invType.getUrl() + "data/" + resType;
        Map<String, Object> params = new HashMap<>(INIT_CAPACITY);
        boolean hasMore = false;
        // The uuid must be among the returned attributes, because the cursor reads it from the
        // last row of each page.
        String tempAttrs = addUUIDIfNeed(attrs);
        params.put(TEMP_ATTR, tempAttrs);
        if (!MapUtils.isEmpty(qryParas)) {
            params.put("filter", JsonUtil.toJson(qryParas));
        }
        // Ascending uuid order is what lets the last uuid of one page serve as the starting
        // reference for the next.
        params.put("sort", UUID);
        params.put("sorttype", "asc");
        String lastUUid = null;
        List<Map<String, Object>> result = new ArrayList<>();
        while (true) {
            // Every request after the first carries the previous page's last uuid as the
            // reference. From then on the first row of each response is removed, treated as a
            // repeat of that reference row.
            if (null != lastUUid) {
                params.put("refvalue", lastUUid);
                params.put("refunique", lastUUid);
                hasMore = true;
            }
            try {
                InvRsp rsp = RestSender.get(url, params, InvRsp.class);
                // A null response or zero rows ends paging, including on a follow-up page. The
                // error log is written in that case too.
                if (null == rsp || rsp.getRow() == 0) {
                    LOGGER.error("[InvUtils] [getInv] get resType={} empty", resType);
                    break;
                }
                if (hasMore) {
                    rsp.getData().remove(0);
                }
                result.addAll(rsp.getData());
                // The test uses the server's row count, not the trimmed list. For example, 1000
                // rows continues (999 kept on a follow-up page), while 999 rows stops.
                if (rsp.getRow() >= MAX_PAGESIZE) {
                    lastUUid = (String) rsp.getData().get(rsp.getData().size() - 1).get(UUID);
                } else {
                    break;
                }
            } catch (ServiceException e) {
                LOGGER.error("[InvUtils] [getInv] get resType={} exception", resType, e);
                break;
            }
        }
        return result;
    }

    /**
     * Matches whole comma-separated tokens exactly. "name,ip" becomes "name,ip,uuid", while
     * "name,uuid" is left as it is.
     */
    private static String addUUIDIfNeed(String attrs) {
        String tempAttrs = attrs;
        boolean containUUID = false;
        String[] attrArray = attrs.split(",");
        for (String attr : attrArray) {
            if (UUID.equals(attr)) {
                containUUID = true;
                break;
            }
        }
        if (!containUUID) {
            tempAttrs = tempAttrs + "," + UUID;
        }
        return tempAttrs;
    }

    /**
     * 查询资源时uuid与dsrcID是1：1的关系，因此需要知道uuid时也需要把对应的dsrcID拿出回
     *
     * @param results Map<String, Map<String, String>>
     * @return Map<String, Map<String, String>>
     */
    public static Map<String, Map<String, String>> addDsrcID(Map<String, Map<String, String>> results) {
        // Null or empty input yields a new empty map, not the argument.
        if (MapUtils.isEmpty(results)) {
            return new HashMap<>();
        }
        Map<Long, String> dsrcIdMap = InvQryUtil.getDsrcId();
        if (dsrcIdMap.isEmpty()) {
            return results;
        }
        // Only the first key of the HashMap is used, written in decimal (0x4000 becomes "16384").
        // Every record gets that same value, in place, in the caller's maps.
        String dsrcId = dsrcIdMap.keySet().iterator().next().toString();
        for (Map<String, String> r : results.values()) {
            r.put("dsrcID", dsrcId);
        }
        return results;
    }
}
