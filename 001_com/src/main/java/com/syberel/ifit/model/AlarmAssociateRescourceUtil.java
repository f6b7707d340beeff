/*
 * Resolves alarm-related resource data through inventory queries, an OLAP history query and
 * threshold lookups. The location, FlexEth and threshold methods call static inventory and
 * threshold utilities, while getResUuidsByIpInf alone uses the injected NodebFlowRestUtils, so it
 * needs the bean that Spring creates. Resource type codes are strings, and the static maps turn a
 * code into an inventory type name, a device-name property or a property suffix. Inventory query
 * failures are logged and give empty results instead of propagating.
 */
package com.syberel.ifit.model;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.ifit.util.IDNThreshodUtils;
import com.syberel.ifit.util.NodebFlowRestUtils;
import com.syberel.sqmipranservice.model.FlowPathResp;
import com.syberel.sqmipranservice.model.Metric;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.sqmipranservice.model.Resources;
import com.utraffic.cbb.dataquery.history.req.Condition;
import com.utraffic.cbb.dataquery.history.req.Expression;
import com.utraffic.cbb.dataquery.history.req.Filter;
import com.utraffic.cbb.dataquery.history.req.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 告警关联资源查询工具：位置信息、资源uuid、端口id及阈值查询
 */
@Component
public final class AlarmAssociateRescourceUtil {
    private static final OssLog LOGGER = OssLogFactory.getLogger(AlarmAssociateRescourceUtil.class);
    /**
     * The same string serves as the inventory condition's criteria and as the id of its only
     * expression in getResUuidsByIpInf.
     */
    private static final String STATE = "invFilterExp";
    /**
     * Collection period in minutes for the OLAP request; it is the same number as the _15 suffix
     * in the table name built there.
     */
    private static final int FIFIEEN_MINUTE = 15;
    /**
     * Severity levels used as keys into an indicator's ThresholdValue map; getThreshold emits
     * their raise values in this order, 1 through 4.
     */
    private static final int CRITICAL = 1;
    private static final int MAJOR = 2;
    private static final int MINOR = 3;
    private static final int WARNING = 4;
    private static final int INDEX_TWO = 2;
    /**
     * Maps a type code to its device-name property; codes that are not listed use devName, the
     * second entry of DEV_NAMES.
     */
    private static final Map<String, String> DEV_NAME_MAP = new HashMap<>();
    private static final String[] DEV_NAMES = new String[]{"deviceName", "devName"};
    /**
     * Maps a type code to the number appended after _p when the OLAP filter property is built; for
     * example, code 5022 gives r5022_p1007.
     */
    private static final Map<String, Object> DEV_ID_MAP = new HashMap<>();
    /**
     * Maps a type code to the inventory resource type name that getLocationInfo passes to
     * queryInventory.
     */
    private static final Map<String, String> RES_MAP = new HashMap<>();

    static {
        DEV_NAME_MAP.put("5005", DEV_NAMES[0]);
        DEV_NAME_MAP.put("5022", DEV_NAMES[0]);
        DEV_ID_MAP.put("5022", "1007");
        DEV_ID_MAP.put("2101", "1009");
        DEV_ID_MAP.put("5007", "1012");
        DEV_ID_MAP.put("5021", "1009");
        RES_MAP.put("5005", "PTN_Ethernetport");
        RES_MAP.put("5021", "FlexEthInterface");
        RES_MAP.put("5007", "Laser");
        RES_MAP.put("5022", "QoSPRI");
        RES_MAP.put("2080", "IPInterface");
        RES_MAP.put("2101", "XQosIfQueue");
        RES_MAP.put("1060", "IpOpticalPort");
    }

    /**
     * Injected by Spring and used only by getResUuidsByIpInf, for the OLAP query.
     */
    @Autowired
    private NodebFlowRestUtils nodebFlowRestUtils;

    private AlarmAssociateRescourceUtil() {
    }

    /**
     * Returns the raise value for one severity level, or null when the indicator has no entry for
     * that level.
     */
    private static Double getRaiseValue(int level, Map<Integer, ThresholdValue> indicatorThreshold) {
        ThresholdValue threshold = indicatorThreshold.get(level);
        return threshold == null ? null : threshold.getRaiseValue();
    }

