/*
 * Builds inventory filters and multi-flow path requests, turns the path service response into
 * per-flow lists of hop paths, reshapes end-to-end rows and attaches node and interface names to
 * hop rows from a path. It also swaps sub-interface IDs for their main-interface IDs and back. The
 * swap keeps per-thread state: replaceSub2Main must run first on the same thread, filling
 * SUB_MAIN_PAIR_LIST through queryMainId and fill2Cache, before the replaceMain2Sub overloads map
 * results back onto the sub-interface IDs. Indicator values below zero are dropped to empty or
 * null.
 */
package com.syberel.app.srv6.perf.util;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.util.NewModelInvUtil;
import com.syberel.sqmipranservice.model.FlowPathTimeRangeDto;
import com.syberel.sqmipranservice.model.HopRespDto;
import com.syberel.sqmipranservice.model.MultiFlowPathReq;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.sqmipranservice.model.SubFlowPathRespDto;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * hopByHopUtil 类
 *
 */
public final class HopByHopUtil {
    /**
     * 入接口字段
     */
    public static final String A_INTERFACE_ID = "a_interface_id";

    private static final Logger LOGGER = LoggerFactory.getLogger(HopByHopUtil.class);

    /**
     * Private copies of keys with the same values as the matching Constant fields; these are the
     * key names written by HopDataAdaptor and read here from hop rows.
     */
    private static final String DST_NE_ID_UNDERLINE = "dst_ne_id";
    private static final String Z_INTERFACE_ID = "z_interface_id";
    private static final String SRC_NE_ID = "srcNeId";
    private static final String DST_NE_ID = "dstNeId";
    private static final String MAX_DELAY = "MAX_DELAY";
    private static final String MAX_PKT_LOSS_RATE = "MAX_PKT_LOSS_RATE";
    private static final String MAX_DELAY_JITTER = "MAX_DELAY_JITTER";
    private static final String MAX_JITTER = "MAX_JITTER";
    private static final String NE_ID = "ne_id";
    private static final String SRC_NE_NAME = "srcNeName";
    private static final String SRC_IF_NAME = "srcIfName";
    private static final String DST_NE_NAME = "dstNeName";
    private static final String DST_IF_NAME = "dstIfName";

    /**
     * Threshold-count keys that convertE2eInfo copies under the same names.
     */
    private static final String PKT_LOSS_RATE_OVER_THRESHOLD_NUM = "PKT_LOSS_RATE_OVER_THRESHOLD_NUM";
    private static final String DELAY_OVER_THRESHOLD_NUM = "DELAY_OVER_THRESHOLD_NUM";

    private static final String SUB = "sub";
    private static final int HTTP_CODE_OK = 200;

    /**
     * Upper-case key under which convertE2eInfo both reads and writes the status value.
     */
    private static final String STATUS = "STATUS";

    /**
     * Holds (sub-interface ID, main-interface ID) pairs, one list per thread, so concurrent
     * requests keep their own pairs. replaceSub2Main clears and refills the calling thread's list,
     * and the replaceMain2Sub methods use whatever pairs that thread's last fill left.
     */
    private static final ThreadLocal<List<Pair<String, String>>> SUB_MAIN_PAIR_LIST =
            ThreadLocal.withInitial(ArrayList::new);

    /**
     * Static helpers only; no instances.
     */
    private HopByHopUtil() {
    }

    /**
     * The criteria string refers to expressions by ID, so the IDs condition1 and condition2 set
     * below must match it. Both values are wrapped in single quotes, so a flowId of 42 is sent as
     * '42'.
     */
    public static Filter buildQueryIFitFlowFilter(String flowId, String devFlowId) {
        String strCondition = "condition1 and condition2";
        Condition invFilter = new Condition();
        invFilter.setCriteria(strCondition);

        Expression expression = new Expression();
        expression.setId("condition1");
        expression.setName("id");
        expression.setOperator("=");
        expression.setValue("'" + flowId + "'");

        Expression expression2 = new Expression();
        expression2.setId("condition2");
        expression2.setName("FlowId");
        expression2.setOperator("=");
        expression2.setValue("'" + devFlowId + "'");
        invFilter.setCondList(Arrays.asList(expression, expression2));

        Filter filter = new Filter();
        filter.setInvFilter(invFilter);
        return filter;
    }

