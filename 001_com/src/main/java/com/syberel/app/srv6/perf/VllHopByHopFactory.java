/*
 * Builds the hop-by-hop performance view of VLL flows and returns it as a JSON string. doQuery
 * loads the end-to-end rows for each flow id, asks the analysis model service for the paths of
 * those flows, and fetches interface performance and threshold results for the "ptn" type. It then
 * queries the iFIT hop rows of each flow, and calcFlow turns them into the "ne", "e2e", "perf" and
 * "fault" sections. The same param object is passed through every step and changed along the way:
 * the time shift in isExistLastPeriodData is undone, but the filter and type set per flow in
 * doQuery stay set. The overrides at the end give the base class the PTN indicator lists and the
 * queue-loss and CRC interface sets.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.util.HopByHopUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.HopRespDto;
import com.syberel.sqmipranservice.model.MultiFlowPathReq;
import com.syberel.sqmipranservice.model.MultiFlowPathResp;
import com.syberel.ifit.model.Expression;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Hop-by-hop factory for VLL services; the query, path merging and per-hop performance mapping
 * below are driven from doQuery.
 */
public class VllHopByHopFactory extends HopByHopFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(VllHopByHopFactory.class);

    /**
     * A queue row counts toward getQueueLossIfAnfResInsIds only when this indicator's value is
     * greater than zero.
     */
    private static final List<String> PTN_QUEUE_INDICATORS = Collections.singletonList("10012");

    /**
     * crc
     */
    private static final List<String> PTN_PORT_INDICATORS = Arrays.asList("10032", "10033", "10034", "10035");

    /**
     * Needs the inventory filter and its mutable condition list to exist on param; the change
     * stays on param until the caller removes it.
     */
    private void addDevFlowId2InvCond(PerfDataWebQryParam param, String devFlowId) {
        String criteria = param.getFilter().getInvFilter().getCriteria();
        // Wrapping the old criteria in parentheses keeps its own and/or precedence before the
        // extra term is ANDed on. For example, "a or b" becomes "(a or b) and conditionDevFlowId".
        param.getFilter().getInvFilter()
                .setCriteria("(" + criteria + ") and " + "conditionDevFlowId");

        // The id "conditionDevFlowId" is the token that the criteria refers to, and
        // isExistLastPeriodData later removes the expression by this same id.
        Expression expression = new Expression();
        expression.setId("conditionDevFlowId");
        expression.setName("devFlowId");
        expression.setOperator("=");
        expression.setValue(devFlowId);
        param.getFilter().getInvFilter().getCondList().add(expression);
    }

    /**
     * Returns true only when the query finds at least one row for the device flow id in the window
     * one minute earlier. A ServiceException also returns false, so a failed lookup is treated the
     * same as no data.
     */
    private boolean isExistLastPeriodData(PerfDataWebQryParam param, String mapper, String devFlowId) {
        // Moves the whole window back by 60,000 ms. For example, start 120000 and end 180000
        // become 60000 and 120000.
        param.setStartTime(param.getStartTime() - 60_000L);
        param.setEndTime(param.getEndTime() - 60_000L);
        String criteria = param.getFilter().getInvFilter().getCriteria();
        // The criteria was saved just above, before this call changes it, so that the finally
        // block can put it back exactly.
        addDevFlowId2InvCond(param, devFlowId);
        try {
            // The query runs with the shifted window and the extra devFlowId condition both in
            // force.
            List<Map<String, Object>> results = SQMCastUtils.castObject(simpeleQuery(param, mapper).get("result"));
            if (results == null || results.isEmpty()) {
                return false;
            }
            return true;
        } catch (ServiceException e) {
            LOGGER.error("Judge isExistLastPeriodData devFlowId {} error.", devFlowId, e);
            return false;
        } finally {
            // restore start time, end time and condition
            param.setStartTime(param.getStartTime() + 60_000L);
            param.setEndTime(param.getEndTime() + 60_000L);
            // The finally block undoes every change on every path, including an exception, so the
            // caller's later queries see the original window, criteria and conditions.
            param.getExtParam().remove("devFlowId");
            param.getFilter().getInvFilter().setCriteria(criteria);
            param.getFilter().getInvFilter().getCondList()
                    .removeIf(exp -> exp.getId().equals("conditionDevFlowId"));
        }
    }

    /**
     * Merge function for toMap when two E2E rows share one flow id. It returns one of the two rows
     * and never combines their fields.
     */
    private Map<String, Object> merge2DataOfSameFlowId(PerfDataWebQryParam param, String mapper,
                                                       Map<String, Object> row1, Map<String, Object> row2) {
        Optional<Expression> devFlowIdFilter = param.getFilter().getInvFilter().getCondList().stream()
                .filter(expression -> expression.getName().equals("devFlowId")
                        && "=".equals(expression.getOperator())).findFirst();

        // Duplicate ids are rejected whenever an equality condition on devFlowId is in the list.
        Assert.isTrue(!devFlowIdFilter.isPresent(), "Query with devFlowId, but "
                + "get more than one record");

        // The flow id is read only for the warning log below.
        String flowId = String.valueOf(row1.get("id"));
        String devFlowId1 = String.valueOf(row1.get("devFlowId"));
        String devFlowId2 = String.valueOf(row2.get("devFlowId"));
        LOGGER.warn("flowId {} found 2 record with devFlowId {}, {}", flowId, devFlowId1, devFlowId2);
        // Both rows carry the same devFlowId, so they are interchangeable and the first one is
        // kept.
        if (devFlowId1.equals(devFlowId2)) {
            return row1;
        }
        // Only devFlowId1 is checked. If it had data in the previous minute, row2 is returned;
        // otherwise row1 is returned.
        boolean isExistLastPeriodData = isExistLastPeriodData(param, mapper, devFlowId1);
        String selectedDevFlowId = devFlowId1;
        if (isExistLastPeriodData) {
            selectedDevFlowId = devFlowId2;
            LOGGER.warn("{} isExistLastPeriodData: {}. so use {}", devFlowId1, isExistLastPeriodData, selectedDevFlowId);
            return row2;
        }
        LOGGER.warn("{} isExistLastPeriodData: {}. so use {}", devFlowId1, isExistLastPeriodData, selectedDevFlowId);
        return row1;
    }

    /**
     * 获取flowId对应的E2E数据信息，<br/>
     * 同一flowId有多条数据时，根据第一条数据的devFlowId在上一周期是否有数据决定使用哪条数据<br/>
     * 按devFlowId查不到数据时，去掉devFlowId过滤后重新查询
     *
     * @param param  参数信息
     * @param mapper mappper
     * @return E2E信息
     * @throws ServiceException 异常
     */
    private Map<String, Map<String, Object>> getE2EMonitorData(PerfDataWebQryParam param, String mapper) throws ServiceException {
        // Rows are keyed by String.valueOf of "id", so a missing id ends up under the key "null".
        // Rows that collide on a key go through merge2DataOfSameFlowId.
        Map<String, Map<String, Object>> monitorData =
                ((List<Map<String, Object>>) SQMCastUtils.castObject(simpeleQuery(param, mapper).get("result")))
                        .stream().collect(Collectors.toMap(row -> String.valueOf(row.get("id")), row -> row,
                                (row1, row2) -> merge2DataOfSameFlowId(param, mapper, row1, row2)));
        // The retry happens only when the first query returned nothing and a devFlowId condition
        // with any operator is present.
        if (monitorData.isEmpty()) {
            Optional<Expression> devFlowIdFilter = param.getFilter().getInvFilter().getCondList()
                    .stream().filter(expression -> expression.getName().equals("devFlowId")).findFirst();
            if (devFlowIdFilter.isPresent()) {
                LOGGER.warn("Get no E2E monitor data with devFlowId {} and time {}, "
                        + "so try without filtering devFlowId", devFlowIdFilter.get().getValue(), new Date(param.getEndTime()));
                // Changes the existing condition object in place rather than removing it. The
                // change stays on param after this method returns, and because the operator is no
                // longer "=", the Assert in the merge function lets duplicate rows through on the
                // retry.
                devFlowIdFilter.get().setName("devFlowId");
                devFlowIdFilter.get().setOperator(">");
                devFlowIdFilter.get().setValue("''");
                // Re-runs the same query with the relaxed condition and the same merge rule for
                // duplicate flow ids.
                monitorData = ((List<Map<String, Object>>) SQMCastUtils.castObject(simpeleQuery(param, mapper).get("result")))
                        .stream().collect(Collectors.toMap(row -> String.valueOf(row.get("id")),
                                row -> row, (row1, row2) -> merge2DataOfSameFlowId(param, mapper, row1, row2)));
            }
        }
        return monitorData;
    }

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) throws ServiceException {
        // Parameters are unescaped before the first query so that every later query uses the
        // unescaped values.
        HopByHopUtil.unescapeParam(param);
        Map<String, Map<String, Object>> allE2eData = getE2EMonitorData(param, mapper);
        LOGGER.warn("[VLL]: allE2eData : {}", allE2eData);
        // With no E2E data there is nothing to draw, so the result is the JSON of an empty map,
        // without "ifOverThreshod" or "hopByHop" keys.
        if (MapUtils.isEmpty(allE2eData)) {
            // 无qpp数据电路不处理
            LOGGER.warn("[VLL] no e2e data for param : {} and mapper : {}", JsonUtil.toJson(param), mapper);
            return JsonUtil.toJson(new HashMap<>());
        }
        Set<String> flowIds = allE2eData.keySet();
        // 获取以flow为key的各条flow的拓扑信息
        Map<String, List<List<HopRespDto>>> flowPaths = getFlowPaths(flowIds, param.getStartTime(), param.getEndTime());
        // Collects the interface ids of every path of every flow into one set, so the performance
        // data is fetched in a single call.
        Set<String> allIfIds = new HashSet<>();
        flowPaths.forEach((flowId, paths) -> allIfIds.addAll(HopByHopUtil.getIfcs(flowPaths, flowId)));

        LOGGER.warn(" [VLL] all if : {}", allIfIds);
        // Interface performance is read only at the end time of the window, not across the whole
        // range.
        Map<String, Response> ifcPerfData = IfIndicators.getInstance().getPerfData(new ArrayList<>(allIfIds), param.getEndTime(), "ptn");
        Map<String, Boolean> allIfcOverThresholds = IfIndicators.getInstance()
                .getOverThreshodResult(ifcPerfData, "ptn", Collections.emptyMap());
        // Runs after the performance and threshold queries, so those queries use the ids as they
        // were collected.
        HopByHopUtil.replaceSub2Main(allIfIds, param.getStartTime());

        Map<String, Object> allFlowMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e2eData : allE2eData.entrySet()) {
            String flowId = e2eData.getKey();
            String devFlowId = String.valueOf(e2eData.getValue().get("devFlowId"));
            LOGGER.warn("[VLL] query hopbyhop flowId {}, devFlowId {}", flowId, devFlowId);
            // Replaces the filter that was used for the E2E query with one built for this flow and
            // device flow id; the original filter is not restored.
            param.setFilter(HopByHopUtil.buildQueryIFitFlowFilter(flowId, devFlowId));
            param.setType("queryIFITFlowPerfData");
            // hopByHopRows is only logged when empty, and it is still passed on so the flow gets
            // topology and E2E output without hop data.
            List<Map<String, Object>> hopByHopRows = SQMCastUtils.castObject(simpeleQuery(param, "queryIFITFlowPerfData").get("result"));
            if (hopByHopRows.isEmpty()) {
                LOGGER.error("[VLL]: flow {} doesn't have hop-by-hop data", flowId);
            }

            Object flowMap = null;
            // Any exception in calcFlow, for example when no path was returned for this flow, is
            // logged, and a null entry is stored for the flow instead of ending the whole query.
            try {
                flowMap = calcFlow(flowPaths.get(flowId), e2eData.getValue(), hopByHopRows, ifcPerfData);
            } catch (Exception e) {
                LOGGER.error("[VLL] occur exception while calc flow data : {}", e.getMessage());
            }
            allFlowMap.put(flowId, flowMap);
        }

        Map<String, Object> rst = new HashMap<>();
        // Threshold keys are mapped back with replaceMain2Sub before they are put into the output.
        HopByHopUtil.replaceMain2Sub(allIfcOverThresholds);
        rst.put("ifOverThreshod", allIfcOverThresholds);
        rst.put("hopByHop", allFlowMap);
        return JsonUtil.toJson(rst);


    }

    /**
     * Expects at least one path for the flow. A null or empty list throws, and doQuery catches
     * that.
     */
    private Object calcFlow(List<List<HopRespDto>> allFlowPaths, Map<String, Object> e2eData, List<Map<String, Object>> hops, Map<String, Response> ifcPerfData) {
        // 获取最长的那条路径作为基准路径
        List<HopRespDto> basePath = allFlowPaths.stream().max(Comparator.comparingInt(List::size)).get();
        // mergerPaths removes basePath from allFlowPaths and adds it back at the end, so the list
        // order can change before calcFlexes and calcMaxDiffPath below use it.
        List<List<Ne>> sortedNes = mergerPaths(basePath, allFlowPaths);
        Map<String, Object> flowMap = new HashMap<>();
        flowMap.put("ne", sortedNes);

        // 查询qpp指标数据
        List<Map<String, Object>> e2eList = new ArrayList<>();
        e2eList.add(HopByHopUtil.convertE2eInfo(e2eData));
        // FlexE segment rows are taken from every path, not only the base path, and each one is
        // appended after the converted E2E row.
        List<Map<String, Object>> flexeE2es = calcFlexes(hops, allFlowPaths);
        e2eList.addAll(flexeE2es);
        flowMap.put("e2e", e2eList);

        // 补全网元名称和网元ID
        HopByHopUtil.addField2Hops(hops, basePath);

        // 计算性能
        List<Map<String, Object>> perfs = calcPerfs(basePath, hops);
        // Here basePath is also in the list. If no path differs from it, this returns an empty
        // list and the second calcPerfs adds nothing.
        List<HopRespDto> maxDiffPath = calcMaxDiffPath(basePath, allFlowPaths);

        // 排除节点
        List<HopRespDto> remainNodes = maxDiffPath.stream()
                .filter(node -> !"NODE".equals(node.getNodePathType()))
                .collect(Collectors.toList());
        // Only non-NODE entries of the differing path are added, so nodes it shares with the base
        // path are not reported twice as node entries.
        List<Map<String, Object>> perf = calcPerfs(remainNodes, hops);
        perfs.addAll(perf);

        LOGGER.warn("[VLL] perf size is {}", perfs.size());

        // 没拿到hopbyhop数据
        if (CollectionUtils.isEmpty(hops)) {
            flowMap.put("fault", Collections.emptyList());
        } else {
            // 故障点
            perfs.addAll(flexeE2es);
            // The FlexE rows are appended only for the duration of calcFault, so fault detection
            // sees them as well.
            flowMap.put("fault", calcFault(ifcPerfData, perfs, e2eData));
            // Cuts the FlexE rows off the end again, so "perf" holds only node and link entries;
            // subList returns a view backed by the list.
            perfs = perfs.subList(0, perfs.size() - flexeE2es.size());
        }
        flowMap.put("perf", perfs);

        return flowMap;
    }

    /**
     * Results are concatenated in path order, so a segment found on more than one path appears
     * once for each path.
     */
    private List<Map<String, Object>> calcFlexes(List<Map<String, Object>> hops, List<List<HopRespDto>> allFlowPaths) {
        List<Map<String, Object>> flexE2eList = new ArrayList<>();
        for(List<HopRespDto> path : allFlowPaths) {
            flexE2eList.addAll(calcFlexeE2e(path, hops));
        }
        return flexE2eList;
    }

    /**
     * Returns an empty list when there are no hop rows. Otherwise it pairs each remaining node
     * with the next one; for example, nodes P, Q, R give the pairs P-Q and Q-R.
     */
    private List<Map<String, Object>> calcFlexeE2e(List<HopRespDto> basePath, List<Map<String, Object>> hops) {
        List<Map<String, Object>> allFlexeE2e = new ArrayList<>();
        if (CollectionUtils.isEmpty(hops)) {
            return allFlexeE2e;
        }
        List<HopRespDto> flexeE2eNodes = basePath.stream()
                .filter(node -> !"NODE".equals(node.getNodePathType()))
                .filter(node -> !"INNER_FLEXE_NODE".equals(node.getNodePathType()))
                .collect(Collectors.toList());
        // The bound size()-1 stops at the second-to-last node, so a path with fewer than two
        // remaining nodes yields no pairs.
        for (int i = 0; i < flexeE2eNodes.size() - 1; i++) {
            HopRespDto curNode = flexeE2eNodes.get(i);
            HopRespDto nextNode = flexeE2eNodes.get(i + 1);
            Map<String, Object> flexeE2e = queryFlexeE2eFromHops(curNode, nextNode, hops);
            if (!flexeE2e.isEmpty()) {
                allFlexeE2e.add(flexeE2e);
            }
        }
        return allFlexeE2e;
    }

    /**
     * Returns an empty map when no hop matches, and calcFlexeE2e skips such maps.
     */
    private Map<String, Object> queryFlexeE2eFromHops(HopRespDto curNode, HopRespDto nextNode,
                                                      List<Map<String, Object>> hops) {
        Map<String, Object> flexeE2e = new HashMap<>();
        // The loop does not stop on a match, so if several hops match, the values of the last one
        // are kept.
        for (Map<String, Object> hop : hops) {
            if (compareNodesAndHop(curNode, nextNode, hop)) {
                flexeE2e.put("MAX_DELAY", hop.get("MAX_DELAY"));
                flexeE2e.put("MAX_JITTER", hop.get("MAX_DELAY_JITTER"));
                flexeE2e.put("MAX_PKT_LOSS_RATE", hop.get("MAX_PKT_LOSS_RATE"));
                flexeE2e.put("MAX_PKT_LOSS", hop.get("MAX_PKT_LOSS"));
                flexeE2e.put("srcNeId", curNode.getNodeId());
                flexeE2e.put("srcNeName", curNode.getNodeName());
                flexeE2e.put("srcIfName", curNode.getOutIfcName());
                flexeE2e.put("srcIfId", curNode.getOutIfcId());
                flexeE2e.put("dstNeId", nextNode.getNodeId());
                flexeE2e.put("dstNeName", nextNode.getNodeName());
                flexeE2e.put("dstIfName", nextNode.getInIfcName());
                flexeE2e.put("dstIfId", nextNode.getInIfcId());
            }
        }
        return flexeE2e;
    }

    /**
     * The hop must start at the current node and end at the next one. Its IFIT_INIF_INDEX is
     * compared with the current node's outgoing index, and its IFIT_OUTIF_INDEX with the next
     * node's incoming index.
     */
    private boolean compareNodesAndHop(HopRespDto curNode, HopRespDto nextNode, Map<String, Object> hop) {
        return curNode.getNodeId().equals(hop.get("ne_id"))
                && nextNode.getNodeId().equals(hop.get("dst_ne_id"))
                && hop.getOrDefault("IFIT_INIF_INDEX", "").equals(curNode.getOutIfIndex())
                && hop.getOrDefault("IFIT_OUTIF_INDEX", "").equals(nextNode.getInIfIndex());
    }

    /**
     * Produces entries in the order node, link, node, ..., node. For example, three nodes give
     * five entries: N1, L12, N2, L23, N3.
     */
    private List<Map<String, Object>> calcPerfs(List<HopRespDto> basePath, List<Map<String, Object>> hops) {
        List<Map<String, Object>> perfs = new ArrayList<>();
        for (int i = 0; i < basePath.size(); i++) {
            HopRespDto curNode = basePath.get(i);
            Map<String, Object> nodePerf = getNodePerfFromHops(curNode, hops);
            perfs.add(nodePerf);
            if (i < basePath.size() - 1) {
                HopRespDto nextNode = basePath.get(i + 1);
                Map<String, Object> linkPerf = getLinkPerfFromHops(curNode, nextNode, hops);
                perfs.add(linkPerf);
            }
        }
        return perfs;
    }

    /**
     * The link fields are always filled from the two nodes; indicator values are added only when a
     * hop matches.
     */
    private Map<String, Object> getLinkPerfFromHops(HopRespDto curNode, HopRespDto nextNode, List<Map<String, Object>> hops) {
        Map<String, Object> perf = new HashMap<>();
        perf.put("srcNeType", curNode.getNodeType());
        perf.put("srcIfId", curNode.getOutIfcId());
        perf.put("srcIfName", curNode.getOutIfcName());
        perf.put("srcNeIP", curNode.getNodeManagementIp());
        perf.put("srcNeId", curNode.getNodeId());
        perf.put("srcNeName", curNode.getNodeName());
        perf.put("type", "LINK");
        // An empty work type is reported as null.
        perf.put("linkWorkType", "".equals(curNode.getNextLinkWorkType()) ? null : curNode.getNextLinkWorkType());
        perf.put("linkType", curNode.getNextLinkType());
        // calcPerfs never passes a null nextNode, but this check still returns only the source
        // side when one is given.
        if (Objects.isNull(nextNode)) {
            return perf;
        }
        perf.put("dstNeName", nextNode.getNodeName());
        perf.put("dstIfId", nextNode.getInIfcId());
        perf.put("dstIfIndex", nextNode.getInIfIndex());
        perf.put("dstNeId", nextNode.getNodeId());
        perf.put("dstIfName", nextNode.getInIfcName());
        perf.put("dstNeType", nextNode.getNodeType());
        perf.put("dstNeIP", nextNode.getNodeManagementIp());
        // If either end has a lost interface, the link is reported without indicators.
        if (HopByHopUtil.isLossIfc(curNode) || HopByHopUtil.isLossIfc(nextNode)) {
            return perf;
        }
        // Takes the first hop that has the same source node, the same destination node and the
        // current node's outgoing interface id as a_interface_id.
        for (Map<String, Object> hop : hops) {
            if (curNode.getNodeId().equals(hop.get("ne_id"))
                    && nextNode.getNodeId().equals(hop.get("dst_ne_id"))
                    && curNode.getOutIfcId().equals(hop.get("a_interface_id"))) {
                addIndicatorData(perf, hop);
                return perf;
            }
        }
        return perf;
    }

    /**
     * Describes the node as going from its incoming interface to its outgoing interface on the
     * same network element.
     */
    private Map<String, Object> getNodePerfFromHops(HopRespDto node, List<Map<String, Object>> hops) {
        Map<String, Object> perf = new HashMap<>();
        perf.put("srcNeType", node.getNodeType());
        perf.put("srcIfId", node.getInIfcId());
        perf.put("srcIfName", node.getInIfcName());
        perf.put("srcNeIP", node.getNodeManagementIp());
        perf.put("srcNeId", node.getNodeId());
        perf.put("srcNeName", node.getNodeName());
        perf.put("srcIfLoop", "0");
        perf.put("dstNeName", node.getNodeName());
        perf.put("dstIfId", node.getOutIfcId());
        perf.put("dstNeId", node.getNodeId());
        perf.put("dstIfName", node.getOutIfcName());
        perf.put("dstNeType", node.getNodeType());
        perf.put("dstNeIP", node.getNodeManagementIp());
        perf.put("dstIfLoop", "0");
        perf.put("type", "NODE");
        perf.put("linkWorkType", null);
        perf.put("linkType", null);
        // A node with a lost interface is reported without indicators.
        if (HopByHopUtil.isLossIfc(node)) {
            return perf;
        }
        for (Map<String, Object> hop : hops) {
            // A node hop is a row whose ne_id equals its dst_ne_id and equals this node's id; the
            // first such row is used, and the interfaces are not compared.
            if (hop.get("ne_id").equals(hop.get("dst_ne_id")) && node.getNodeId().equals(hop.get("dst_ne_id"))) {
                addIndicatorData(perf, hop);
                return perf;
            }
        }
        return perf;
    }

    /**
     * Each value goes through checkAndConvertIndiData, and an empty result is stored as null, so
     * the keys are always present.
     */
    private void addIndicatorData(Map<String, Object> perf, Map<String, Object> hop) {
        perf.put("AVG_DELAY", HopByHopUtil.checkAndConvertIndiData(hop.get("AVG_DELAY")).orElse(null));
        perf.put("MAX_DELAY", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_DELAY")).orElse(null));
        perf.put("MAX_PKT_LOSS", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_PKT_LOSS")).orElse(null));
        // The hop column MAX_DELAY_JITTER is published under the key MAX_JITTER.
        perf.put("MAX_JITTER", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_DELAY_JITTER")).orElse(null));
        perf.put("MAX_PKT_LOSS_RATE", HopByHopUtil.checkAndConvertIndiData(hop.get("MAX_PKT_LOSS_RATE")).orElse(null));
    }

    /**
     * Builds the topology as columns, where each inner list holds the node or nodes shown at one
     * position.
     */
    private List<List<Ne>> mergerPaths(List<HopRespDto> basePath, List<List<HopRespDto>> allFlowPaths) {
        // 如果仅有一条路径，就只返回该路径
        if (allFlowPaths.size() == 1) {
            return mergeTwoPath(basePath, basePath);
        }
        // Removes basePath only while the differing path is chosen, so that basePath cannot be
        // compared with itself; it is added back at the end of the list.
        allFlowPaths.remove(basePath);
        // 计算每条路径与基准路径的不同节点数，获取节点不同数最大的那个路径进行
        List<HopRespDto> maxDiffPath = calcMaxDiffPath(basePath, allFlowPaths);
        allFlowPaths.add(basePath);
        return mergeTwoPath(basePath, maxDiffPath);
    }

    /**
     * Keeps the first path with the strictly highest difference count. Ties keep the earlier path,
     * and if no count is above zero the result is an empty list.
     */
    private List<HopRespDto> calcMaxDiffPath(List<HopRespDto> basePath, List<List<HopRespDto>> allFlowPaths) {
        int maxDiffCnt = 0;
        List<HopRespDto> maxDiffPath = new ArrayList<>();
        for (List<HopRespDto> path : allFlowPaths) {
            int diffCount = calcDiffCount(path, basePath);
            if (diffCount > maxDiffCnt) {
                maxDiffPath = path;
                maxDiffCnt = diffCount;
            }
        }
        return maxDiffPath;
    }

    /**
     * 两个路径列表的不同点数，网元id、入接口、出接口都相同才算相同
     */
    private int calcDiffCount(List<HopRespDto> path, List<HopRespDto> basePath) {
        // Counts every matching pair of base and other nodes, skipping lost interfaces on either
        // side. For example, a 4-node path with 3 matching pairs gives 4 - 3 = 1.
        int same = 0;
        for (HopRespDto n1 : path) {
            if (HopByHopUtil.isLossIfc(n1)) {
                continue;
            }
            for (HopRespDto n2 : basePath) {
                if (HopByHopUtil.isLossIfc(n2)) {
                    continue;
                }
                // A node counts as the same only if its node id, incoming interface id and
                // outgoing interface id all match.
                if (n1.getNodeId().equals(n2.getNodeId()) && n1.getInIfcId().equals(n2.getInIfcId())
                        && n1.getOutIfcId().equals(n2.getOutIfcId())) {
                    same++;
                }
            }
        }
        // 不同点数 = 路径总点数 - 相同点数
        return path.size() - same;
    }

    /**
     * 合并两条路径，得到一条最全的路径
     * 这里只是为了合并出一份完整的拓扑，因此如果两条路径都有的节点只选了第一条路径中的，
     * 如果要查对应的指标值，可以通过id、出接口、入接口指示和链路类型去查QPP指标值。
     *
     * @param basePath    基准路径
     * @param maxDiffPath 与基准路径不同点最多的那条路径
     * @return 合并后的路径
     */
    private List<List<Ne>> mergeTwoPath(List<HopRespDto> basePath, List<HopRespDto> maxDiffPath) {
        // Walks both paths with their own indexes and stops when the base path is used up; any
        // nodes left on the other path are not shown.
        int basePathIdx = 0;
        int maxDiffPathIdx = 0;
        List<List<Ne>> res = new ArrayList<>();
        while (basePathIdx < basePath.size()) {
            List<Ne> tmpList = new ArrayList<>();
            HopRespDto basePathNode = basePath.get(basePathIdx);
            // When the other path is used up, its node is null and the base node is taken alone.
            HopRespDto maxDiffPathNode = maxDiffPathIdx < maxDiffPath.size() ? maxDiffPath.get(maxDiffPathIdx) : null;
            // Example: base [A,B,C] and other [A,X,C] give [A]; then B and X, where X is missing
            // from the base, give [B,X]; then C gives [C]. The result is [[A],[B,X],[C]].
            if (maxDiffPathNode == null || basePathNode.getNodeId().equals(maxDiffPathNode.getNodeId())) {
                tmpList.add(buildNeFromNode(basePathNode));
                basePathIdx++;
                maxDiffPathIdx++;
            } else if (isInnerFlexENode(basePathNode) && isInnerFlexENode(maxDiffPathNode)){
                // inner flexE 链路在两路径中都显示
                tmpList.add(buildNeFromNode(basePathNode));
                tmpList.add(buildNeFromNode(maxDiffPathNode));
                basePathIdx++;
                maxDiffPathIdx++;
            } else {
                // The base node is always taken. The other path's node is added beside it only if
                // no base node has the same id; otherwise the other path waits so it can line up
                // with that node later.
                tmpList.add(buildNeFromNode(basePathNode));
                basePathIdx++;
                // A node of the other path that the base path lacks is shown beside this one.
                if (basePath.stream().noneMatch(node -> node.getNodeId().equals(maxDiffPathNode.getNodeId()))) {
                    tmpList.add(buildNeFromNode(maxDiffPathNode));
                    maxDiffPathIdx++;
                }
            }
            res.add(tmpList);
        }
        return res;
    }

    private boolean isInnerFlexENode(HopRespDto node) {
        return "INNER_FLEXE_NODE".equals(node.getNodePathType());
    }

    /**
     * Any ServiceException or non-SUCCESS status gives an empty map, and doQuery then fails per
     * flow in calcFlow.
     */
    private Map<String, List<List<HopRespDto>>> getFlowPaths(Set<String> flowIds, long startTime, long endTime) {
        MultiFlowPathReq request = HopByHopUtil.buildFlowPathRequest(flowIds, startTime, endTime);
        LOGGER.warn("the request of query AnlyModelService is {}", JsonUtil.toJson(request));
        MultiFlowPathResp flowResp;
        try {
            flowResp = RestSender.postParamWithBody("/rest/anlymodelservice/v1/flows/paths",
                    request, MultiFlowPathResp.class);
        } catch (ServiceException e) {
            LOGGER.error("get flow topo error : {}", e.getMessage());
            return new HashMap<>();
        }
        // The status is compared through toString, so it must not be null.
        if (!"SUCCESS".equals(flowResp.getStatus().toString())) {
            LOGGER.error("get flow topo error, the msg is : {}", flowResp.getErrMsg());
            return new HashMap<>();
        }
        // Converts the response into lists of hop paths keyed by flow id.
        return HopByHopUtil.handleResponse(flowResp);
    }

    @Override
    protected List<String> getPortIndis() {
        // Port and queue indicator ids are read from the inherited indicatorsMap under "ptn".
        return indicatorsMap.get("ptn").get("port");
    }

    @Override
    protected List<String> getQueueIndis() {
        return indicatorsMap.get("ptn").get("queue");
    }

    /**
     * Maps the inventory value "1007" to the resource id of each queue row whose queue indicator
     * is greater than zero.
     */
    @Override
    protected Map<String, String> getQueueLossIfAnfResInsIds(Map<String, Response> ifPerDatas) {
        // When two rows have the same key, the merge function returns its first argument, so the
        // resource id seen first is kept.
        Map<String, String> ifIdAndQLoss = ifPerDatas.getOrDefault("queue", new Response()).getResultSet().stream()
                .flatMap(resultSet -> resultSet.getRows().stream())
                .filter(row -> PTN_QUEUE_INDICATORS.stream().anyMatch(indicator -> greatThanZero(row.getData().get(indicator))))
                .collect(Collectors.toMap(row -> row.getInventory().get("1007"),
                        Row::getResId,
                        (newV, oldV) -> newV));
        HopByHopUtil.replaceMain2Sub(ifIdAndQLoss);
        return ifIdAndQLoss;
    }

    @Override
    protected Set<String> getCrcIfs(Map<String, Response> ifPerDatas) {
        // Collects the resource ids of the port rows where at least one of the PTN_PORT_INDICATORS
        // is greater than zero.
        Set<String> crcIfs = ifPerDatas.getOrDefault("port", new Response()).getResultSet().stream()
                .flatMap(resultSet -> resultSet.getRows().stream())
                .filter(row -> PTN_PORT_INDICATORS.stream().anyMatch(indicator -> greatThanZero(row.getData().get(indicator))))
                .map(Row::getResId)
                .collect(Collectors.toSet());
        HopByHopUtil.replaceMain2Sub(crcIfs);
        return crcIfs;
    }

    /**
     * Copies only the id, name, type and path type of the node into the Ne used for the topology.
     */
    private Ne buildNeFromNode(HopRespDto node) {
        return new Ne(node.getNodeId(), node.getNodeName(), node.getNodeType(), node.getNodePathType());
    }

}