    /**
     * 按资源类型查询资源的位置信息（设备名 + 显示名）
     *
     * @param setMap key=resType, value=ids
     * @param times  long[]
     * @return map resType_resId->location
     */
    public Map<String, String> getAllLocation(Map<String, Set<String>> setMap, long[] times) {
        // Results for every type are merged here; keys carry the type prefix, so equal ids under
        // different types stay separate.
        Map<String, String> map = new HashMap<>(1);
        setMap.forEach((key, value) -> {
            List<String> properties = new ArrayList<>(1);
            properties.add("uuid");
            // Property order matters because getLocationInfo reads index 1 as the device name and
            // index 2 as the show name; for example, type 5005 asks for uuid, deviceName and
            // showName.
            properties.add(DEV_NAME_MAP.getOrDefault(key, DEV_NAMES[1]));
            properties.add("showName");
            map.putAll(getLocationInfo(key, value, properties));
        });
        return map;
    }

    /**
     * Queries inventory rows of the mapped type whose status is 0 and whose uuid is in the set,
     * and maps resType_resId to the text "device show"; a null or empty set skips the query.
     */
    private Map<String, String> getLocationInfo(String resType, Set<String> ipInfUuids, List<String> properties) {
        Map<String, String> map = new HashMap<>(1);
        if (ipInfUuids == null || ipInfUuids.isEmpty()) {
            return map;
        }
        HashMap<String, Object> filterMap = new HashMap<>();
        filterMap.put("status", 0);
        filterMap.put("uuid", ipInfUuids);
        try {
            PerfInvDatas invDatas =
                    PerfInvService.queryInventory(RES_MAP.get(resType), filterMap, properties, null, null);
            Map<String, Map<String, Object>> datas = invDatas.getDatas();
            for (Map.Entry<String, Map<String, Object>> entry : datas.entrySet()) {
                String resId = entry.getKey();
                Map<String, Object> data = entry.getValue();
                // A missing property becomes an empty string, so a row without a device name gives
                // a value that starts with a space, such as " port1".
                String devName = data.getOrDefault(properties.get(1), "").toString();
                String showName = data.getOrDefault(properties.get(2), "").toString();
                // Example: type 5005, id abc, device NE1 and show name port1 give the key 5005_abc
                // and the value NE1 port1.
                map.put(resType + "_" + resId, devName + " " + showName);
            }
        } catch (ServiceException e) {
            // The failure is only logged, and the caller gets whatever was collected, which is
            // empty when the query itself throws.
            LOGGER.error("getLocationInfo fail: {}", e.getMessage());
        }
        return map;
    }

    /**
     * 根据IP接口uuid查询对应的资源uuid
     *
     * @param ipInfUuids IP接口uuids
     * @param resType    资源类型
     * @param startTime  起始时间
     * @param endTime    终止时间
     * @return 资源uuid
     */
    public List<String> getResUuidsByIpInf(List<String> ipInfUuids, String resType, long startTime, long endTime) {
        // Empty input returns early, before any request is built, with a new mutable empty list.
        if (ipInfUuids == null || ipInfUuids.isEmpty()) {
            LOGGER.warn("the ip inf uuids is null!");
            return new ArrayList<>();
        }
        Request req = new Request();

        // req
        List<String> properties = new ArrayList<>();
        // For code 5022 this is r5022_p1007; it is both a requested property and the column that
        // the inventory filter matches against.
        String devIdProperty = "r" + resType + "_p" + DEV_ID_MAP.get(resType);
        properties.add(devIdProperty);
        // The value of this property in each row's inventory becomes a returned resource uuid.
        String key = "r" + resType + "_p1004";
        properties.add(key);
        req.setProperties(properties);
        req.setNewModel(false);
        // The table name embeds the type code and the 15-minute granularity, for example
        // tbl_data_res_5022_15.
        req.setType("tbl_data_res_" + resType + "_15");
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setPeriod(FIFIEEN_MINUTE);

        // invFilter
        Condition invCon = new Condition();
        invCon.setCriteria(STATE);
        Expression expression = new Expression();
        expression.setId(STATE);
        expression.setName(devIdProperty);
        expression.setOperator("in");
        // The uuids are joined into a bracketed list for the in operator, so [a, b] becomes (a,b).
        expression.setValue("(" + StringUtils.arrayToDelimitedString(ipInfUuids.toArray(), ",") + ")");
        List<Expression> expressionList = new ArrayList<>(1);
        expressionList.add(expression);
        invCon.setCondList(expressionList);
        Filter filter = new Filter();
        filter.setInvFilter(invCon);
        filter.setOperator("and");
        req.setFilter(filter);
        // 调用olap查询
        Response response = nodebFlowRestUtils.getNewModelDatasByOlap(req);

        // 解析数据
        if (response == null || response.getResultSet() == null) {
            // A missing response or result set means no matches, not an error.
            return new ArrayList<>();
        }
        // A set keeps a uuid only once when several rows or results report it.
        Set<String> resUuids = new HashSet<>(1);
        List<Result> notNullResults =
                response.getResultSet().stream()
                        .filter(result -> !ObjectUtils.isEmpty(result.getRows()))
                        .collect(Collectors.toList());
        notNullResults.forEach(
                result -> {
                    // Rows with an empty inventory are skipped; for the other rows the value under
                    // key is read, even when it is empty.
                    List<String> inventories =
                            result.getRows().stream()
                                    .filter(rowUtil -> !ObjectUtils.isEmpty(rowUtil.getInventory()))
                                    .map(row -> row.getInventory().get(key))
                                    .collect(Collectors.toList());
                    resUuids.addAll(inventories);
                });
        // Null and empty uuids, taken from rows that lack the key, are dropped here.
        return resUuids.stream().filter(uuid -> !StringUtils.isEmpty(uuid)).collect(Collectors.toList());
    }