    /**
     * Joins one clause per flow ID with ||, so the set {a, b} gives Flow.id==a||Flow.id==b, in set
     * iteration order.
     */
    public static MultiFlowPathReq buildFlowPathRequest(Set<String> flowIds, long startTime, long endTime) {
        MultiFlowPathReq request = new MultiFlowPathReq();
        request.setSolution("MobileCarrier");
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setMeasurableType("Flow");
        request.setResourceType("VLL_MONITOR");
        request.setApp("5GIDN");
        StringBuilder filterSB = new StringBuilder();
        for (String flowId : flowIds) {
            filterSB.append("Flow.id==").append(flowId).append("||");
        }
        String filter = filterSB.toString();
        // Strips the trailing ||. With an empty flowIds set the string is empty, so substring(0,
        // -2) throws StringIndexOutOfBoundsException.
        filter = filter.substring(0, filter.length() - 2);
        LOGGER.warn("the filter of query paths : {}", filter);
        request.setFilter(filter);
        return request;
    }

    /**
     * Maps each flow ID to its list of sub-paths, each sub-path being the ordered hop list from
     * the response.
     */
    public static Map<String, List<List<HopRespDto>>> handleResponse(MultiFlowPathResp flowResp) {
        Map<String, List<List<HopRespDto>>> result = new HashMap<>();
        for (FlowPathTimeRangeDto flow : flowResp.getFlowPaths()) {
            // Flows with no time ranges get no entry in the result at all.
            if (CollectionUtils.isEmpty(flow.getFlowPathsTimeRange())) {
                continue;
            }
            List<List<HopRespDto>> morePath = new ArrayList<>();
            // Only the first time range of each flow is used; any later ranges are ignored.
            List<SubFlowPathRespDto> subFlowPathRespDtoList = flow.getFlowPathsTimeRange().get(0).getFlowPath();
            for (SubFlowPathRespDto item : subFlowPathRespDtoList) {
                List<HopRespDto> innerList = item.getSubFlowPath();
                morePath.add(innerList);
            }
            // If the response repeats a flow ID, the later flow's paths overwrite the earlier
            // ones.
            result.put(flow.getFlowId(), morePath);
        }
        LOGGER.warn("[VLL]: resp of AnlyModelService : {}", JsonUtil.toJson(result));
        return result;
    }

    /**
     * 返回最终的e2e信息
     **/
    public static Map<String, Object> convertE2eInfo(Map<String, Object> e2eData) {
        // Renames the end-to-end row's node and interface keys to the srcNe/dstNe key names used
        // for hops. Any absent source key yields a null value.
        Map<String, Object> e2eMap = new HashMap<>();
        e2eMap.put(SRC_NE_ID, e2eData.get("SRC_NODE_ID"));
        e2eMap.put(DST_NE_ID, e2eData.get("DST_NODE_ID"));
        e2eMap.put(MAX_DELAY, e2eData.get(MAX_DELAY));
        e2eMap.put(STATUS, e2eData.get(STATUS));
        e2eMap.put(MAX_PKT_LOSS_RATE, e2eData.get(MAX_PKT_LOSS_RATE));
        // The source MAX_DELAY_JITTER value is stored under MAX_JITTER, the reverse of
        // HopDataAdaptor's mapping.
        e2eMap.put(MAX_JITTER, e2eData.get(MAX_DELAY_JITTER));
        e2eMap.put(PKT_LOSS_RATE_OVER_THRESHOLD_NUM, e2eData.get(PKT_LOSS_RATE_OVER_THRESHOLD_NUM));
        e2eMap.put(DELAY_OVER_THRESHOLD_NUM, e2eData.get(DELAY_OVER_THRESHOLD_NUM));
        e2eMap.put(SRC_NE_NAME, e2eData.get("SRC_NODE_NAME"));
        e2eMap.put(DST_NE_NAME, e2eData.get("DST_NODE_NAME"));
        e2eMap.put(SRC_IF_NAME, e2eData.get("SRC_IF_NAME"));
        e2eMap.put(DST_IF_NAME, e2eData.get("DST_IF_NAME"));
        return e2eMap;
    }

