/*
 * Builds the figures for a topology overview page: NodeB sample, overload and total counts with a
 * top‑5 list and a trend, per‑area overload ratios, and per‑reason top‑5 areas by discarded‑packet
 * interfaces. Statistics come from named queries on historyDataDao, whose string results
 * GPUtils.handleResult turns into row maps. NodeB totals come from inventory data read through
 * invDao. Each request builds its own parameter map: a start time clamped to the latest data time,
 * an end time, a period in seconds, quoted area filters, and for overload queries a threshold
 * fetched over REST. PeriodEnum turns the period in minutes into the time range and step used by
 * the trend query.
 */
package com.syberel.app.topo.impl;

import com.google.common.collect.ImmutableMap;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.syberel.app.ipran.util.ODAETimeIdQueryUtil;
import com.syberel.app.topo.util.GPUtils;
import com.syberel.app.topo.vo.AreaPoorIpInfNum;
import com.syberel.app.topo.vo.EnumReasonType;
import com.syberel.app.topo.vo.NodebStatistics;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 拓扑总览内容数据获取
 */
@Component
public class OverViewServce {
    /**
     * 默认值0
     */
    public static final String NUM_NULL_DEFAULT = "0";
    /**
     * These names are used three ways: as request parameter names, as keys in the query parameter
     * map, and as keys in each inventory record.
     */
    public static final String AREA2 = "area2";
    public static final String AREA3 = "area3";
    private static final Logger LOGGER = LoggerFactory.getLogger(OverViewServce.class);
    private static final long THOUSAND = 1_000L;
    private static final int SIXTY = 60;
    private static final int NODEB = 8040;
    private static final String IS_CITY = "isCity";
    private static final String STR_TRUE = "true";
    private static final String END_TIME = "endTime";
    private static final String START_TIME = "startTime";
    private static final String PERIOD = "period";
    /**
     * An area value starting with this prefix skips the area filter when NodeB totals are counted
     * from inventory.
     */
    private static final String START_STR = "%";
    private static final String SINGLE_QUOTES = "'";
    /**
     * Each list holds the values from 1 to 15 that have one given bit set (bit 0, 1, 2 and 3 in
     * turn). A value such as 3 is therefore in both the HIGH_UTILIZATION and GE_IN_10GE lists.
     */
    private static final List<Integer> HIGH_UTILIZATION_LIST = Arrays.asList(1, 3, 5, 7, 9, 11, 13, 15);
    private static final List<Integer> GE_IN_10GE_LIST = Arrays.asList(2, 3, 6, 7, 10, 11, 14, 15);
    private static final List<Integer> GE_LIMIT_TO_100M_LIST = Arrays.asList(4, 5, 6, 7, 12, 13, 14, 15);
    private static final List<Integer> CRC_ERROR_LIST = Arrays.asList(8, 9, 10, 11, 12, 13, 14, 15);
    /**
     * Runs every named statistics query in this class; results come back as strings for
     * GPUtils.handleResult.
     */
    @Autowired
    @Qualifier("historyDataDao")
    private ProxyDao historyDataDao;
    /**
     * Read only through GPUtils.queryInvData, which gives the per‑NodeB inventory records that the
     * totals are counted from.
     */
    @Autowired
    @Qualifier("inventoryDataDao")
    private ProxyDao invDao;

