package com.huawei.sqm.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inventory of the service's own resources (tests, NodeBs, subnets, ...), solution type
 * "SQM" of the inventory service (see {@link GpInvQuery}): rows are added with POST, deleted
 * with DELETE (query parameter uuidList, a JSON array) and read with GET.
 */
public final class SqmInvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqmInvUtils.class);

    private static final String SQM = EnumSolutionType.SQM.getValue();

    private SqmInvUtils() {
    }

    /**
     * The service's instances of a resource type; a failure is logged and gives none.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @return rows
     */
    public static List<Map<String, Object>> getGPInvForSQM(String resType, String attrs, Map<?, ?> filters) {
        try {
            return getGPInvForSQMWithException(resType, attrs, filters);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("getGPInvForSQM {} failed: {}", resType, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * The service's instances of a resource type.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @return rows
     * @throws ServiceException when the inventory cannot be asked
     */
    public static List<Map<String, Object>> getGPInvForSQMWithException(String resType, String attrs,
        Map<?, ?> filters) throws ServiceException {
        return CommonInvUtils.toRows(CommonInvUtils.newQuery(resType, SQM, attrs, filters, null).query());
    }

    /**
     * Adds rows of a resource type (data mode 1).
     *
     * @param resType resource type
     * @param rows rows
     */
    public static void addGpInvForSQM(String resType, List<Map<String, Object>> rows) {
        addGpInvForSQM(1, resType, rows);
    }

    /**
     * Adds rows of a resource type; a failure is logged.
     *
     * @param dataMode data mode
     * @param resType resource type
     * @param rows rows
     */
    public static void addGpInvForSQM(int dataMode, String resType, List<Map<String, Object>> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        try {
            CommonInvUtils.write("POST", SQM, dataMode, resType, rows);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("addGpInvForSQM {} failed: {}", resType, e.getMessage());
        }
    }

    /**
     * Adds rows of a resource type with a data mode and a sync mode (sent as query parameter
     * "syncMode"); a failure is logged.
     *
     * @param dataMode data mode
     * @param syncMode sync mode
     * @param resType resource type
     * @param rows rows
     */
    public static void addGpInvForSQM(int dataMode, int syncMode, String resType, List<Map<String, Object>> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        String url = String.format(Locale.ROOT, GpInvQuery.URL, SQM, resType) + "?mode=" + dataMode
            + "&syncMode=" + syncMode;
        try {
            RestSender.postParamWithBody(url, rows);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("addGpInvForSQM {} failed: {}", resType, e.getMessage());
        }
    }

    /**
     * Deletes instances of a resource type by uuid; a failure is logged.
     *
     * @param resType resource type
     * @param uuids uuids
     */
    public static void deleteGpInvForSQM(String resType, List<String> uuids) {
        if (uuids == null || uuids.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uuidList", uuids);
        try {
            RestSender.delete(String.format(Locale.ROOT, GpInvQuery.URL, SQM, resType), params);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("deleteGpInvForSQM {} failed: {}", resType, e.getMessage());
        }
    }

    /**
     * The uuid of the instance of a resource type with a data source resource id (of any
     * solution).
     *
     * @param dsrcResID data source resource id
     * @param resType resource type
     * @return uuid, or null when there is none
     * @throws ServiceException when the inventory cannot be asked
     */
    public static String getUUIDbyDsrcResIDFromGp(String dsrcResID, String resType) throws ServiceException {
        List<Map<String, Object>> rows = CommonInvUtils.getGPInvWithException(resType, "uuid,dsrcResID",
            Collections.singletonMap("dsrcResID", dsrcResID), null);
        return rows.isEmpty() || rows.get(0).get("uuid") == null ? null : String.valueOf(rows.get(0).get("uuid"));
    }
}