    /**
     * Fills source and destination node and interface names into matching hop rows in place.
     */
    public static void addField2Hops(List<Map<String, Object>> hops, List<HopRespDto> longestPath) {
        for (Map<String, Object> hop : hops) {
            // 路径首尾两个节点不处理
            for (int i = 1; i < longestPath.size() - 1; i++) {
                HopRespDto curNode = longestPath.get(i);
                HopRespDto nextNode = longestPath.get(i + 1);
                // The first case is a hop inside one node: both ne_id and dst_ne_id equal curNode,
                // a_interface_id equals its in-interface and z_interface_id its out-interface. The
                // hop values go through String.valueOf, so a missing field becomes the text null.
                if (curNode.getNodeId().equals(String.valueOf(hop.get(NE_ID))) &&
                        curNode.getNodeId().equals(String.valueOf(hop.get(DST_NE_ID_UNDERLINE))) &&
                        String.valueOf(hop.get(A_INTERFACE_ID)).equals(curNode.getInIfcId()) &&
                        String.valueOf(hop.get(Z_INTERFACE_ID)).equals(curNode.getOutIfcId())) {
                    hop.put(SRC_NE_NAME, curNode.getNodeName());
                    hop.put(SRC_IF_NAME, curNode.getInIfcName());
                    hop.put(DST_NE_NAME, curNode.getNodeName());
                    hop.put(DST_IF_NAME, curNode.getOutIfcName());
                } else if (curNode.getNodeId().equals(String.valueOf(hop.get(NE_ID))) &&
                        nextNode.getNodeId().equals(String.valueOf(hop.get(DST_NE_ID_UNDERLINE))) &&
                        String.valueOf(hop.get(A_INTERFACE_ID)).equals(curNode.getOutIfcId()) &&
                        String.valueOf(hop.get(Z_INTERFACE_ID)).equals(nextNode.getInIfcId())) {
                    hop.put(SRC_NE_NAME, curNode.getNodeName());
                    hop.put(SRC_IF_NAME, curNode.getOutIfcName());
                    hop.put(DST_NE_NAME, nextNode.getNodeName());
                    hop.put(DST_IF_NAME, nextNode.getInIfcName());
                }
            }
        }
    }

    /**
     * Parses the value's text as a double and keeps the original object, not the parsed number,
     * when it is zero or more. For example, 0.5 gives Optional.of(0.5), while -1 and NaN give
     * empty. Text that is not numeric throws NumberFormatException.
     */
    public static Optional<Object> checkAndConvertIndiData(Object indiDataObj) {
        if (Objects.isNull(indiDataObj)) {
            return Optional.empty();
        }
        return Double.parseDouble(String.valueOf(indiDataObj)) >= 0 ? Optional.of(indiDataObj) : Optional.empty();
    }

    /**
     * Keeps every key. Null or negative indicator values become null, except __time, which passes
     * through unchanged even when negative.
     */
    public static Map<String, Object> checkAndConvertIndiDataMap(Map<String, Double> data) {
        Map<String, Object> newData = new HashMap<>();
        for (Map.Entry<String, Double> entry : data.entrySet()) {
            if ("__time".equals(entry.getKey())) {
                newData.put(entry.getKey(), entry.getValue());
                continue;
            }
            newData.put(entry.getKey(), HopByHopUtil.checkAndConvertIndiData(entry.getValue()).orElse(null));
        }
        return newData;
    }