    /**
     * 获取NodeB适配后的时间戳以及采样、超压NodeB总数信息
     *
     * @param context   HttpContext对象
     * @param period    时段
     * @param startTime 开始时间戳
     * @return 特定格式json字符串
     */
    public String getNodebStatistics(HttpContext context, int period, long startTime) {
        // area2 must be present, because it is dereferenced when totals are counted below. area3
        // must also be present unless isCity is "true".
        String area2 = context.getHttpServletRequest().getParameter(AREA2);
        String area3 = context.getHttpServletRequest().getParameter(AREA3);
        String cityLevel = context.getHttpServletRequest().getParameter(IS_CITY);
        Map<String, Object> param = new HashMap<>(16);

        //根据业务类型和开始时间确定查询开始时间
        long latestDataTimeStamp = ODAETimeIdQueryUtil.getLatestDataTime(NODEB, period);
        // The requested start is clamped to the latest data time. For example, latest 1000 and
        // start 2000 gives 1000, while a latest time of 0 or less leaves the start unchanged.
        long adaptiveTime = latestDataTimeStamp > 0 && startTime > latestDataTimeStamp ? latestDataTimeStamp : startTime;
        param.put(START_TIME, adaptiveTime);
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeInMillis(startTime);
        if (STR_TRUE.equals(cityLevel)) {
            // The value is wrapped in single quotes and each embedded quote is doubled, so O'Hare
            // becomes 'O''Hare' before it goes into the query parameters.
            param.put(AREA2, SINGLE_QUOTES + StringUtils.replace(area2, "'", "''") + SINGLE_QUOTES);
        } else {
            param.put(AREA2, SINGLE_QUOTES + StringUtils.replace(area2, "'", "''") + SINGLE_QUOTES);
            param.put(AREA3, SINGLE_QUOTES + StringUtils.replace(area3, "'", "''") + SINGLE_QUOTES);
        }
        // The period in minutes becomes an inclusive millisecond end bound. For period 15:
        // 15*1000*60 = 900000, so end = startTime + 899999. THOUSAND is a long, so the product is
        // computed in long arithmetic.
        long endTime = startTime + (period * THOUSAND * SIXTY) - 1;
        param.put(END_TIME, endTime);
        // The query period is given in seconds, e.g. 15 minutes becomes 900.
        param.put(PERIOD, period * SIXTY);
        NodebStatistics ns = new NodebStatistics();

        // Fills the sample, top‑5, overload, normal and trend fields; only the total and the
        // timestamp are set afterwards.
        fillNodebInfo(period, cityLevel, param, ns, startTimeCalendar);
        Map<String, Object> invPara = new HashMap<>();

        Map<String, Map<String, String>> nodebData = GPUtils.queryInvData(invDao, invPara);
        if (STR_TRUE.equals(cityLevel)) {
            // At city level, an area2 with the "%" prefix counts every inventory record; otherwise
            // only records whose area2 equals the raw, unquoted request value are counted.
            long totalNum = area2.startsWith(START_STR) ? nodebData.size() :
                    nodebData.entrySet().stream().filter(entry -> area2.equals(entry.getValue().get(AREA2))).count();
            ns.setTotalNodebNum((int) totalNum);
        } else {
            // Below city level, records are always restricted to area2; they are matched on area3
            // as well unless area3 starts with "%".
            long totalNum = area3.startsWith(START_STR) ? nodebData.entrySet().stream().filter(entry -> area2.equals(entry.getValue().get(AREA2))).count() :
                    nodebData.entrySet().stream().filter(entry -> area2.equals(entry.getValue().get(AREA2)))
                            .filter(entry -> area3.equals(entry.getValue().get(AREA3))).count();
            ns.setTotalNodebNum((int) totalNum);
        }
        // The response reports the clamped start time, not the requested one.
        ns.setTimestamp(adaptiveTime);
        return JsonUtil.toJson(ns);
    }

