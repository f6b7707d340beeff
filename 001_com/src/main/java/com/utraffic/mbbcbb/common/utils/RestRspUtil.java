package com.utraffic.mbbcbb.common.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.utraffic.cbb.common.util.JsonUtil;

/**
 * Reads the body of a REST response.
 */
public final class RestRspUtil {
    private RestRspUtil() {
    }

    /**
     * body of a successful response as an object
     *
     * @param response response
     * @param clazz body class
     * @param <T> body type
     * @return body, null for an empty body
     * @throws ServiceException no response or a status outside 2xx
     */
    public static <T> T getContent(RestfulResponse response, Class<T> clazz) throws ServiceException {
        if (response == null) {
            throw new ServiceException("no response");
        }
        if (response.getStatus() < 200 || response.getStatus() >= 300) {
            throw new ServiceException("request failed, status " + response.getStatus() + ": "
                + response.getResponseContent());
        }
        return JsonUtil.fromJson(response.getResponseContent(), clazz);
    }
}
