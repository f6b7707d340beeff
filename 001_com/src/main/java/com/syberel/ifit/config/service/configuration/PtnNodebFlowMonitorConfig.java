/*
 * Handles NodeB flow monitor configuration for the ptn domain. Request config items become
 * per-node parameter DTOs keyed by node id; from these, new monitors are built and inserted,
 * existing monitors are picked for redo or delete, and do or undo tasks are queued on the task
 * pool. The DTO map is shared and changed along the way: filterRedoNodebFlowMonitors removes the
 * node of each existing monitor it walks, and addRedoMonitorIfcByStatus removes each
 * already-monitored interface id from a DTO's ifcIds, so the ids left over are treated as new
 * interfaces. Monitors chosen for work get RUNNING status, or DELETING for deletion, and are
 * written to the database before they are returned. Modify, start and stop requests change
 * nothing.
 */
package com.syberel.ifit.config.service.configuration;

import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dto.IfcInfo;
import com.syberel.ifit.config.dto.NodebFlowMonitorCfgParamDto;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.pool.PtnNodebFlowMonitorDoService;
import com.syberel.ifit.config.pool.PtnNodebFlowMonitorUndoService;
import com.syberel.ifit.config.pool.model.DeleteEnum;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.util.PtnNodebUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class PtnNodebFlowMonitorConfig extends AbstractNodebFlowMonitorConfig implements PtnWhiteListCfgConstants {

    /**
     * Number of ":"-separated parts in an "ifcId:groupId" entry of the ifcNames param; only an
     * entry with exactly this many parts yields both an interface id and a group id.
     */
    private static final int IFC_NAMES_MAX_LEN = 2;

    /**
     * Service handed to each do task built in submitDoTask.
     */
    @Autowired
    private PtnNodebFlowMonitorDoService ptnNodebFlowMonitorDoService;

    /**
     * Service handed to each undo task built in submitUndoTask.
     */
    @Autowired
    private PtnNodebFlowMonitorUndoService ptnNodebFlowMonitorUndoService;

    /**
     * Supplies the group-id-to-group lookup used to turn white list group ids from ifcNames into
     * group names.
     */
    @Autowired
    private PtnWhiteListDao whiteListDao;

    /**
     * 修改配置   暂不支持  返回空结果
     */
    @Override
    public IfitConfigResp modifyConfig(HttpContext httpContext, IfitConfigReq ifitConfigReq) {

        // Nothing is read or stored; the caller always gets a fresh, empty response.
        return new IfitConfigResp();


    }

    /**
     * 开始配置 接口，返回空结果
     */
    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return new IfitConfigResp();
    }

    /**
     * 停止配置 接口，返回空结果
     */
    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return new IfitConfigResp();
    }


    @Override
    public String supportFeature() {
        // Fixed feature key reported by this configuration handler.
        return "ptnFEATURE_NODEB_FLOW_MONITOR";
    }

    @Override
    protected Map<String, NodebFlowMonitorCfgParamDto> toNodebFlowMonitorCfgParamDtos(
            IfitConfigReq ifitConfigReq
    ) throws AnlyServiceException {
        // Objects.equals also rejects a null domain type, so only exactly "ptn" passes.
        if (!Objects.equals(ifitConfigReq.getDomainType(), "ptn")) {
            throw new AnlyServiceException("domainType is invalid");
        }
        List<ConfigItem> configItems = ifitConfigReq.getConfigItems();
        // One DTO per config item, keyed by the item id, which the rest of the class treats as the
        // node id; if two items share an id, the later item's DTO replaces the earlier one.
        Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos = new HashMap<>(configItems.size());
        for (ConfigItem configItem : configItems) {
            // 配置项校验
            checkNodebFlowMonitorConfigReqValid(configItem);
            nodebFlowMonitorCfgParamDtos
                    .put(configItem.getId(), toNodebFlowMonitorCfgParamDto(
                            ifitConfigReq.getUseWhiteList(),
                            ifitConfigReq.getApp(),
                            ifitConfigReq.getSolution(),
                            ifitConfigReq.getDomainType()
                            , configItem
                    ));
            
        }

        return nodebFlowMonitorCfgParamDtos;
    }


    /**
     * 根据配置参数构造新的监控实例及其监控接口，并插入数据库
     *
     * @param nodebFlowMonitorCfgParamDtos 以节点ID为键的配置参数
     * @return 新建的监控实例
     */
    @Override
    protected List<NodebFlowMonitorInfo> filterdoNodebFlowMonitors(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) throws AnlyServiceException {
        // With no parameters left, nothing is looked up or inserted and a new mutable empty list
        // is returned.
        if (MapUtils.isEmpty(nodebFlowMonitorCfgParamDtos)) {
            logger.warn("Config param is empty! Maybe all interfaces is exist!");
            return new ArrayList<>();
        }
        logger.warn("New interface config param is {}", JsonUtil.toJson(nodebFlowMonitorCfgParamDtos));

        // Test ids are gathered from every node's DTO into one map keyed by interface id, so each
        // new interface below looks up its test id by its own id alone.
        Map<String,String> ifcTestIdMap = getIfcTestIdMap(nodebFlowMonitorCfgParamDtos);
        // Nodes are fetched in one lookup by the map's keys; a node id the lookup doesn't return
        // produces no monitor.
        List<Node> configNodes = findNodes(new ArrayList<>(nodebFlowMonitorCfgParamDtos.keySet()));
        // Must run before the loop, since it fills each node's ifcs map that the loop reads; each
        // map holds only requested interfaces whose node id matches that node.
        findNodeIfcs(nodebFlowMonitorCfgParamDtos, configNodes);
        // Only the first node's rss uuid is logged, or null when no node was found.
        logger.warn("Find config nodes {}", configNodes.isEmpty() ? null : configNodes.get(0).getRssUuid());
        List<NodebFlowMonitorInfo> nodebFlowMonitors = new ArrayList<>(configNodes.size());
        configNodes.forEach(configNode -> {
            NodebFlowMonitorInfo nodebFlowMonitorInfo = toNodebFlowMonitorInfo(configNode);
            nodebFlowMonitorInfo.setVpnName(nodebFlowMonitorCfgParamDtos.get(configNode.getId()).getVpnName());
            // A new monitor starts with no monitored interfaces counted, while its total is the
            // node's interface count from PtnNodebUtil.
            nodebFlowMonitorInfo.setIfcMonitoredNum(0);
            nodebFlowMonitorInfo.setIfcTotalNum(PtnNodebUtil.queryNodeIfcNumByNodeID(configNode.getId()));
            nodebFlowMonitorInfo.setDomainType("ptn");
            nodebFlowMonitorInfo.setSolution("MobileCarrier");
            // Add current time
            nodebFlowMonitorInfo.setCreateTime(System.currentTimeMillis());
            nodebFlowMonitors.add(nodebFlowMonitorInfo);
            // 添加监控接口信息
            Map<String, Interface> ifcs = configNode.getIfcs();
            Set<String> reqIfcIds = nodebFlowMonitorCfgParamDtos.get(configNode.getId()).getIfcIds();
            String nodeRssId = configNode.getRssUuid();
            logger.warn("Node's rss uuid is {}", nodeRssId);
            nodebFlowMonitorInfo.setNodeRssUuid(nodeRssId);
            Map<String, IfcInfo> idToInfInfo = nodebFlowMonitorCfgParamDtos.get(configNode.getId()).getIdToIfc();
            // A requested id the lookup did not return for this node is skipped, so a monitor can
            // end up with fewer interfaces than were requested, or none at all.
            reqIfcIds.forEach(reqIfcId -> {
                if (ifcs.get(reqIfcId) == null) {
                    logger.warn("Interface {} not found, skipped", reqIfcId);
                    return;
                }
                NodebFlowMonitorIfcInfo monitorIfc =
                        toNodebFlowMonitorIfcInfo(ifcs.get(reqIfcId),nodebFlowMonitorInfo.getVpnName(),Optional.ofNullable(idToInfInfo));
                // Null when the request gave no test id for this interface.
                monitorIfc.setTestId(ifcTestIdMap.get(reqIfcId));
                nodebFlowMonitorInfo.getMonitoredIfcs().add(monitorIfc);
            });
        });
        // Status is set to RUNNING before the insert, so the stored rows already carry the running
        // state when the do task is submitted.
        updateNodebMonitorsStatus(nodebFlowMonitors,
                DeployTaskStateEnum.RUNNING,
                DeployTaskStateEnum.RUNNING.getValue());
        nodebFlowMonitorDao.insertNodebFlowMonitors(nodebFlowMonitors);
        return nodebFlowMonitors;
    }

    /**
     * Parses the "TESTID" item param of every DTO into one interface-id-to-test-id map.
     */
    private Map<String, String> getIfcTestIdMap(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) {
        Map<String,String> ifcTestIdMap = new HashMap<>();
        nodebFlowMonitorCfgParamDtos.values().forEach(nodebFlowMonitor -> {
            // DTOs with no test id add nothing. Extra parts of a segment are ignored: "a:b:c" maps
            // a to b.
            if (nodebFlowMonitor.getTestId() != null) {
                String[] testIdMap = nodebFlowMonitor.getTestId().split(";");
                for (String s : testIdMap) {
                    String[] eachMap = s.split(":");
                    // Each segment is read as "ifcId:testId", and all nodes share one map. For
                    // example, "i1:7;i2:9" gives {i1=7, i2=9}. A repeated interface id keeps the
                    // last test id seen. A segment without a colon, e.g. "i3", names an interface
                    // without a test id.
                    ifcTestIdMap.put(eachMap[0], eachMap.length > 1 ? eachMap[1] : null);
                }
            }
        });
        logger.warn("ifcTestIdMap is {}", JsonUtils.toJson(ifcTestIdMap));
        return ifcTestIdMap;
    }

    /**
     * Gathers every requested interface id across all nodes into one list and resolves them in one
     * lookup, then groups the interfaces by their own node id so that each node receives only the
     * interfaces that really belong to it.
     */
    private void findNodeIfcs(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos,
                              List<Node> configNodes) throws AnlyServiceException {
        List<String> totalIfcs = new ArrayList<>();
        nodebFlowMonitorCfgParamDtos.values().forEach(node -> totalIfcs.addAll(node.getIfcIds()));
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Interface.class)
                .resourceType(Interface.class.getSimpleName())
                .build();
        List<Interface> interfaces = entityAppService.findByIds(totalIfcs, entityType);
        Map<String, List<Interface>> nodeId2Ifcs =
                interfaces.stream().collect(Collectors.groupingBy(Interface::getNodeId));
        configNodes.forEach(node -> {
            // A node with no resolved interfaces still gets an empty map, so the caller's ifcs.get
            // never meets a null map.
            List<Interface> ifcs = nodeId2Ifcs.getOrDefault(node.getId(), Collections.emptyList());
            Map<String, Interface> id2Ifcs = Maps.newHashMapWithExpectedSize(ifcs.size());
            ifcs.forEach(ifc -> {
                // Keyed by interface id; an id that appears twice in the lookup result keeps the
                // later entity.
                Interface i = id2Ifcs.put(ifc.getId(), ifc);
            });
            node.setIfcs(id2Ifcs);
        });
    }


    /**
     * 筛选需要重做的已有监控实例：运行中的实例跳过，其余实例只重做失败或删除失败的接口，
     * 并把请求中新增的接口补充到对应实例上
     */
    @Override
    protected List<NodebFlowMonitorInfo> filterRedoNodebFlowMonitors(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos, List<NodebFlowMonitorInfo> existNodebFlowMonitors) throws AnlyServiceException {
        // With no existing monitors, the parameter map is left untouched and an immutable empty
        // list is returned.
        if (CollectionUtil.isEmpty(existNodebFlowMonitors)) {
            logger.warn("No exist nodeb flow monitor!");
            return Collections.emptyList();
        }

        // Built before any node is removed from the map below, so test ids from every requested
        // node are available to new interfaces.
        Map<String,String> ifcTestIdMap = getIfcTestIdMap(nodebFlowMonitorCfgParamDtos);

        logger.info("New config is {} and exist config is {}"
                , JsonUtil.toJson(nodebFlowMonitorCfgParamDtos)
                , JsonUtil.toJson(existNodebFlowMonitors));

        List<NodebFlowMonitorInfo> redoNodebFlowMonitors = new ArrayList<>(10);

        // Collects, across all redone monitors, the requested interface ids not yet monitored,
        // mapped to their white list info; the value is null when the request gave no white list
        // info for that id.
        Map<String, IfcInfo> newAddsAndWhiteList = new HashMap<>(16);

        for (NodebFlowMonitorInfo existNodebFlowMonitor : existNodebFlowMonitors) {
            // 运行中的实例跳过，不再执行
            if (Objects.equals(existNodebFlowMonitor.getStatus(), DeployTaskStateEnum.RUNNING.getValue())) {
                logger.warn("[filterRedoNodebFlowMonitors] exist running nodeId = {} nodeName = {} vpnName = {} status = {}"
                        , existNodebFlowMonitor.getNodeId(),
                        existNodebFlowMonitor.getDeviceName(),
                        existNodebFlowMonitor.getVpnName(),
                        existNodebFlowMonitor.getStatus());
                nodebFlowMonitorCfgParamDtos.remove(existNodebFlowMonitor.getNodeId());
                continue;
            }

            logger.warn("[filterRedoNodebFlowMonitors] will redo exist nodeId = {} nodeName = {} vpnName = {} status = {}",
                    existNodebFlowMonitor.getNodeId(),
                    existNodebFlowMonitor.getDeviceName(),
                    existNodebFlowMonitor.getVpnName(),
                    existNodebFlowMonitor.getStatus());
            // Existing monitors are expected to have their node in the request map, since the DTO
            // is used below without a null check.
            NodebFlowMonitorCfgParamDto monitorReqCfgParam =
                    nodebFlowMonitorCfgParamDtos.get(existNodebFlowMonitor.getNodeId());
            List<NodebFlowMonitorIfcInfo> redoIfcs = new ArrayList<>(10);
            // Besides filling redoIfcs, this removes every already-monitored requested id from the
            // DTO's ifcIds. Example: existing a=FAILURE, b=SUCCESS with request {a,b,c} gives
            // redoIfcs [a] and leaves ifcIds {c}.
            addRedoIfcs(monitorReqCfgParam, existNodebFlowMonitor, redoIfcs);
            // The monitor now holds only the interfaces to redo, so the later update and task see
            // nothing else.
            existNodebFlowMonitor.setMonitoredIfcs(redoIfcs);
            redoNodebFlowMonitors.add(existNodebFlowMonitor);

            // Note the new adds have not been created when redo which is distinguished from others
            if (!CollectionUtils.isEmpty(monitorReqCfgParam.getIfcIds())) {
                monitorReqCfgParam.getIfcIds().forEach(ifcId ->
                    newAddsAndWhiteList.put(ifcId, monitorReqCfgParam.getIdToIfc().get(ifcId))
                );
            }

            // Once handled, the node leaves the map, so the map ends up holding only nodes without
            // an existing monitor.
            nodebFlowMonitorCfgParamDtos.remove(existNodebFlowMonitor.getNodeId());
        }

        // Add things to do because they have not been created when last config
        if (!CollectionUtils.isEmpty(newAddsAndWhiteList)) {
            // Resolves the new interfaces, attaches each to the redo monitor of its node, and
            // inserts them.
            addDoMonitorIfc(newAddsAndWhiteList, redoNodebFlowMonitors,ifcTestIdMap);
        }
        // Monitors with neither a failed interface nor a new one are dropped and not updated; a
        // monitor that gained a new interface stays because that interface was appended to its
        // list.
        List<NodebFlowMonitorInfo> willRedoNodebFlowMonitors = redoNodebFlowMonitors.stream()
                .filter(redoNodebFlowMonitor -> !CollectionUtils.isEmpty(redoNodebFlowMonitor.getMonitoredIfcs()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(willRedoNodebFlowMonitors)) {
            updateNodebMonitorsStatus(willRedoNodebFlowMonitors,
                    DeployTaskStateEnum.RUNNING,
                    DeployTaskStateEnum.RUNNING.getValue());
            nodebFlowMonitorDao.updateNodebFlowMonitors(willRedoNodebFlowMonitors, true);
        }
        return willRedoNodebFlowMonitors;
    }


    /**
     * 没有监控接口的实例直接从数据库删除并记录操作日志；其余可删除状态的实例按请求接口过滤后置为删除中
     *
     * @param httpContext 请求上下文
     * @param existNodebFlowMonitors 已有监控实例
     * @param nodebFlowMonitorCfgParamDtos 以节点ID为键的配置参数
     * @return 待删除的监控实例
     */
    @Override
    protected List<NodebFlowMonitorInfo> filterDeleteNodebFlowMonitor(HttpContext httpContext,
                                                                      List<NodebFlowMonitorInfo> existNodebFlowMonitors,
                                                                      Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) {
        // Returns an immutable empty list when nothing exists, so no delete or update is issued.
        if (CollectionUtils.isEmpty(existNodebFlowMonitors)) {
            return Collections.emptyList();
        }
        // Monitors with a null or empty interface list have nothing to undo on devices.
        List<NodebFlowMonitorInfo> noIfcsNodebFlowMonitors = existNodebFlowMonitors.stream()
                .filter(nodebFlowMonitor -> CollectionUtils.isEmpty(nodebFlowMonitor.getMonitoredIfcs()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(noIfcsNodebFlowMonitors)) {
            logger.warn("[filterDeleteNodebFlowMonitor] There are some no ifc nodebFlowMonitors size = {}", noIfcsNodebFlowMonitors.size());
            // Delete instance in database and write logs now
            existNodebFlowMonitors.removeAll(noIfcsNodebFlowMonitors);
            nodebFlowMonitorDao.deleteNodebFlowMonitors(noIfcsNodebFlowMonitors, DeleteEnum.DELETE_ALL);
            PtnNodebUtil.writeOperLogs(httpContext, noIfcsNodebFlowMonitors);
        }
        if (CollectionUtils.isEmpty(existNodebFlowMonitors)) {
            return Collections.emptyList();
        }
        // Keeps only monitors whose status allows deletion and narrows each to the requested
        // interfaces before the status change.
        List<NodebFlowMonitorInfo> deleteNodebFlowMonitors = filterDeleteNodebFlowMonitorByReqParamDtos(existNodebFlowMonitors, nodebFlowMonitorCfgParamDtos);
        updateNodebMonitorsStatus(deleteNodebFlowMonitors,
                DeployTaskStateEnum.DELETING,
                DeployTaskStateEnum.DELETING.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(deleteNodebFlowMonitors, true);
        return deleteNodebFlowMonitors;

    }


    @Override
    protected void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors) {


        // Calls without a north flag are treated as not north.
        submitDoTask(context, nodebFlowMonitors, false);

    }

    @Override
    protected void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isNorth) {

        // Entity ids come from the same monitors that the task will process.
        List<String> entityIds = toTaskEntityIds(nodebFlowMonitors);
        NodebFlowMonitoryTask doConfigTask = new NodebFlowMonitoryTask(
                ptnNodebFlowMonitorDoService,
                nodebFlowMonitors,
                toOperLogParams(context, true, isNorth));
        // 从请求属性中读取是否使用白名单，缺省为不使用
        boolean isUseWl = (Boolean) SQMCastUtils.castObject(
                Optional.ofNullable(context.getHttpServletRequest().getAttribute("useWhiteList"))
                        .orElse(false));
        // Flag, entity ids and operation log params are all set before submission, so the task
        // starts with its full settings.
        doConfigTask.setUseWhiteList(isUseWl);
        doConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(doConfigTask);


    }

    @Override
    protected void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // Calls without a north flag are treated as not north.
        submitUndoTask(context, nodebFlowMonitors, false);
    }

    @Override
    protected void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isNorth) {
        // Same as the do task except for the undo service and the false do flag given to the
        // operation log params.
        List<String> entityIds = toTaskEntityIds(nodebFlowMonitors);
        NodebFlowMonitoryTask undoConfigTask = new NodebFlowMonitoryTask(
                ptnNodebFlowMonitorUndoService,
                nodebFlowMonitors,
                toOperLogParams(context, false, isNorth));
        // 从请求属性中读取是否使用白名单，缺省为不使用
        boolean isUseWl = (Boolean) SQMCastUtils.castObject(
                Optional.ofNullable(context.getHttpServletRequest().getAttribute("useWhiteList"))
                        .orElse(false));
        undoConfigTask.setUseWhiteList(isUseWl);
        undoConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(undoConfigTask);

    }


    /**
     * 补充状态为Fail和DeleteFailure且在原监控列表与域发起监控列表中均存在的接口，不考虑状态为deleting和running
     *
     * @throws AnlyServiceException 已有实例的白名单配置发生变更时
     */
    private void addRedoIfcs(NodebFlowMonitorCfgParamDto monitorReqCfgParam,
                             NodebFlowMonitorInfo existNodebFlowMonitor,
                             List<NodebFlowMonitorIfcInfo> redoIfcs) throws AnlyServiceException {
        // With no interface ids in the request, every existing interface in FAILURE or
        // DELETE_FAILURE is redone and no white list check is made.
        if (CollectionUtils.isEmpty(monitorReqCfgParam.getIfcIds())) {
            logger.warn("[addRedoMonitorIfcByStatus] monitoredReqCfgParamIfcIds is null so will redo all");
            existNodebFlowMonitor.getMonitoredIfcs().forEach(monitoredIfc -> {
                if (isRedoByIfcStatus(monitoredIfc)) {
                    redoIfcs.add(monitoredIfc);
                }
            });
        } else {
            // 检查如果存在一个已有实例存在白名单配置变更，报错，提示用户删除后重新配置
            for (NodebFlowMonitorIfcInfo monitoredIfc : existNodebFlowMonitor.getMonitoredIfcs()) {
                // The check runs for each interface before it is considered, so one changed group
                // aborts the whole request even if earlier interfaces were already added to
                // redoIfcs or removed from ifcIds.
                if (hasWhiteListConfigChanged(monitorReqCfgParam, monitoredIfc)) {
                    logger.error("White list change on an exist instance is not allowed! Undo it first! Ifc id : {}",
                            monitoredIfc.getIfcId());
                    throw new AnlyServiceException("White list change on exist instances is not allowed!");
                }
                addRedoMonitorIfcByStatus(monitoredIfc, monitorReqCfgParam.getIfcIds(), redoIfcs);
            }
        }
    }



    /**
     * True if one monitored ifc's white list config has changed
     *
     * @param newConfig requested config
     * @param oldConfig existing monitored ifc
     * @return whether the white list group differs
     */
    private boolean hasWhiteListConfigChanged(NodebFlowMonitorCfgParamDto newConfig, NodebFlowMonitorIfcInfo oldConfig) {
        // Looks up the requested white list info for the existing interface's id.
        IfcInfo newGroupInfo = newConfig.getIdToIfc().get(oldConfig.getIfcId());
        if (newGroupInfo == null) {
            // The ifc is probably not in the request scope
            return false;
        }
        // Null and empty group names count as equal. Example: old "g1" against a new null name
        // compares "g1" with "" and reports a change.
        String oldGroup = Optional.ofNullable(oldConfig.getWhiteListName()).orElse("");
        String newGroup = Optional.ofNullable(newGroupInfo.getGroupName()).orElse("");
        return !oldGroup.equals(newGroup);

    }

    /**
     * 筛选可删除的实例，并只保留请求中指定的接口
     *
     * @param existNodebFlowMonitors 已有监控实例
     * @param nodebFlowMonitorCfgParamDtos 以节点ID为键的配置参数
     * @return 可删除的监控实例
     */
    private List<NodebFlowMonitorInfo> filterDeleteNodebFlowMonitorByReqParamDtos(
            List<NodebFlowMonitorInfo> existNodebFlowMonitors,
            Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) {
        // Monitors in RUNNING, DELETING or any other status not accepted by isCanDeleted are left
        // out of the result.
        List<NodebFlowMonitorInfo> deleteNodebFlowMonitors = existNodebFlowMonitors.stream()
                .filter(existNodebFlowMonitor -> isCanDeleted(existNodebFlowMonitor.getStatus()))
                .collect(Collectors.toList());
        for (NodebFlowMonitorInfo deleteNodebFlowMonitor : deleteNodebFlowMonitors) {
            NodebFlowMonitorCfgParamDto nodebFlowMonitorCfgParamDto = nodebFlowMonitorCfgParamDtos.get(deleteNodebFlowMonitor.getNodeId());
            // A monitor whose node has no DTO stays in the result with all its interfaces.
            if (nodebFlowMonitorCfgParamDto == null) {
                logger.error("[filterDeleteNodebFlowMonitor] nodeId = {} nodeName = {} not in reqDto"
                        , deleteNodebFlowMonitor.getNodeId()
                        , deleteNodebFlowMonitor.getDeviceName());
                continue;
            }
            // No interface ids in the request means the monitor is deleted with all its
            // interfaces, so its list is left as is.
            if (CollectionUtils.isEmpty(nodebFlowMonitorCfgParamDto.getIfcIds())) {
                logger.error("[filterDeleteNodebFlowMonitor] nodeId = {} nodeName = {} will delete all ifcs"
                        , deleteNodebFlowMonitor.getNodeId()
                        , deleteNodebFlowMonitor.getDeviceName());
                continue;
            }
            // Only requested ids that match a monitored interface are kept. Example: monitored
            // {a,b} with request {b,z} keeps [b]; with request {z} the list becomes empty but the
            // monitor is still returned.
            List<NodebFlowMonitorIfcInfo> reqNodebFlowMonitorIfc
                    = new ArrayList<>(nodebFlowMonitorCfgParamDto.getIfcIds().size());
            nodebFlowMonitorCfgParamDto.getIfcIds().forEach(reqIfcId -> {
                Optional<NodebFlowMonitorIfcInfo> matchIfc =
                        deleteNodebFlowMonitor.getMonitoredIfcs().stream()
                                .filter(nodebFlowMonitorIfc -> Objects.equals(nodebFlowMonitorIfc.getIfcId(), reqIfcId))
                                .findFirst();
                matchIfc.ifPresent(reqNodebFlowMonitorIfc::add);
            });
            deleteNodebFlowMonitor.setMonitoredIfcs(reqNodebFlowMonitorIfc);
        }
        return deleteNodebFlowMonitors;
    }

    /**
     * Deletion is allowed only from SUCCESS, PARTIAL_SUCCESS, DELETE_FAILURE or FAILURE.
     */
    private boolean isCanDeleted(String monitorStatus) {
        return Objects.equals(
                monitorStatus,
                DeployTaskStateEnum.SUCCESS.getValue())
                || Objects.equals(monitorStatus, DeployTaskStateEnum.PARTIAL_SUCCESS.getValue())
                || Objects.equals(monitorStatus, DeployTaskStateEnum.DELETE_FAILURE.getValue())
                || Objects.equals(monitorStatus, DeployTaskStateEnum.FAILURE.getValue());
    }

    /**
     * Decides whether one existing interface is redone, and removes each matched id from the DTO's
     * ifcIds set, whatever its status.
     */
    private void addRedoMonitorIfcByStatus(NodebFlowMonitorIfcInfo monitorIfc
            , Set<String> monitoredReqCfgParamIfcIds
            , List<NodebFlowMonitorIfcInfo> redoMonitorIfcs) {
        // 只有请求传参里有 的接口才会进行加入到重试列表
        if (monitoredReqCfgParamIfcIds.contains(monitorIfc.getIfcId())) {

            logger.warn("[monitorIfc] ifcId = {} ifcName = {} nodeId = {} vpnName = {} status = {} will redo",
                    monitorIfc.getIfcId(), monitorIfc.getIfcName(), monitorIfc.getNodeId(), monitorIfc.getVpnName(),
                    monitorIfc.getStatus());

            // A requested interface in any other status, such as SUCCESS, is neither redone nor
            // treated as new.
            if (isRedoByIfcStatus(monitorIfc)) {
                redoMonitorIfcs.add(monitorIfc);
            }
            // This removal turns the DTO's set into the list of not-yet-monitored interfaces read
            // later by filterRedoNodebFlowMonitors; the set must therefore be mutable.
            monitoredReqCfgParamIfcIds.remove(monitorIfc.getIfcId());
        } else {
            // Interfaces not named in the request are left out of the redo list.
            logger.info("[monitorIfc] ifcId = {} ifcName = {} nodeId = {} vpnName = {} status = {} not in req!",
                    monitorIfc.getIfcId(), monitorIfc.getIfcName(), monitorIfc.getNodeId(), monitorIfc.getVpnName(),
                    monitorIfc.getStatus());
        }
    }

    /**
     * Only interfaces in FAILURE or DELETE_FAILURE qualify for a redo.
     */
    private boolean isRedoByIfcStatus(NodebFlowMonitorIfcInfo nodebFlowMonitorIfc) {
        return Objects.equals(
                nodebFlowMonitorIfc.getStatus(),
                DeployTaskStateEnum.FAILURE.getValue())
                || Objects.equals(nodebFlowMonitorIfc.getStatus(), DeployTaskStateEnum.DELETE_FAILURE.getValue());
    }


    private NodebFlowMonitorCfgParamDto toNodebFlowMonitorCfgParamDto(
            boolean isUseWhiteList,
            String app,
            String solution,
            String domainType,
            ConfigItem configItem) throws AnlyServiceException {

        // ifcs 为分号分隔的接口ID
        String reqIfcs = configItem.getItemParams().get("ifcs");
        // StringUtils.isEmpty treats both null and "" as no interfaces.
        if (!StringUtils.isEmpty(reqIfcs)) {
            String[] ifcs = configItem.getItemParams().get("ifcs").split(";");
            // split drops trailing empty strings, so a value of only separators, such as ";;",
            // gives zero ids and is rejected; "a;;b" still yields a, "" and b.
            if (ifcs.length == 0) {
                throw new AnlyServiceException("ifitConfigReq configItem getIfcs is null");
            }
            NodebFlowMonitorCfgParamDto dto = NodebFlowMonitorCfgParamDto.builder()
                    .app(app)
                    .solution(solution)
                    .domainType(domainType)
                    .nodeId(configItem.getId())
                    .vpnName(configItem.getItemParams().get("vrfName"))
                    .testId(configItem.getItemParams().get("TESTID"))
                    .ifcIds(new HashSet<>(Arrays.asList(ifcs)))
                    .build();
            // White list info is read only when the request enables it; otherwise idToIfc gets no
            // entries from here.
            if (isUseWhiteList) {
                populateDtoWithWhiteListInfo(dto,configItem.getItemParams());
            }
            return dto;
        } else {
            logger.warn("After filter reqIfcs is null so will delete or redo all ifcs");
            // No ifcIds or test id are set here; later steps read an empty interface set as "all
            // interfaces" for redo and delete.
            return NodebFlowMonitorCfgParamDto.builder()
                    .app(app)
                    .solution(solution)
                    .domainType(domainType)
                    .nodeId(configItem.getId())
                    .vpnName(configItem.getItemParams().get("vrfName"))
                    .build();
        }
    }

    /**
     *
     * if use white list populate the dto
     * ifc names are given as "ifcId:groupId" separated by ";"
     *
     * @param dto the dto to populate
     * @param params item params of the config item
     * @throws AnlyServiceException if ifc names are empty or illegal
     */
    private void populateDtoWithWhiteListInfo(NodebFlowMonitorCfgParamDto dto, Map<String, String> params)
            throws AnlyServiceException {
        String ifcWithWl = params.get("ifcNames");
        // The ":" check is on the whole string, so one entry with a group is enough for the rest
        // to pass.
        if (StringUtils.isEmpty(ifcWithWl) || !ifcWithWl.contains(":")) {
            logger.error("Ifc names should be filled and legal when white list is used, param is {}!", ifcWithWl);
            throw new AnlyServiceException("Ifc names should be filled and legal when white list is used!");
        }
        String[] ifcs = ifcWithWl.split(";");
        // All groups are loaded once, before the entries are parsed.
        Map<String, WhiteListGroupPo> groupIdToName = whiteListDao.getAllGroupNameById();
        Arrays.stream(ifcs).forEach(ifcStr -> {
            if (Objects.isNull(ifcStr)) {
                return;
            }
            String[] ifcAndGroup = ifcStr.split(":");
            String groupid = null;
            String ifcId = null;
            // Example: "i1:5" gives interface i1 with group id 5, "i2" gives i2 with no group, and
            // "i3:5:7" is logged with both id and group left null.
            if (ifcAndGroup.length == IFC_NAMES_MAX_LEN) {
                ifcId = ifcAndGroup[0];
                groupid = ifcAndGroup[1];

            } else if (ifcAndGroup.length == 1) {
                ifcId = ifcAndGroup[0];

            } else {
                logger.error("Ifc and its group config is illegal! Param is {}",ifcStr);
            }

            String groupName = null;
            // No matching group, including no group id, leaves the group name null.
            WhiteListGroupPo po = groupIdToName.get(groupid);
            if (po != null) {
                groupName = po.getGroupName();
            }

            // Every entry is stored, including one without a group, so hasWhiteListConfigChanged
            // compares it against an empty group name.
            dto.getIdToIfc().put(ifcId, new IfcInfo(ifcId, groupName));
        });
    }

    /**
     * 把新增接口加入匹配的重做实例，并将新增接口插入数据库
     *
     * @param newAddIfcs 新增接口ID及其白名单信息
     * @param redoNodebFlowMonitors 重做的监控实例
     * @param ifcTestIdMap 接口ID到测试ID的映射
     * @throws AnlyServiceException 查询接口失败时
     */
    private void addDoMonitorIfc(Map<String, IfcInfo> newAddIfcs,
                                 List<NodebFlowMonitorInfo> redoNodebFlowMonitors,
                                 Map<String,String> ifcTestIdMap) throws AnlyServiceException {
        List<NodebFlowMonitorIfcInfo> addMonitorIfcs = new ArrayList<>(newAddIfcs.size());
        // Interfaces are resolved in one lookup; an id the lookup doesn't return is skipped
        // without a log.
        List<Interface> ifcEntities = findIfcs(new ArrayList<>(newAddIfcs.keySet()));
        for (Interface ifcEntity : ifcEntities) {
            // Interfaces are matched to monitors by node id, and the first redo monitor of that
            // node wins.
            Optional<NodebFlowMonitorInfo> matchNodeFlowMonior =
                    redoNodebFlowMonitors.stream().filter(
                            redoNodebFlowMonitor -> Objects.equals(ifcEntity.getNodeId(), redoNodebFlowMonitor.getNodeId())
                    ).findFirst();
            if (matchNodeFlowMonior.isPresent()) {
                // The new interface takes the monitor's vpn name and its white list group from the
                // request.
                NodebFlowMonitorIfcInfo addMonitorIfc = toNodebFlowMonitorIfcInfo(ifcEntity,matchNodeFlowMonior.get().getVpnName(),Optional.ofNullable(newAddIfcs));
                // Adding to the monitor's list keeps that monitor in the later non-empty filter
                // and hands the interface to its task.
                matchNodeFlowMonior.get().getMonitoredIfcs().add(addMonitorIfc);
                logger.warn("[addDoMonitorIfc] ifcId = {} ifcName = {} nodeId = {} will do",
                        addMonitorIfc.getIfcId(),
                        addMonitorIfc.getIfcName(),
                        addMonitorIfc.getNodeId());
                addMonitorIfc.setTestId(ifcTestIdMap.get(addMonitorIfc.getIfcId()));
                addMonitorIfcs.add(addMonitorIfc);
            } else {
                logger.warn("[addDoMonitorIfc] not match ifcId = {} ifcName ={} nodeId = {}",
                        ifcEntity.getId(),
                        ifcEntity.getName(),
                        ifcEntity.getNodeId());
            }
        }

        logger.warn("addMonitorIfcs {} will do",
                JsonUtils.toJson(addMonitorIfcs));
        // Only interfaces attached to a monitor are inserted, all in one call, which is also made
        // when the list is empty.
        nodebFlowMonitorIfcDao.insertNodebFlowMonitorIfcs(addMonitorIfcs);
    }

    /**
     * Builds a monitored interface from the entity's id, rss uuid, node id and name, with RUNNING
     * as both status and description.
     */
    private NodebFlowMonitorIfcInfo toNodebFlowMonitorIfcInfo(Interface ifcEntity, String vpnName, Optional<Map<String, IfcInfo>> optWlInfo) {
        NodebFlowMonitorIfcInfo nodebFlowMonitorIfc = new NodebFlowMonitorIfcInfo();
        nodebFlowMonitorIfc.setIfcId(ifcEntity.getId());
        nodebFlowMonitorIfc.setIfcRssUuid(ifcEntity.getRssUuid());
        nodebFlowMonitorIfc.setNodeId(ifcEntity.getNodeId());
        nodebFlowMonitorIfc.setIfcName(ifcEntity.getName());
        nodebFlowMonitorIfc.setVpnName(vpnName);
        // Add current time
        nodebFlowMonitorIfc.setCreateTime(System.currentTimeMillis());
        nodebFlowMonitorIfc.setStatus(DeployTaskStateEnum.RUNNING.getValue());
        nodebFlowMonitorIfc.setDescription(DeployTaskStateEnum.RUNNING.getValue());
        // The white list name is set only when the map exists and has an entry for this interface
        // id.
        optWlInfo.ifPresent(idToIfcMap -> {
            IfcInfo info = idToIfcMap.get(ifcEntity.getId());
            if (info != null) {
                nodebFlowMonitorIfc.setWhiteListName(info.getGroupName());
            }
        });
        logger.warn("New Ifc info is {}", JsonUtil.toJson(nodebFlowMonitorIfc));
        return nodebFlowMonitorIfc;
    }

    /**
     * Resolves interfaces with the same entity type that findNodeIfcs uses.
     */
    private List<Interface> findIfcs(List<String> ifcs) throws AnlyServiceException {
        EntityTypeDto entityTypeDto = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Interface.class)
                .resourceType(Interface.class.getSimpleName())
                .build();
        return entityAppService.findByIds(ifcs, entityTypeDto);
    }

    /**
     * Resolves nodes by id with the node entity type, using the same app and solution as the
     * interface lookups.
     */
    private List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        return entityAppService.findByIds(nodeIds, entityType);
    }


}
