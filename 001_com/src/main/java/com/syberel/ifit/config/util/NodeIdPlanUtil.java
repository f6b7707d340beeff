/*
 * Plans iFIT node ids for network elements against stored segments of allowed ids, with one
 * default segment when none are stored. refreshNodeIdCfgState runs at startup and can be called
 * later. It marks nodes whose id lies outside every segment, or is shared with another node of the
 * same cfgType, as needing reassignment, and clears that mark for the rest.
 * applyIfitNodeIdsForCfgNes keeps or picks an id per element and writes the results in batches.
 * Every lookup needs segments sorted by segmentStart, which queryAllNodeIdPlanParam requests; the
 * two synchronized methods share this instance's lock.
 */
package com.syberel.ifit.config.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.syberel.ifit.config.dao.IfitNodeIdDao;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeIdPlanDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 关于批量分配node-id的方案：
 * 1.校验是否有待分配node-id的节点，需要为节点申请一个node_id。如果存在 ①则继续进行分配，如果不存在，则不进行分配；
 * 2.重新分配node-id，直接扫描这些需要分配node-id的节点，每个节点都从第一个node-id开始，直至找到未被使用的，则申请成功。
 * 3.可判断需要分配的节点数量是否超过了规划node-id的空闲数量。
 * 4.然后把分配的结果入库
 * ① 出现待分配node_id的情况如下：
 * a) 新纳管enable_flag=enable的节点；
 * b) node-id分配失败的节点；
 * 由detailed_deployState字段记录节点是否分配node-id失败。
 */
