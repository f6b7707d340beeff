/*
 * Handles create, delete and modify requests for VLL service monitoring. Each request's config
 * items are parsed into VllMonitorInfo records and enriched from inventory, falling back to stored
 * rows when inventory yields nothing. The batch is then handed to the task pool as a
 * VllVpnMonitoryTask and the monitor table is updated. The three operations run inside one
 * synchronized block on a shared lock object, so they never interleave. Each one raises a change
 * flag that ifChangeThenRest reads and clears under a separate lock.
 */
package com.syberel.ifit.config.service.configuration;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.VllService;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.persistence.model.EnableCfgTaskType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.pool.VllVpnMonitorService;
import com.syberel.ifit.config.task.VllVpnMonitoryTask;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.config.util.VllMonitorUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.VllMonitorInfo;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <Deploy VLL instance>
 */
@Component
public class VllMonitorConfig extends AbstractIfitConfigurationConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllMonitorConfig.class);

    /**
     * Feature name returned by supportFeature.
     */
    private static final String CONFIG_FEATURE = "FEATURE_VLL";

    /**
     * Key in each config item's params whose value is the JSON form of a VllMonitorInfo.
     */
    private static final String VLL_KEY = "vllMonitorInfo";

    @Autowired
    private TaskPoolService taskPoolService;

    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private VllVpnMonitorService vllVpnMonitorService;

    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    /**
     * Serializes doConfig, undoConfig and modifyConfig so that reading stored monitor state and
     * then writing it back cannot interleave between two requests.
     */
    private final Object taskEntityInitLock = new Object();

    /**
     * Guards only isChange, independent of taskEntityInitLock; the flag starts true, so the first
     * poll after startup reports a change.
     */
    private final Lock lock = new ReentrantLock();
    private boolean isChange = true;

    /**
     * Called at the end of each create, delete and modify, after the task is submitted and the
     * rows are written.
     */
    private void setChange() {
        lock.lock();
        isChange = true;
        lock.unlock();
    }

    /* 返回是否有变更，并重置变更标志 */
    public boolean ifChangeThenRest() {
        // Reading and clearing under one lock means a concurrent setChange either happens before
        // the read and is reported, or after the clear and stays pending, so no change is lost.
        lock.lock();
        boolean rst = isChange;
        if (isChange) {
            isChange = false;
        }
        lock.unlock();
        return rst;
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq vllConfigReq) {
        LOGGER.warn("===>Begin to do VllMonitorConfig");
        IfitConfigResp ifitConfigResp;
        synchronized (taskEntityInitLock) {
            List<ConfigItem> configItems = vllConfigReq.getConfigItems();
            List<VllMonitorInfo> vllMonitorInfos = getVllMonitors(configItems);
            // Items were given but none resolved, from inventory or from the table; an empty
            // request passes on and ends as success with an empty task.
            if (vllMonitorInfos.isEmpty() && !configItems.isEmpty()) {
                return toFailIfitConfigResp("Cannot find services, please check inventory");
            }
            /* 校验其中的节点配置是否已存在 */
            String cfgType = EnableCfgTaskType.getTaskCfgType(vllConfigReq.getCfgType());
            // Both buckets are always present, so the get calls in the loop below never return
            // null.
            Map<DeployTaskStateEnum, List<String>> existVlls = getExistedVlls(vllMonitorInfos);
            List<VllMonitorInfo> validVllMonitors = new ArrayList<>();
            List<VllMonitorInfo> updateVllMonitors = new ArrayList<>();
            List<VllMonitorInfo> insertVllMonitors = new ArrayList<>();
            List<String> invalidVllNames = new ArrayList<>();
            String createTime = String.valueOf(System.currentTimeMillis());
            for (VllMonitorInfo vllMonitorInfo : vllMonitorInfos) {
                // Skipped services are neither valid nor invalid, so they appear nowhere in the
                // response.
                if (existVlls.get(DeployTaskStateEnum.SUCCESS).contains(vllMonitorInfo.getServiceId())) {
                    continue;
                }
                if (!checkVllMonitorConfigReqValid(vllMonitorInfo, cfgType)) {
                    invalidVllNames.add(vllMonitorInfo.getServiceName());
                    continue;
                }
                // A previously failed service already has a row, so it is updated instead of
                // inserted.
                if (existVlls.get(DeployTaskStateEnum.FAILURE).contains(vllMonitorInfo.getServiceId())) {
                    updateVllMonitors.add(vllMonitorInfo);
                } else {
                    insertVllMonitors.add(vllMonitorInfo);
                }
                // All services in one request share a single creation timestamp.
                vllMonitorInfo.setCreateTime(createTime);
                vllMonitorInfo.setStatus(DeployTaskStateEnum.RUNNING.getValue());
                vllMonitorInfo.setDescription(DeployTaskStateEnum.RUNNING.getValue());
                validVllMonitors.add(vllMonitorInfo);
            }
            // If nothing is invalid the result is success, even when every service was skipped. If
            // all are invalid it fails. A mix is partial success, e.g. invalid A and B give
            // "Cannot create instance: A,B".
            if (CollectionUtils.isEmpty(invalidVllNames)) {
                ifitConfigResp = toIfitConfigResp();
            } else if (CollectionUtils.isEmpty(validVllMonitors)) {
                ifitConfigResp = toFailIfitConfigResp("Cannot create instance, please check nodes");
            } else {
                ifitConfigResp = new IfitConfigResp();
                ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.PARTIAL_SUCCESS);
                ifitConfigResp.setErrMsg("Cannot create instance: " + String.join(",", invalidVllNames));
            }
            // The task is submitted before the rows are saved, and even when validVllMonitors is
            // empty.
            submitTask(context, validVllMonitors, Srv6MonitorUtil.InstOperType.CREATE);
            vllMonitorInfoDao.saveVllMonitors(insertVllMonitors);
            vllMonitorInfoDao.updateVllMonitorsDesc(updateVllMonitors);
            setChange();
            LOGGER.warn("===>End to do VllMonitorConfig");
        }
        return ifitConfigResp;
    }

    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq vllConfigReq) {
        LOGGER.warn("===>Begin to undo VllMonitorConfig");
        IfitConfigResp ifitConfigResp;
        synchronized (taskEntityInitLock) {
            List<ConfigItem> configItems = vllConfigReq.getConfigItems();
            List<VllMonitorInfo> vllMonitorInfos = getVllMonitors(configItems);
            vllMonitorInfos.forEach(vllMonitorInfo -> {
                vllMonitorInfo.setStatus(DeployTaskStateEnum.DELETING.getValue());
                vllMonitorInfo.setDescription(DeployTaskStateEnum.DELETING.getValue());
            });
            VllMonitorUtil.cleanEvent(vllMonitorInfos);
            submitTask(context, vllMonitorInfos, Srv6MonitorUtil.InstOperType.DELETE);
            vllMonitorInfoDao.updateVllMonitorsDesc(vllMonitorInfos);
            setChange();
            ifitConfigResp = toIfitConfigResp();
            LOGGER.warn("===>End to undo VllMonitorConfig");
        }
        return ifitConfigResp;
    }

    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq vllConfigReq) {
        LOGGER.warn("===>Begin to modify VllMonitorConfig");
        synchronized (taskEntityInitLock) {
            List<ConfigItem> configItems = vllConfigReq.getConfigItems();
            // The parsed request items carry the new settings; existVllMap holds the stored rows
            // keyed by service id.
            List<VllMonitorInfo> vllMonitorInfos = getVllMonitors(configItems);
            /* 找出修改的记录 */
            Map<String, VllMonitorInfo> existVllMap = VllMonitorUtil.getVllInfoMap(vllMonitorInfoDao,
                    vllMonitorInfos);
            /* 修改任务状态 */
            List<VllMonitorInfo> modeChangedVlls = new ArrayList<>();
            List<VllMonitorInfo> changedVlls = new ArrayList<>();
            for (VllMonitorInfo vllMonitorInfo : vllMonitorInfos) {
                VllMonitorInfo existVll = existVllMap.get(vllMonitorInfo.getServiceId());
                // Services whose settings match the stored row are left out of changedVlls and
                // keep their current status.
                if (VllMonitorUtil.compareVllConfig(vllMonitorInfo, existVll)) {
                    continue;
                }
                changedVlls.add(vllMonitorInfo);
                // Only services whose manual mode changed have their events cleaned.
                if (!vllMonitorInfo.getManualMode().equals(existVll.getManualMode())) {
                    modeChangedVlls.add(vllMonitorInfo);
                }
                vllMonitorInfo.setStatus(DeployTaskStateEnum.MODIFYING.getValue());
                vllMonitorInfo.setDescription(DeployTaskStateEnum.MODIFYING.getValue());
            }
            IfitConfigResp ifitConfigResp = toIfitConfigResp();
            if (changedVlls.isEmpty()) {
                LOGGER.warn("===>Config has no change, end to modify VllMonitorConfig");
                return ifitConfigResp;
            }
            VllMonitorUtil.cleanEvent(modeChangedVlls);
            // The whole resolved list is submitted and written, including unchanged services.
            submitTask(context, vllMonitorInfos, Srv6MonitorUtil.InstOperType.MODIFY);
            vllMonitorInfoDao.updateVllMonitorsDesc(vllMonitorInfos);
            setChange();
            LOGGER.warn("===>End to modify VllMonitorConfig");
            return ifitConfigResp;
        }
    }

    /**
     * Starting a config is not handled for this feature and yields no response.
     */
    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    /**
     * Overlays inventory data onto the request objects matched by id: bean properties are copied
     * first, then the id, reference LTP, mcServiceId and RSS UUID fields are set explicitly.
     */
    private List<VllMonitorInfo> fillVllMonitorByInv(Map<String, VllMonitorInfo> vllMonitorInfoMap,
            List<VllService> vllServices) {
        List<VllMonitorInfo> vllMonitorInfos = new ArrayList<>();
        for (VllService vllService : vllServices) {
            String id = vllService.getId();
            VllMonitorInfo vllMonitorInfo = vllMonitorInfoMap.get(id);
            BeanUtils.copyProperties(vllService, vllMonitorInfo);
            vllMonitorInfo.setServiceId(vllService.getId());
            vllMonitorInfo.setRefAEndLTP1(vllService.getRefAEndLTP1RssUuid());
            vllMonitorInfo.setRefAEndLTP2(vllService.getRefAEndLTP2RssUuid());
            vllMonitorInfo.setRefZEndLTP1(vllService.getRefZEndLTP1RssUuid());
            vllMonitorInfo.setRefZEndLTP2(vllService.getRefZEndLTP2RssUuid());
            vllMonitorInfo.setMcServiceId(String.valueOf(vllService.getMcServiceId()));
            vllMonitorInfo.setLtpRssUuids(Srv6MonitorUtil.getIfcRssUuids(vllService));
            vllMonitorInfo.setNodeRssUuids(Srv6MonitorUtil.getNodeRssUuids(vllService));
            // Keeps a service only when it has as many interface UUIDs as node UUIDs; e.g. 2 and 2
            // is kept, 2 and 3 is logged and dropped.
            if (vllMonitorInfo.getLtpRssUuids().size() == vllMonitorInfo.getNodeRssUuids().size()) {
                vllMonitorInfos.add(vllMonitorInfo);
            } else {
                LOGGER.error("invalid vllService id: {} ", vllService.getId());
            }
        }
        return vllMonitorInfos;
    }

    /**
     * Parses each item's JSON into a map keyed by the item id, which fillVllMonitorByInv uses to
     * match inventory services.
     */
    private List<VllMonitorInfo> getVllMonitors(List<ConfigItem> configItems) {
        List<String> serviceIds = new ArrayList<>();
        List<VllMonitorInfo> vllMonitorInfos = new ArrayList<>();
        HashMap<String, VllMonitorInfo> vllMonitorInfoMap = new HashMap<>();
        for (ConfigItem configItem : configItems) {
            VllMonitorInfo vllMonitorInfo = JsonUtil.fromJson(configItem.getItemParams().get(VLL_KEY),
                    VllMonitorInfo.class);
            vllMonitorInfoMap.put(configItem.getId(), vllMonitorInfo);
            serviceIds.add(configItem.getId());
        }
        try {
            List<VllService> vllServices = Srv6MonitorUtil.findVllServices(entityAppService, serviceIds);
            vllMonitorInfos = fillVllMonitorByInv(vllMonitorInfoMap, vllServices);
        } catch (ServiceException e) {
            LOGGER.error("findVllServices failed, error: ", e);
        }
        // Empty after an inventory failure, no matches, or all dropped by the count check; stored
        // rows for the same ids are used, and these carry no request parameters.
        if (CollectionUtils.isEmpty(vllMonitorInfos)) {
            vllMonitorInfos = vllMonitorInfoDao.queryVllMonitorByServiceIds(serviceIds);
        }
        LOGGER.warn("vllMonitorInfos: {}", JSONObject.toJSON(vllMonitorInfos));
        return vllMonitorInfos;
    }

    /**
     * A service is valid when the number of its nodes equals the number of SUCCESS config-state
     * rows for cfgType on those nodes. E.g. 3 nodes with 3 successful rows is valid; with 2 it is
     * not.
     */
    private boolean checkVllMonitorConfigReqValid(VllMonitorInfo vllMonitorInfo, String cfgType) {
        List<String> nodeIds = Srv6MonitorUtil.getNodeIds(vllMonitorInfo);
        List<NodeCfgStateEntity> existEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(nodeIds, cfgType);
        existEntities = existEntities.stream()
                .filter(entity -> DeployTaskStateEnum.SUCCESS.getValue().equals(entity.getDeployState()))
                .collect(Collectors.toList());
        LOGGER.warn("VllMonitorConfigReq invalid, existEntities size: {}, nodesIds size: {}", existEntities.size(),
                nodeIds.size());
        return existEntities.size() == nodeIds.size();
    }

    /**
     * The service ids become the task's entity id list, and the operation log parameters come from
     * the request context.
     */
    protected void submitTask(HttpContext context, List<VllMonitorInfo> vllMonitorInfos,
            Srv6MonitorUtil.InstOperType operType) {
        List<String> entityIds = vllMonitorInfos.stream()
                .map(monitorInfo -> monitorInfo.getServiceId())
                .collect(Collectors.toList());
        VllVpnMonitoryTask task = new VllVpnMonitoryTask(vllMonitorInfos, vllVpnMonitorService,
                toOperLogParams(context, operType), operType);
        task.setEntityIdList(entityIds);
        taskPoolService.submitTask(task);
    }

    /**
     * Resolves localized names for all three operation types, then picks the one for operType. The
     * user name and login address come from the request context, and the object name comes from
     * the vpnMonitor resource.
     */
    protected static OperLogParams toOperLogParams(HttpContext context, Srv6MonitorUtil.InstOperType operType) {
        String doOperName = ResourceUtil.getMessage("com.syberel.app.idn5g.vllMonitorDo", ResourceUtil.getRequestLocale());
        String undoOperName = ResourceUtil.getMessage("com.syberel.app.idn5g.vllMonitorUndo",
                ResourceUtil.getRequestLocale());
        String modifyOperName = ResourceUtil.getMessage("com.syberel.app.idn5g.vllMonitorModify",
                ResourceUtil.getRequestLocale());
        HashMap<Srv6MonitorUtil.InstOperType, String> operNameMap = new HashMap<>();
        operNameMap.put(Srv6MonitorUtil.InstOperType.CREATE, doOperName);
        operNameMap.put(Srv6MonitorUtil.InstOperType.DELETE, undoOperName);
        operNameMap.put(Srv6MonitorUtil.InstOperType.MODIFY, modifyOperName);
        return new OperLogParams(HttpContextUtil.getLoginAddress(context),
                HttpContextUtil.getUserName(context), operNameMap.get(operType),
                ResourceUtil.getMessage("com.syberel.app.idn5g.vpnMonitor", ResourceUtil.getRequestLocale()),
                "");
    }

    /**
     * Splits stored services by status: FAILURE goes in its own list, and every other status
     * counts as SUCCESS. This includes RUNNING, DELETING and MODIFYING, so doConfig skips services
     * that are still in progress.
     */
    private Map<DeployTaskStateEnum, List<String>> getExistedVlls(List<VllMonitorInfo> vllMonitorInfos) {
        List<String> serviceIds = vllMonitorInfos.stream()
                .map(vllMonitorInfo -> vllMonitorInfo.getServiceId())
                .collect(Collectors.toList());
        Map<DeployTaskStateEnum, List<String>> existedVllMap = new HashMap<>();
        existedVllMap.put(DeployTaskStateEnum.SUCCESS, new ArrayList<>());
        existedVllMap.put(DeployTaskStateEnum.FAILURE, new ArrayList<>());
        List<VllMonitorInfo> existVllMonitorInfos = vllMonitorInfoDao.queryVllMonitorByServiceIds(serviceIds);
        for (VllMonitorInfo vllMonitorInfo : existVllMonitorInfos) {
            if (DeployTaskStateEnum.FAILURE.getValue().equals(vllMonitorInfo.getStatus())) {
                existedVllMap.get(DeployTaskStateEnum.FAILURE).add(vllMonitorInfo.getServiceId());
            } else {
                existedVllMap.get(DeployTaskStateEnum.SUCCESS).add(vllMonitorInfo.getServiceId());
            }
        }
        return existedVllMap;
    }

    @Override
    public String supportFeature() {
        return CONFIG_FEATURE;
    }
}
