package com.huawei.sqm.platform.proxy.dao;

import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Queries of history (performance) data, namespace {@value #NAMESPACE}. The rows answer as a
 * {@link PerfDataResponse}: the column {@value #TIME_COLUMN} (milliseconds or a timestamp) groups
 * rows into results by time, the column {@value #RES_ID_COLUMN} is the row's resource id,
 * columns named "inventory.x" fill the row's inventory under "x", numeric columns labelled "data.x" (MyBatis
 * answers them as the map "data") its data under "x" (as "data.__time" the time as data, as the data services
 * answered a latest time), other numeric columns its
 * data (as numbers) and other text columns its inventory.
 */
@Component("historyDataDao")
public class HistoryDataDao extends ProxyDao {
    /**
     * Namespace of history queries.
     */
    public static final String NAMESPACE = "historydata";

    /**
     * Time column.
     */
    public static final String TIME_COLUMN = "__time";

    /**
     * Resource id column.
     */
    public static final String RES_ID_COLUMN = "resId";

    private static final String INVENTORY_PREFIX = "inventory.";

    private static final String DATA_COLUMNS = "data";

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }

    @Override
    protected Object toResponse(String statementId, Object params, List<Map<String, Object>> rows) {
        Map<Long, Result> byTime = new LinkedHashMap<>();
        for (Map<String, Object> dbRow : rows) {
            if (dbRow == null) {
                continue;
            }
            long time = 0L;
            Row row = new Row();
            for (Map.Entry<String, Object> col : dbRow.entrySet()) {
                String name = col.getKey();
                Object value = col.getValue();
                if (TIME_COLUMN.equalsIgnoreCase(name)) {
                    time = toMillis(value);
                } else if (RES_ID_COLUMN.equalsIgnoreCase(name)) {
                    row.setResId(value == null ? null : value.toString());
                } else if (DATA_COLUMNS.equalsIgnoreCase(name) && value instanceof Map) {
                    ((Map<?, ?>) value).forEach((k, v) -> row.getData().put(String.valueOf(k),
                        v == null ? null : ((Number) v).doubleValue()));
                } else if (name.regionMatches(true, 0, INVENTORY_PREFIX, 0, INVENTORY_PREFIX.length())) {
                    row.addInventory(name.substring(INVENTORY_PREFIX.length()),
                        value == null ? null : value.toString());
                } else if (value instanceof Number) {
                    row.getData().put(name, ((Number) value).doubleValue());
                } else {
                    row.addInventory(name, value == null ? null : value.toString());
                }
            }
            long key = time;
            byTime.computeIfAbsent(key, t -> {
                Result r = new Result();
                r.setTime(t);
                return r;
            }).getRows().add(row);
        }
        PerfDataResponse response = new PerfDataResponse();
        response.setTotal(rows.size());
        response.getResultSet().addAll(byTime.values());
        return response;
    }

    private static long toMillis(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value).getTime();
        }
        if (value instanceof java.time.OffsetDateTime) {
            return ((java.time.OffsetDateTime) value).toInstant().toEpochMilli();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
