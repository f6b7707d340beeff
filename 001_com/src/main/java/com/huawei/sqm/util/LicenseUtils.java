package com.huawei.sqm.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.syberel.cbb.common.api.RestSender;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The licence service: the resource items of the licence (GET {@value #RESOURCES_URL}) and
 * consuming some of a resource item (POST {@value #CONSUME_URL}{key} with {"value": n}). Nothing
 * is granted without the licence service's answer.
 */
public final class LicenseUtils {
    /**
     * Resource items of the licence.
     */
    public static final String RESOURCES_URL = "/rest/plat/license/v2/resources";

    /**
     * Consumption of a resource item.
     */
    public static final String CONSUME_URL = "/rest/plat/license/v1/resources/consume/";

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUtils.class);

    private LicenseUtils() {
    }

    /**
     * The resource items of the licence: item key to its value.
     *
     * @return items, or null when the licence service answers with none
     * @throws SqmException when the licence service refuses or does not answer, so nothing is granted
     */
    public static Map<String, Object> queryResourceLicense() {
        try {
            return JsonUtil.fromJson(RestSender.get(RESOURCES_URL, null), new TypeReference<Map<String, Object>>() {
            });
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Licence query failed: {}", e.getMessage());
            throw new SqmException("Licence query failed: " + e.getMessage());
        }
    }

    /**
     * Consumes (a positive value) or gives back (a negative value) some of a resource item.
     *
     * @param key item key
     * @param value amount
     * @return true only when the licence service accepted it
     */
    public static boolean consume(String key, double value) {
        Map<String, Object> body = new HashMap<>();
        body.put("value", value);
        try {
            RestSender.postParamWithBody(CONSUME_URL + key, body);
            return true;
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Licence consumption of {} refused: {}", key, e.getMessage());
            return false;
        }
    }
}
