/*
 * Applies and removes NodeB flow-monitor configuration described by an iFIT config request,
 * leaving the request-specific decisions to subclasses. doConfig and undoConfig follow the same
 * path: check the app and solution, have the subclass turn the request into parameter DTOs, then,
 * holding a per-instance lock, load the stored monitors matching those DTOs by VPN name and node
 * id. Subclass hooks pick which monitors to redo and do, or which to delete, and the chosen list
 * goes to a subclass submit method. Before submitting, the do path fills in interface native names
 * and records whether a white list is in use as a servlet request attribute. An
 * AnlyServiceException anywhere in that path becomes a failure response, while other exceptions
 * propagate to the caller.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.NorthIfitReq;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.dto.NodebFlowMonitorCfgParamDto;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.util.DmInvUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Nodeb Flow Monitor Config Implements
 *
 */
public abstract class AbstractNodebFlowMonitorConfig extends AbstractIfitConfigurationConfig
    implements IfitConfigurationConfig {
    protected static final String CONFIG_FEATURE = "FEATURE_NODEB_FLOW_MONITOR";

    /**
     * Key in a config item's param map that checkNodebFlowMonitorConfigReqValid requires to be
     * non-empty.
     */
    protected static final String CONFIG_ITEM_PARAM_VRF_NAME = "vrfName";

    protected static final String CONFIG_ITEM_PARAM_IFCS = "ifcs";

    protected static final String CONFIG_ITEM_PARAM_IFCS_SPLIT = ";";

    protected static final int CONFIG_ITEM_PARAM_IFCS_EMPTY_SIZE = 0;

    @Autowired
    protected NodebFlowMonitorDao nodebFlowMonitorDao;

    @Autowired
    protected NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    @Autowired
    protected TaskPoolService taskPoolService;

    @Autowired
    protected EntityAppService entityAppService;

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Guards the sequence of reading existing monitors, filtering and submitting, so concurrent
     * doConfig and undoConfig calls on the same instance never base their decisions on the same
     * snapshot of stored monitors.
     */
    private final Object taskEntityInitLock = new Object();

    /**
     * transform ifitConfigReq to nodeb flow monitor config param dtos
     *
     * @param ifitConfigReq ifitConfigReq
     * @return nodeb flow monitor config param dtos
     * @throws AnlyServiceException when transform failed
     */
    protected abstract Map<String, NodebFlowMonitorCfgParamDto> toNodebFlowMonitorCfgParamDtos(
        IfitConfigReq ifitConfigReq) throws AnlyServiceException;

    /**
     * filter need redo nodeb flow monitor
     *
     * @param nodebFlowMonitorCfgParamDtos nodeb flow monitor config param dtos
     * @param existNodebFlowMonitors exist nodeb flow monitors
     * @return need redo nodeb flow monitor
     * @throws AnlyServiceException when fail to filter
     */
    protected abstract List<NodebFlowMonitorInfo> filterRedoNodebFlowMonitors(
        Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos,
        List<NodebFlowMonitorInfo> existNodebFlowMonitors) throws AnlyServiceException;

    /**
     * filter need do nodeb flow monitor
     *
     * @param nodebFlowMonitorCfgParamDtos nodeb flow monitor config param dtos
     * @return need do nodeb flow monitor
     * @throws AnlyServiceException when fail to filter
     */
    protected abstract List<NodebFlowMonitorInfo> filterdoNodebFlowMonitors(
        Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) throws AnlyServiceException;

    /**
     * submit do task
     *
     * @param context context
     * @param nodebFlowMonitors nodeb flow monitors
     */
    protected abstract void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors);

    /**
     * submit do task
     *
     * @param context context
     * @param nodebFlowMonitors nodeb flow monitors
     * @param isNorth whether the request comes from the north interface
     */
    protected abstract void submitDoTask(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors,
        boolean isNorth);

    /**
     * filter delete nodeb flow monitor
     *
     * @param context context
     * @param existNodebFlowMonitors nodeb flow monitors
     * @param nodebFlowMonitorCfgParamDtos nodeb flow monitor config param dtos
     * @return delete nodeb flow monitor
     */
    protected abstract List<NodebFlowMonitorInfo> filterDeleteNodebFlowMonitor(HttpContext context,
        List<NodebFlowMonitorInfo> existNodebFlowMonitors,
        Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos);

    /**
     * submit undo task
     *
     * @param context context
     * @param deleteNodebFlowMonitors delete nodeb flow monitor
     */
    protected abstract void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> deleteNodebFlowMonitors);

    /**
     * submit undo task
     *
     * @param context context
     * @param deleteNodebFlowMonitors delete nodeb flow monitor
     * @param isNorth whether the request comes from the north interface
     */
    protected abstract void submitUndoTask(HttpContext context, List<NodebFlowMonitorInfo> deleteNodebFlowMonitors,
        boolean isNorth);

    /**
     * to task entity ids, each one is the json of the monitor key (vpn name and node id)
     *
     * @param nodebFlowMonitors nodeb flow monitors
     * @return task entity ids
     */
    protected List<String> toTaskEntityIds(List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        // Each monitor gives exactly one id, built only from its VPN name and node id. Two
        // monitors with VPN "v1" on node "n1" therefore get identical JSON ids even if their
        // interfaces differ, and the output keeps the input's order and duplicates.
        List<String> taskEntityIds = new ArrayList<>(nodebFlowMonitors.size());
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            NodebFlowMonitorKeyInfo nodebFlowMonitorKey = new NodebFlowMonitorKeyInfo();
            nodebFlowMonitorKey.setVpnName(nodebFlowMonitor.getVpnName());
            nodebFlowMonitorKey.setNodeId(nodebFlowMonitor.getNodeId());
            taskEntityIds.add(JsonUtils.toJson(nodebFlowMonitorKey));
        });
        return taskEntityIds;
    }

    /**
     * isNorth picks the source label and isDo picks the do or undo operation label, both resolved
     * in the request locale. The login address and user name come from the HTTP context, and the
     * last argument is always an empty string.
     */
    protected OperLogParams toOperLogParams(HttpContext context, boolean isDo, boolean isNorth) {
        String sourceName = isNorth ? ResourceUtil.getMessage("com.syberel.app.north", ResourceUtil.getRequestLocale())
            : ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", ResourceUtil.getRequestLocale());
        String doOperName = ResourceUtil.getMessage("com.syberel.app.idn5g.nodebFlowMonitorDo",
            ResourceUtil.getRequestLocale());
        String undoOperName = ResourceUtil.getMessage("com.syberel.app.idn5g.nodebFlowMonitorUndo",
            ResourceUtil.getRequestLocale());
        return isDo ? new OperLogParams(HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context), doOperName, sourceName, "")
            : new OperLogParams(HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context),
            undoOperName, sourceName, "");
    }

    /**
     * Shorthand for the non-north case, which uses the basic-config source label.
     */
    protected OperLogParams toOperLogParams(HttpContext context, boolean isDo) {
        return toOperLogParams(context, isDo, false);
    }

    /**
     * do nodeb flow monitor config
     *
     * @param context context
     * @param ifitConfigReq ifit config req
     * @return ifit config resp
     */
    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        try {
            // Logs the whole request as JSON at warn level before validation, so invalid requests
            // are recorded as well.
            logger.warn("Ifitconfig request is {}", JsonUtil.toJson(ifitConfigReq));
            logger.warn("===>Begin to do NodebFlowMonitorConfig app = {} solution = {} domainType = {} "
                    + "measureableType = {}", ifitConfigReq.getApp(), ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(),
                ifitConfigReq.getMeasureableType());
            // Rejects any app other than "5GIDN" or any solution other than "MobileCarrier" before
            // the subclass transform runs.
            checkBaseNodebFlowMonitorConfigReqValid(ifitConfigReq.getApp(), ifitConfigReq.getSolution());
            Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos
                = toNodebFlowMonitorCfgParamDtos(
                ifitConfigReq);
            logger.warn("After transform result is {}", JsonUtil.toJson(nodebFlowMonitorCfgParamDtos));
            // Everything from reading stored monitors to submitting tasks runs under the lock, so
            // the existence check and the submission act as one step for this instance.
            synchronized (taskEntityInitLock) {
                // The query is by key only, so a stored monitor counts as existing whenever its
                // VPN name and node id match a DTO.
                List<NodebFlowMonitorInfo> existNodebFlowMonitors = filterExistNodebFlowMonitors(
                    nodebFlowMonitorCfgParamDtos.values());
                // The subclass compares the requested DTOs with the stored monitors to decide
                // which existing monitors must be deployed again.
                List<NodebFlowMonitorInfo> redoNodebFlowMonitors
                    = filterRedoNodebFlowMonitors(
                    nodebFlowMonitorCfgParamDtos, existNodebFlowMonitors);
                // The do candidates come from the DTOs alone; any overlap with the redo list is
                // left to the subclass filters.
                List<NodebFlowMonitorInfo> doNodebFlowMonitors
                    = filterdoNodebFlowMonitors(
                    nodebFlowMonitorCfgParamDtos);
                // When there is nothing to redo or do, no task is submitted, but the method still
                // returns the normal success response.
                if (CollectionUtils.isEmpty(redoNodebFlowMonitors) && CollectionUtils.isEmpty(doNodebFlowMonitors)) {
                    logger.warn("===>Do NodebFlowMonitorConfig but redo and do nodebFlowMonitors is empty");
                } else {
                    // Redo monitors are placed before new ones, so submitDoTask receives them in
                    // that order.
                    List<NodebFlowMonitorInfo> allNodebFlowMonitors =
                                new ArrayList<>(redoNodebFlowMonitors.size() + doNodebFlowMonitors.size());
                    allNodebFlowMonitors.addAll(redoNodebFlowMonitors);
                    allNodebFlowMonitors.addAll(doNodebFlowMonitors);
                    // Fills in the native names on the same objects that are submitted, so tasks
                    // see inventory names rather than bare ids.
                    populateIfcNativeName(allNodebFlowMonitors);
                    boolean useWhiteList = isUseWhiteList(allNodebFlowMonitors);
                    logger.warn("Start to submit task. Task use white list : {}", useWhiteList);
                    // Downstream task code reads this value from the current servlet request, not
                    // from a method parameter, so it must be set before submitDoTask.
                    context.getHttpServletRequest().setAttribute("useWhiteList", useWhiteList);
                    // A request counts as north-bound only when its runtime type is NorthIfitReq,
                    // which switches the operation-log source label.
                    submitDoTask(context, allNodebFlowMonitors, ifitConfigReq instanceof NorthIfitReq);
                }
                IfitConfigResp ifitConfigResp = toIfitConfigResp();
                logger.warn("===>End to do NodebFlowMonitorConfig app = {} solution = {} domainType = {} "
                        + "measureableType = {}", ifitConfigReq.getApp(), ifitConfigReq.getSolution(),
                    ifitConfigReq.getDomainType(), ifitConfigReq.getMeasureableType());
                return ifitConfigResp;
            }
        } catch (AnlyServiceException e) {
            logger.error("===>Fail to do NodebFlowMonitorConfig exception = ", e);
            return toFailIfitConfigResp(e.getMessage());
        }
    }

    /**
     * Returns true at the first interface with a non-empty white-list name. For example, with two
     * monitors where only the second has one interface named "wl1", the result is true; if every
     * name is null or empty, or the list is empty, the result is false.
     */
    private boolean isUseWhiteList(List<NodebFlowMonitorInfo> deployingFlows) {
        if (CollectionUtils.isEmpty(deployingFlows)) {
            return false;
        }
        for (NodebFlowMonitorInfo flowInfo : deployingFlows) {
            for (NodebFlowMonitorIfcInfo ifcInfo : flowInfo.getMonitoredIfcs()) {
                if (!StringUtils.isEmpty(ifcInfo.getWhiteListName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes one inventory lookup per monitored interface, so the cost grows with the total number
     * of interfaces across all monitors. Each result is written back onto the interface object.
     */
    private void populateIfcNativeName(List<NodebFlowMonitorInfo> nodeInfo) {
        for (NodebFlowMonitorInfo info : nodeInfo) {
            for (NodebFlowMonitorIfcInfo ifcInfo : info.getMonitoredIfcs()) {
                String nativeName = DmInvUtil.queryIfcNativeNameById(ifcInfo.getIfcId());
                ifcInfo.setIfcNativeName(nativeName);
                logger.warn("ifc {}'s native name is {}", ifcInfo.getIfcId(), ifcInfo.getIfcNativeName());
            }
        }
    }

    /**
     * undo nodeb flow monitor config
     *
     * @param context context
     * @param ifitConfigReq ifit config req
     * @return ifit config resp
     */
    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // Mirrors doConfig, but selects monitors to delete instead of monitors to deploy.
        try {
            logger.warn("===>Begin to undo NodebFlowMonitorConfig app = {} solution = {} domainType = {} "
                    + "measureableType = {}", ifitConfigReq.getApp(), ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(), ifitConfigReq.getMeasureableType());
            checkBaseNodebFlowMonitorConfigReqValid(ifitConfigReq.getApp(), ifitConfigReq.getSolution());
            // The subclass transform is the same one used by doConfig, so do and undo requests
            // share one parameter shape.
            Map<String, NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos = toNodebFlowMonitorCfgParamDtos(
                ifitConfigReq);
            synchronized (taskEntityInitLock) {
                List<NodebFlowMonitorInfo> existNodebFlowMonitors = filterExistNodebFlowMonitors(
                    nodebFlowMonitorCfgParamDtos.values());
                // Unlike the do filters, the delete filter also receives the HTTP context.
                List<NodebFlowMonitorInfo> deleteNodebFlowMonitors
                    = filterDeleteNodebFlowMonitor(context, existNodebFlowMonitors, nodebFlowMonitorCfgParamDtos);
                // Nothing is submitted when no monitor qualifies for deletion, and the success
                // response is still returned.
                if (CollectionUtils.isEmpty(deleteNodebFlowMonitors)) {
                    logger.warn("===>Undo NodebFlowMonitorConfig but redo and do nodebFlowMonitors is empty");
                } else {
                    // Unlike doConfig, the white-list flag is copied from the request rather than
                    // derived from the monitors' interfaces.
                    context.getHttpServletRequest().setAttribute("useWhiteList", ifitConfigReq.getUseWhiteList());
                    submitUndoTask(context, deleteNodebFlowMonitors, ifitConfigReq instanceof NorthIfitReq);
                }
                IfitConfigResp ifitConfigResp = toIfitConfigResp();
                logger.warn("===>End to undo NodebFlowMonitorConfig app = {} solution = {} domainType = {} "
                        + "measureableType = {}", ifitConfigReq.getApp(), ifitConfigReq.getSolution(),
                    ifitConfigReq.getDomainType(),
                    ifitConfigReq.getMeasureableType());
                return ifitConfigResp;
            }
        } catch (AnlyServiceException e) {
            logger.error("===>Fail to undo NodebFlowMonitorConfig exception = ", e);
            return toFailIfitConfigResp(e.getMessage());
        }
    }

    /**
     * Checks run in a fixed order: id, then the param map, then vrfName, and the first failure
     * throws. Spring's StringUtils.isEmpty treats both null and "" as empty, so a vrfName of "" is
     * rejected just like a missing one.
     */
    protected void checkNodebFlowMonitorConfigReqValid(ConfigItem configItem) throws AnlyServiceException {
        if (StringUtils.isEmpty(configItem.getId())) {
            throw new AnlyServiceException("ifitConfigReq configItem getId is null");
        }
        if (Objects.isNull(configItem.getItemParams())) {
            throw new AnlyServiceException("ifitConfigReq configItem getItemParams is null");
        }
        if (StringUtils.isEmpty(configItem.getItemParams().get(CONFIG_ITEM_PARAM_VRF_NAME))) {
            throw new AnlyServiceException("ifitConfigReq configItem getItemParam vrfName is null");
        }
    }

    /**
     * update nodeb monitors status
     *
     * @param nodebFlowMonitors nodeb monitor info list
     * @param status status
     * @param description description
     */
    protected void updateNodebMonitorsStatus(List<NodebFlowMonitorInfo> nodebFlowMonitors, DeployTaskStateEnum status,
        String description) {
        // Sets the same status value and description on each monitor and on every one of its
        // interfaces, changing the objects in place. Nothing is persisted here.
        nodebFlowMonitors.forEach(nodebFlowMonitorInfo -> {
            nodebFlowMonitorInfo.setStatus(status.getValue());
            nodebFlowMonitorInfo.setDescription(description);
            nodebFlowMonitorInfo.getMonitoredIfcs().forEach(monitorIfc -> {
                monitorIfc.setStatus(status.getValue());
                monitorIfc.setDescription(description);
            });
        });
    }

    /**
     * to nodeb flow monitor info
     *
     * @param node node
     * @return nodeb flow monitor info
     */
    protected NodebFlowMonitorInfo toNodebFlowMonitorInfo(Node node) {
        // Copies the node's identity, device and region fields. It starts with an empty, mutable
        // interface list so callers can add monitored interfaces afterwards.
        NodebFlowMonitorInfo nodebFlowMonitorInfo = new NodebFlowMonitorInfo();
        nodebFlowMonitorInfo.setNodeId(node.getId());
        nodebFlowMonitorInfo.setNodeRssUuid(node.getRssUuid());
        nodebFlowMonitorInfo.setNodeNativeId(node.getNativeId());
        nodebFlowMonitorInfo.setDeviceType(node.getDetailDeviceSubType());
        nodebFlowMonitorInfo.setDeviceName(node.getName());
        nodebFlowMonitorInfo.setDeviceIp(node.getManagementIp());
        nodebFlowMonitorInfo.setRegionId(node.getRegionId());
        nodebFlowMonitorInfo.setRegionName(node.getRegionName());
        nodebFlowMonitorInfo.setArea2(node.getArea2());
        // A non-null list is needed because isUseWhiteList, populateIfcNativeName and
        // updateNodebMonitorsStatus iterate over it directly.
        nodebFlowMonitorInfo.setMonitoredIfcs(new ArrayList<>(10));
        return nodebFlowMonitorInfo;
    }

    private List<NodebFlowMonitorInfo> filterExistNodebFlowMonitors(
        Collection<NodebFlowMonitorCfgParamDto> nodebFlowMonitorCfgParamDtos) {
        // Builds one key per DTO from its VPN name and node id, then fetches all matching stored
        // monitors with a single DAO query.
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = new ArrayList<>(10);
        nodebFlowMonitorCfgParamDtos.forEach(nodebFlowMonitorCfgParamDto -> {
            NodebFlowMonitorKeyInfo monitorKey = new NodebFlowMonitorKeyInfo();
            monitorKey.setVpnName(nodebFlowMonitorCfgParamDto.getVpnName());
            monitorKey.setNodeId(nodebFlowMonitorCfgParamDto.getNodeId());
            nodebFlowMonitorKeys.add(monitorKey);
        });
        return nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
    }

    /**
     * Both checks use Objects.equals, so a null value fails, and matching is exact and
     * case-sensitive.
     */
    private void checkBaseNodebFlowMonitorConfigReqValid(String ifitReqApp, String ifitReqAppSolution)
        throws AnlyServiceException {
        if (!Objects.equals(ifitReqApp, "5GIDN")) {
            throw new AnlyServiceException("ifitConfigReq app  is invalid");
        }
        if (!Objects.equals(ifitReqAppSolution, "MobileCarrier")) {
            throw new AnlyServiceException("ifitConfigReq solution is invalid");
        }
    }
}
