/*
 * Colours each requested id red or green. For each id, it queries four indicator groups (5010,
 * 5005, 5022, 5007) over a window that ends at the normalised start time. An id is red if any row
 * value reaches its threshold. Thresholds are fetched once and shared by all ids. Every query sets
 * param's filter before it runs, because all helpers share and overwrite the same param. The
 * result is a JSON map from id to colour, "" for no ids, and a failed query throws
 * IllegalStateException out of doQuery.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.ifit.util.IDNThreshodUtils;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务管理绘制PTN 告警状态图
 */
public class PtnVpnNeStainFactory extends PerfFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnVpnNeStainFactory.class);

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) throws ServiceException {

        PtnVpnUtil.checkParam(param);

        LOGGER.warn("[doQuery]  param  is {},and mapper is {}",
                JsonUtil.toJson(param), mapper);

        List<String> idList = PtnVpnUtil.getUuidFromParam(param);
        if (idList.isEmpty()) {
            LOGGER.error("[PtnVpnNeStainFactory]  param error");
            return "";
        }

        // The window ends at the normalised start time and begins 30 minutes plus 1 ms earlier.
        // Example: endTime E gives startTime E - 1,800,001 ms.
        long endTime = PtnVpnUtil.getStartTime(param.getStartTime());
        long  startTime = endTime -  1000 * 60 * 30L -1;

        param.setEndTime(endTime);
        param.setStartTime(startTime);
        //存放返回结果:key : uuid  value green/red
        Map<String, String> result = new HashMap<String, String>();
        // 获取阈值，只读取一次
        Map<String, Map<String, Double>> threshodMap =
                IDNThreshodUtils.getLJthreshods(PtnVpnUtil.getResandindicators());

        LOGGER.warn("[PtnVpnNeStainFactory_doQuery]  threshodMap  is {}",
                JsonUtil.toJson(threshodMap));
        // All four checks run for every id before the colour is chosen, so each id always costs
        // four queries. Duplicate ids collapse into one key of the result map.
        for (String id : idList) {
            // Each helper reads its thresholds from its own group map, so the group must be
            // present in threshodMap.
            boolean isRedVUNIPort = this.process5010Indictor(id, param, threshodMap.get("5010"));
            boolean isRedPort = this.process5005Indictor(id, param, threshodMap.get("5005"));
            boolean isRedQoSPRI = this.process5022Indictor(id, param, threshodMap.get("5022"));
            boolean isRedLaser = this.process5007Indictor(id, param, threshodMap.get("5007"));
            LOGGER.warn("[PtnVpnNeStainFactory-doQuery]RedVUNIPort is {},RedPort is {}," +
                            "RedQoSPRI is {},RedLaser is {}", isRedVUNIPort, isRedPort,
                    isRedQoSPRI, isRedLaser);

            if (isRedPort || isRedVUNIPort || isRedQoSPRI || isRedLaser) {
                result.put(id, "red");
            } else {
                result.put(id, "green");
            }
        }
        return JsonUtil.toJson(result);
    }

    /**
     * Queries 5005 data for the ports linked to id and returns true once any row's 10033 value is
     * at or above the threshold. The break leaves only the row loop. Remaining results are still
     * scanned, but isRed cannot return to false.
     */
    private boolean process5005Indictor(String id, PerfDataWebQryParam param, Map<String, Double> thresholdMap) {
        LOGGER.warn("[process5005Indictor] id is {},param is {},", id, JsonUtil.toJson(param));
        PerfDataResponse respPerfData = this.queryPerfDataByMapper(id, "query5005HistoryData", param);

        Double threshold = thresholdMap.get("10033");
        boolean isRed = false;
        List<Result> results = respPerfData.getResultSet();
        LOGGER.warn("process5005Indictor results is {}", JsonUtil.toJson(results));
        for (Result temp : results) {
            List<Row> rows = temp.getRows();
            LOGGER.warn("[process5005Indictor],row size is {}", rows.size());
            for (Row row : rows) {
                Map<String, Double> rowData = row.getData();
                //数值存在且不小于阈值
                if (this.compareThreshold("10033", threshold, rowData)) {
                    LOGGER.warn("[process5005Indictor],value is over threshold");
                    isRed = true;
                    break;
                }
            }
        }
        return isRed;
    }

    /**
     * Same scan as the 5005 check, but a row is red when either 10009 or 10004 reaches its own
     * threshold.
     */
    private boolean process5007Indictor(String id, PerfDataWebQryParam param, Map<String, Double> thresholdMap) {
        LOGGER.warn("[process5007Indictor] id is {},param is {},", id, JsonUtil.toJson(param));
        PerfDataResponse respPerfData = this.queryPerfDataByMapper(id, "query5007HistoryData", param);

        Double threshold1 = thresholdMap.get("10009");
        Double threshold2 = thresholdMap.get("10004");
        boolean isRed = false;
        List<Result> results = respPerfData.getResultSet();
        LOGGER.warn("process5007Indictor results is {}", JsonUtil.toJson(results));
        for (Result temp : results) {
            List<Row> rows = temp.getRows();
            LOGGER.warn("[process5007Indictor],row size is {}", rows.size());
            for (Row row : rows) {
                Map<String, Double> rowData = row.getData();
                //数值存在且不小于阈值
                if (this.compareThreshold("10009", threshold1, rowData) ||
                        this.compareThreshold("10004", threshold2, rowData)) {
                    LOGGER.warn("[process5005Indictor],value is over threshold");
                    isRed = true;
                    break;
                }
            }
        }
        return isRed;
    }

    /**
     * Same scan for the 5022 group, keyed on indicator 10012.
     */
    private boolean process5022Indictor(String id, PerfDataWebQryParam param, Map<String, Double> thresholdMap) {
        LOGGER.warn("[process5022Indictor] id is {},param is {},", id, JsonUtil.toJson(param));
        PerfDataResponse respPerfData = this.queryPerfDataByMapper(id, "query5022HistoryData", param);

        Double threshold = thresholdMap.get("10012");
        boolean isRed = false;
        List<Result> results = respPerfData.getResultSet();
        LOGGER.warn("process5022Indictor results is {}", JsonUtil.toJson(results));
        for (Result temp : results) {
            List<Row> rows = temp.getRows();
            LOGGER.warn("[process5022Indictor],row size is {}", rows.size());
            for (Row row : rows) {
                Map<String, Double> rowData = row.getData();
                //数值存在且不小于阈值
                if (this.compareThreshold("10012", threshold, rowData)) {
                    LOGGER.warn("[process5022Indictor],value is over threshold", rowData.get("10012"));
                    isRed = true;
                    break;
                }
            }
        }
        return isRed;
    }

    /**
     * 查询vuniport的5010指标，判断是否超过阈值
     *
     * @param id          vuniport id
     * @param param       查询条件，内容需要变更
     * @param thresholdMap -> indictorID,threshold
     * @return true red;false green
     */
    private boolean process5010Indictor(String id, PerfDataWebQryParam param, Map<String, Double> thresholdMap) {
        LOGGER.warn("[process5010Indictor] id is {},param is {},", id, JsonUtil.toJson(param));

        // Unlike the other groups, the filter is built from the id itself. queryPerfDataByMapper
        // skips its port rewrite for this mapper, so this is the filter that is sent.
        param.setFilter(PtnVpnUtil.setInvFilter(Arrays.asList(id),
                PtnVpnUtil.getFiltermap().get("query5010HistoryData")));

        PerfDataResponse respPerfData = this.queryPerfDataByMapper(id, "query5010HistoryData", param);

        Double threshold1 = thresholdMap.get("10081");
        Double threshold2 = thresholdMap.get("10082");
        Double threshold3 = thresholdMap.get("10085");
        Double threshold4 = thresholdMap.get("10086");

        List<Result> results = respPerfData.getResultSet();
        LOGGER.warn("process5010Indictor results is {}", JsonUtil.toJson(results));
        boolean isRed = false;
        for (Result temp : results) {
            List<Row> rows = temp.getRows();
            LOGGER.warn("[process5010Indictor],row size is {}", rows.size());
            for (Row row : rows) {
                Map<String, Double> rowData = row.getData();
                //数值存在且不小于阈值
                if (this.compareThreshold("10081", threshold1, rowData) ||
                        this.compareThreshold("10082", threshold2, rowData) ||
                        this.compareThreshold("10085", threshold3, rowData) ||
                        this.compareThreshold("10086", threshold4, rowData)) {
                    LOGGER.warn("[process5010Indictor],value is over threshold");
                    isRed = true;
                    break;
                }
            }
        }
        return isRed;
    }

    /**
     * Returns true only when the key has a value and that value is at or above the threshold.
     * Example: 5.0 against a threshold of 5.0 compares to 0 and counts as red. Double.compare
     * ranks NaN above every number, so a NaN value also counts.
     */
    private boolean compareThreshold(String key, double threshold, Map<String, Double> rowData) {
        //key 无数值
        if (rowData.get(key) == null) {
            LOGGER.warn("[compareThreshold],key value is empty key is {}", key);
            return false;
        }
        return Double.compare(rowData.get(key), threshold) >= 0;
    }

    /**
     * Every mapper except 5010 replaces param's filter with the ports found for id. A failed query
     * throws an IllegalStateException carrying the cause.
     */
    private PerfDataResponse queryPerfDataByMapper(String id, String mapper, PerfDataWebQryParam param) {
        if (!"query5010HistoryData".equals(mapper)) {
            // Replaces the filter with the ports linked to id, so whatever filter an earlier
            // helper left on param does not carry over.
            List<String> idList = PtnVpnUtil.queryPortIDByVUNIPort(id);
            param.setFilter(PtnVpnUtil.setInvFilter(idList, PtnVpnUtil.getFiltermap().get(mapper)));
            LOGGER.warn("[doQuery] after modify param  is {}", JsonUtil.toJson(param));
        }
        //query perf data
        LOGGER.warn("[queryPerfDataByMapper] id is {} and param is {} ", id, JsonUtil.toJson(param));
        String result = null;
        ProxyDao perfDataDao = new HistoryDataDao();
        try {
            // convert2Map runs after the filter is set, so the query uses this helper's filter and
            // the shared time window.
            result = perfDataDao.query(mapper, this.convert2Map(param));
        } catch (Exception e) {
            LOGGER.error("[PtnVpnDashBoardFactory] perfDataDao.query error", e);
            throw new IllegalStateException("perfDataDao.query error, mapper is " + mapper, e);
        }
        // Parsing happens outside the try block, so malformed JSON surfaces from JsonUtil and is
        // not wrapped in the IllegalStateException.
        return JsonUtil.fromJson(result, PerfDataResponse.class);
    }
}
