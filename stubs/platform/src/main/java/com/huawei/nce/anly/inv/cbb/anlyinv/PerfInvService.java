/*
 * Stand-in for the performance inventory client (com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService): sends real
 * HTTP (HttpRestful, base URL from the setting sqm.rest.baseUrl) as
 * GET /rest/perfinvolapanlyservice/v1/invdata/solutiontype/{solutionType}/resspec/{resType} with the query
 * parameters filterMap (JSON: property -> value or list of values), propertyList (JSON list), likeFilterMap and
 * orderMap (JSON, when given), pageSize and pageIndex (when paged); the answer is
 * {"data": {resource id: {property: value}}, "totalCount": n}. solutionType is -1 (all) unless given.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PerfInvService {
    /** The path pattern: solution type, resource type. */
    public static final String URL = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/%d/resspec/%s";

    private static final int ALL_SOLUTIONS = -1;

    private PerfInvService() {
    }

    public static PerfInvDatas queryInventory(String resType, Map<String, ?> filterMap, List<String> properties,
        Map<String, ?> likeFilterMap, Map<String, ?> orderMap) throws ServiceException {
        return query(resType, ALL_SOLUTIONS, null, null, filterMap, properties, likeFilterMap, orderMap);
    }

    public static PerfInvDatas queryInventory(String resType, int solutionType, Map<String, ?> filterMap,
        List<String> properties, Map<String, ?> likeFilterMap, Map<String, ?> orderMap) throws ServiceException {
        return query(resType, solutionType, null, null, filterMap, properties, likeFilterMap, orderMap);
    }

    public static PerfInvDatas queryInventory(String resType, int pageSize, int pageIndex, Map<String, ?> filterMap,
        List<String> properties, Map<String, ?> likeFilterMap, Map<String, ?> orderMap) throws ServiceException {
        return query(resType, ALL_SOLUTIONS, pageSize, pageIndex, filterMap, properties, likeFilterMap, orderMap);
    }

    private static PerfInvDatas query(String resType, int solutionType, Integer pageSize, Integer pageIndex,
        Map<String, ?> filterMap, List<String> properties, Map<String, ?> likeFilterMap, Map<String, ?> orderMap)
        throws ServiceException {
        RestfulParametes parametes = new RestfulParametes();
        if (filterMap != null) {
            parametes.put("filterMap", PerfInvHttp.json(filterMap));
        }
        if (properties != null) {
            parametes.put("propertyList", PerfInvHttp.json(properties));
        }
        if (likeFilterMap != null) {
            parametes.put("likeFilterMap", PerfInvHttp.json(likeFilterMap));
        }
        if (orderMap != null) {
            parametes.put("orderMap", PerfInvHttp.json(orderMap));
        }
        if (pageSize != null) {
            parametes.put("pageSize", String.valueOf(pageSize));
            parametes.put("pageIndex", String.valueOf(pageIndex));
        }
        PerfInvDatas datas = new PerfInvDatas();
        datas.setTotalCount(PerfInvHttp.get(String.format(Locale.ROOT, URL, solutionType, resType), parametes,
            datas.getDatas()));
        return datas;
    }
}