    /**
     * 查询子接口对应的主接口ID，并填充缓存
     * @param ifIds 接口ID
     * @param time 查询时间
     */
    public static void queryMainId(Set<String> ifIds, long time) {
        // The first query has no time bounds and keeps only rows whose ISSUBLTP equals the string
        // 1, so a non-string value never counts as a sub-interface.
        String ifIdFilter = NewModelInvUtil.buildPropertyFilter(Constant.TBL_INTERFACE, Constant.RES_INS_ID, ifIds);
        List<String> subProps = Arrays.asList(Constant.RES_INS_ID, Constant.PARENTID, Constant.ISSUBLTP);
        List<Map<String, Object>> allIfs = NewModelInvUtil.query(subProps, Constant.TBL_INTERFACE, ifIdFilter, null, null);
        List<Map<String, Object>> subIfs = allIfs.stream()
                .filter(item -> Constant.IS_SUB_IF.equals(item.get(Constant.ISSUBLTP)))
                .collect(Collectors.toList());

        List<String> subIfParentId = subIfs.stream()
                .map(subIf -> String.valueOf(subIf.get(Constant.PARENTID)))
                .collect(Collectors.toList());

        // With no sub-interfaces the thread's pair list is left as it was. This method never
        // clears that list itself; replaceSub2Main does.
        if (CollectionUtil.isEmpty(subIfParentId)) {
            LOGGER.warn("[VLL] no sub interface");
            return;
        }
        String fdnFilter = NewModelInvUtil.buildPropertyFilter(Constant.TBL_INTERFACE, Constant.FDN_ID, subIfParentId);
        List<String> mainProps = Arrays.asList(Constant.RES_INS_ID, Constant.FDN_ID);
        // Main interfaces are matched by their FDN ID against the sub-interfaces' parent IDs,
        // queried at the single instant time.
        List<Map<String, Object>> mainIfs = NewModelInvUtil.query(mainProps, Constant.TBL_INTERFACE, fdnFilter, time, time);
        // 后续需要用到的cache填充
        fill2Cache(subIfs, mainIfs);
    }

    /**
     * Appends a (sub RES_INS_ID, main RES_INS_ID) pair for each sub row whose PARENTID equals a
     * main row's FDN ID. A sub row without PARENTID throws NullPointerException on equals.
     */
    private static void fill2Cache(List<Map<String, Object>> subIfs, List<Map<String, Object>> mainIfs) {
        for (Map<String, Object> subIf : subIfs) {
            for (Map<String, Object> mainIf : mainIfs) {
                if (subIf.get(Constant.PARENTID).equals(mainIf.get(Constant.FDN_ID))) {
                    SUB_MAIN_PAIR_LIST.get().add(new Pair<>(String.valueOf(subIf.get(Constant.RES_INS_ID)),
                            String.valueOf(mainIf.get(Constant.RES_INS_ID))));
                }
            }
        }
    }

    /**
     * 将子接口ID替换为主接口ID
     *
     * @param ifIds 接口ID集合
     * @param time 查询时间
     */
    public static void replaceSub2Main(Set<String> ifIds, long time) {
        // Clears first so pairs from an earlier call on this thread do not carry over into this
        // request.
        SUB_MAIN_PAIR_LIST.get().clear();
        queryMainId(ifIds, time);

        if (SUB_MAIN_PAIR_LIST.get().isEmpty()) {
            return;
        }
        Set<String> subIfIds = SUB_MAIN_PAIR_LIST.get().stream().map(Pair::getKey).collect(Collectors.toSet());
        Set<String> mainIfIds = SUB_MAIN_PAIR_LIST.get().stream().map(Pair::getValue).collect(Collectors.toSet());
        // Mutates the caller's set, which must therefore be modifiable. For example, {s1, x} with
        // the pair (s1, m1) becomes {x, m1}.
        ifIds.removeAll(subIfIds);
        ifIds.addAll(mainIfIds);
        LOGGER.warn("[VLL] pair of subId and mainId : {}", SUB_MAIN_PAIR_LIST.get());
    }

