/*
 * Serializes request objects to JSON with the shared mapper; a JsonProcessingException is logged
 * with its message and rethrown wrapped in a ServiceException, so callers deal with one checked
 * exception type.
 */
package com.syberel.app.topo.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

public final class RestTransferUtil {
    private static final ObjectMapper MAPPER = JsonUtil.getMapper();
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(RestTransferUtil.class);

    private RestTransferUtil() {
    }

    public static String tansferRequest(Object pojoObject) throws ServiceException {
        try {
            return MAPPER.writeValueAsString(pojoObject);
        } catch (JsonProcessingException e) {
            LOGGER.error("[JsonProcessingException]: transfer the request pojo object to the json string has some error: {}", e.getMessage());
            throw new ServiceException(e);
        }
    }
}
