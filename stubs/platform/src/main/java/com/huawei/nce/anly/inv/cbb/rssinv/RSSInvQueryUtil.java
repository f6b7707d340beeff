/*
 * Stand-in for the resource store (RSS) query client (com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil): sends
 * real HTTP (HttpRestful, base URL from the setting sqm.rest.baseUrl):
 * - getResourceFromRSS / getComplexResourceFromRSS: GET /rest/resource/v3/instances/{resType} with the query
 *   parameters fields (comma separated), filter (JSON: property -> value, list of values, or {operator: value}) and
 *   limit (when given);
 * - getResourceFromRSSByPost: POST /rest/resource/v3/instances/{resType}/action/query with the body
 *   {"fields", "filter", "idTypes"};
 * - getResourceByGremlin: POST /rest/resource/v3/gremlin with the body {"queryText", "contentSelector", "resTypes"}.
 * The answer is {"objList": [row, ...], "truncated": bool}; the rows are returned. A failed call (no answer, not
 * 2xx, not such JSON) is logged and gives no rows.
 */
package com.huawei.nce.anly.inv.cbb.rssinv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RSSInvQueryUtil {
    /** The path of a resource type's instances. */
    public static final String INSTANCES_URL = "/rest/resource/v3/instances/";

    /** The path of graph queries. */
    public static final String GREMLIN_URL = "/rest/resource/v3/gremlin";

    private static final Logger LOGGER = LoggerFactory.getLogger(RSSInvQueryUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private RSSInvQueryUtil() {
    }

    public static List<Map<String, Object>> getResourceFromRSS(String resType, List<String> fields,
        Map<String, ?> filter) {
        return get(resType, fields, filter, null);
    }

    public static List<Map<String, Object>> getResourceFromRSS(String resType, List<String> fields,
        Map<String, ?> filter, int limit) {
        return get(resType, fields, filter, limit);
    }

    public static List<Map<String, Object>> getComplexResourceFromRSS(String resType, List<String> fields,
        Map<String, ? extends Map<String, ?>> filter, int limit) {
        return get(resType, fields, filter, limit);
    }

    public static List<Map<String, Object>> getResourceFromRSSByPost(String resType, List<String> fields,
        Map<String, ?> filter, Map<String, String> idTypes) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("fields", fields);
        body.put("filter", filter);
        body.put("idTypes", idTypes);
        return post(INSTANCES_URL + resType + "/action/query", body);
    }

    public static List<Map<String, Object>> getResourceByGremlin(String queryText, List<String> contentSelector,
        String... resTypes) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("queryText", queryText);
        body.put("contentSelector", contentSelector);
        body.put("resTypes", Arrays.asList(resTypes));
        return post(GREMLIN_URL, body);
    }

    private static List<Map<String, Object>> get(String resType, List<String> fields, Map<String, ?> filter,
        Integer limit) {
        try {
            return rows(INSTANCES_URL + resType, HttpRestful.send("GET", INSTANCES_URL + resType,
                getParametes(fields, filter, limit), null));
        } catch (ServiceException e) {
            LOGGER.warn("rss query of {} failed: {}", resType, e.getMessage());
            return new ArrayList<>();
        }
    }

    private static RestfulParametes getParametes(List<String> fields, Map<String, ?> filter, Integer limit)
        throws ServiceException {
        RestfulParametes parametes = new RestfulParametes();
        if (fields != null) {
            parametes.put("fields", String.join(",", fields));
        }
        if (filter != null) {
            parametes.put("filter", json(filter));
        }
        if (limit != null) {
            parametes.put("limit", String.valueOf(limit));
        }
        return parametes;
    }

    private static List<Map<String, Object>> post(String url, Map<String, Object> body) {
        try {
            RestfulParametes parametes = new RestfulParametes();
            parametes.setRawData(json(body));
            parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
            return rows(url, HttpRestful.send("POST", url, parametes, null));
        } catch (ServiceException e) {
            LOGGER.warn("rss query {} failed: {}", url, e.getMessage());
            return new ArrayList<>();
        }
    }

    private static String json(Object value) throws ServiceException {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new ServiceException("cannot write rss query", e);
        }
    }

    private static List<Map<String, Object>> rows(String url, RestfulResponse response) throws ServiceException {
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException(url + " answered " + response.getStatus(), response.getStatus());
        }
        try {
            JsonNode root = MAPPER.readTree(response.getResponseContent() == null ? "{}"
                : response.getResponseContent());
            JsonNode list = root == null ? null : root.get("objList");
            List<Map<String, Object>> out = new ArrayList<>();
            if (list != null && list.isArray()) {
                for (JsonNode row : list) {
                    out.add(MAPPER.convertValue(row,
                        MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Object.class)));
                }
            }
            return out;
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new ServiceException("answer of " + url + " is not rss data", e);
        }
    }
}
