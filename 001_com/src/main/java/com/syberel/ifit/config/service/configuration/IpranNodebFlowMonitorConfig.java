/*
 * IP-domain flow-monitor configuration for NodeB nodes. Each request item becomes a parameter DTO
 * keyed by node id. Stored monitors are then sorted by status: new nodes get inserted records,
 * failed ones are queued to be redone, and succeeded or failed ones can be marked for deletion.
 * Each status change is written through nodebFlowMonitorDao before the do or undo work is handed
 * to taskPoolService as a NodebFlowMonitoryTask. filterRedoNodebFlowMonitors removes handled nodes
 * from the shared parameter map, so what that map holds depends on whether it has run.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.dto.NodebFlowMonitorCfgParamDto;
import com.syberel.ifit.config.pool.IpranNodebFlowMonitorDoService;
import com.syberel.ifit.config.pool.IpranNodebFlowMonitorUndoService;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Nodeb 流量配置
 *
 */
@Component
public class IpranNodebFlowMonitorConfig extends AbstractNodebFlowMonitorConfig {

    /**
     * Service given to tasks that apply monitor configuration; submitDoTask pairs it with a true
     * operation-log flag.
     */
    @Autowired
    private IpranNodebFlowMonitorDoService ipranNodebFlowMonitorDoService;

    /**
     * Service given to tasks that remove monitor configuration; submitUndoTask pairs it with a
     * false operation-log flag.
     */
    @Autowired
    private IpranNodebFlowMonitorUndoService ipranNodebFlowMonitorUndoService;