    /**
     * Runs the sample, top‑5 and overload queries, choosing the Area2 or Area3 variant by
     * cityLevel, and then the trend. Overload queries need pressThreshold, so it is put into param
     * before them.
     */
    private void fillNodebInfo(int period, String cityLevel, Map<String, Object> param, NodebStatistics ns, Calendar startTimeCalendar) {
        String querySimpleNodebNum = STR_TRUE.equals(cityLevel) ? "queryArea2SimpleNodebNum" : "queryArea3SimpleNodebNum";
        String simpleNodebData = historyDataDao.query(querySimpleNodebNum, param);
        List<Map<String, Object>> simpleNodebList = GPUtils.handleResult(simpleNodebData);
        if (!CollectionUtils.isEmpty(simpleNodebList)) {
            // Only the first row is read. A missing value falls back to "0", and parsing as double
            // then casting truncates, e.g. "12.0" gives 12. If no rows come back, the sample count
            // is not set here.
            int simpleNodebNum = (int) Double.parseDouble(Objects.toString(simpleNodebList.get(0).get("simpleNodebNum"), NUM_NULL_DEFAULT));
            ns.setSampleNodebNum(simpleNodebNum);
        }

        String queryTop5NodebsData = STR_TRUE.equals(cityLevel) ? "queryArea2Top5NodebsData" : "queryArea3Top5NodebsData";
        String top5Nodebsdata = historyDataDao.query(queryTop5NodebsData, param);
        List<Map<String, Object>> topData = GPUtils.handleResult(top5Nodebsdata);
        ns.setTop5Nodebs(topData);
        // One REST round trip per call; a ServiceException there ends this request with an
        // IllegalStateException.
        long pressThreshold = getPressUtrafficThreshold();
        param.put("pressThreshold",pressThreshold);
        String queryPressNodebNumData = STR_TRUE.equals(cityLevel) ? "queryArea2PressNodebNumData" : "queryArea3PressNodebNumData";
        String pressNodebNumData = historyDataDao.query(queryPressNodebNumData, param);
        List<Map<String, Object>> pressData = GPUtils.handleResult(pressNodebNumData);
        int pressNodebNum =
                CollectionUtils.isNotEmpty(pressData) ? (int) Double.parseDouble(Objects.toString(pressData.get(0).get("pressNodebNum"), NUM_NULL_DEFAULT)) : 0;
        ns.setPressNodebNum(pressNodebNum);
        // Normal NodeBs are the sample count minus the overload count, e.g. 50 sampled with 8
        // overloaded gives 42.
        ns.setNormalNodebNum(ns.getSampleNodebNum() - pressNodebNum);
        // The trend query gets param serialized to JSON and parsed back as a Map, which still
        // carries the area filters and pressThreshold set above.
        ns.setPoorNodebTrend(getPoorNodebTrend(period, cityLevel,
                (Map) JsonUtil.fromJson(JsonUtil.toJson(param), "{0}<{1},{2}>",
                        new Class[]{Map.class, String.class, Object.class}), startTimeCalendar));
    }

    /**
     * Reuses the overload query with a wider range and a coarser step from PeriodEnum, returning
     * one row list as the trend. For period 15, start and end become the start time minus one day
     * and the start time, with a 3600 step.
     */
    private List<Map<String, Object>> getPoorNodebTrend(int periodMinute, String isCity, Map<String, Object> param,
                                                        Calendar startTimeCalendar) {
        // getRangeTimeByPeriod moves startTimeCalendar in place, so the calendar is used for this
        // single range only.
        Map<String, Long> rangeTimeByPeriod = PeriodEnum.getRangeTimeByPeriod(startTimeCalendar, periodMinute);
        param.put(START_TIME, rangeTimeByPeriod.get("START"));
        param.put(END_TIME, rangeTimeByPeriod.get("END"));
        param.put(PERIOD, PeriodEnum.getPeriodByPeriodFlag(periodMinute));
        LOGGER.warn("query poor nodeb trend param :{}", JsonUtil.toJson(param));
        String queryPressNodebNumData = STR_TRUE.equals(isCity) ? "queryArea2PressNodebNumData" : "queryArea3PressNodebNumData";
        String pressNodebNumData = historyDataDao.query(queryPressNodebNumData, param);
        return GPUtils.handleResult(pressNodebNumData);
    }

    /**
     * 拓扑总览内容
     *
     * @param period 时间段
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param reasonType 查询类别
     * @return Map<String, List < Object>>
     */
    public Map<String, List<Object>> getIpInfStatistics(int period, long startTime, long endTime, String reasonType) {
        // An unknown reason name makes valueOf throw IllegalArgumentException. ALL is expanded
        // into the five single reasons below.
        if (EnumReasonType.valueOf(reasonType).equals(EnumReasonType.ALL)) {
            Map<String, List<Object>> ipInfStatistics = new HashMap<>(5);
            // Each call returns a one‑entry map keyed by its reason name, so the merged result has
            // one key per reason.
            ipInfStatistics.putAll(getIpInfStatisticsByReasonType(period, startTime, endTime, EnumReasonType.HIGH_UTILIZATION.name()));
            ipInfStatistics.putAll(getIpInfStatisticsByReasonType(period, startTime, endTime, EnumReasonType.GE_IN_10GE.name()));
            ipInfStatistics.putAll(getIpInfStatisticsByReasonType(period, startTime, endTime, EnumReasonType.GE_LIMIT_TO_100M.name()));
            ipInfStatistics.putAll(getIpInfStatisticsByReasonType(period, startTime, endTime, EnumReasonType.CRC_ERROR.name()));
            ipInfStatistics.putAll(getIpInfStatisticsByReasonType(period, startTime, endTime, EnumReasonType.NO_REASON.name()));
            return ipInfStatistics;
        }
        return getIpInfStatisticsByReasonType(period, startTime, endTime, reasonType);
    }

