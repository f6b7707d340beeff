package com.huawei.sqm.platform.proxy.dao;

import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Queries of inventory data, namespace {@value #NAMESPACE}. The rows answer as a
 * {@link PerfInventoryResponse}: each row as text values, keyed by its {@value #UUID_COLUMN}
 * column (by its position where it has none); currentBatchCount the number of rows; totalRecords
 * is the single number the statement "id{@value #COUNT_SUFFIX}" gives for the same parameters
 * where the mapper XML has it, else the number of rows. A failing query answers errorCode -1 and its message.
 */
@Component("inventoryDataDao")
public class InventoryDataDao extends ProxyDao {
    /**
     * Namespace of inventory queries.
     */
    public static final String NAMESPACE = "inventorydata";

    /**
     * Key column.
     */
    public static final String UUID_COLUMN = "uuid";

    /**
     * Suffix of the counting statement of a query.
     */
    public static final String COUNT_SUFFIX = "Count";

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryDataDao.class);

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String query(String name, Map<String, Object> params) {
        try {
            return super.query(name, params);
        } catch (RuntimeException e) {
            LOGGER.error("inventory query {} failed", name, e);
            PerfInventoryResponse response = new PerfInventoryResponse();
            response.setErrorCode(-1);
            response.setErrorMsg(e.getMessage());
            try {
                return JSON.writeValueAsString(response);
            } catch (com.fasterxml.jackson.core.JsonProcessingException je) {
                throw new IllegalStateException(je);
            }
        }
    }

    @Override
    protected Object toResponse(String statementId, Object params, List<Map<String, Object>> rows) {
        PerfInventoryResponse response = new PerfInventoryResponse();
        Map<String, Map<String, String>> data = new LinkedHashMap<>();
        int index = 0;
        for (Map<String, Object> dbRow : rows) {
            if (dbRow == null) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            String key = null;
            for (Map.Entry<String, Object> col : dbRow.entrySet()) {
                String value = col.getValue() == null ? null : col.getValue().toString();
                row.put(col.getKey(), value);
                if (UUID_COLUMN.equalsIgnoreCase(col.getKey())) {
                    key = value;
                }
            }
            data.put(key == null ? String.valueOf(index) : key, row);
            index++;
        }
        response.setData(data);
        response.setTotalRecords(rows.size());
        response.setCurrentBatchCount(rows.size());
        String countId = statementId + COUNT_SUFFIX;
        if (session().getConfiguration().hasStatement(countId)) {
            Object count = session().selectOne(countId, params);
            if (count instanceof Number) {
                response.setTotalRecords(((Number) count).intValue());
            }
        }
        return response;
    }
}
