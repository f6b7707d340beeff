/*
 * Base class for history performance queries that turn a web query parameter into a flat list of
 * row maps. simpeleQuery validates and unescapes the parameter and switches to a one-minute mapper
 * for short windows. It then converts the parameter into a map by reflection over its getters and
 * runs the query through a new HistoryDataDao. Each row is flattened into a map holding its time,
 * inventory and data. Some mappers get their data values converted, and mappers tied to known
 * tables go through a field adaptor before being returned with the total.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.syberel.app.srv6.perf.adaptor.AdaptorUtil;
import com.syberel.app.srv6.perf.adaptor.FieldAdaptorFactory;
import com.syberel.app.srv6.perf.util.HopByHopUtil;
import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PerfFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(PerfFactory.class);

    private static final String GETTER_FLAG = "get";

    /**
     * Each short-window mapper pair is used by replaceMapper: the first name is swapped for the
     * second.
     */
    private static final String QUEREY_MIN1_VPN_DATA = "queryVpnPerfData";
    private static final String QUEREY_MIN1_LINK_DATA = "queryVpnPerfDataMin1";
    private static final String MIN1_VPN_DATA_MAPPER = "queryVpnlinkPerfData";
    private static final String MIN1_LINK_DATA_MAPPER = "queryVpnlinkPerfDataMin1";

    /**
     * One minute in milliseconds, the window length at or below which the mapper is replaced.
     */
    private static final long ONE_MIN = 60000;

    /**
     * Mappers whose row data go through HopByHopUtil conversion instead of being copied as they
     * are.
     */
    private static final List<String> VLL_MAPPERS = Collections
            .unmodifiableList(Arrays.asList("queryVllMonitorData", "queryIFITFlowPerfData"));

    /**
     * Reads only the fields declared directly on t's class, not inherited ones, through the
     * matching public get<Name> getter. For example, field startTime is read through getStartTime.
     * A field without such a getter, including one exposed only by an is-getter, is logged and
     * left out. The "filter" value is stored as a JSON string.
     */
    protected <T> Map<String, Object> convert2Map(T t) {
        Map<String, Object> result = new HashMap<>();
        Field[] fields = t.getClass().getDeclaredFields();
        for (Field field : fields) {
            String key = field.getName();
            String getter = GETTER_FLAG.concat(Character.toUpperCase(key.charAt(0)) + key.substring(1));
            try {
                Method method = t.getClass().getMethod(getter);
                Object keyVal = method.invoke(t);
                if ("filter".equals(key)) {
                    Object filterVal = JsonUtil.toJson(keyVal);
                    result.put(key, filterVal);
                }else {
                    result.put(key, keyVal);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                LOGGER.error("convert2Map NoSuchMethodException | IllegalAccessException | InvocationTargetException, {}", e.getMessage());
            }
        }
        LOGGER.error("convert2Map is {}.", JsonUtil.toJson(result));
        return result;
    }

    public abstract String doQuery(PerfDataWebQryParam param, String queryMapper) throws ServiceException;

    /**
     * The returned map always has "total" and "result". With no results, they are 0 and an empty
     * list.
     */
    protected Map<String, Object> simpeleQuery(PerfDataWebQryParam param, String queryMapper) throws ServiceException {
        PtnVpnUtil.checkParam(param);
        HopByHopUtil.unescapeParam(param);
        String mapper = queryMapper;
        // A window of at most one minute uses the one-minute mapper. Start 0 with end 60000
        // switches, while end 60001 keeps the original mapper.
        if (param.getEndTime() - param.getStartTime() <= ONE_MIN ) {
            mapper = replaceMapper(mapper);
        }
        ProxyDao perfDataDao = new HistoryDataDao();
        PerfDataResponse respPerfData = JsonUtil.fromJson(perfDataDao.query(mapper, convert2Map(param)), PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("total", 0);
        retMap.put("result", Lists.newArrayList());

        if (CollectionUtils.isEmpty(results)) {
            return retMap;
        }

        List<Map<String, Object>> retLst = new ArrayList<>(results.size());
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                // A result without rows is skipped; rows from other results are kept.
                continue;
            }
            for (Row row : rows) {
                Map<String, Object> detail = new HashMap<>();
                // Puts the time first, then the inventory values, then the data values, so a data
                // key overrides an inventory key of the same name.
                detail.put("__time", currTime);
                detail.putAll(row.getInventory());
                // Checked against the mapper name after any short-window replacement.
                if (VLL_MAPPERS.contains(mapper)) {
                    detail.putAll(HopByHopUtil.checkAndConvertIndiDataMap(row.getData()));
                }else {
                    detail.putAll(row.getData());
                }
                retLst.add(detail);
            }
        }

        // The total is taken from the response, not from the number of rows collected, so skipped
        // empty results do not change it.
        retMap.put("total", respPerfData.getTotal());
        // When the mapper is linked to a table pair, the adaptor for those tables reshapes the
        // rows. Otherwise the rows are returned unchanged.
        Pair<String, String> tbls = AdaptorUtil.getTbls(mapper);
        if (!Objects.isNull(tbls)) {
            retMap.put("result", FieldAdaptorFactory.getAdaptor(tbls.getKey(), tbls.getValue()).convert(retLst));
            return retMap;
        }

        retMap.put("result", retLst);
        return retMap;
    }

    /**
     * Maps the two VPN mappers to their one-minute variants and returns any other name unchanged.
     */
    private String replaceMapper(String mapper) {
        if (QUEREY_MIN1_VPN_DATA.equals(mapper)) {
            return QUEREY_MIN1_LINK_DATA;
        } else if (MIN1_VPN_DATA_MAPPER.equals(mapper)) { return MIN1_LINK_DATA_MAPPER; }
        return mapper;
    }
}
