/*
 * Resolves alarm thresholds for indicators and flags resource instances whose performance data
 * reaches them. Vendor defaults come from ThresholdUtil, and for each indicator the raise value of
 * the least severe level that has one is picked. Alternatively, thresholds are fetched over REST
 * from the alarm threshold endpoint and reduced per metric to the smallest low value among
 * comparelists with logic "1". getOverResult and get1060OverResult then walk query rows and keep
 * one boolean per instance id in a map the caller supplies. Each flag turns true once any
 * indicator crosses its limit, and the map is changed in place and also returned, so results build
 * up across calls.
 */
package com.syberel.ifit.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.model.AlarmMgmtRsp;
import com.syberel.sqmipranservice.model.Comparelist;
import com.syberel.sqmipranservice.model.Metric;
import com.syberel.sqmipranservice.model.Resources;
import com.syberel.sqmipranservice.model.Threshold;
import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Result;
import com.utraffic.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * 厂家阈值查询 工具类
 *
 */
public final class IDNThreshodUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(IDNThreshodUtils.class);

    // 告警级别：严重、重要、一般、提示
    private static final int MAJOR = 2;
    private static final int MINOR = 3;
    private static final int CRITICAL = 1;
    private static final int WARNING = 4;
    /**
     * Endpoint shared by both REST lookups; each sends it as a GET with a single solutions
     * parameter.
     */
    private static final String ALARM_NEW_URL = "/rest/anlymodelservice/v1/alarm/threshold";

    private IDNThreshodUtils() {}

    /**
     * 查询厂家默认阈值
     *
     * @param resAndindicators 查询条件
     * @return 阈值map
     */
    public static Map<String, Map<String, Double>> getLJthreshods(Map<String, List<String>> resAndindicators) {
        Map<String, Map<String, Double>> threshods = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : resAndindicators.entrySet()) {
            String resID = entry.getKey();
            List<String> indicators = entry.getValue();
            // Each key and each indicator name must be a decimal integer string; Integer.parseInt
            // throws NumberFormatException otherwise, and the whole call fails with no partial map
            // returned.
            threshods.put(resID, getThreshod(Integer.parseInt(resID), indicators));
        }

        return threshods;
    }

    /**
     * 获取厂商默认阈值
     *
     * @param resID 对象类型
     * @param indicators 指标名称
     * @return 指标阈值对应的map
     */
    private static Map<String, Double> getThreshod(int resID, List<String> indicators) {
        Map<String, Double> indicatorThreshods = new HashMap<>();
        IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(resID);
        // With no vendor thresholds for this type, the resource maps to an empty map; indicators
        // are left out rather than given Double.MAX_VALUE.
        if (ObjectUtils.isEmpty(thresholds)) {
            return indicatorThreshods;
        }
        for (String indicator : indicators) {
            indicatorThreshods.put(indicator, getIndicatorThreshold(Integer.parseInt(indicator), thresholds));
        }

        return indicatorThreshods;
    }

    /**
     * 获取指标阈值（优先级：【提醒】->【一般】->【重要】->【严重】）
     *
     * @param indicator 指标名
     * @param thresholds 阈值数据
     * @return 阈值
     */
    private static Double getIndicatorThreshold(int indicator, IndicatorThreshold[] thresholds) {
        // Starts empty so an indicator id not found in the array falls through every level to
        // Double.MAX_VALUE.
        Map<Integer, ThresholdValue> indicatorThreshold = new HashMap<>();
        for (IndicatorThreshold threshold : thresholds) {
            if (indicator == threshold.getIndicatorId()) {
                // Only the first entry with a matching id is used; later entries with the same id
                // are ignored.
                indicatorThreshold = threshold.getValues();
                break;
            }
        }
        Double criticalRaise = getRaiseValue(CRITICAL, indicatorThreshold);
        Double majorRaise = getRaiseValue(MAJOR, indicatorThreshold);
        Double minorRaise = getRaiseValue(MINOR, indicatorThreshold);
        Double warningRaise = getRaiseValue(WARNING, indicatorThreshold);

        // The first non-null value in the order warning, minor, major, critical wins. For example,
        // with critical 90 and minor 70 set and the others absent, the result is 70.
        if (null != warningRaise) {
            return warningRaise;
        }
        if (null != minorRaise) {
            return minorRaise;
        }

        if (null != majorRaise) {
            return majorRaise;
        }

        if (null != criticalRaise) {
            return criticalRaise;
        }
        // No level has a raise value, so in getOverResult only a value equal to Double.MAX_VALUE
        // would meet this threshold.
        return Double.MAX_VALUE;
    }

    private static Double getRaiseValue(int level, Map<Integer, ThresholdValue> indicatorThreshold) {
        // A level absent from the map yields null, which makes the caller move on to the next
        // level.
        ThresholdValue threshold = indicatorThreshold.get(level);
        return null == threshold ? null : threshold.getRaiseValue();
    }

    /**
     * 查询阈值
     *
     * @param solutions solutions
     * @param resourceType resourceType
     * @return 阈值
     */
    public static Map<String, Double> getThresholds(String solutions, String resourceType) {
        Map<String, Double> thresholdResult = new HashMap<>();
        AlarmMgmtRsp alarmMgmtRsp = null;

        try {
            Map<String, Object> paras = new HashMap<>();
            paras.put("solutions", "MobileCarrier");
            alarmMgmtRsp = RestSender.get(ALARM_NEW_URL, paras, AlarmMgmtRsp.class);
        } catch (ServiceException e) {
            // On ServiceException the response stays null, so an empty map is returned after
            // logging.
            LOGGER.error("get threslds  ServiceException.");
        }

        // When a response exists, getResources() must not be null, because size() is called on it
        // directly.
        if (null != alarmMgmtRsp && alarmMgmtRsp.getResources().size() > 0) {
            for (Resources resources : alarmMgmtRsp.getResources()) {
                // Every resources entry of the matching type is processed, and a metric id seen
                // again overwrites its earlier value.
                if (resourceType.equals(resources.getResourceType())) {
                    List<Metric> metrics = resources.getMetrics();
                    for (Metric metric : metrics) {
                        String metricId = metric.getMetricId();
                        List<Comparelist> comparelists = metric.getComparelist();
                        // A metric with no qualifying low value maps to Double.MAX_VALUE.
                        thresholdResult.put(metricId, getLowThresholdOfIndicator(comparelists));
                    }
                }
            }
        }

        return thresholdResult;
    }

    /**
     * 查询阈值
     *
     * @param solutions solutions
     * @param resourceType resourceType
     * @return 阈值
     */
    public static List<Resources> getifitThresholds(String solutions, String resourceType) {
        String threshold = null;

        try {
            Map<String, Object> paras = new HashMap<>();
            paras.put("solutions", "MobileCarrier");
            // The raw body is read as a String and then parsed as a JSON array of AlarmMgmtRsp,
            // whereas getThresholds binds the response as a single object.
            threshold = RestSender.get(ALARM_NEW_URL, paras, String.class);
        } catch (ServiceException e) {
            LOGGER.error("get threslds  ServiceException.");
            // A failed request returns an empty list straight away, without any parsing.
            return new ArrayList<>();
        }
        List<AlarmMgmtRsp> alarms = com.huawei.nce.analyzer.util.JsonUtils.fromJson(threshold,
                new TypeReference<List<AlarmMgmtRsp>>() {});

        List<Resources> resourcesList = new ArrayList<>();
        for (AlarmMgmtRsp alarmMgmtRsp : alarms) {
            if (null != alarmMgmtRsp && alarmMgmtRsp.getResources().size() > 0) {
                for (Resources resources : alarmMgmtRsp.getResources()) {
                    // Only the first iFitFlow entry of each response is kept, so the list holds at
                    // most one entry per response.
                    if ("iFitFlow".equals(resources.getResourceType())) {
                        resourcesList.add(resources);
                        break;
                    }
                }
            }
        }

        return resourcesList;
    }

    /**
     * 获取阈值中劣化告警的阈值
     *
     * @param comparelists 比较指标
     * @return 阈值
     */
    private static Double getLowThresholdOfIndicator(List<Comparelist> comparelists) {
        // Starts at MAX_VALUE so the result stays MAX_VALUE when no threshold applies.
        Double lowest = Double.MAX_VALUE;
        for (Comparelist comparelist : comparelists) {
            // Only comparelists whose compare logic is "1" count. For example, low values "80", ""
            // and "65" across them give 65, and the empty string is skipped.
            if ("1".equals(comparelist.getCompareLogic())) {
                List<Threshold> thresholds = comparelist.getThreshold();
                for (Threshold threshold : thresholds) {
                    String lowValue = threshold.getLowValue();
                    if (!StringUtils.isEmpty(lowValue)) {
                        // Double.valueOf throws NumberFormatException for non-numeric text, and
                        // nothing here catches it.
                        Double low = Double.valueOf(lowValue);
                        if (low < lowest) {
                            lowest = low;
                        }
                    }
                }
            }
        }
        return lowest;
    }

    /**
     * 获取阈值检查结果
     *
     * @param resID 对象类型
     * @param perfData 性能数据
     * @param threshod 阈值数据
     * @param overThreshodResult 阈值判断结果
     * @param flexePortMap flex接口信息
     * @return 阈值检索结果
     */
    public static Map<String, Boolean> getOverResult(String resID, Response perfData, Map<String, Double> threshod,
        Map<String, Boolean> overThreshodResult, Map<String, List<String>> flexePortMap) {
        List<Result> resultList = perfData.getResultSet();
        for (Result result : resultList) {
            List<Row> rows = result.getRows();
            for (Row row : rows) {
                String resInsId = row.getResId();
                // For these three resource types the instance key comes from an inventory
                // attribute of the row; every other type keeps row.getResId().
                if ("2101".equals(resID)) { // 物理端口取接口名称
                    resInsId = row.getInventory().get("1009");
                } else if ("5022".equals(resID)) { // flow取IN_PORT
                    resInsId = row.getInventory().get("1007");
                } else if ("5007".equals(resID)) { // flex取业务接口名称
                    resInsId = row.getInventory().get("1012");
                }

                // Seeds false only when no entry exists yet, so a true set by an earlier row or
                // call is never reset.
                if (overThreshodResult.get(resInsId) == null) {
                    overThreshodResult.put(resInsId, false);
                }

                Map<String, Double> data = row.getData();
                for (Map.Entry<String, Double> entry : data.entrySet()) {
                    // 判断流指标值是否超过阈值
                    String indicatorName = entry.getKey();
                    Double indicatorValue = entry.getValue();
                    Double td = threshod.get(indicatorName);
                    // The comparison is skipped when the value is null, when the indicator has no
                    // threshold in the map, or when the key resolved to null.
                    if (null != indicatorValue
                            && null != td
                            && null != resInsId) {
                        // Crossing is inclusive: a value of 80 against a threshold of 80 flags the
                        // instance.
                        if (indicatorValue >= td) { // 超过阈值，流打上标签true
                            overThreshodResult.put(resInsId, true);

                            // flex的某点超过阈值，flex也打上true标签
                            if (resID.equals("5007")) {
                                // Every flex group whose port list contains this instance is
                                // flagged, so one port can mark several groups.
                                for (Map.Entry<String, List<String>> item : flexePortMap.entrySet()) {
                                    List<String> portIdList = item.getValue();
                                    if (portIdList.indexOf(resInsId) >= 0) {
                                        String flexeId = item.getKey();
                                        overThreshodResult.put(flexeId, true);
                                    }
                                }
                            }

                            // Stops checking this row's other indicators once it is flagged; later
                            // rows are still checked.
                            break;
                        }
                    }
                }
            }
        }
        return overThreshodResult;
    }

    /**
     * Flags a row when metric 10004 or 10002 falls outside bounds read from that row's own
     * inventory, instead of comparing against a shared threshold map.
     */
    public static Map<String, Boolean> get1060OverResult(Response perfData, Map<String, Boolean> overThreshodResult) {
        List<Result> resultList = perfData.getResultSet();
        for (Result result : resultList) {
            List<Row> rows = result.getRows();
            for (Row row : rows) {
                String resInsId = row.getResId();
                // Adds false only for new ids; an id already set to true stays true.
                overThreshodResult.putIfAbsent(resInsId, false);
                Map<String, Double> data = row.getData();
                Map<String, String> inventory = row.getInventory();
                // 指标分别与阈值比较
                if (data.get("10004") != null) {
                    double send = data.get("10004");
                    // Bounds are parsed from inventory strings: a missing attribute makes
                    // parseDouble throw NullPointerException, and non-numeric text makes it throw
                    // NumberFormatException.
                    Double sendTop = Double.parseDouble(inventory.get("1020"));
                    Double sendLeast = Double.parseDouble(inventory.get("1021"));
                    // Both bounds are inclusive. With a top of 100 and a least of 10, sent values
                    // of 100 or 10 flag the row, while 50 does not.
                    if (send >= sendTop || send <= sendLeast) {
                        overThreshodResult.put(resInsId, true);
                    }
                }
                if (data.get("10002") != null) {
                    double receive = data.get("10002");
                    Double receiveTop = Double.parseDouble(inventory.get("1017"));
                    Double receiveLeast = Double.parseDouble(inventory.get("1018"));
                    if (receive >= receiveTop || receive <= receiveLeast) {
                        overThreshodResult.put(resInsId, true);
                    }
                }
            }
        }
        return overThreshodResult;
    }
}
