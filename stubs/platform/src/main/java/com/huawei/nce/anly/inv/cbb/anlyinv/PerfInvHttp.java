/*
 * The GET-and-read step shared by the performance inventory client stand-ins (PerfInvService, PerfInvRelService):
 * sends through com.huawei.bsp.roa.util.restclient.HttpRestful and reads {"data": {id: row}, "totalCount": n}.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.LinkedHashMap;
import java.util.Map;

final class PerfInvHttp {
    static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final int TIMEOUT_MS = 60_000;

    private PerfInvHttp() {
    }

    static String json(Object value) throws ServiceException {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new ServiceException("cannot write query parameter", e);
        }
    }

    /**
     * Sends a GET and reads the rows and the total count.
     *
     * @param url the path
     * @param parametes the query parameters
     * @param rows receives the rows
     * @return the total count (the number of rows when the answer gives none)
     * @throws ServiceException when no answer comes, it is not 2xx, or not such JSON
     */
    static long get(String url, RestfulParametes parametes, Map<String, Map<String, Object>> rows)
        throws ServiceException {
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(TIMEOUT_MS);
        RestfulResponse response = HttpRestful.send("GET", url, parametes, options);
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException("GET " + url + " answered " + response.getStatus(), response.getStatus());
        }
        try {
            JsonNode root = MAPPER.readTree(response.getResponseContent() == null ? "{}"
                : response.getResponseContent());
            JsonNode data = root == null ? null : root.get("data");
            if (data != null && data.isObject()) {
                Map<String, Map<String, Object>> read = MAPPER.convertValue(data,
                    MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class,
                        MAPPER.getTypeFactory().constructType(String.class),
                        MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Object.class)));
                rows.putAll(read);
            }
            JsonNode total = root == null ? null : root.get("totalCount");
            return total != null && total.canConvertToLong() ? total.asLong() : rows.size();
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new ServiceException("answer of " + url + " is not inventory data", e);
        }
    }
}