    /**
     * Builds the period, time and optional cause filter, runs one top‑5 area query, and returns
     * its rows under the reason name as the only key.
     */
    private Map<String, List<Object>> getIpInfStatisticsByReasonType(int period, long startTime, long endTime, String reasonType) {
        Map<String, Object> map = new HashMap<>(1);
        map.put(PERIOD, period * SIXTY);
        map.put(START_TIME, startTime);
        map.put(END_TIME, endTime);
        List<Integer> reasonTypeList = getReasonVal(EnumReasonType.valueOf(reasonType));

        if (!CollectionUtils.isEmpty(reasonTypeList)) {
            // CRC_ERROR, for example, becomes '8','9','10','11','12','13','14','15' for use as a
            // quoted value list.
            String reasonTypeListStr = "'" + reasonTypeList.stream().map(Objects::toString).collect(Collectors.joining("','")) + "'";
            map.put("cause", reasonTypeListStr);
        }

        // Reasons with no value list, NO_REASON among them, leave out the cause key and use the
        // query without a cause filter.
        String queryDiscardedPktTop5Area = CollectionUtils.isEmpty(reasonTypeList) ?
                "queryDiscardedPktTop5Area" : "queryDiscardedPktTop5AreaByCause";
        LOGGER.warn("query ip inf statistics by reason type param:{}", JsonUtil.toJson(map));
        String top5AreaByIpPoorInfNumStr = historyDataDao.query(queryDiscardedPktTop5Area, map);
        List<Map<String, Object>> top5AreaByIpPoorInfNumMap = GPUtils.handleResult(top5AreaByIpPoorInfNumStr);
        List<Object> areaPoorIpInfNumList = top5AreaByIpPoorInfNumMap.stream().map(rcd -> {
            AreaPoorIpInfNum areaPoorIpInfNum = new AreaPoorIpInfNum();
            // The area name is read from the "1102" column, and a missing value becomes an empty
            // string.
            areaPoorIpInfNum.setArea(Objects.toString(rcd.get("1102"), StringUtils.EMPTY));
            // Each row needs a numeric DiscardedInfNum. A missing value becomes an empty string,
            // which Float.valueOf rejects with NumberFormatException; a value such as "7.9" is
            // truncated to 7.
            areaPoorIpInfNum.setNum(Float.valueOf(Objects.toString(rcd.get("DiscardedInfNum"), StringUtils.EMPTY)).intValue());
            return areaPoorIpInfNum;
        }).collect(Collectors.toList());

        Map<String, List<Object>> ipInfStatistics = new HashMap<>(1);
        ipInfStatistics.put(reasonType, areaPoorIpInfNumList);
        return ipInfStatistics;
    }

    /**
     * Maps the four single reasons to their value lists and every other type to an empty list,
     * which the caller treats as "no cause filter".
     */
    private List<Integer> getReasonVal(EnumReasonType reasonType) {
        List<Integer> reasonTypeList = Collections.emptyList();
        switch (reasonType) {
            case HIGH_UTILIZATION:
                reasonTypeList = HIGH_UTILIZATION_LIST;
                break;
            case GE_IN_10GE:
                reasonTypeList = GE_IN_10GE_LIST;
                break;
            case GE_LIMIT_TO_100M:
                reasonTypeList = GE_LIMIT_TO_100M_LIST;
                break;
            case CRC_ERROR:
                reasonTypeList = CRC_ERROR_LIST;
                break;
            default:
                break;
        }
        return reasonTypeList;
    }

