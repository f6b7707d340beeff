/*
 * Deploys, modifies or removes VLL VPN monitoring instances carried by a VllVpnMonitoryTask and
 * records the outcome. deploy splits the task's monitors into a non-trace batch and a trace batch
 * and runs each through handleVllVpnInstances. For every monitor, that method checks the remaining
 * trace flow quota, calls the config service, and sorts the monitor into success or failure. It
 * then persists the monitor rows, raises the change flag, writes operation logs, syncs the IFIT
 * capability on VllService entities, and applies the collected flow interface changes. The
 * lock-guarded isChange flag tells a caller of ifChangeThenRest whether a batch has run since its
 * last call.
 */
package com.syberel.ifit.config.pool;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.VllService;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.VllServiceCfgIfit;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.dao.VllMonitorFlowIfcDao;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.po.VllMonitorFlowPo;
import com.syberel.ifit.config.task.VllVpnMonitoryTask;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.config.util.Srv6MonitorUtil.InstOperType;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.VllMonitorFlowModifyInfo;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.ResultStatus;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * vll vpn 场景性能项下发服务类.
 */
@Service
public class VllVpnMonitorService extends TaskService {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllVpnMonitorService.class);

    private static final String TRACE_MODE = "trace";

    /**
     * Guards isChange so that setting it and reading-then-clearing it cannot interleave.
     */
    private final Lock lock = new ReentrantLock();

    @Autowired
    private VllVpnMonitorConfigService vllVpnMonitorConfigService;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    @Autowired
    private VllMonitorFlowIfcDao vllMonitorFlowIfcDao;

    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private ConfigProxy configProxy;

    /**
     * Starts true, so the first ifChangeThenRest call reports a change even before any deployment.
     */
    private boolean isChange = true;

    /**
     * Called once after each processed batch, even an empty one.
     */
    private void setChange() {
        lock.lock();
        isChange = true;
        lock.unlock();
    }

    /**
     * 返回是否有变更，并重置变更标志.
     *
     * @return 重置前的变更标志
     */
    public boolean ifChangeThenRest() {
        // The read and the clear happen under one lock hold, so a setChange between them cannot be
        // lost. With no deploy in between, two successive calls return true and then false.
        lock.lock();
        boolean rst = isChange;
        if (isChange) {
            isChange = false;
        }
        lock.unlock();
        return rst;
    }

    @Override
    public void deploy(Task task) {
        Assert.notNull(task, "get VllVpnMonitoryTask is null");
        // Tasks of any other type are ignored without error.
        if (!(task instanceof VllVpnMonitoryTask)) {
            return;
        }
        VllVpnMonitoryTask vllVpnMonitoryTask = (VllVpnMonitoryTask) task;

        List<VllMonitorInfo> vllMonitors = vllVpnMonitoryTask.getVllMonitors();
        Assert.notNull(vllMonitors, "vllVpnMonitoryTask vllMonitors is null");

        OperLogParams operLogParams = vllVpnMonitoryTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ip vllVpnMonitoryTask operLogParams is null");

        LOGGER.warn("start deploy vllMonitors");
        // 先处理非trace实例，之后再进行trace任务部署
        List<VllMonitorInfo> toStartTraceMonitors = new ArrayList<>();
        List<VllMonitorInfo> nonStartTraceMonitors = new ArrayList<>();
        InstOperType operType = vllVpnMonitoryTask.getOperType();
        // Only CREATE and MODIFY split by manual mode, and for them getManualMode must not be
        // null. Every other operation puts all monitors in the non-trace list, leaving the trace
        // list empty.
        vllMonitors.forEach(vllMonitorInfo -> {
            // 更新，创建和trace需要考虑限制规则
            if (InstOperType.CREATE == operType || InstOperType.MODIFY == operType) {
                if (vllMonitorInfo.getManualMode().equals(TRACE_MODE)) {
                    toStartTraceMonitors.add(vllMonitorInfo);
                } else {
                    nonStartTraceMonitors.add(vllMonitorInfo);
                }
            } else {
                nonStartTraceMonitors.add(vllMonitorInfo);
            }
        });
        // Each batch reads the trace quota and stored flows afresh and writes its own flow changes
        // at its end. The trace batch therefore sees the flow table after the non-trace batch's
        // changes. The second call runs even with an empty list, which still sets the change flag
        // and issues DAO calls with empty lists.
        handleVllVpnInstances(nonStartTraceMonitors, operType, operLogParams);
        handleVllVpnInstances(toStartTraceMonitors, operType, operLogParams);
        LOGGER.warn("do or undo vllMonitors done");
    }

    /**
     * 获取还可用的trace流量规格.
     *
     * @return 剩余可用的trace流量数量
     */
    private AtomicInteger getRemainTraceFlowSpec() {
        // 按license获取规格
        int specByLcs = TraceFlowSpecUtil.getVllVpnIfitTraceFlowSpecByLicense();
        // 获取当前已经下发的trace流量数量
        int currentTraceFlowCnt = vllMonitorFlowIfcDao.getIfitVllMonitorFlowIfcCountByMode(TRACE_MODE);
        // With a license spec of 100 and 60 stored trace flows, this yields 40. It goes negative
        // if the stored count exceeds the spec, and then any trace monitor needing at least one
        // new flow fails checkSpec.
        return new AtomicInteger(specByLcs - currentTraceFlowCnt);
    }

    /**
     * 按接口ID合并流量，同一接口只保留第一条
     *
     * @return 接口ID到流量的映射
     */
    private Map<String, VllMonitorFlowPo> getCurrentFlows() {
        List<VllMonitorFlowPo> flows = vllMonitorFlowIfcDao.getIfitVllMonitorFlowIfcs();
        Map<String, VllMonitorFlowPo> flowPoMap = new HashMap<>();
        flows.forEach(flow -> {
            // Flows are keyed by interface ID, and when several share one, only the first from the
            // DAO list is kept.
            flowPoMap.computeIfAbsent(flow.getIfcId(), flowV -> {
                return flow;
            });
        });
        return flowPoMap;
    }

    private void handleVllVpnInstances(final List<VllMonitorInfo> vllMonitors,
        final InstOperType operType, final OperLogParams operLogParams) {
        List<String> sucServiceIds = new ArrayList<>();
        List<VllMonitorInfo> sucVllMonitors = new ArrayList<>();
        List<VllMonitorInfo> failVllMonitors = new ArrayList<>();
        // 需要维护一个当前可用的trace流量，现在的trace流量满足不了，就是失败
        AtomicInteger remainTraceSpec = getRemainTraceFlowSpec();
        Map<String, VllMonitorFlowPo> currentFlows = getCurrentFlows();
        VllMonitorFlowModifyInfo toModifyFlows = new VllMonitorFlowModifyInfo();
        for (VllMonitorInfo vllMonitorInfo : vllMonitors) {
            try {
                // 检查限制，在服务下发前检查当前剩余trace流量规格是否满足
                checkSpec(vllMonitorInfo, operType, remainTraceSpec, currentFlows);
                vllVpnMonitorConfigService.serviceConfig(
                    vllMonitorInfo, operType, remainTraceSpec, currentFlows, toModifyFlows);
                // Success sets both status and description to the success state value for this
                // operation type.
                DeployTaskStateEnum sucState = Srv6MonitorUtil.getSucMap().get(operType);
                vllMonitorInfo.setStatus(sucState.getValue());
                vllMonitorInfo.setDescription(sucState.getValue());
                sucServiceIds.add(vllMonitorInfo.getServiceId());
                sucVllMonitors.add(vllMonitorInfo);
            } catch (ServiceException e) {
                DeployTaskStateEnum failState = Srv6MonitorUtil.getFailMap().get(operType);
                vllMonitorInfo.setStatus(failState.getValue());
                // A description set earlier, such as the quota message from checkSpec, is kept;
                // otherwise the fail state's enum name is used.
                if (StringUtils.isEmpty(vllMonitorInfo.getDescription())) {
                    vllMonitorInfo.setDescription(failState.name());
                }
                failVllMonitors.add(vllMonitorInfo);
                LOGGER.error(
                    "failed vllMonitorInfo: {}, error: {}", JSONObject.toJSON(vllMonitorInfo), e.getMessage());
                // CREATE需要回退，上面生成的性能任务需要删除
                if (operType == InstOperType.CREATE) {
                    // The rollback reuses the same counter, flow map and pending flow changes with
                    // a DELETE operation. A rollback failure is only logged, and the monitor stays
                    // in the failure list.
                    try {
                        vllVpnMonitorConfigService.serviceConfig(vllMonitorInfo, InstOperType.DELETE, remainTraceSpec,
                            currentFlows, toModifyFlows);
                    } catch (ServiceException ex) {
                        LOGGER.error("rollback service error: {}", ex.getMessage());
                    }
                }
            }
        }
        // DELETE removes successful rows and MODIFY rewrites them; both update only the
        // description of failed rows. CREATE and any other operation update the description of
        // every monitor in the batch.
        if (operType == InstOperType.DELETE) {
            vllMonitorInfoDao.deleteVllMonitors(sucVllMonitors);
            vllMonitorInfoDao.updateVllMonitorsDesc(failVllMonitors);
        } else if (operType == InstOperType.MODIFY) {
            vllMonitorInfoDao.updateVllMonitors(sucVllMonitors);
            vllMonitorInfoDao.updateVllMonitorsDesc(failVllMonitors);
        } else {
            vllMonitorInfoDao.updateVllMonitorsDesc(vllMonitors);
        }
        // The flag is raised before the logs, entity sync and flow writes that follow.
        setChange();
        writeLog(operLogParams, operType, sucVllMonitors, failVllMonitors);
        // Only monitors that succeeded have their VllService entities synced.
        syncVllServiceStatus(sucServiceIds, operType);
        // 更新流量的配置
        modifyVllFlows(toModifyFlows);
    }

    private void checkSpec(final VllMonitorInfo vllMonitorInfo, final InstOperType operType,
        final AtomicInteger remainTraceSpec, final Map<String, VllMonitorFlowPo> currentFlows) throws ServiceException {
        // Counts the monitor's interfaces that have no stored flow or whose stored flow is not
        // trace, i.e. the new trace flows this monitor would need. With 3 interfaces, one already
        // trace, the count is 2, so a remaining quota of 1 throws.
        int nonTraceFlowCount = (int) vllMonitorInfo.getLtpRssUuids().stream()
            .filter(ifcId -> !currentFlows.containsKey(ifcId) || !currentFlows.get(ifcId).getMeasureMode().equals(
                TRACE_MODE))
            .count();

        // CREATE和MODIFY时，如果设置了TRACE需要判断一下当前trace流量规格是不是超标了
        if (InstOperType.CREATE == operType || InstOperType.MODIFY == operType) {
            // Non-trace modes, and every operation other than CREATE and MODIFY, pass without a
            // quota check.
            if (!vllMonitorInfo.getManualMode().equals(TRACE_MODE)) {
                return;
            }
            // A remaining quota equal to the needed count is allowed.
            if (remainTraceSpec.get() < nonTraceFlowCount) {
                // The description is set before throwing so the failure handler keeps this message
                // instead of the generic state name.
                vllMonitorInfo.setDescription("Exceed max trace flow spec");
                LOGGER.error("Exceed max trace flow spec");
                throw new ServiceException("Exceed max trace flow spec");
            }
        }
    }

    private void modifyVllFlows(VllMonitorFlowModifyInfo toModifyFlows) {
        // Applied in the order insert, update, delete, after the monitor rows have been persisted.
        vllMonitorFlowIfcDao.insertVllMonitorFlowIfcs(toModifyFlows.getToCreateFlows());
        vllMonitorFlowIfcDao.updateVllMonitorFlowIfcs(toModifyFlows.getToUpdateFlows());
        vllMonitorFlowIfcDao.deleteVllMonitorFlowIfcs(toModifyFlows.getToDelteFlows());
    }

    private void writeLog(OperLogParams operLogParams, InstOperType instOperType, List<VllMonitorInfo> sucVllMonitors,
        List<VllMonitorInfo> failVllMonitors) {
        sucVllMonitors.forEach(sucVllMonitor -> {
            // The message key is built from the operation name plus a Successed or Failed suffix.
            // Success messages are formatted with the service name; failure messages also take the
            // description. The shared operLogParams has its detail overwritten before each write.
            String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.vllMonitor" + instOperType.getOperName()
                + "Successed", ResourceUtil.getRequestLocale());
            operLogParams.setDetailMsg(String.format(Locale.ROOT, detail, sucVllMonitor.getServiceName()));
            OperLogUtils.writeLog(operLogParams, true);
        });

        failVllMonitors.forEach(failVllMonitor -> {
            String detail = ResourceUtil.getMessage(
                "com.syberel.app.idn5g.vllMonitor" + instOperType.getOperName() + "Failed", ResourceUtil.getRequestLocale());
            operLogParams.setDetailMsg(String.format(Locale.ROOT, detail,
                failVllMonitor.getServiceName(), failVllMonitor.getDescription()));
            OperLogUtils.writeLog(operLogParams, false);
        });
    }

    private void syncVllServiceStatus(List<String> serviceIds, InstOperType operType) {
        try {
            List<VllService> vllServices = Srv6MonitorUtil.findVllServices(entityAppService, serviceIds);
            // 删除或启用IFIT能力
            for (VllService vllService : vllServices) {
                // DELETE drops the IFIT config only if one exists. CREATE adds it if absent and
                // enables it when it is a VllServiceCfgIfit. MODIFY changes nothing but logs a
                // warning per service; all found services are still saved.
                if (InstOperType.DELETE == operType && vllService.getConfig(CapId.IFIT) != null) {
                    vllService.delConfig(vllService.getConfig(CapId.IFIT));
                } else if (InstOperType.CREATE == operType) {
                    Config config = vllService.addConfigIfAbsent(CapId.IFIT);
                    if (config instanceof VllServiceCfgIfit) {
                        VllServiceCfgIfit vllServiceCfgIfit = (VllServiceCfgIfit) config;
                        vllServiceCfgIfit.setEnabled(true);
                    }
                } else {
                    LOGGER.warn("No need to change VllServiceCfgIfit");
                }
            }
            entityAppService.save(vllServices, EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(VllService.class)
                .resourceType("VllService")
                .build());
        } catch (AnlyServiceException e) {
            // A sync failure is only logged, so monitor rows and flow changes are still written
            // for this batch.
            LOGGER.error("syncVllServiceStatus error: {}", e);
        }
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Each ID gets FAILURE as both status and error info, written in a single batch update. An
        // empty list sends an empty update.
        String failure = DeployTaskStateEnum.FAILURE.getValue();
        List<ResultStatus> resultStatuses = new ArrayList<>(idList.size());
        for (String id : idList) {
            ResultStatus resultStatus = new ResultStatus();
            resultStatus.setObjectId(id);
            resultStatus.setStatus(failure);
            resultStatus.setErrorInfo(failure);
            resultStatuses.add(resultStatus);
        }
        vllMonitorInfoDao.updateVllMonitorsStatus(resultStatuses);
    }
}
