package com.huawei.sqm.platform.ems;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The element managers' device type ids by product name: GET {@value #DEV_TYPE_URL} answers a
 * JSON object of product name to type id. The table is read on first use and again while it is
 * empty.
 */
public final class EmsDevTypeMgr {
    /**
     * Device type table.
     */
    public static final String DEV_TYPE_URL = "/rest/emsmgr/v1/devtypes";

    private static final Logger LOGGER = LoggerFactory.getLogger(EmsDevTypeMgr.class);

    private static final EmsDevTypeMgr INSTANCE = new EmsDevTypeMgr();

    private volatile Map<String, Integer> types = new ConcurrentHashMap<>();

    private EmsDevTypeMgr() {
    }

    public static EmsDevTypeMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The device type id of a product.
     *
     * @param productName product name
     * @return type id, 0 when unknown
     */
    public int getDevTypeID(String productName) {
        if (productName == null) {
            return 0;
        }
        if (types.isEmpty()) {
            load();
        }
        return types.getOrDefault(productName, 0);
    }

    private synchronized void load() {
        if (!types.isEmpty()) {
            return;
        }
        try {
            Map<String, Integer> table = JsonUtil.fromJson(RestSender.get(DEV_TYPE_URL, null),
                new TypeReference<Map<String, Integer>>() {
                });
            if (table != null) {
                types = new ConcurrentHashMap<>(table);
            }
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read device types: {}", e.getMessage());
        }
    }
}