    /**
     * Reads one comma-separated property from each status-0 FlexEthInterface row that matches the
     * uuids and flattens it into ids; duplicates across rows are kept, and a query failure is
     * logged and returns the list as it stands.
     */
    public List<String> getRelativeIdByFlexEth(List<String> ipInfUuids, String dtsProperty) {
        List<String> dtsIds = new ArrayList<>(1);
        if (ipInfUuids.isEmpty()) {
            return dtsIds;
        }
        List<String> properties = new ArrayList<>(1);
        properties.add(dtsProperty);
        HashMap<String, Object> filterMap = new HashMap<>();
        filterMap.put("status", 0);
        filterMap.put("uuid", ipInfUuids);
        try {
            PerfInvDatas invDatas =
                    PerfInvService.queryInventory("FlexEthInterface", filterMap, properties, null, null);
            Map<String, Map<String, Object>> datas = invDatas.getDatas();
            for (Map.Entry<String, Map<String, Object>> entry : datas.entrySet()) {
                Map<String, Object> data = entry.getValue();
                String idList = data.getOrDefault(properties.get(0), "").toString();
                // Empty pieces are dropped, so the value a,,b gives a and b, and a missing
                // property (an empty string) gives nothing.
                Arrays.stream(idList.split(",")).filter(id -> !StringUtils.isEmpty(id)).forEach(dtsIds::add);
            }
        } catch (ServiceException e) {
            LOGGER.error("getRelativeIdByFlexEth fail: {}", e.getMessage());
        }
        return dtsIds;
    }

    /**
     * 获取一个时间段的端口uuids
     *
     * @param flowPathResp 路径路由
     * @return 接口id
     */
    private List<String> getTimRangeFlowInfUuids(FlowPathResp flowPathResp) {
        // A set keeps each interface id once, even when several hops report it.
        Set<String> uuidSet = new HashSet<>(1);
        if (flowPathResp == null || flowPathResp.getFlowPath() == null) {
            return new ArrayList<>(uuidSet);
        }
        flowPathResp
                .getFlowPath()
                .forEach(
                        subFlowPathRespDto -> {
                            // Sub-paths without hops, and null hops, are skipped instead of
                            // failing the whole path.
                            if (subFlowPathRespDto.getSubFlowPath() == null) {
                                return;
                            }
                            subFlowPathRespDto
                                    .getSubFlowPath()
                                    .forEach(
                                            hopRespDto -> {
                                                if (hopRespDto == null) {
                                                    return;
                                                }
                                                // Both ends of a hop are collected; either end may
                                                // be null and is then left out.
                                                if (hopRespDto.getInIfcId() != null) {
                                                    uuidSet.add(hopRespDto.getInIfcId());
                                                }
                                                if (hopRespDto.getOutIfcId() != null) {
                                                    uuidSet.add(hopRespDto.getOutIfcId());
                                                }
                                            });
                        });
        return new ArrayList<>(uuidSet);
    }

    /**
     * 获取所有的端口id
     *
     * @param rsp 多时间段路由
     * @return 接口id
     */
    public List<String> getInfIds(MultiFlowPathResp rsp) {
        // Builds the union of interface ids across every flow path and time range; a null response
        // or null path list only logs and returns an empty list.
        Set<String> infIds = new HashSet<>(1);
        if (rsp == null || rsp.getFlowPaths() == null) {
            LOGGER.warn("flow path is null!");
        } else {
            rsp.getFlowPaths()
                    .forEach(
                            elem -> {
                                if (elem.getFlowPathsTimeRange() != null) {
                                    elem.getFlowPathsTimeRange()
                                            .forEach(
                                                    timeRangeFlowPath -> {
                                                        infIds.addAll(getTimRangeFlowInfUuids(timeRangeFlowPath));
                                                    });
                                }
                            });
        }

        // Empty-string ids are removed here; null ids never get in, because
        // getTimRangeFlowInfUuids skips them.
        return new ArrayList<>(
                infIds.stream().filter(elem -> !"".equals(elem)).collect(Collectors.toSet()));
    }

