package com.utraffic.cbb.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Turns REST answers into objects.
 */
public final class RestTransferUtil {
    private RestTransferUtil() {
    }

    /**
     * JSON answer to an object
     *
     * @param responseJson answer
     * @param clazz class
     * @return object
     * @throws ServiceException when the answer is not JSON of the class
     */
    public static Object transferResponse(String responseJson, Class<?> clazz) throws ServiceException {
        try {
            return JsonUtil.fromJson(responseJson, clazz);
        } catch (IllegalArgumentException e) {
            throw new ServiceException("answer can not be read as " + clazz.getSimpleName(), e);
        }
    }
}
