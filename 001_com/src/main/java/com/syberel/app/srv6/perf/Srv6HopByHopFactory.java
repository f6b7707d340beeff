/*
 * Answers an SRv6 hop-by-hop query as JSON, taking one of two branches by test type. The iFIT
 * branch keeps the latest end-to-end row of each flow and asks the analysis service for all flow
 * paths at once. It then loads interface data for every path interface in one call and, for each
 * flow, queries its hop rows and builds the node and link list of its longest path. Fault points
 * for that list come from the inherited calcFault. The test branch merges TWAMP and Y.1731
 * end-to-end records and flags which of their end interfaces are over threshold.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.TwampHandler;
import com.huawei.cloudsop.sqmipranservice.common.VpnCheckUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.util.HopByHopUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.HopRespDto;
import com.syberel.sqmipranservice.model.MultiFlowPathReq;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hop-by-hop quality of SRv6 monitors. iFIT flows are shown along their paths with the hop data
 * and the fault points; TWAMP and Y.1731 tests measure end to end only, so they are shown as
 * their end-to-end records with the state of their end interfaces.
 */
public class Srv6HopByHopFactory extends HopByHopFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6HopByHopFactory.class);

    /**
     * Analysis-service endpoint that returns the paths of many flows in a single POST.
     */
    private static final String FLOW_PATHS_URL = "/rest/anlymodelservice/v1/flows/paths";

    /**
     * Mapper for the per-flow hop rows; it is also written into the param's type before each hop
     * query.
     */
    private static final String HOP_MAPPER = "queryIFITFlowPerfData";

    private static final String TWAMP_MAPPER = "query3020HistoryData";

    private static final String Y1731_MAPPER = "query3050HistoryData";

    /**
     * Key under which a simpeleQuery answer holds its rows.
     */
    private static final String RESULT = "result";

    /**
     * The key text is part of the JSON answer of both branches, so changing it changes what
     * clients read.
     */
    private static final String IF_OVER_THRESHOLD = "ifOverThreshod";

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) throws ServiceException {
        HopByHopUtil.unescapeParam(param);
        // A null ext param map leaves testType null, which selects the iFIT branch.
        String testType = param.getExtParam() == null ? null : param.getExtParam().get("test_type");
        // A missing or empty test_type, or "IFIT" in any letter case, goes to the iFIT branch; any
        // other value, such as "TWAMP", goes to queryTestE2e.
        if (StringUtils.isNotEmpty(testType) && !StringUtils.equalsIgnoreCase("IFIT", testType)) {
            return JsonUtil.toJson(queryTestE2e(param));
        }
        return JsonUtil.toJson(queryIfitHopByHop(param, mapper));
    }

    /**
     * Builds the end-to-end answer: records keyed as the handler returns them under "e2e", plus
     * threshold flags for their end interfaces.
     */
    private Map<String, Object> queryTestE2e(PerfDataWebQryParam param) {
        TwampHandler twampHandler = new TwampHandler();
        Map<String, Perf> perfs = new LinkedHashMap<>();
        if (VpnCheckUtil.isTwampVpn(param) || VpnCheckUtil.isL3VpnService(param)) {
            perfs.putAll(twampHandler.getE2e3020(param, TWAMP_MAPPER));
        }
        // A param can pass both VPN checks; then Y.1731 records are put after the TWAMP ones and
        // replace any with the same key.
        if (VpnCheckUtil.isY1731Vpn(param) || VpnCheckUtil.isL2VpnService(param)) {
            perfs.putAll(twampHandler.getE2eY1731(param, Y1731_MAPPER));
        }
        // End interfaces of every record, deduplicated, with empty ids skipped.
        Set<String> ifIds = new HashSet<>();
        perfs.values().forEach(perf -> {
            addIf(ifIds, perf.getSrcIfId());
            addIf(ifIds, perf.getDstIfId());
        });
        Map<String, Object> rst = new HashMap<>();
        rst.put("e2e", perfs);
        // Interface data is read at the query's end time only, and no data query is made when no
        // interface id was found.
        rst.put(IF_OVER_THRESHOLD, ifOverThresholds(ifIds, param.getEndTime()));
        return rst;
    }

    private Map<String, Object> queryIfitHopByHop(PerfDataWebQryParam param, String mapper) throws ServiceException {
        // The rows may be absent, in which case the map stays empty.
        List<Map<String, Object>> e2eRows = SQMCastUtils.castObject(simpeleQuery(param, mapper).get(RESULT));
        // A LinkedHashMap keeps each flow in the order of its earliest row after sorting, because
        // later puts of the same key do not move it.
        Map<String, Map<String, Object>> allE2eData = new LinkedHashMap<>();
        if (e2eRows != null) {
            // The latest record of a flow wins.
            e2eRows.stream().sorted(Comparator.comparingDouble(row -> toTime(row.get("__time"))))
                .forEach(row -> allE2eData.put(String.valueOf(row.get("id")), row));
        }
        Map<String, Object> rst = new HashMap<>();
        // With no rows the answer is an empty map, without the hopByHop or threshold keys.
        if (allE2eData.isEmpty()) {
            LOGGER.warn("[SRV6] no e2e data for mapper {}", mapper);
            return rst;
        }
        // One request covers all flows; on any failure an empty map comes back, so every flow then
        // takes the empty-path branch below.
        Map<String, List<List<HopRespDto>>> flowPaths = getFlowPaths(allE2eData.keySet(), param.getStartTime(),
            param.getEndTime());
        Set<String> allIfIds = new HashSet<>();
        // The interfaces of all flows are gathered so their data is fetched once and shared by
        // every flow's fault check and the threshold flags.
        flowPaths.keySet().forEach(flowId -> allIfIds.addAll(HopByHopUtil.getIfcs(flowPaths, flowId)));
        Map<String, Response> ifcPerfData = IfIndicators.getInstance()
            .getPerfData(new ArrayList<>(allIfIds), param.getEndTime(), IfIndicators.IPRAN);

        Map<String, Object> allFlowMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e2eData : allE2eData.entrySet()) {
            String flowId = e2eData.getKey();
            List<List<HopRespDto>> paths = flowPaths.get(flowId);
            // A flow without a path still appears in the answer, built from its end-to-end row
            // alone.
            if (paths == null || paths.isEmpty()) {
                allFlowMap.put(flowId, HopByHopUtil.genRstForEmptyPath(e2eData));
                continue;
            }
            // A missing devFlowId becomes the text "null" through String.valueOf.
            String devFlowId = String.valueOf(e2eData.getValue().get("devFlowId"));
            // The param is changed in place for each flow, so after the loop it holds the last
            // flow's filter and the hop mapper as its type.
            param.setFilter(HopByHopUtil.buildQueryIFitFlowFilter(flowId, devFlowId));
            param.setType(HOP_MAPPER);
            List<Map<String, Object>> hops = SQMCastUtils.castObject(simpeleQuery(param, HOP_MAPPER).get(RESULT));
            allFlowMap.put(flowId, calcFlow(paths, e2eData.getValue(), hops == null ? new ArrayList<>() : hops,
                ifcPerfData));
        }
        rst.put("hopByHop", allFlowMap);
        // Reuses the interface data already loaded for fault detection instead of querying again.
        rst.put(IF_OVER_THRESHOLD, IfIndicators.getInstance()
            .getOverThreshodResult(ifcPerfData, IfIndicators.IPRAN, Collections.emptyMap()));
        return rst;
    }

    private Map<String, Object> calcFlow(List<List<HopRespDto>> paths, Map<String, Object> e2eData,
        List<Map<String, Object>> hops, Map<String, Response> ifcPerfData) {
        // Stream.max keeps the first of several equally long paths; only this path is shown.
        List<HopRespDto> longestPath = paths.stream().max(Comparator.comparingInt(List::size))
            .orElse(Collections.emptyList());
        HopByHopUtil.addField2Hops(hops, longestPath);
        List<Map<String, Object>> perfs = new ArrayList<>();
        // A path of n nodes gives 2n-1 entries in order; for nodes A, B, C they are NODE A, LINK
        // A-B, NODE B, LINK B-C, NODE C.
        for (int i = 0; i < longestPath.size(); i++) {
            HopRespDto node = longestPath.get(i);
            HopRespDto next = i + 1 < longestPath.size() ? longestPath.get(i + 1) : null;
            perfs.add(hopPerf(node, node, "NODE", hops));
            if (next != null) {
                perfs.add(hopPerf(node, next, "LINK", hops));
            }
        }
        Map<String, Object> flowMap = new HashMap<>();
        flowMap.put("ne", longestPath.stream()
            .map(node -> new Ne(node.getNodeId(), node.getNodeName(), node.getNodeType(), node.getNodePathType()))
            .collect(Collectors.toList()));
        // Here "e2e" is a one-element list, while the test branch puts a map by id under the same
        // key.
        flowMap.put("e2e", Collections.singletonList(HopByHopUtil.convertE2eInfo(e2eData)));
        flowMap.put("perf", perfs);
        // calcFault reads the srcIfId, dstIfId and loss keys set by hopPerf, so those key names
        // must match the base class.
        flowMap.put("fault", calcFault(ifcPerfData, perfs, e2eData));
        return flowMap;
    }

    /**
     * A node (from its in to its out interface) or a link (from a node's out interface to the next
     * node's in interface) with the indicators of its hop row.
     */
    private Map<String, Object> hopPerf(HopRespDto src, HopRespDto dst, String type, List<Map<String, Object>> hops) {
        boolean isNode = "NODE".equals(type);
        // For a NODE, src and dst are the same node, so both interfaces come from it (in to out);
        // for a LINK they are src's out interface and dst's in interface.
        String srcIfId = isNode ? src.getInIfcId() : src.getOutIfcId();
        String dstIfId = isNode ? src.getOutIfcId() : dst.getInIfcId();
        Map<String, Object> perf = new HashMap<>();
        perf.put("type", type);
        perf.put("srcNeId", src.getNodeId());
        perf.put("srcNeName", src.getNodeName());
        perf.put("srcNeType", src.getNodeType());
        perf.put("srcNeIP", src.getNodeManagementIp());
        perf.put("srcIfId", srcIfId);
        perf.put("srcIfName", isNode ? src.getInIfcName() : src.getOutIfcName());
        perf.put("dstNeId", dst.getNodeId());
        perf.put("dstNeName", dst.getNodeName());
        perf.put("dstNeType", dst.getNodeType());
        perf.put("dstNeIP", dst.getNodeManagementIp());
        perf.put("dstIfId", dstIfId);
        perf.put("dstIfName", isNode ? src.getOutIfcName() : dst.getInIfcName());
        perf.put("linkType", isNode ? null : src.getNextLinkType());
        // When isLossIfc holds for either end, the entry keeps only its topology fields and no
        // indicators, so calcFault finds no hop loss in it.
        if (HopByHopUtil.isLossIfc(src) || HopByHopUtil.isLossIfc(dst)) {
            return perf;
        }
        // The first hop row with the same source node, destination node and source interface
        // supplies the indicators, and later matches are ignored; for a NODE the row's dst_ne_id
        // must be the node itself.
        for (Map<String, Object> hop : hops) {
            if (Objects.equals(src.getNodeId(), String.valueOf(hop.get("ne_id")))
                && Objects.equals(dst.getNodeId(), String.valueOf(hop.get("dst_ne_id")))
                && Objects.equals(srcIfId, String.valueOf(hop.get(HopByHopUtil.A_INTERFACE_ID)))) {
                // Values that checkAndConvertIndiData does not accept are stored as null.
                perf.put("AVG_DELAY", HopByHopUtil.checkAndConvertIndiData(hop.get("AVG_DELAY")).orElse(null));
                perf.put("MAX_DELAY", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_DELAY")).orElse(null));
                perf.put("MAX_PKT_LOSS", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_PKT_LOSS")).orElse(null));
                // The hop column MAX_DELAY_JITTER is exposed as MAX_JITTER.
                perf.put("MAX_JITTER",
                    HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_DELAY_JITTER")).orElse(null));
                perf.put("MAX_PKT_LOSS_RATE",
                    HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_PKT_LOSS_RATE")).orElse(null));
                break;
            }
        }
        return perf;
    }

    /**
     * Never throws: a ServiceException, a null answer or any status other than SUCCESS all give an
     * empty map.
     */
    private Map<String, List<List<HopRespDto>>> getFlowPaths(Set<String> flowIds, long startTime, long endTime) {
        MultiFlowPathReq request = HopByHopUtil.buildFlowPathRequest(flowIds, startTime, endTime);
        request.setResourceType("SRV6_MONITOR");
        MultiFlowPathResp flowResp;
        try {
            flowResp = RestSender.postParamWithBody(FLOW_PATHS_URL, request, MultiFlowPathResp.class);
        } catch (ServiceException e) {
            LOGGER.error("[SRV6] get flow paths error : {}", e.getMessage());
            return new HashMap<>();
        }
        if (flowResp == null || flowResp.getStatus() == null || !"SUCCESS".equals(flowResp.getStatus().toString())) {
            LOGGER.error("[SRV6] get flow paths failed: {}", flowResp == null ? null : flowResp.getErrMsg());
            return new HashMap<>();
        }
        return HopByHopUtil.handleResponse(flowResp);
    }

    /**
     * Returns an empty map without a data query when no interface id was collected.
     */
    private Map<String, Boolean> ifOverThresholds(Set<String> ifIds, long endTime) {
        if (ifIds.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, Response> ifcPerfData = IfIndicators.getInstance()
            .getPerfData(new ArrayList<>(ifIds), endTime, IfIndicators.IPRAN);
        return IfIndicators.getInstance().getOverThreshodResult(ifcPerfData, IfIndicators.IPRAN,
            Collections.emptyMap());
    }

    private static void addIf(Set<String> ifIds, String ifId) {
        if (StringUtils.isNotEmpty(ifId)) {
            ifIds.add(ifId);
        }
    }

    /**
     * Any non-Number time, even a numeric string, sorts as 0, so such rows come first and are
     * replaced by any row of the same flow that has a numeric time.
     */
    private static double toTime(Object time) {
        if (time instanceof Number) {
            return ((Number) time).doubleValue();
        }
        return 0;
    }

    @Override
    protected List<String> getPortIndis() {
        // loadIndicators puts an entry for every domain, ipran included, so this get is not null;
        // only the "port" entry may be missing.
        return indicatorsMap.get(IfIndicators.IPRAN).getOrDefault("port", Collections.emptyList());
    }

    @Override
    protected List<String> getQueueIndis() {
        return indicatorsMap.get(IfIndicators.IPRAN).getOrDefault("queue", Collections.emptyList());
    }

    @Override
    protected Map<String, String> getQueueLossIfAnfResInsIds(Map<String, Response> ifPerDatas) {
        // A queue row counts as losing packets when any queue indicator is above zero. Its
        // interface id comes from inventory entry "1007", and putIfAbsent keeps the first queue
        // resource found for each interface.
        Map<String, String> ifIdAndQLoss = new HashMap<>();
        rows(ifPerDatas.get("queue")).stream()
            .filter(row -> getQueueIndis().stream().anyMatch(indicator -> greatThanZero(row.getData().get(indicator))))
            .forEach(row -> ifIdAndQLoss.putIfAbsent(row.getInventory().get("1007"), row.getResId()));
        // Rows without that inventory entry were stored under a null key, which is dropped here.
        ifIdAndQLoss.remove(null);
        HopByHopUtil.replaceMain2Sub(ifIdAndQLoss);
        return ifIdAndQLoss;
    }

    @Override
    protected Set<String> getCrcIfs(Map<String, Response> ifPerDatas) {
        // A port row counts when any port indicator is above zero; calcFault reports these
        // interfaces with the reason CRC.
        Set<String> crcIfs = rows(ifPerDatas.get("port")).stream()
            .filter(row -> getPortIndis().stream().anyMatch(indicator -> greatThanZero(row.getData().get(indicator))))
            .map(Row::getResId)
            .collect(Collectors.toSet());
        HopByHopUtil.replaceMain2Sub(crcIfs);
        return crcIfs;
    }

    /**
     * Flattens the rows of all results, dropping rows without data or inventory so the filters
     * above can read both without null checks.
     */
    private static List<Row> rows(Response response) {
        if (response == null || response.getResultSet() == null) {
            return Collections.emptyList();
        }
        return response.getResultSet().stream()
            .filter(result -> result.getRows() != null)
            .flatMap(result -> result.getRows().stream())
            .filter(row -> row.getData() != null && row.getInventory() != null)
            .collect(Collectors.toList());
    }

    /**
     * End-to-end record of a TWAMP or Y.1731 test between two SRv6 end points.
     */
    @Data
    @Accessors(chain = true)
    public static class Perf {
        private String id;

        private String testType;

        /**
         * The status and all measures are Double, so a missing value stays null instead of reading
         * as 0.
         */
        private Double status;

        private String nickName;

        private String name;

        private String srcNeId;

        private String srcNeRssId;

        private String srcNeName;

        private String srcNeType;

        private String srcIfId;

        private String srcIfRssId;

        private String srcIfName;

        private String dstNeId;

        private String dstNeRssId;

        private String dstNeName;

        private String dstNeType;

        private String dstIfId;

        private String dstIfRssId;

        private String dstIfName;

        private String dstLocator;

        private Double maxDelay;

        private Double delayOverThresholdNum;

        private Double maxPktLossRate;

        private Double pktLossRateOverThresholdNum;

        private Double maxJitter;

        private Double jitterOverThresholdNum;
    }
}