    /**
     * 查询阈值
     *
     * @param resType    资源类型
     * @param indicators 指标id
     * @param isNew      是否使用iFit阈值
     * @return key=指标id value=阈值列表
     */
    public Map<String, List<String>> getThreshold(String resType, List<String> indicators, boolean isNew) {
        // 指标对应阈值关系
        if (!isNew) {
            Map<String, List<String>> indicatorThreshods = new HashMap<>(1);
            // In this branch thresholds are looked up by the numeric resource type, so resType and
            // each indicator must parse as integers or NumberFormatException is thrown.
            IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(Integer.parseInt(resType));
            if (ObjectUtils.isEmpty(thresholds)) {
                return indicatorThreshods;
            }
            Map<String, List<String>> outMap = new HashMap<>(1);
            for (String indicator : indicators) {
                // Each indicator adds its own key, so the merged map holds one four-level list per
                // indicator.
                outMap.putAll(getThreshold(thresholds, Integer.parseInt(indicator)));
            }
            return outMap;
        } else {
            // In the iFit branch thresholds come from a fixed pair of string arguments, and only
            // the first returned Resources entry is read.
            List<Resources> ifitThreshod =
                    IDNThreshodUtils.getifitThresholds("MobileCarrier", "iFitFlow");
            Map<String, List<String>> outMap = new HashMap<>(1);
            if (!ifitThreshod.isEmpty()) {
                List<Metric> metrics = ifitThreshod.get(0).getMetrics();
                for (String indicator : indicators) {
                    for (Metric metric : metrics) {
                        // Every metric is scanned, so when two metrics share an id the later one's
                        // list wins.
                        if (metric.getMetricId().equals(indicator)) {
                            List<String> thresholds = new ArrayList<>();
                            // Only the first compare entry is used; a metric with no compare
                            // entries maps to an empty list.
                            if (metric.getComparelist().size() > 0) {
                                // Each threshold becomes high_low and the results are joined with
                                // commas, so (10,5) and (20,15) give 10_5,20_15; the first compare
                                // entry must hold at least one threshold, because get on an empty
                                // reduce throws.
                                String threshlodStr =
                                        metric.getComparelist().get(0).getThreshold().stream()
                                                .map(
                                                        threshold -> {
                                                            return threshold.getHighValue() + "_" + threshold.getLowValue();
                                                        })
                                                .reduce((a, b) -> a + "," + b)
                                                .get();
                                thresholds.add(threshlodStr);
                            }
                            // An indicator with no matching metric gets no key at all.
                            outMap.put(indicator, thresholds);
                        }
                    }
                }
            } else {
                LOGGER.warn("the ifitflow threshold is null!");
            }
            return outMap;
        }
    }

    /**
     * 查询阈值
     *
     * @param thresholds 阈值
     * @param indicator  指标id
     * @return 阈值map(指标->阈值)
     */
    public Map<String, List<String>> getThreshold(IndicatorThreshold[] thresholds, int indicator) {
        // 指标阈值
        Map<Integer, ThresholdValue> indicatorThreshold = new HashMap<>();
        // The first IndicatorThreshold whose id matches is used; with no match the map stays empty
        // and every level comes out as null.
        for (IndicatorThreshold threshold : thresholds) {
            if (indicator == threshold.getIndicatorId()) {
                indicatorThreshold = threshold.getValues();
                break;
            }
        }
        Double criticalRaise = getRaiseValue(CRITICAL, indicatorThreshold);
        Double majorRaise = getRaiseValue(MAJOR, indicatorThreshold);
        Double minorRaise = getRaiseValue(MINOR, indicatorThreshold);
        Double warningRaise = getRaiseValue(WARNING, indicatorThreshold);

        // 创建阈值list
        List<String> allLevel = new ArrayList<>(1);
        // String.valueOf turns a null raise value into the text "null", so the list always has
        // four entries; with only critical set to 90.0 it is [90.0, null, null, null].
        allLevel.add(String.valueOf(criticalRaise));
        allLevel.add(String.valueOf(majorRaise));
        allLevel.add(String.valueOf(minorRaise));
        allLevel.add(String.valueOf(warningRaise));

        // key为指标id
        Map<String, List<String>> outMap = new HashMap<>(1);
        // The key is the indicator written as a decimal string, matching the string ids that the
        // caller passes in.
        outMap.put(Integer.toString(indicator), allLevel);
        return outMap;
    }
}