    /**
     * Keyed by periodMinute. amount and field shift the start calendar, one unit of field sets the
     * span, and period is the trend step in seconds. field holds Calendar constants: 5 is DATE, 4
     * is WEEK_OF_MONTH and 2 is MONTH.
     */
    enum PeriodEnum {
        //粒度 查询periodMinute 往前推的时间条件数值，时间字段，时间跨度，粒度放大
        MINUTE(-1, 5, 60 * 60, 15L),
        HOUR(-1, 5, 60 * 60, 60L),
        DAY(0, 5, 60 * 60, 60L * 24),
        WEEK(0, 4, 60 * 60 * 24, 60L * 24 * 7),
        MONTH(0, 2, 60 * 60 * 24, 60L * 24 * 30),
        /**
         * DEFAULT has the same periodMinute as DAY, but DAY comes first in values(), so the loops
         * match DAY. DEFAULT acts only as the fallback when nothing matches.
         */
        DEFAULT(0, 5, 60 * 60 * 24, 60L * 24);

        private final int amount;
        private final int field;
        private final long period;
        private final long periodMinute;

        /**
         * Shifts the calendar by the matched amount, takes that as the start, then adds one unit
         * of the field for the end. HOUR (60): start one day back, end one day later. WEEK: start
         * unchanged, end one week on. An unmatched period applies no shift and spans one day.
         */
        public static Map<String, Long> getRangeTimeByPeriod(Calendar calendar, int periodMinute) {
            PeriodEnum localPeriodEnum = DEFAULT;
            for (PeriodEnum periodEnum : values()) {
                if (periodEnum.getPeriodMinute() == periodMinute) {
                    calendar.add(periodEnum.field, periodEnum.amount);
                    localPeriodEnum = periodEnum;
                    break;
                }
            }
            long startMillis = calendar.getTimeInMillis();
            calendar.add(localPeriodEnum.field, 1);
            long endMillis = calendar.getTimeInMillis();
            return ImmutableMap.<String, Long>builder().put("START", startMillis).put("END", endMillis).build();
        }

        /**
         * Returns the trend step in seconds: 3600 for 15, 60 and 1440 minutes, and 86400 for
         * weeks, months and any unmatched period.
         */
        public static long getPeriodByPeriodFlag(int periodMinute) {
            for (PeriodEnum periodEnum : values()) {
                if (periodEnum.getPeriodMinute() == periodMinute) {
                    return periodEnum.period;
                }
            }
            return DEFAULT.period;
        }

        public int getAmount() {
            return amount;
        }

        public int getField() {
            return field;
        }

        public long getPeriod() {
            return period;
        }

        public long getPeriodMinute() {
            return periodMinute;
        }

        PeriodEnum(int amount, int field, long period, long periodMinute) {
            this.amount = amount;
            this.field = field;
            this.period = period;
            this.periodMinute = periodMinute;
        }
    }

    /**
     * 获取各分区超压NodeB比例信息
     *
     * @param context   HttpContext对象
     * @param period    时段
     * @param startTime 开始时间戳
     * @return 适配后的时间戳及各分区超压NodeB比例
     */
    public Map<String, Object> queryPressNodebRatio(HttpContext context, int period, long startTime) {
        // Only area2 is read, because the ratio is computed either per area2 at city level or per
        // area3 within one area2.
        String area2 = context.getHttpServletRequest().getParameter(AREA2);
        Map<String, Object> param = new HashMap<>(16);

        //根据业务类型和开始时间确定查询开始时间
        long latestDataTimeStamp = ODAETimeIdQueryUtil.getLatestDataTime(NODEB, period);
        // Clamped the same way as in getNodebStatistics; the end time still comes from the
        // requested start.
        long adaptiveTime = latestDataTimeStamp > 0 && startTime > latestDataTimeStamp ? latestDataTimeStamp : startTime;
        param.put(START_TIME, adaptiveTime);

        long endTime = startTime + (period * THOUSAND * SIXTY) - 1;
        param.put(END_TIME, endTime);
        param.put(PERIOD, period * SIXTY);
        String cityLevel = context.getHttpServletRequest().getParameter(IS_CITY);
        // At city level no area filter is added, so every area2 gets a ratio.
        if (!STR_TRUE.equals(cityLevel)) {
            param.put(AREA2, SINGLE_QUOTES + StringUtils.replace(area2, "'", "''") + SINGLE_QUOTES);
        }
        long pressThreshold = getPressUtrafficThreshold();
        param.put("pressThreshold",pressThreshold);
        // Each level has a total‑count query and an overload‑count query; both must return rows
        // keyed by the same area column.
        String queryAreaNodebNumData = STR_TRUE.equals(cityLevel) ? "queryArea2NodebNumData" : "queryArea3NodebNumData";
        String queryAreaRepressNodebNumData = STR_TRUE.equals(cityLevel) ? "queryArea2RepressNodebNumData" : "queryArea3RepressNodebNumData";
        return fillAreaInfo(param, adaptiveTime, cityLevel, queryAreaNodebNumData, queryAreaRepressNodebNumData);
    }

