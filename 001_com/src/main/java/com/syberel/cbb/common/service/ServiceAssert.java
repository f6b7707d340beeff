package com.syberel.cbb.common.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

/**
 * Checks of service arguments that fail with a {@link ServiceException}.
 */
public final class ServiceAssert {
    private ServiceAssert() {
    }

    /**
     * the map must hold entries
     *
     * @param map map
     * @param message message of the failure
     * @throws ServiceException when the map is null or empty
     */
    public static void notEmpty(Map<?, ?> map, String message) throws ServiceException {
        if (map == null || map.isEmpty()) {
            throw new ServiceException(message);
        }
    }
}
