/*
 * Turns performance-platform replies into flat maps of record attributes. getGPInv reads inventory
 * through PerfInvService, handleResult flattens a JSON performance reply, and queryInvData pages
 * through a proxy DAO query. Every record that getGPInv or handleResult produces carries its
 * instance id under "res_ins_id".
 */
package com.syberel.app.topo.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public final class GPUtils {
    public static final Logger LOGGER = OssLogFactory.getLogger(GPUtils.class);

    private GPUtils() {
    }

    /**
     * Returns one map per inventory instance, holding only that instance's non-empty attributes. A
     * null data map gives an empty list, and a ServiceException is logged and returns the list
     * built so far.
     */
    public static List<Map<String, Object>> getGPInv(String resType, List<String> attrs, Map<String, Object> queryParam) {
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            PerfInvDatas perfInvDatas = PerfInvService.queryInventory(resType, queryParam, attrs, null, null);
            Map<String, Map<String, Object>> data = perfInvDatas.getDatas();
            if (null == data) {
                return new ArrayList<>(0);
            } else {
                for (Map.Entry<String, Map<String, Object>> entry : data.entrySet()) {
                    Map<String, Object> d = entry.getValue();
                    Map<String, Object> t = new HashMap<>(d.size());

                    // 只保留非空属性
                    for (Map.Entry<String, Object> e : d.entrySet()) {
                        // Spring's isEmpty(Object) is true for null and for the empty string, so
                        // {a:"", b:"x"} becomes {b:"x"}.
                        if (!StringUtils.isEmpty(e.getValue())) {
                            t.put(e.getKey(), e.getValue());
                        }
                    }

                    // An instance whose attributes are all empty is dropped. The id is added after
                    // this check, so it alone never keeps a record.
                    if (!t.isEmpty()) {
                        t.put("res_ins_id", entry.getKey());
                        result.add(t);
                    }
                }

                return result;
            }
        } catch (ServiceException e) {
            LOGGER.warn("get data error", e);
            return result;
        }
    }

    /**
     * Produces one map for each row of each result. The map holds the row's metric values, then
     * its inventory strings, then res_ins_id and the result's time as time_id.
     */
    public static List<Map<String, Object>> handleResult(String respJson) {
        List<Map<String, Object>> res = new ArrayList<>(10);
        PerfDataResponse respPerfData = JsonUtil.fromJson(respJson, PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();

        for (Result result : results) {
            long timeId = result.getTime();

            for (Row row : result.getRows()) {
                Map<String, Object> map = new HashMap<>(16);
                Map<String, Double> data = row.getData();
                Map<String, String> inv = row.getInventory();
                // The order of these puts matters: an inventory key overwrites a metric key with
                // the same name, and the two fixed keys overwrite both.
                map.putAll(data);
                map.putAll(inv);
                map.put("res_ins_id", row.getResId());
                map.put("time_id", timeId);
                res.add(map);
            }
        }

        return res;
    }

    /**
     * Requests pages of 3000 until a page returns fewer rows. For example, 7000 rows come back as
     * 3000, 3000 and 1000 and stop after page 3, while exactly 6000 rows need a fourth request
     * that returns 0. The caller's invCond map is changed, since the page fields are written into
     * it.
     */
    public static Map<String, Map<String, String>> queryInvData(ProxyDao invDao, Map<String, Object> invCond) {
        Map<String, Map<String, String>> data = new HashMap<>();
        int pageNumber = 1;
        int getNumber = 0;

        // 分页查询，直到某页不满为止
        do {
            invCond.put("pageNumber", pageNumber);
            invCond.put("sizePerPage", 3000);
            String respJson = invDao.query("queryNodebData", invCond);
            // An empty reply ends the loop early and returns only the pages merged so far.
            if (StringUtils.isEmpty(respJson)) {
                LOGGER.error("queryInventories error, resp: {}", respJson);
                return data;
            }

            PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
            // Pages are merged by key, so a key that appears on a later page replaces the earlier
            // entry.
            data.putAll(invResp.getData());
            getNumber = invResp.getCurrentBatchCount();
            ++pageNumber;
        } while (getNumber == 3000);

        return data;
    }
}