    /**
     * 将工具缓存中主接口id值赋给子接口，用于返回给前端
     *
     * @param map   映射
     * @param <V>   泛型
     */
    public static <V> void replaceMain2Sub(Map<String, V> map) {
        // Moves each main ID's value to its sub ID and drops the main key. If two sub IDs share
        // one main ID, the first pair moves the value and removes the key, so the second sub ID
        // gets nothing.
        SUB_MAIN_PAIR_LIST.get().forEach(pair -> {
            if (map.containsKey(pair.getValue())) {
                map.put(pair.getKey(), map.get(pair.getValue()));
                map.remove(pair.getValue());
            }
        });
    }

    /**
     * 主接口的CRC数据替换为子接口
     *
     * @param crcIfs 接口ID集合
     */
    public static void replaceMain2Sub(Set<String> crcIfs) {
        // Same rule for a set: a present main ID is swapped for its sub ID, and when sub IDs share
        // a main ID only the first one is added.
        SUB_MAIN_PAIR_LIST.get().forEach(pair -> {
            if (crcIfs.contains(pair.getValue())) {
                crcIfs.add(pair.getKey());
                crcIfs.remove(pair.getValue());
            }
        });
    }

    /**
     * 判定是否为丢失端接口拓扑信息
     *
     * @param node node元素
     * @return 判定结果
     */
    public static boolean isLossIfc(HopRespDto node) {
        // True when either the in-interface or the out-interface ID is missing.
        return Objects.isNull(node.getInIfcId()) || Objects.isNull(node.getOutIfcId());
    }

    /**
     * 根据flowId，找到对应拓扑结构里的用到的接口ID
     *
     * @param flowPaths 路径
     * @param flowId    flowId
     * @return 所用到的接口ID
     */
    public static Set<String> getIfcs(Map<String, List<List<HopRespDto>>> flowPaths, String flowId) {
        // Gathers every non-null in- and out-interface ID across all paths of the flow. An unknown
        // flow gives an empty, modifiable set that can be passed to replaceSub2Main.
        Set<String> ifIds = new HashSet<>();
        List<List<HopRespDto>> rows = flowPaths.get(flowId);
        if (Objects.isNull(rows)) {
            return ifIds;
        }
        rows.forEach(row -> row.forEach(node -> {
            if (!Objects.isNull(node.getOutIfcId())) {
                ifIds.add(node.getOutIfcId());
            }
            if (!Objects.isNull(node.getInIfcId())) {
                ifIds.add(node.getInIfcId());
            }
        }));
        return ifIds;
    }

    /**
     * 根据e2e数据，生成页面返回
     *
     * @param e2eData e2e数据
     * @return 页面返回数据结构
     */
    public static Map<String, Object> genRstForEmptyPath(Map.Entry<String, Map<String, Object>> e2eData) {
        // The entry's key is unused. Only the e2e list has content; the ne, fault and perf lists
        // are empty and immutable.
        Map<String, Object> flowMap = new HashMap<>();
        flowMap.put("e2e", Collections.singletonList(HopByHopUtil.convertE2eInfo(e2eData.getValue())));
        flowMap.put("ne", Collections.emptyList());
        flowMap.put("fault", Collections.emptyList());
        flowMap.put("perf", Collections.emptyList());
        return flowMap;
    }

    /**
     * 反转义查询参数
     *
     * @param param 未反转义的查询参数
     */
    public static void unescapeParam(PerfDataWebQryParam param) {
        // Each level is null-checked, but getCondList itself must not return null. Values are
        // HTML-unescaped in place, so &lt;a&gt; becomes <a>.
        if (Objects.isNull(param) || Objects.isNull(param.getFilter()) || Objects.isNull(param.getFilter().getInvFilter())) {
            return;
        }
        param.getFilter().getInvFilter().getCondList().forEach(cond -> cond.setValue(HtmlUtils.htmlUnescape(cond.getValue())));
    }

}
