package com.huawei.sqm.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes resource instances of the inventory service (see {@link GpInvQuery} for the
 * query). Filters map a property to a value or a collection of values; attributes are the
 * properties to return, comma separated. Writing PUTs the rows (each with its "uuid") to the
 * same URL, solution type "-1", with the data mode as query parameter "mode".
 */
public final class CommonInvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonInvUtils.class);

    private CommonInvUtils() {
    }

    /**
     * The instances of a resource type matching the filters; a failure is logged and gives none.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @return rows
     */
    public static List<Map<String, Object>> getGPInv(String resType, String attrs, Map<?, ?> filters) {
        return getGPInv(resType, attrs, filters, (List<String>) null);
    }

    /**
     * The instances of a resource type from some data sources; a failure is logged and gives
     * none.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @param dsrcIDList data source ids (null for all)
     * @return rows
     */
    public static List<Map<String, Object>> getGPInv(String resType, String attrs, Map<?, ?> filters,
        List<String> dsrcIDList) {
        try {
            return getGPInvWithException(resType, attrs, filters, dsrcIDList);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("getGPInv {} failed: {}", resType, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * One page of the instances of a resource type; a failure is logged and gives none.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @param pageSize page size
     * @param pageIndex page index from 1
     * @return rows
     */
    public static List<Map<String, Object>> getGPInv(String resType, String attrs, Map<?, ?> filters,
        int pageSize, int pageIndex) {
        GpInvQuery query = newQuery(resType, EnumSolutionType.ALL.getValue(), attrs, filters, null);
        query.setPage(pageIndex - 1, pageSize);
        return toRows(query.queryQuietly());
    }

    /**
     * The instances of a resource type from some data sources.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters (null for all)
     * @param dsrcIDList data source ids (null for all)
     * @return rows
     * @throws ServiceException when the inventory cannot be asked
     */
    public static List<Map<String, Object>> getGPInvWithException(String resType, String attrs, Map<?, ?> filters,
        List<String> dsrcIDList) throws ServiceException {
        return toRows(newQuery(resType, EnumSolutionType.ALL.getValue(), attrs, filters, dsrcIDList).query());
    }

    /**
     * Writes rows of a resource type (data mode 1).
     *
     * @param resType resource type
     * @param rows rows, each with its uuid
     */
    public static void updateGpInv(String resType, List<Map<String, Object>> rows) {
        updateGpInv(1, resType, rows);
    }

    /**
     * Writes rows of a resource type; a failure is logged.
     *
     * @param dataMode data mode
     * @param resType resource type
     * @param rows rows, each with its uuid
     */
    public static void updateGpInv(int dataMode, String resType, List<Map<String, Object>> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        try {
            write("PUT", EnumSolutionType.ALL.getValue(), dataMode, resType, rows);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("updateGpInv {} failed: {}", resType, e.getMessage());
        }
    }

    static GpInvQuery newQuery(String resType, String solution, String attrs, Map<?, ?> filters,
        Collection<String> dsrcIDList) {
        GpInvQuery query = new GpInvQuery(resType, solution, false);
        if (attrs != null && !attrs.trim().isEmpty()) {
            query.setPropertyList(attrs.replace(" ", "").split(","));
        }
        if (filters != null) {
            for (Map.Entry<?, ?> e : filters.entrySet()) {
                String name = String.valueOf(e.getKey());
                Object value = e.getValue();
                if (value instanceof Collection) {
                    query.addFilters(name, (Collection<?>) value);
                } else if (value instanceof Object[]) {
                    for (Object v : (Object[]) value) {
                        query.addFilter(name, v);
                    }
                } else {
                    query.addFilter(name, value);
                }
            }
        }
        if (dsrcIDList != null && !dsrcIDList.isEmpty()) {
            query.setDsrcIDList(dsrcIDList.toArray(new String[0]));
        }
        return query;
    }

    static List<Map<String, Object>> toRows(Map<String, Map<String, String>> grouped) {
        List<Map<String, Object>> rows = new ArrayList<>(grouped.size());
        for (Map<String, String> row : grouped.values()) {
            rows.add(new HashMap<>(row));
        }
        return rows;
    }

    static void write(String method, String solution, int dataMode, String resType, List<Map<String, Object>> rows)
        throws ServiceException {
        String url = String.format(Locale.ROOT, GpInvQuery.URL, solution, resType) + "?mode=" + dataMode;
        if ("POST".equals(method)) {
            RestSender.postParamWithBody(url, rows);
        } else {
            RestSender.putParamWithBody(url, rows);
        }
    }
}