    /**
     * Returns an empty response without reading the request or changing any record.
     */
    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return new IfitConfigResp();
    }

    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public String supportFeature() {
        return "ipFEATURE_NODEB_FLOW_MONITOR";
    }

    @Override
    protected Map<String, NodebFlowMonitorCfgParamDto> toNodebFlowMonitorCfgParamDtos(IfitConfigReq ifitConfigReq) throws AnlyServiceException {
        // Objects.equals also rejects a null domainType, since null never equals "ip".
        if (!Objects.equals(ifitConfigReq.getDomainType(), "ip")) {
            throw new AnlyServiceException("domainType is invalid");
        }

        List<ConfigItem> configItems = ifitConfigReq.getConfigItems();
        // The map key is the item id, which later serves as the node id; if an id repeats, the
        // last item overwrites the earlier one.
        Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos = new HashMap<>(configItems.size());
        for (ConfigItem configItem : configItems) {
            // Each item is checked before conversion, so one invalid item makes the whole call
            // throw and no map is returned.
            checkNodebFlowMonitorConfigReqValid(configItem);
            nodebFlowMonitorCfgParamDtos.put(configItem.getId(), toNodebFlowMonitorCfgParamDto(ifitConfigReq.getApp(), ifitConfigReq.getSolution(),
                    ifitConfigReq.getDomainType(), configItem));
        }
        return nodebFlowMonitorCfgParamDtos;
    }

    @Override
    protected List<NodebFlowMonitorInfo> filterdoNodebFlowMonitors(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) throws AnlyServiceException {
        // A null or empty map returns at once, so nothing is looked up or inserted.
        if (CollectionUtils.isEmpty(nodebFlowMonitorCfgParamDtos)) {
            return Collections.emptyList();
        }

        // Only nodes that findNodes resolves get a record; ids it does not return produce no
        // monitor.
        List<Node> configNodes = findNodes(new ArrayList<>(nodebFlowMonitorCfgParamDtos.keySet()));
        List<NodebFlowMonitorInfo> nodebFlowMonitors = new ArrayList<>(configNodes.size());
        configNodes.forEach(configNode -> {
            NodebFlowMonitorInfo nodebFlowMonitorInfo = toNodebFlowMonitorInfo(configNode);
            // The lookup by configNode.getId() matches a map key because the node ids came from
            // this map's keys.
            nodebFlowMonitorInfo.setVpnName(nodebFlowMonitorCfgParamDtos.get(configNode.getId()).getVpnName());
            // A new record starts with zero interface counts, RUNNING as both status and
            // description, and the current time as its creation time.
            nodebFlowMonitorInfo.setIfcMonitoredNum(0);
            nodebFlowMonitorInfo.setIfcTotalNum(0);
            nodebFlowMonitorInfo.setDomainType("ip");
            nodebFlowMonitorInfo.setSolution("MobileCarrier");
            nodebFlowMonitorInfo.setCreateTime(System.currentTimeMillis());
            nodebFlowMonitorInfo.setStatus(DeployTaskStateEnum.RUNNING.getValue());
            nodebFlowMonitorInfo.setDescription(DeployTaskStateEnum.RUNNING.getValue());
            nodebFlowMonitors.add(nodebFlowMonitorInfo);
        });
        // Records are inserted here, before any task is submitted, so they exist in RUNNING state
        // while the work is queued.
        nodebFlowMonitorDao.insertNodebFlowMonitors(nodebFlowMonitors);
        return nodebFlowMonitors;
    }

    @Override
    protected List<NodebFlowMonitorInfo> filterRedoNodebFlowMonitors(Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos,
                                                                     List<NodebFlowMonitorInfo> existNodebFlowMonitors)
            throws AnlyServiceException {

        List<NodebFlowMonitorInfo> reDoNodebFlowMonitors = new ArrayList<>(10);
        existNodebFlowMonitors.forEach(existNodebFlowMonitor -> {
            // Only stored monitors whose node appears in this request are considered; all others
            // are left untouched.
            if (nodebFlowMonitorCfgParamDtos.containsKey(existNodebFlowMonitor.getNodeId())) {
                // Failed or delete-failed monitors get a fresh creation time, join the redo list
                // and leave the map, so they are not inserted again as new.
                if (isNodebFlowMonitorFailStatus(existNodebFlowMonitor.getStatus())) {
                    existNodebFlowMonitor.setCreateTime(System.currentTimeMillis());
                    reDoNodebFlowMonitors.add(existNodebFlowMonitor);
                    nodebFlowMonitorCfgParamDtos.remove(existNodebFlowMonitor.getNodeId());
                    logger.warn("Will redo nodebFlowMonitor vpnName = {} nodeId = {} stauts = {}",
                            existNodebFlowMonitor.getVpnName(),
                            existNodebFlowMonitor.getNodeId(),
                            existNodebFlowMonitor.getStatus());
                } else if (isNodebFlowMonitorDoingStatus(existNodebFlowMonitor)) {
                    logger.warn("Doing nodebFlowMonitor vpnName = {} nodeId = {} stauts = {}",
                            existNodebFlowMonitor.getVpnName(),
                            existNodebFlowMonitor.getNodeId(),
                            existNodebFlowMonitor.getStatus());
                    // Monitors that are RUNNING or DELETING are left as they are, but leave the
                    // map so no duplicate work starts for that node.
                    nodebFlowMonitorCfgParamDtos.remove(existNodebFlowMonitor.getNodeId());
                } else if (Objects.equals(existNodebFlowMonitor.getStatus(), DeployTaskStateEnum.SUCCESS.getValue())) {
                    // An already successful monitor needs no work, so its node leaves the map as
                    // well.
                    nodebFlowMonitorCfgParamDtos.remove(existNodebFlowMonitor.getNodeId());
                    logger.warn("nodebFlowMonitor vpnName = {} nodeId = {} stauts = {}",
                            existNodebFlowMonitor.getVpnName(),
                            existNodebFlowMonitor.getNodeId(),
                            existNodebFlowMonitor.getStatus());
                } else {
                    // Any other status is only logged, and the node stays in the map.
                    logger.warn("nodebFlowMonitor vpnName = {} nodeId = {} stauts = {} is invalid",
                            existNodebFlowMonitor.getVpnName(),
                            existNodebFlowMonitor.getNodeId(),
                            existNodebFlowMonitor.getStatus());
                }
            }
        });
        // Every redo monitor goes back to RUNNING in memory and is then persisted in one batch.
        updateNodebMonitorsStatus(reDoNodebFlowMonitors, DeployTaskStateEnum.RUNNING, DeployTaskStateEnum.RUNNING.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(reDoNodebFlowMonitors, false);
        return reDoNodebFlowMonitors;
    }

    @Override
    protected List<NodebFlowMonitorInfo> filterDeleteNodebFlowMonitor(HttpContext httpContext, List<NodebFlowMonitorInfo> existNodebFlowMonitors, Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) {
        if (CollectionUtils.isEmpty(existNodebFlowMonitors)) {
            return Collections.emptyList();
        }
        // A monitor is chosen for deletion by its status alone, through isCanDeleted.
        List<NodebFlowMonitorInfo> deleteNodebFlowMonitors = existNodebFlowMonitors.stream().filter(nodebFlowMonitor -> isCanDeleted(nodebFlowMonitor.getStatus())).collect(Collectors.toList());

        // Chosen monitors are marked DELETING and persisted before any undo task runs.
        updateNodebMonitorsStatus(deleteNodebFlowMonitors, DeployTaskStateEnum.DELETING, DeployTaskStateEnum.DELETING.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(deleteNodebFlowMonitors, false);
        return deleteNodebFlowMonitors;
    }

    @Override
    protected void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // The task is tagged with the entity ids derived from the monitors it covers.
        List<String> entityIds = toTaskEntityIds(nodebFlowMonitors);

        NodebFlowMonitoryTask doConfigTask = new NodebFlowMonitoryTask(ipranNodebFlowMonitorDoService, nodebFlowMonitors, toOperLogParams(context, true));
        doConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(doConfigTask);
    }

    /**
     * Delegates to the two-argument form, so the isNorth flag does not change how the task is
     * built.
     */
    @Override
    protected void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isNorth) {
        submitDoTask(context, nodebFlowMonitors);
    }

    @Override
    protected void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        List<String> entityIds = toTaskEntityIds(nodebFlowMonitors);

        NodebFlowMonitoryTask undoConfigTask = new NodebFlowMonitoryTask(ipranNodebFlowMonitorUndoService, nodebFlowMonitors, toOperLogParams(context, false));
        undoConfigTask.setEntityIdList(entityIds);
        taskPoolService.submitTask(undoConfigTask);
    }

    @Override
    protected void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors, boolean isNorth) {
        // Delegates in the same way, so isNorth does not change the undo task either.
        submitUndoTask(context, nodebFlowMonitors);
    }

    /**
     * SUCCESS and both failure statuses can be deleted; RUNNING and DELETING cannot, which keeps
     * monitors with work in flight.
     */
    private boolean isCanDeleted(String monitorStatus) {
        return Objects.equals(monitorStatus, DeployTaskStateEnum.SUCCESS.getValue()) || isNodebFlowMonitorFailStatus(monitorStatus);
    }

    /**
     * FAILURE and DELETE_FAILURE both count as failed, so a monitor whose removal failed is also
     * picked for redo.
     */
    private boolean isNodebFlowMonitorFailStatus(String monitorStatus) {
        return Objects.equals(monitorStatus, DeployTaskStateEnum.DELETE_FAILURE.getValue())
                || Objects.equals(monitorStatus, DeployTaskStateEnum.FAILURE.getValue());
    }

    /**
     * RUNNING and DELETING both mean a task still owns the monitor.
     */
    private boolean isNodebFlowMonitorDoingStatus(NodebFlowMonitorInfo nodebFlowMonitor) {
        return Objects.equals(nodebFlowMonitor.getStatus(), DeployTaskStateEnum.RUNNING.getValue())
                || Objects.equals(nodebFlowMonitor.getStatus(), DeployTaskStateEnum.DELETING.getValue());
    }

    private List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        // The entity type uses a fixed app and solution, whatever app the request named.
        EntityTypeDto entityType = EntityTypeDto.builder().app("5GIDN").solution("MobileCarrier")
                .objectClazz(Node.class).resourceType(Node.class.getSimpleName()).build();
        return entityAppService.findByIds(nodeIds, entityType);
    }

    private NodebFlowMonitorCfgParamDto toNodebFlowMonitorCfgParamDto(String app, String solution, String domainType,
                                                                      ConfigItem configItem) {
        // The VPN name comes from the item's "vrfName" parameter; if that key is missing, Map.get
        // leaves vpnName null.
        return NodebFlowMonitorCfgParamDto.builder().app(app).solution(solution).domainType(domainType).nodeId(configItem.getId())
                .vpnName(configItem.getItemParams().get("vrfName")).build();
    }
}
