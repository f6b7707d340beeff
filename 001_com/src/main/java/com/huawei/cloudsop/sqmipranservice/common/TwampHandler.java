/*
 * Queries end-to-end TWAMP (table 3020) and Y1731 (table 3050) performance history through
 * HistoryDataDao. It flattens each returned time bucket into one map per row and renames the raw
 * numeric keys to named fields. There are two query paths. getE2e aligns the window to five
 * minutes and builds a per-table filter; it serves the list and Perf-object methods. getE2eRaw
 * keeps the window as given and builds a status filter; it serves get3020RstMap. Mapped rows
 * either become Srv6HopByHopFactory.Perf objects keyed by id, or are filtered to positive STATUS
 * and padded with per-minute status points. The handler's only state is its two helper managers.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.Srv6HopByHopFactory;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TWAMP指标相关业务处理
 */
public class TwampHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(TwampHandler.class);

    /**
     * 拓扑链路延时 TWAMP 1-hop
     */
    private static final String INDICATOR_10002 = "10002";

    /**
     * 上报的目的端网元id
     */
    private static final String PROPERTY_1015 = "1015";

    /**
     * 上报的目的端接口名
     */
    private static final String PROPERTY_1017 = "1017";

    /**
     * 上报的源端网元id
     */
    private static final String PROPERTY_1010 = "1010";

    /**
     * 出接口id
     */
    private static final String PROPERTY_11238 = "1238";
    /**
     * 入接口id
     */
    private static final String PROPERTY_1239 = "1239";

    /**
     * 最大单向时延
     */
    private static final String INDICATOR_10026 = "10026";

    private static final String PROMPT_ID = "id";

    /**
     * Adds filter entries taken from the request into the query parameter map. getE2e uses
     * constructFilter with a table code; getE2eRaw uses one of the two status-filter builders.
     */
    private final ConditionMgr conditionMgr = new ConditionMgr();

    /**
     * Called on the raw rows before key mapping, with the pair of raw keys holding the interface
     * ids for the table: 1238/1239 for 3020, 1015/1016 for 3050.
     */
    private final IpInfMgr ipInfMgr = new IpInfMgr();

    /**
     * twamp的e2e 3020
     *
     * @param paramOld param
     * @param mapper   mapper
     * @return 3020 e2e数据
     */
    public Map<String, Srv6HopByHopFactory.Perf> getE2e3020(PerfDataWebQryParam paramOld, String mapper) {
        // The JSON round trip builds a separate parameter object, so anything done to it further
        // down does not reach the caller's object.
        PerfDataWebQryParam paramNew = JsonUtil.fromJson(JsonUtil.toJson(paramOld), PerfDataWebQryParam.class);
        List<Map<String, Object>> hopByHopRows3020 = get3020RstList(paramNew, mapper);
        // Each mapped row becomes a Perf object. Collectors.toMap keys them by id, and the merge
        // function keeps the first row seen for a repeated id, so several time buckets of one test
        // collapse to the first one in list order.
        return hopByHopRows3020.stream().map(this::get3020E2E)
                .collect(Collectors.toMap(
                    Srv6HopByHopFactory.Perf::getId,
                    Function.identity(), (s1, s2) -> s1));
    }

    /**
     * y1731的e2e 3050
     *
     * @param paramOld param
     * @param mapper   mapper
     * @return 3050 e2e数据
     */
    public Map<String, Srv6HopByHopFactory.Perf> getE2eY1731(PerfDataWebQryParam paramOld, String mapper) {
        PerfDataWebQryParam paramNew = JsonUtil.fromJson(JsonUtil.toJson(paramOld), PerfDataWebQryParam.class);
        List<Map<String, Object>> hopByHopRows3050 = getY1731RstList(paramNew, mapper);
        // Same first-wins rule on duplicate ids as getE2e3020.
        return hopByHopRows3050.stream().map(this::getY1731E2E)
                .collect(Collectors.toMap(Srv6HopByHopFactory.Perf::getId, Function.identity(), (s1, s2) -> s1));
    }

    /**
     * Reads the named keys written by set3050 and builds a Perf with test type Y1731. The display
     * name joins source NE name, source interface name, destination NE name and destination
     * locator, e.g. A, ge1, B, ge2 give "A:ge1-B:ge2". Because set3050 fills DST_LOCATOR from raw
     * key 1017, the last part repeats the destination interface name.
     */
    private Srv6HopByHopFactory.Perf getY1731E2E(Map<String, Object> map) {
        String srcNodeName = SQMCastUtils.castObject(map.get("srcNeName"));
        String srcIfName = SQMCastUtils.castObject(map.get("SRC_IF_NAME"));
        String dstNodeName = SQMCastUtils.castObject(map.get("dstNeName"));
        String dstLocator = SQMCastUtils.castObject(map.get("DST_LOCATOR"));
        return new Srv6HopByHopFactory.Perf().setId(SQMCastUtils.castObject(map.get("id")))
            .setTestType("Y1731")
            .setStatus(SQMCastUtils.castObject(map.get("STATUS")))
            .setNickName(SQMCastUtils.castObject(map.get("NICK_NAME")))
            .setSrcNeId(SQMCastUtils.castObject(map.get("SRC_NODE_ID")))
            .setSrcNeRssId(SQMCastUtils.castObject(map.get("SRC_NODE_RSSUUID")))
            .setSrcNeName(SQMCastUtils.castObject(map.get("srcNeName")))
            .setSrcNeType(SQMCastUtils.castObject(map.get("SRC_NODE_TYPE")))
            .setSrcIfId(SQMCastUtils.castObject(map.get("SRC_IF_ID")))
            .setSrcIfRssId(SQMCastUtils.castObject(map.get("SRC_IF_RSSUUID")))
            .setSrcIfName(SQMCastUtils.castObject(map.get("SRC_IF_NAME")))
            .setDstNeId(SQMCastUtils.castObject(map.get("DST_NODE_ID")))
            .setDstNeRssId(SQMCastUtils.castObject(map.get("DST_NODE_RSSUUID")))
            .setDstNeName(SQMCastUtils.castObject(map.get("dstNeName")))
            .setDstNeType(SQMCastUtils.castObject(map.get("DST_NODE_TYPE")))
            .setDstIfId(SQMCastUtils.castObject(map.get("DST_IF_ID")))
            .setDstIfRssId(SQMCastUtils.castObject(map.get("DST_IF_RSSUUID")))
            .setDstIfName(SQMCastUtils.castObject(map.get("DST_IF_NAME")))
            .setDstLocator(SQMCastUtils.castObject(map.get("DST_LOCATOR")))
            .setName(String.format(Locale.ENGLISH, "%s:%s-%s:%s", srcNodeName, srcIfName, dstNodeName, dstLocator))
            .setMaxDelay(SQMCastUtils.castObject(map.get("MAX_DELAY")))
            .setDelayOverThresholdNum(SQMCastUtils.castObject(map.get("DELAY_OVER_THRESHOLD_NUM")))
            .setMaxPktLossRate(SQMCastUtils.castObject(map.get("MAX_PKT_LOSS_RATE")))
            .setPktLossRateOverThresholdNum(SQMCastUtils.castObject(map.get("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")))
            .setMaxJitter(SQMCastUtils.castObject(map.get("MAX_JITTER")))
            .setJitterOverThresholdNum(SQMCastUtils.castObject(map.get("DELAY_JITTER_OVER_THRESHOLD_NUM")));
    }

    /**
     * Same field mapping as getY1731E2E but tagged TWAMP. Here set3020Values takes DST_LOCATOR
     * from raw key 1007, not from the destination interface key 1013, so the name's last part can
     * differ from DST_IF_NAME.
     */
    public Srv6HopByHopFactory.Perf get3020E2E(Map<String, Object> map) {
        String srcNodeName = SQMCastUtils.castObject(map.get("srcNeName"));
        String srcIfName = SQMCastUtils.castObject(map.get("SRC_IF_NAME"));
        String dstNodeName = SQMCastUtils.castObject(map.get("dstNeName"));
        String dstLocator = SQMCastUtils.castObject(map.get("DST_LOCATOR"));
        return new Srv6HopByHopFactory.Perf().setId(SQMCastUtils.castObject(map.get("id")))
                .setTestType("TWAMP")
                .setStatus(SQMCastUtils.castObject(map.get("STATUS")))
                .setNickName(SQMCastUtils.castObject(map.get("NICK_NAME")))
                .setSrcNeId(SQMCastUtils.castObject(map.get("SRC_NODE_ID")))
                .setSrcNeRssId(SQMCastUtils.castObject(map.get("SRC_NODE_RSSUUID")))
                .setSrcNeName(SQMCastUtils.castObject(map.get("srcNeName")))
                .setSrcNeType(SQMCastUtils.castObject(map.get("SRC_NODE_TYPE")))
                .setSrcIfId(SQMCastUtils.castObject(map.get("SRC_IF_ID")))
                .setSrcIfRssId(SQMCastUtils.castObject(map.get("SRC_IF_RSSUUID")))
                .setSrcIfName(SQMCastUtils.castObject(map.get("SRC_IF_NAME")))
                .setDstNeId(SQMCastUtils.castObject(map.get("DST_NODE_ID")))
                .setDstNeRssId(SQMCastUtils.castObject(map.get("DST_NODE_RSSUUID")))
                .setDstNeName(SQMCastUtils.castObject(map.get("dstNeName")))
                .setDstNeType(SQMCastUtils.castObject(map.get("DST_NODE_TYPE")))
                .setDstIfId(SQMCastUtils.castObject(map.get("DST_IF_ID")))
                .setDstIfRssId(SQMCastUtils.castObject(map.get("DST_IF_RSSUUID")))
                .setDstIfName(SQMCastUtils.castObject(map.get("DST_IF_NAME")))
                .setDstLocator(SQMCastUtils.castObject(map.get("DST_LOCATOR")))
                .setName(String.format(Locale.ENGLISH, "%s:%s-%s:%s", srcNodeName, srcIfName, dstNodeName, dstLocator))
                .setMaxDelay(SQMCastUtils.castObject(map.get("MAX_DELAY")))
                .setDelayOverThresholdNum(SQMCastUtils.castObject(map.get("DELAY_OVER_THRESHOLD_NUM")))
                .setMaxPktLossRate(SQMCastUtils.castObject(map.get("MAX_PKT_LOSS_RATE")))
                .setPktLossRateOverThresholdNum(SQMCastUtils.castObject(map.get("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")))
                .setMaxJitter(SQMCastUtils.castObject(map.get("MAX_JITTER")))
                .setJitterOverThresholdNum(SQMCastUtils.castObject(map.get("DELAY_JITTER_OVER_THRESHOLD_NUM")));
    }

    /**
     * Fetches 3020 rows with the five-minute-aligned query, passes them to ipInfMgr with keys 1238
     * and 1239, then maps them to named fields.
     */
    public List<Map<String, Object>> get3020RstList(PerfDataWebQryParam paramOld, String mapper) {
        PerfDataWebQryParam paramNew = JsonUtil.fromJson(JsonUtil.toJson(paramOld), PerfDataWebQryParam.class);
        List<Map<String, Object>> e2eRawData = getE2e(paramNew, mapper, "3020");
        // Logs the count and the first raw row only when rows exist, since get(0) would throw on
        // an empty list.
        if (CollectionUtils.isNotEmpty(e2eRawData)) {
            LOGGER.warn("[query 3020 getData from druid]size:{},{}",
                e2eRawData.size(),
                JsonUtil.toJson(e2eRawData.get(0)));
        }
        // Must run before set3020, which reads and rewrites these same raw maps.
        ipInfMgr.setInterfaceData(e2eRawData, PROPERTY_11238, PROPERTY_1239, paramNew);
        return set3020(e2eRawData);
    }

    /**
     * Y1731 counterpart of get3020RstList, using table 3050 and interface keys 1015 and 1016; no
     * sample row is logged here.
     */
    public List<Map<String, Object>> getY1731RstList(PerfDataWebQryParam paramOld, String mapper) {
        PerfDataWebQryParam paramNew = JsonUtil.fromJson(JsonUtil.toJson(paramOld), PerfDataWebQryParam.class);
        List<Map<String, Object>> e2eRawData = getE2e(paramNew, mapper, "3050");
        ipInfMgr.setInterfaceData(e2eRawData, PROPERTY_1015, "1016", paramNew);
        return set3050(e2eRawData);
    }

    /**
     * Builds a fresh map per raw row instead of editing it in place. Each setValue call pairs an
     * output key with a raw numeric key; the time fields and the Node/Link type are added
     * directly.
     */
    private List<Map<String, Object>> set3050(List<Map<String, Object>> result) {
        List<Map<String, Object>> newResult = new ArrayList<>();

        result.forEach(map -> {
            Map<String, Object> newMap = Maps.newHashMap();
            MappingUtils mappingUtils = new MappingUtils(map, newMap);

            mappingUtils.setValue("srcNeName", "1012");
            mappingUtils.setValue("dstNeName", "1014");
            // SRC_NODE_ID and srcNeId both come from 1010, and DST_NODE_ID and dstNeId from 1015.
            // The same two raw keys decide the Node/Link type below.
            mappingUtils.setValue("SRC_NODE_ID", PROPERTY_1010);
            mappingUtils.setValue("DST_NODE_ID", PROPERTY_1015);
            mappingUtils.setValue("srcNeId", PROPERTY_1010);

            mappingUtils.setValue("NICK_NAME", "1002");
            mappingUtils.setValue("id", "1004");
            mappingUtils.setValue("dstNeId", PROPERTY_1015);
            mappingUtils.setValue("VPN_NAME", "1019");
            mappingUtils.setValue("SRC_NODE_TYPE", "1040");
            mappingUtils.setValue("DST_NODE_TYPE", "1041");
            // AVG_DELAY here and MAX_DELAY in fillIndicator both read raw key 10026.
            mappingUtils.setValue("AVG_DELAY", "10026");
            mappingUtils.setValue("AVG_PKT_LOSS_RATE", "10030");
            mappingUtils.setValue("srcIfName", "1013");
            mappingUtils.setValue("SRC_IF_NAME", "1013");
            mappingUtils.setValue("dstIfName", "1017");
            mappingUtils.setValue("DST_IF_NAME", "1017");
            mappingUtils.setValue("srcNeIP", "1029");
            mappingUtils.setValue("dstNeIP", "1031");
            mappingUtils.setValue("dstIfLoop", null);
            // DST_LOCATOR reuses raw key 1017, the same key as the destination interface name.
            mappingUtils.setValue("DST_LOCATOR", "1017");
            // Runs before STATUS, the interface ids and the traffic-rate keys are set.
            fillIndicator(mappingUtils);

            mappingUtils.setValue("STATUS", "10046");
            mappingUtils.setValue("SRC_IF_ID", "1011");
            mappingUtils.setValue("DST_IF_ID", "1016");
            fill3050TrafficRate(mappingUtils);
            mappingUtils.setValue("SERVICE_NAME", "1042");

            // The raw __timeLong is the text form of the bucket time written by getE2e or
            // getE2eRaw. It is parsed back to a double for __time and a Long for __timeLong, e.g.
            // "600000" gives 600000.0 and 600000L. A missing value becomes the text "null", which
            // new BigDecimal rejects with a NumberFormatException.
            newMap.put("__time", new BigDecimal(String.valueOf(map.get("__timeLong"))).doubleValue());
            newMap.put("__timeLong", Long.valueOf(String.valueOf(map.get("__timeLong"))));
            newMap.put("hopIndex", "0");
            // Equal source and destination NE ids mark the row as Node, otherwise Link.
            // Objects.equals also treats two missing ids as equal.
            newMap.put("type", Objects.equals(map.get(PROPERTY_1015), map.get(PROPERTY_1010)) ? "Node" : "Link");
            newMap.put("testType", "Y1731");
            newResult.add(newMap);
        });
        return newResult;
    }

    /**
     * Used by set3050 only. Each max indicator is set before its over-threshold count, and
     * transferZeroToNull is called with the count key and its indicator key once both are set.
     */
    private void fillIndicator(MappingUtils mappingUtils) {
        mappingUtils.setValue("MAX_DELAY", "10026");

        mappingUtils.setValue("DELAY_OVER_THRESHOLD_NUM", "10043");
        mappingUtils.transferZeroToNull("DELAY_OVER_THRESHOLD_NUM", "10026");

        mappingUtils.setValue("MAX_PKT_LOSS_RATE", "10039");
        mappingUtils.setValue("PKT_LOSS_RATE_OVER_THRESHOLD_NUM", "10045");
        mappingUtils.transferZeroToNull("PKT_LOSS_RATE_OVER_THRESHOLD_NUM", "10039");

        mappingUtils.setValue("MAX_JITTER", "10028");
        mappingUtils.setValue("DELAY_JITTER_OVER_THRESHOLD_NUM", "10044");
        mappingUtils.transferZeroToNull("DELAY_JITTER_OVER_THRESHOLD_NUM", "10028");
    }

    /**
     * The output and raw key names are identical for each traffic-rate field.
     */
    private void fill3050TrafficRate(MappingUtils mappingUtils) {
        mappingUtils.setValue("MAX_TRAFFIC_RATE", "MAX_TRAFFIC_RATE");
        mappingUtils.setValue("SD_TRAFFIC_RATE", "SD_TRAFFIC_RATE");
        mappingUtils.setValue("DS_TRAFFIC_RATE", "DS_TRAFFIC_RATE");
        mappingUtils.setValue("SD_MAX_TRAFFIC_RATE_PERIOD", "SD_MAX_TRAFFIC_RATE_PERIOD");
    }

    /**
     * TWAMP counterpart of set3050. It relies on set3020 having already written 1244 and 1245 into
     * each raw row, because srcNeType/SRC_NODE_TYPE and dstNeType/DST_NODE_TYPE read them.
     */
    private List<Map<String, Object>> set3020Values(List<Map<String, Object>> result) {
        List<Map<String, Object>> newResult = new ArrayList<>();

        result.forEach(map -> {
            Map<String, Object> newMap = Maps.newHashMap();
            MappingUtils mappingUtils = new MappingUtils(map, newMap);

            mappingUtils.setValue("dstNeName", "1012");

            mappingUtils.setValue("id", "1004");
            // Source NE id is raw key 1014 and destination is 1009; set3020 uses the same pair to
            // look up NE product names.
            mappingUtils.setValue("SRC_NODE_ID", "1014");
            mappingUtils.setValue("DST_NODE_ID", "1009");
            mappingUtils.setValue("srcNeId", "1014");
            mappingUtils.setValue("dstNeId", "1009");
            mappingUtils.setValue("NICK_NAME", "1234");
            mappingUtils.setValue("VPN_NAME", "1232");
            mappingUtils.setValue("SERVICE_NAME", "1226");
            mappingUtils.setValue("srcNeType", "1244");
            mappingUtils.setValue("SRC_NODE_TYPE", "1244");

            mappingUtils.setValue("AVG_DELAY", "10002");
            mappingUtils.setValue("AVG_PKT_LOSS_RATE", "10006");

            mappingUtils.setValue("dstIfName", "1013");
            mappingUtils.setValue("DST_IF_NAME", "1013");
            mappingUtils.setValue("DST_LOCATOR", "1007");
            mappingUtils.setValue("srcIfName", "1006");
            mappingUtils.setValue("SRC_IF_NAME", "1006");
            mappingUtils.setValue("srcNeIP", "1011");
            mappingUtils.setValue("dstNeType", "1245");
            mappingUtils.setValue("DST_NODE_TYPE", "1245");
            mappingUtils.setValue("dstNeIP", "1008");
            mappingUtils.setValue("srcNeName", "1020");
            mappingUtils.setValue("dstIfLoop", null);

            // Indicators, status and interface ids are mapped after the identity fields.
            mappingProperties(mappingUtils);

            // Same text-to-number time parsing as set3050.
            newMap.put("__time", new BigDecimal(String.valueOf(map.get("__timeLong"))).doubleValue());
            newMap.put("__timeLong", Long.valueOf(String.valueOf(map.get("__timeLong"))));
            newMap.put("hopIndex", "0");

            // 判断构建 Link，还是 Node
            if (Objects.equals(map.get("1009"), map.get("1014"))) {
                newMap.put("type", "Node");
            } else {
                newMap.put("type", "Link");
            }

            newMap.put("testType", "TWAMP");

            newResult.add(newMap);
        });
        return newResult;
    }

    /**
     * Maps the TWAMP max loss, delay, loss-rate and jitter indicators with their over-threshold
     * counts. Each transferZeroToNull call names a count and its indicator after both are set.
     * STATUS comes from 10055 and the interface ids from 1238/1239.
     */
    private void mappingProperties(MappingUtils mappingUtils) {
        mappingUtils.setValue("MAX_PKT_LOSS", "10015");
        mappingUtils.setValue("MAX_DELAY", "10008");
        mappingUtils.setValue("DELAY_OVER_THRESHOLD_NUM", "10056");
        mappingUtils.transferZeroToNull("DELAY_OVER_THRESHOLD_NUM", "10008");
        mappingUtils.setValue("MAX_PKT_LOSS_RATE", "10007");
        mappingUtils.setValue("PKT_LOSS_RATE_OVER_THRESHOLD_NUM", "10058");
        mappingUtils.transferZeroToNull("PKT_LOSS_RATE_OVER_THRESHOLD_NUM", "10007");
        mappingUtils.setValue("MAX_JITTER", "10009");
        mappingUtils.setValue("MAX_TRAFFIC_RATE", "MAX_TRAFFIC_RATE");
        mappingUtils.setValue("SD_TRAFFIC_RATE", "SD_TRAFFIC_RATE");
        mappingUtils.setValue("DS_TRAFFIC_RATE", "DS_TRAFFIC_RATE");
        mappingUtils.setValue("SD_MAX_TRAFFIC_RATE_PERIOD", "SD_MAX_TRAFFIC_RATE_PERIOD");
        mappingUtils.setValue("DELAY_JITTER_OVER_THRESHOLD_NUM", "10057");
        mappingUtils.transferZeroToNull("DELAY_JITTER_OVER_THRESHOLD_NUM", "10009");
        mappingUtils.setValue("STATUS", "10055");
        mappingUtils.setValue("SRC_IF_ID", "1238");
        mappingUtils.setValue("DST_IF_ID", "1239");
    }

    /**
     * Edits the raw maps in place before mapping. It copies the interface ids into
     * srcIfId/dstIfId, then looks up product names for all distinct NE ids in one inventory query
     * and stores them under 1244 (source) and 1245 (destination).
     */
    private List<Map<String, Object>> set3020(List<Map<String, Object>> result) {
        result.forEach(map -> {
            map.put("srcIfId", map.get("1238"));
            map.put("dstIfId", map.get("1239"));
        });
        // The set removes repeats, e.g. rows (A,B) and (B,C) query A, B and C once each.
        // String.valueOf turns a missing id into the text "null".
        Set<String> neIds = result.stream()
                .flatMap(map -> Stream.of(String.valueOf(map.get("1014")), String.valueOf(map.get("1009"))))
                .collect(Collectors.toSet());
        Map<String, Object> neId2NeType = getNeTypeByNeId(new ArrayList<>(neIds));
        result.forEach(map -> {
            // NE ids absent from the inventory result leave a null type, since HashMap.get returns
            // null.
            map.put("1244", neId2NeType.get(String.valueOf(map.get("1014"))));
            map.put("1245", neId2NeType.get(String.valueOf(map.get("1009"))));
        });
        return set3020Values(result);
    }

    /**
     * Asks the inventory for NE records whose uuid is in neIds, fetching only productName and
     * uuid. Keeps queryInventory's result keys and maps each to that record's productName.
     */
    private Map<String, Object> getNeTypeByNeId(List<String> neIds) {
        Map<String, Map<String, Object>> neDatas = InvUtils.queryInventory("NE",
                "uuid",
                neIds,
                Arrays.asList("productName", "uuid"));
        return neDatas.entrySet().stream()
                .collect(Collectors.toMap(
                    Map.Entry::getKey,
                    entry -> entry.getValue().get("productName")));
    }

    /**
     * Collects status rows for display. TWAMP rows are added when the request is L3VPN or TWAMP,
     * Y1731 rows when it is L2VPN or Y1731, and both when both checks pass. It uses getE2eRaw, so
     * the time window is not aligned and a status filter is built.
     */
    public Map<String, Object> get3020RstMap(PerfDataWebQryParam paramOld, String mapper) {
        List<Map<String, Object>> mappingList = new ArrayList<>(1);
        if (VpnCheckUtil.isL3VpnService(paramOld) || VpnCheckUtil.isTwampVpn(paramOld)) {
            mappingList.addAll(getTwampRstMap(paramOld, mapper));
        }

        if (VpnCheckUtil.isL2VpnService(paramOld) || VpnCheckUtil.isY1731Vpn(paramOld)) {
            mappingList.addAll(getY1731RstMap(paramOld));
        }

        List<Map<String, Object>> mappingListNew = new ArrayList<>();
        // Drops rows without STATUS and rows whose STATUS parses to zero or less; a non-numeric
        // STATUS makes parseDouble throw.
        mappingList.stream().filter(map -> {
            if (map.get("STATUS") == null) {
                return false;
            }
            return Double.parseDouble(map.get("STATUS").toString()) > 0;
        }).forEach(map -> {
            mappingListNew.add(map);
            // Each kept row is followed by four maps holding only its STATUS and a __time one to
            // four minutes later. A row at 600000.0 adds points at 660000, 720000, 780000 and
            // 840000.
            for (int i = 1; i <= 4; i++) {
                // The cast relies on set3050 and set3020Values storing __time as a Double.
                double time = (double) map.get("__time");
                Object status = map.get("STATUS");
                Map<String, Object> addMap = ImmutableMap.of("STATUS", status, "__time", i * 60000 + time);
                mappingListNew.add(addMap);
            }
        });

        // total counts the padded points too, e.g. three kept rows give 15.
        return ImmutableMap.of("result", mappingListNew, "total", mappingListNew.size());
    }

    /**
     * Y1731业务指标查询
     *
     * @param paramOld Y1731查询入参
     * @return Y1731业务指标查询结果
     */
    private List<Map<String, Object>> getY1731RstMap(PerfDataWebQryParam paramOld) {
        // The fixed mapper name makes getE2eRaw build the general status filter instead of the
        // TWAMP one.
        List<Map<String, Object>> e2eRawData3050 = getE2eRaw(paramOld, "query3050HistoryData");
        if (CollectionUtils.isNotEmpty(e2eRawData3050)) {
            LOGGER.warn("[query 3020 getData from druid e2eRawData3050]{}",
                JsonUtil.toJson(e2eRawData3050.get(0)));
        }
        return set3050(e2eRawData3050);
    }

    /**
     * Twamp业务指标查询
     *
     * @param paramOld Twamp查询入参
     * @return Twamp业务指标查询结果
     */
    private List<Map<String, Object>> getTwampRstMap(PerfDataWebQryParam paramOld, String mapper) {
        // The mapper comes from the caller, so getE2eRaw picks the TWAMP status filter for any
        // name other than query3050HistoryData.
        List<Map<String, Object>> e2eRawData = getE2eRaw(paramOld, mapper);
        if (CollectionUtils.isNotEmpty(e2eRawData)) {
            LOGGER.warn("[query 3020 getData from druid]{}", JsonUtil.toJson(e2eRawData.get(0)));
        }

        return set3020(e2eRawData);
    }

    /**
     * getE2eRaw
     *
     * @param paramOld param
     * @param mapper mapper
     * @return 3020 origin data
     */
    private List<Map<String, Object>> getE2eRaw(PerfDataWebQryParam paramOld, String mapper) {
        LOGGER.error("query 3020 param {},{}", mapper, JsonUtil.toJson(paramOld));
        Map<String, Object> params = new HashMap<>(16);
        // Start and end times are passed unchanged, unlike in getE2e.
        params.put("startTime", paramOld.getStartTime());
        params.put("endTime", paramOld.getEndTime());
        if ("query3050HistoryData".equals(mapper)) {
            conditionMgr.constructStatusFilter(paramOld, params);
        } else {
            conditionMgr.constructStatusFilterTwamp(paramOld, params);
        }
        LOGGER.error("[query 3020 param]{}", JsonUtil.toJson(params));
        // A new DAO per call; query returns JSON text, which is parsed into PerfDataResponse.
        ProxyDao perfDataDao = new HistoryDataDao();
        PerfDataResponse respPerfData =
                JsonUtil.fromJson(perfDataDao.query(mapper, params), PerfDataResponse.class);
        LOGGER.error("query 3020 respPerfData total: {}", respPerfData.getTotal());
        List<Result> results = respPerfData.getResultSet();
        if (CollectionUtils.isNotEmpty(results)) {
            LOGGER.warn("[query 3020 druid data]{}", JsonUtil.toJson(results.get(0)));
        }

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("total", 0);
        retMap.put("result", Collections.emptyList());
        // A null or empty result set gives an empty immutable list rather than null.
        if (CollectionUtils.isEmpty(results)) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> retLst = new ArrayList<>(results.size());
        // Each Result is one time bucket holding many rows, and every row becomes its own map
        // stamped with the bucket time, so n buckets of m rows give n*m maps.
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                continue;
            }
            for (Row row : rows) {
                Map<String, Object> detail = new HashMap<>();
                // __timeLong keeps the time as text (plain digits for a whole number) and __time
                // as a long; set3050 and set3020Values later parse the text form.
                detail.put("__timeLong", new BigDecimal(Long.toString(currTime)).toEngineeringString());
                detail.put("__time", currTime);
                // Inventory entries go in first, so a data entry with the same key overwrites
                // them.
                detail.putAll(row.getInventory());
                detail.putAll(row.getData());
                retLst.add(detail);
            }
        }
        retMap.put("total", respPerfData.getTotal());
        retMap.put("result", retLst);
        return SQMCastUtils.castObject(retMap.get("result"));
    }

    /**
     * getE2e
     *
     * @param paramOld param
     * @param mapper mapper
     * @param table 指标
     * @return result
     */
    public List<Map<String,Object>> getE2e(PerfDataWebQryParam paramOld, String mapper, String table) {
        LOGGER.error("query 3020 param {},{}", mapper, JsonUtil.toJson(paramOld));
        Map<String, Object> params = new HashMap<>(16);
        // The start time is rounded down to a five-minute (300000 ms) boundary, e.g. 1000000
        // becomes 900000.
        params.put("startTime", paramOld.getStartTime() - paramOld.getStartTime() % (5 * 60 * 1000));
        params.put("endTime", paramOld.getEndTime() - paramOld.getStartTime() % (5 * 60 * 1000));
        // The table code ("3020" or "3050") is passed so the filter added to params can depend on
        // the table.
        conditionMgr.constructFilter(paramOld, params, table);
        LOGGER.error("[query 3020 param]{}", JsonUtil.toJson(params));
        ProxyDao perfDataDao = new HistoryDataDao();
        PerfDataResponse respPerfData =
            JsonUtil.fromJson(perfDataDao.query(mapper, params), PerfDataResponse.class);
        LOGGER.error("query 3020 respPerfData total: {}", respPerfData.getTotal());
        List<Result> results = respPerfData.getResultSet();
        if (CollectionUtils.isNotEmpty(results)) {
            LOGGER.warn("[query 3020 druid data]{}", JsonUtil.toJson(results.get(0)));
        }

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("total", 0);
        retMap.put("result", Collections.emptyList());
        if (CollectionUtils.isEmpty(results)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> retLst = new ArrayList<>(results.size());
        // Same flattening as getE2eRaw: one map per row, stamped with its bucket time, with data
        // entries overriding inventory entries.
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                continue;
            }
            for (Row row : rows) {
                Map<String, Object> detail = new HashMap<>();
                detail.put("__timeLong", new BigDecimal(Long.toString(currTime)).toEngineeringString());
                detail.put("__time", currTime);
                detail.putAll(row.getInventory());
                detail.putAll(row.getData());
                retLst.add(detail);
            }
        }
        retMap.put("total", respPerfData.getTotal());
        retMap.put("result", retLst);
        return SQMCastUtils.castObject(retMap.get("result"));
    }
}