    /**
     * Runs both count queries and returns the clamped timestamp along with the overloaded share of
     * NodeBs per area.
     */
    private Map<String, Object> fillAreaInfo(Map<String, Object> param, long adaptiveTime, String cityLevel, String queryAreaNodebNumData, String queryAreaRepressNodebNumData) {
        String areaNodebData = historyDataDao.query(queryAreaNodebNumData, param);
        String areaRepressNodebData = historyDataDao.query(queryAreaRepressNodebNumData, param);
        List<Map<String, Object>> areaPressData = GPUtils.handleResult(areaRepressNodebData);
        List<Map<String, Object>> areaData = GPUtils.handleResult(areaNodebData);

        Map<String, Integer> areaPressDataMap = new HashMap<>(1);
        // Rows carry the area name in column "1101" at city level and in "1102" below it.
        String areaKey = STR_TRUE.equals(cityLevel) ? "1101" : "1102";
        // Overload counts are indexed by area name; when an area appears twice, the later row
        // wins.
        for (Map<String, Object> t : areaPressData) {
            String area3 = Objects.toString(t.get(areaKey), StringUtils.EMPTY);
            int repess = (int) Double.parseDouble(Objects.toString(t.get("nodebNum"), NUM_NULL_DEFAULT));
            areaPressDataMap.put(area3, repess);
        }

        Map<String, Object> result = new HashMap<>(1);
        Map<String, Double> areaDataMap = new HashMap<>(1);
        for (Map<String, Object> m : areaData) {
            String area3 = Objects.toString(m.get(areaKey), StringUtils.EMPTY);
            int totalNodebNum = (int) Double.parseDouble(Objects.toString(m.get("nodebNum"), NUM_NULL_DEFAULT));
            Integer repessNum = areaPressDataMap.getOrDefault(area3, 0);
            // Areas with zero total are left out. For example, 10 overloaded of 40 gives 0.25. An
            // area with no overload row counts as 0, and an overload area missing from the totals
            // gets no entry.
            if (totalNodebNum > 0) {
                double rate = repessNum / (double) totalNodebNum;
                areaDataMap.put(area3, rate);
            }
        }
        result.put("timestamp", adaptiveTime);
        result.put("areaData", areaDataMap);
        return result;
    }

    /**
     * Fetches the overload threshold from system configuration over REST, first looking up the
     * admin user and then posting the select request.
     */
    private long getPressUtrafficThreshold(){
        RestfulParametes parametes = new RestfulParametes();
        RestfulResponse response = null;
        try {
            String admuser = RestSender.get("/rest/plat/uam/v1/ex/users/admuser", new HashMap<>());
            parametes.put("user", admuser);
            parametes.put("type", "508003");
            parametes.put("cfgValue", JsonUtil.toJson(1));
            response = RestfulProxy.post("/rest/utraffic/srv/sysconfig/report/select", parametes);
        } catch (ServiceException e) {
            LOGGER.error("query Press Utraffic Threshold error!", e);
            // A REST failure is logged and rethrown unchecked, which ends the calling statistics
            // request.
            throw new IllegalStateException("query Press Utraffic Threshold error!", e);
        }

        String threshold = "0";
        if(response != null && response.getResponseContent() != null){
            threshold =  response.getResponseContent();
        }
        // Only plain digits, optionally with a leading minus, are parsed: "25" gives 25 and "-3"
        // gives -3, while "25.5" or any JSON text gives 0. A digit string beyond the long range
        // passes the check and makes Long.parseLong throw NumberFormatException.
        return ((StringUtils.isNumeric(threshold) || Pattern.matches("^-[0-9]+$", threshold)) ? Long.parseLong(threshold) : 0);
    }
}