@Component
public class NodeIdPlanUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeIdPlanUtil.class);
    /**
     * node-id 分配失败/重新分配中
     */
    private static final String REASSIGNMENT_STATE = "NodeIdPlanService:FAILURE";
    private static final String ASSIGNED_SUCCESS_STATE = "NodeIdPlanService:SUCCESS";
    /**
     * Maximum rows per DAO batch call; Lists.partition splits larger lists, so 2500 nodes become
     * calls of 1000, 1000 and 500.
     */
    private static final int PAGE_SIZE = 1000;
    private static final int SEGMENT_MIN = 1;
    /**
     * Bounds of the single fallback segment that addDefaultNodeIdPlan adds when no plan is stored.
     */
    private static final int SEGMENT_MAX = 1048576;
    private static final int DIVISOR = 2;
    /**
     * Joins state tokens inside detailed_deployState, and joins id and cfgType in grouping keys.
     */
    private static final String SEPARATOR = ",";

    private final NodeCfgStateDao nodeCfgStateDao;

    private final NodeIdPlanDao nodeIdPlanDao;
    private final IfitNodeIdDao ifitNodeIdDao;

    @Autowired
    public NodeIdPlanUtil(NodeCfgStateDao nodeCfgStateDao, NodeIdPlanDao nodeIdPlanDao, IfitNodeIdDao ifitNodeIdDao) {
        this.nodeCfgStateDao = nodeCfgStateDao;
        this.nodeIdPlanDao = nodeIdPlanDao;
        this.ifitNodeIdDao = ifitNodeIdDao;
    }

    /**
     * SQMIpranService 启动时，自动刷新field:deployState的状态
     */
    @PostConstruct
    protected void initEnableNEsCfgState() {
        // Runs once after constructor injection, so deploy states match the current plan before
        // the bean serves any call.
        LOGGER.warn("[Node-Id-Plan][startup] refresh field:detailed_deployState when SQMIpranService startup");
        this.refreshNodeIdCfgState();
    }

    /**
     * 刷新nodeId重新分配的状态。
     */
    public synchronized void refreshNodeIdCfgState() {
        LOGGER.warn("[Node-Id-Plan] start to refresh field:detailed_deployState:{}", System.currentTimeMillis());
        // An empty stored plan is replaced by the default segment before any id is checked against
        // it.
        List<NodeCfgStateEntity> nodeCfgStateList = this.nodeCfgStateDao.getAllEnableCfgNodes();
        List<NodeIdPlanInfo> nodeIdPlanInfoList = this.nodeIdPlanDao.queryNodeIdPlanInfoList(queryAllNodeIdPlanParam());
        addDefaultNodeIdPlan(nodeIdPlanInfoList);
        // node-id不在规划区间（segmentStart与segmentEnd之间）内的节点，需要重新分配。
        List<NodeCfgStateEntity> unassignedNodes = nodeCfgStateList.parallelStream()
            .filter(node -> binarySearch(nodeIdPlanInfoList, node.getIfitNodeId()) == -1).collect(Collectors.toList());
        LOGGER.warn("[Node-Id-Plan] unassigned nodes size:{}, data:{}", unassignedNodes.size(),
            JsonUtil.toJson(unassignedNodes));

        // 同一cfgType下存在node-id重复的情况，需要重新分配。
        List<NodeCfgStateEntity> repeatNodes = getNodesOfRepeatNodeId(nodeCfgStateList);
        LOGGER.warn("[Node-Id-Plan] nodes that repeat node-id size:{}, data:{}", repeatNodes.size(),
            JsonUtil.toJson(repeatNodes));
        unassignedNodes.addAll(repeatNodes);
        // node-id重复的ne也需要重新分配
        Set<NodeCfgStateEntity> reassignedNodes = new HashSet<>(unassignedNodes);
        LOGGER.warn("[Node-Id-Plan] nodes that need to reassigned node-id size:{}, data:{}", reassignedNodes.size(),
            JsonUtil.toJson(reassignedNodes));
        // Reassignment is tracked by id value: a previously failed node whose id equals that of
        // any reassigned node is not marked successful.
        List<Integer> reassignedNodeIds = reassignedNodes.stream().map(NodeCfgStateEntity::getIfitNodeId)
            .collect(Collectors.toList());
        // 之前分配失败、但本次无需重新分配的节点，状态改为成功。
        List<NodeCfgStateEntity> successNodes = nodeCfgStateList.stream()
            .filter(node -> node.getDetailedDeployState().contains(REASSIGNMENT_STATE)
                && !reassignedNodeIds.contains(node.getIfitNodeId())).collect(Collectors.toList());
        LOGGER.warn("[Node-Id-Plan] nodes that reassigned node-id size:{}, data:{}", reassignedNodes.size(),
            JsonUtil.toJson(reassignedNodes));
        // 更新node-id分配状态
        updateCfgState(successNodes, new ArrayList<>(reassignedNodes));
        LOGGER.warn("[Node-Id-Plan] finish to refresh field:detailed_deployState:{}", System.currentTimeMillis());
    }

    private void updateCfgState(List<NodeCfgStateEntity> successNodes,
        List<NodeCfgStateEntity> reassignedNodes) {
        // Success nodes swap the FAILURE token for SUCCESS and reassigned nodes the reverse; both
        // groups are then written together in PAGE_SIZE batches.
        setCfgSate(successNodes, REASSIGNMENT_STATE, ASSIGNED_SUCCESS_STATE);
        setCfgSate(reassignedNodes, ASSIGNED_SUCCESS_STATE, REASSIGNMENT_STATE);
        List<NodeCfgStateEntity> updateNodes = new ArrayList<>();
        updateNodes.addAll(successNodes);
        updateNodes.addAll(reassignedNodes);
        LOGGER.warn("[Node-Id-Plan] start to batch update config state:{}", updateNodes.size());
        List<List<NodeCfgStateEntity>> subList = Lists.partition(updateNodes, PAGE_SIZE);
        for (List<NodeCfgStateEntity> sub : subList) {
            this.nodeCfgStateDao.updateNodeIdCfgState(sub);
            LOGGER.warn("[Node-Id-Plan] batch update config state:{}", sub.size());
        }
    }

    private void setCfgSate(List<NodeCfgStateEntity> nodes, String originalState, String targetStatus) {
        for (NodeCfgStateEntity node : nodes) {
            // A state holding originalState has that token replaced; otherwise targetStatus is
            // appended after a comma unless already present. Example: "X" becomes
            // "X,NodeIdPlanService:FAILURE", and "X,NodeIdPlanService:SUCCESS" becomes
            // "X,NodeIdPlanService:FAILURE".
            String cfgState = node.getDetailedDeployState();
            if (cfgState.contains(originalState)) {
                String newCfgState = cfgState.replace(originalState, targetStatus);
                node.setDetailedDeployState(newCfgState);
                continue;
            }
            if (!cfgState.contains(targetStatus)) {
                node.setDetailedDeployState(String.join(SEPARATOR, cfgState, targetStatus));
            }
        }
    }

    private List<NodeCfgStateEntity> getNodesOfRepeatNodeId(List<NodeCfgStateEntity> nodeCfgStateList) {
        // Two nodes with id 5 and cfgType A share key "5,A" and both are returned; a null id gives
        // "null,A", so several null-id nodes of one cfgType also count as repeats.
        Map<String, List<NodeCfgStateEntity>> nodeIdRepeatNumsMap = nodeCfgStateList.stream()
            .collect(Collectors.groupingBy(node -> String.join(SEPARATOR,
                String.valueOf(node.getIfitNodeId()), node.getCfgType())));
        List<NodeCfgStateEntity> repeatNodes = new ArrayList<>();
        nodeIdRepeatNumsMap.keySet().forEach(key -> {
            List<NodeCfgStateEntity> nodes = nodeIdRepeatNumsMap.get(key);
            if (nodes.size() > 1) {
                repeatNodes.addAll(nodes);
            }
        });
        return repeatNodes;
    }

    /**
     * 使用二分法查找当前node-id在规划中的位置（规划需按segmentStart升序排列）。
     *
     * @param nodeIdPlanInfos 规划列表
     * @param current         当前nodeId
     * @return 如果存在，则返回其位置；如果不存在，则返回-1。
     */
    private int binarySearch(List<NodeIdPlanInfo> nodeIdPlanInfos, Integer current) {
        // Null ids never match a segment.
        if (current == null) {
            return -1;
        }
        int left = 0;
        // Segments must be sorted by segmentStart and must not overlap. With [1,100] and
        // [200,300], 250 moves right from index 0 and matches index 1; 150 moves right, then left,
        // and ends with -1.
        int right = nodeIdPlanInfos.size() - 1;
        while (left <= right) {
            // Written as left plus half the gap so the index sum cannot overflow int.
            int point = left + (right - left) / 2;
            int start = nodeIdPlanInfos.get(point).getSegmentStart();
            int end = nodeIdPlanInfos.get(point).getSegmentEnd();
            if (current >= start && current <= end) {
                return point;
            } else if (current < start) {
                right = point - 1;
            } else {
                left = point + 1;
            }
        }
        return -1;
    }

    /**
     * 判断启用的ne是否超过ifit node-id规划中的数量
     *
     * @param neIds 指定enable操作的neId列表
     * @return 是否超过规划，true是，false否
     */
    public boolean enableNesExceedNodeIdPlan(List<String> neIds) {
        // Counts free ids across all segments against the distinct ids in use, then counts
        // requested neIds that are not yet configured. Example: plan [1,10] with ids 1 to 3 used
        // leaves 7 free, so 8 new neIds return true and 7 return false.
        List<NodeCfgStateEntity> nodeCfgStateList = this.nodeCfgStateDao.getAllEnableCfgNodes();
        List<Integer> ifitNodeIds = nodeCfgStateList.stream().map(NodeCfgStateEntity::getIfitNodeId).distinct().collect(Collectors.toList());
        List<NodeIdPlanInfo> nodeIdPlanInfoList = this.nodeIdPlanDao.queryNodeIdPlanInfoList(queryAllNodeIdPlanParam());
        addDefaultNodeIdPlan(nodeIdPlanInfoList);
        // 先计算nodeId规划中未使用的nodeId，然后与neIds中新增的ne数量进行对比，如果后者大于前者，则超过规划范围
        List<Integer> unusedIfitNodes = new ArrayList<>();
        for (NodeIdPlanInfo nodeIdPlan : nodeIdPlanInfoList) {
            // Each segment is walked id by id, so the work grows with segment width, up to
            // SEGMENT_MAX values for the default plan.
            for (int index = nodeIdPlan.getSegmentStart(); index <= nodeIdPlan.getSegmentEnd(); index++) {
                if (!ifitNodeIds.contains(index)) {
                    unusedIfitNodes.add(index);
                }
            }
        }
        LOGGER.warn("[Node-Id-Plan][enableNesExceedNodeIdPlan] unusedIfitNodes size:{}", unusedIfitNodes.size());
        // 目前使用的neIds
        List<String> nodeIds = nodeCfgStateList.stream().map(NodeCfgStateEntity::getNodeId).distinct()
                .collect(Collectors.toList());
        LOGGER.warn("[Node-Id-Plan][enableNesExceedNodeIdPlan] nodeIds size:{}, data:{}", nodeIds.size(), JsonUtil.toJson(nodeIds));
        // Duplicate neIds count once, and neIds already enabled are left out since they already
        // hold an id.
        List<String> newNodeIds = neIds.stream().filter(nodeId -> !nodeIds.contains(nodeId)).distinct().collect(Collectors.toList());
        LOGGER.warn("[Node-Id-Plan][enableNesExceedNodeIdPlan] newNodeIds size:{}, data:{}", newNodeIds.size(), JsonUtil.toJson(newNodeIds));
        return newNodeIds.size() > unusedIfitNodes.size();
    }

    /**
     * 为节点填充已分配的node-id，未分配的置为0
     *
     * @param cfgNes NodeCfgStateEntity列表
     */
    public void applyIfitNodeIds(List<NodeCfgStateEntity> cfgNes) {
        LOGGER.warn("[Node-Id-Plan][applyIfitNodeIds] start cfgNes:{}", JsonUtil.toJson(cfgNes));
        // When one node has several config rows, the id of the last row listed wins in the map;
        // nodes not found get 0.
        List<NodeCfgStateEntity> nodeCfgStateList = this.nodeCfgStateDao.getAllEnableCfgNodes();
        Map<String, Integer> neNodeIdMap = new HashMap<>();
        for (NodeCfgStateEntity cfgEntity : nodeCfgStateList) {
            neNodeIdMap.put(cfgEntity.getNodeId(), cfgEntity.getIfitNodeId());
        }
        LOGGER.warn("[Node-Id-Plan][applyIfitNodeIds] neNodeIdMap:{}", JsonUtil.toJson(neNodeIdMap));
        for (NodeCfgStateEntity item : cfgNes) {
            item.setIfitNodeId(neNodeIdMap.getOrDefault(item.getNodeId(), 0));
        }
        LOGGER.warn("[Node-Id-Plan][applyIfitNodeIds] finish cfgNes:{}", JsonUtil.toJson(cfgNes));
    }

    /**
     * 批量分配node-id
     *
     * @param cfgNes 质差配置列表
     * @return Map<String, Integer>
     */
    public synchronized Map<String, Integer> applyIfitNodeIdsForCfgNes(List<NodeStepCfgStateEntity> cfgNes) {
        LOGGER.warn("[Node-Id-Plan][Assigning Node Id] start cfgNes:{}", JsonUtil.toJson(cfgNes));
        // The plan, ne rows and config rows are loaded once and then changed in memory as ids are
        // handed out, so each later element sees the ids given to earlier ones.
        List<NodeIdPlanInfo> nodeIdPlanInfoList = this.nodeIdPlanDao.queryNodeIdPlanInfoList(queryAllNodeIdPlanParam());
        addDefaultNodeIdPlan(nodeIdPlanInfoList);
        List<NodeCfgStateEntity> neNodeIds = this.ifitNodeIdDao.getAllNeNodes();
        List<NodeCfgStateEntity> nodeCfgStateList = this.nodeCfgStateDao.getAllEnableCfgNodes();
        List<NodeCfgStateEntity> insertNeNodes = new ArrayList<>();
        List<NodeCfgStateEntity> updateCfgNeNodes = new ArrayList<>();
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] ne-nodeId map:{}", JsonUtil.toJson(getNeNodeIdList(neNodeIds, false)));
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] ne-cfgType-nodeId map:{}", JsonUtil.toJson(getNeNodeIdList(nodeCfgStateList, true)));
        Map<String, Integer> neNodeIdMap = new HashMap<>();
        for (NodeStepCfgStateEntity node : cfgNes) {
            // The result carries ifitNodeId and update; asInt yields 0 if the field is missing,
            // and a 0 from searchAvailableNodeId means no segment had a free id.
            JsonNode ifitNodeId = applyOneIfitNodeId(node.getNodeId(), nodeIdPlanInfoList, neNodeIds, nodeCfgStateList);
            Integer nodeId = ifitNodeId.path("ifitNodeId").asInt();
            neNodeIdMap.put(node.getNodeId(), nodeId);
            NodeCfgStateEntity neNode = constructNodeCfgEntity(node.getNodeId(), nodeId);
            // Added at the head because applyOneIfitNodeId takes the first match. If the same
            // nodeId appears again in cfgNes, that later lookup finds this id, sees no other
            // element holding it, and keeps it with update true.
            neNodeIds.add(0, neNode);
            // update is true when the element already had a row with an id in the ifit node table,
            // or when its id was kept; otherwise the row is new and is inserted first.
            if (ifitNodeId.path("update").asBoolean()) {
                updateCfgNeNodes.add(neNode);
                // 一个ne可能对应多个配置信息，所以需要把新分配的nodeId也放在nodeCfgStateList中，
                // 避免后续节点重复分配同一个nodeId
                nodeCfgStateList.add(neNode);
            } else {
                insertNeNodes.add(neNode);
                nodeCfgStateList.add(neNode);
            }
        }
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] insertNeNodes:{}", JsonUtil.toJson(getNeNodeIdList(insertNeNodes, true)));
        // New rows are inserted first; they are then also passed to both update calls below.
        List<List<NodeCfgStateEntity>> subList = Lists.partition(insertNeNodes, PAGE_SIZE);
        for (List<NodeCfgStateEntity> cfgStates : subList) {
            this.ifitNodeIdDao.batchInsertNeNodes(cfgStates);
        }
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] updateCfgNeNodes:{}", JsonUtil.toJson(getNeNodeIdList(updateCfgNeNodes, true)));
        updateCfgNeNodes.addAll(insertNeNodes);
        List<List<NodeCfgStateEntity>> subCfgNeList = Lists.partition(updateCfgNeNodes, PAGE_SIZE);
        for (List<NodeCfgStateEntity> cfgStates : subCfgNeList) {
            // Each batch writes the ids both to the config-state rows and to the ifit node table.
            this.nodeCfgStateDao.updateNodeIdsForNes(cfgStates);
            this.ifitNodeIdDao.batchUpdateNeNodes(cfgStates);
        }
        // Clearing these lists leaves the returned map untouched; for a repeated nodeId the last
        // assigned value stays in it.
        insertNeNodes.clear();
        updateCfgNeNodes.clear();
        return neNodeIdMap;
    }

    /**
     * 为ne分配一个未使用的node-id
     *
     * @param nodeId             ne-config中的nodeId
     * @param nodeIdPlanInfoList node-id规划
     * @param neNodeIds          全量ne-使用
     * @param nodeCfgStateList   已配置的节点列表
     * @return object node
     */
    private JsonNode applyOneIfitNodeId(
        String nodeId, List<NodeIdPlanInfo> nodeIdPlanInfoList,
        List<NodeCfgStateEntity> neNodeIds, List<NodeCfgStateEntity> nodeCfgStateList) {
        // If no row with a non-null id matches, the id stays 0 and isAssigned stays false; unless
        // some segment contains 0, binarySearch then gives -1 and a fresh id is searched.
        Integer ifitNodeId = 0;
        boolean isAssigned = false;
        for (NodeCfgStateEntity node : neNodeIds) {
            Integer currentIfitNodeId = node.getIfitNodeId();
            if (nodeId.equals(node.getNodeId()) && currentIfitNodeId != null) {
                ifitNodeId = node.getIfitNodeId();
                isAssigned = true;
                break;
            }
        }
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] reassign ne:{}, node-id:{}", nodeId, ifitNodeId);
        // 已使用的node-id
        List<Integer> ifitNodeIds = nodeCfgStateList.stream().filter(item -> !Objects.isNull(item.getIfitNodeId()))
            .map(NodeCfgStateEntity::getIfitNodeId).distinct().sorted().collect(Collectors.toList());
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] used ifitNodeIds:{}", JsonUtil.toJson(ifitNodeIds));

        // 当前ne关联的所有node-id
        List<Integer> neOwnerIfitNodeIds = nodeCfgStateList.stream()
                .filter(item -> nodeId.equals(item.getNodeId()) && !Objects.isNull(item.getIfitNodeId()))
                .map(NodeCfgStateEntity::getIfitNodeId).distinct().sorted().collect(Collectors.toList());
        boolean isUsed = ifitNodeIds.contains(ifitNodeId);
        int currentLocation = binarySearch(nodeIdPlanInfoList, ifitNodeId);
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] currentLocation:{}, isUsed:{}", currentLocation, isUsed);
        // 如果不存在规划中，或者与其他的node-id使用重复，需要重新分配
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode result = objectMapper.createObjectNode();
        // An id is kept when it lies in a segment and no other nodeId holds it; use by the same
        // nodeId, as with several cfgTypes, is allowed. Example: id 7 in segment [1,100] held only
        // by this element is kept; if another element also holds 7, a new id is searched.
        if ((isUsed && isUsedByOtherNe(nodeId, ifitNodeId, nodeCfgStateList)) || currentLocation == -1) {
            // 从0开始查找可用的node-id
            ifitNodeId = 0;
            // Segments are sorted and each is scanned from its start, so the lowest free id in the
            // plan is chosen.
            ifitNodeId = searchAvailableNodeId(nodeIdPlanInfoList, ifitNodeId, ifitNodeIds);
            // Here update reports whether the element had a stored row, not whether the id
            // changed.
            result.put("update", isAssigned);
            result.put("ifitNodeId", ifitNodeId);
            LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] ne:{} add or update ifitNodeId:{}",
                    nodeId, JsonUtil.toJson(result));
            return result;
        }
        // A kept id is always reported as an update.
        result.put("update", true);
        result.put("ifitNodeId", ifitNodeId);
        LOGGER.warn("[Node-Id-Plan][Assigning-Node-Id] ne:{} update ifitNodeId:{}",
                nodeId, JsonUtil.toJson(result));
        return result;
    }

    private boolean isUsedByOtherNe(String nodeId, Integer ifitNodeId, List<NodeCfgStateEntity> nodeCfgStateList) {
        // Rows of the same nodeId are ignored, so only a different element holding the id counts.
        return nodeCfgStateList.stream()
            .anyMatch(item -> !nodeId.equals(item.getNodeId()) && ifitNodeId.equals(item.getIfitNodeId()));
    }

    private Integer searchAvailableNodeId(List<NodeIdPlanInfo> nodeIdPlanInfoList,
                                      Integer ifitNodeId, List<Integer> ifitNodeIds) {
        // Returns the first id missing from the used list in the first segment with room; for
        // segment [1,3] with ids 1 and 2 used it returns 3. If every segment is full, the passed
        // value, 0 from the caller, comes back.
        Integer availableNodeId = ifitNodeId;
        for (NodeIdPlanInfo nodeIdPlan : nodeIdPlanInfoList) {
            int start = nodeIdPlan.getSegmentStart();
            int end = nodeIdPlan.getSegmentEnd();
            List<Integer> nodeIdsInSegment = ifitNodeIds.stream()
                    .filter(id -> id >= start && id <= end).distinct().collect(Collectors.toList());
            // A full segment is skipped without the id-by-id scan by comparing its used count with
            // its size.
            if (nodeIdsInSegment.size() < end - start + 1) {
                for (int index = start; index <= end; index++) {
                    if (!nodeIdsInSegment.contains(index)) {
                        availableNodeId = index;
                        break;
                    }
                }
            }
            if (availableNodeId != 0) {
                break;
            }
        }
        return availableNodeId;
    }

    /**
     * 构造NodeCfgStateEntity对象
     *
     * @param nodeId   节点id
     * @param ifitNodeId 节点码
     * @return NodeCfgStateEntity
     */
    private NodeCfgStateEntity constructNodeCfgEntity(String nodeId, Integer ifitNodeId) {
        // Only nodeId and ifitNodeId are set; cfgType and the deploy state stay unset.
        NodeCfgStateEntity item = new NodeCfgStateEntity();
        item.setIfitNodeId(ifitNodeId);
        item.setNodeId(nodeId);
        return item;
    }

    /**
     * 查询NodeIdPlan（只获取了升序排列的规划）
     *
     * @return QueryNodeIdPlanInfoReq
     */
    private QueryNodeIdPlanInfoReq queryAllNodeIdPlanParam() {
        // Ascending segmentStart order is what binarySearch and the lowest-id-first search rely
        // on.
        List<OrderCondition> orders = new ArrayList<>();
        OrderCondition order = new OrderCondition();
        order.setPropertyName("segmentStart");
        order.setOrderType("asc");
        orders.add(order);
        QueryNodeIdPlanInfoReq param = new QueryNodeIdPlanInfoReq();
        param.setOrders(orders);
        return param;
    }

    private void addDefaultNodeIdPlan(List<NodeIdPlanInfo> nodeIdPlanInfoList) {
        // Adds to the passed list, so the DAO result must accept add; the fallback spans
        // SEGMENT_MIN to SEGMENT_MAX.
        if (CollectionUtils.isEmpty(nodeIdPlanInfoList)) {
            LOGGER.warn("[Node-Id-Plan] the Node-Id is not planned");
            NodeIdPlanInfo nodeIdPlanInfo = new NodeIdPlanInfo();
            nodeIdPlanInfo.setSegmentStart(SEGMENT_MIN);
            nodeIdPlanInfo.setSegmentEnd(SEGMENT_MAX);
            nodeIdPlanInfoList.add(nodeIdPlanInfo);
        }
    }

    private Map<String, Integer> getNeNodeIdList(List<NodeCfgStateEntity> nodes, boolean addCfgType) {
        // Used only for logging; later nodes with the same key overwrite earlier ones, and with
        // addCfgType a null cfgType appears as "null" in the key.
        Map<String, Integer> result = new HashMap<>();
        nodes.forEach(node -> {
            String key = addCfgType ? String.join("-", node.getNodeId(), node.getCfgType()) :
                    node.getNodeId();
            result.put(key, node.getIfitNodeId());
        });
        return result;
    }
}
