/*
 * Runs one paged inventory query through InventoryDataDao for the given mapper, adding filter and
 * sort parameters, and returns the raw result string.
 */
package com.syberel.app.network.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.proxy.dao.InventoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.syberel.app.network.utils.DeviceUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InventoryTemplateUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryTemplateUtils.class);

    private InventoryTemplateUtils() {
    }

    public static String queryInventories(String mapper, Map<String, Object> filterMap, int pageNumber,
            int sizePerPage, String orderProp)throws ServiceException {
        LOGGER.warn("queryTemplateInventories params: {}", JsonUtil.toJson(filterMap));

        Map<String, Object> params = new HashMap<>(16);
        params.put("pageNumber", pageNumber);
        params.put("sizePerPage", sizePerPage);

        // A null filterMap leaves out the filter entry. For mappers found in DeviceUtils' mapper
        // type map, product types are added to filterMap itself, so the caller's map is changed.
        if (filterMap != null) {
            // add product type
            if (DeviceUtils.getMapperTypeMap().containsKey(mapper)) {
                DeviceUtils.constructFilterProductTypes(mapper, filterMap);
            }
            params.put("filterMap", filterMap);
        }

        // The two sort directions pair with the two properties, orderProp and then uuid, both
        // descending; uuid orders rows that share an orderProp value.
        params.put("order", "desc,desc");
        List<String> orderByProps = new ArrayList<>();
        orderByProps.add(orderProp);
        orderByProps.add("uuid");
        params.put("orderByProps", orderByProps);

        ProxyDao invDao = new InventoryDataDao();

        return invDao.query(mapper, params);
    }
}
