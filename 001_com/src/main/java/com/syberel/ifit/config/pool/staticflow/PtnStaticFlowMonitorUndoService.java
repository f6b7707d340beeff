/*
 * Undoes static flow monitors: each monitor becomes a one-item delete request sent to configProxy,
 * and the reply decides whether its monitor rows, monitored interfaces and shared device flow ID
 * are removed and which delete status it gets. deploy runs the batch. handleResult then either
 * deletes the flows' basic records, when the batch asked for that and every delete succeeded, or
 * saves the updated monitor rows. It writes operation logs in both cases.
 * setFailedStateWhenException marks the monitors behind given task entity IDs as failed, using the
 * DAOs, configProxy and taskPoolService inherited from AbstractStaticFlowMonitorService.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.dao.IfitShareFlowIdDao;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.config.task.StaticFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 静态流监控撤销服务
 *
 */
@Service
public class PtnStaticFlowMonitorUndoService extends AbstractStaticFlowMonitorService {
    /**
     * The message constants hold resource keys; each task resolves them into texts using the
     * request locale in effect when it runs.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowMonitorUndoService.class);

    private static final String DELETE_FAIL = "com.syberel.app.idn5g.staticIfitDeleteFailed";

    private static final String DETAIL_EXCEPTION = "com.syberel.app.idn5g.staticIfitException";

    private static final String DELETE_SCUESS = "com.syberel.app.idn5g.staticIfitConfigUndoSuccessed";

    /**
     * PtnStaticFlowMonitorUndoService初始化
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        // Runs once after the bean is constructed and injected, passing this service to
        // taskPoolService from the base class.
        taskPoolService.registerServiceAndClearStates(this);
    }

    @Override
    public void deploy(Task task) {
        // Any task that is not a StaticFlowMonitoryTask becomes null here and is rejected by the
        // next assertion.
        StaticFlowMonitoryTask doTask = task instanceof StaticFlowMonitoryTask ? (StaticFlowMonitoryTask) task : null;
        Assert.notNull(doTask, "Ptn get staticFlowMonitoryUndoTask is null");
        List<StaticFlowInstanceDto> staticFlowInstanceDtos = doTask.getStaticFlowInstanceDtos();
        Assert.notNull(staticFlowInstanceDtos, "Ptn staticFlowMonitoryUndoTask getStaticFlowMonitors is null");
        OperLogParams operLogParams = doTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ptn staticFlowMonitoryUndoTask operLogParams is null");

        // Kept in input order; the exception path, the final save and the operation logs all work
        // on this list.
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowInstanceDtos.stream()
                .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                .collect(Collectors.toList());

        // One timestamp shared by every status update made in this run.
        long startTime = System.currentTimeMillis();
        String deleteFail = ResourceUtil.getMessage(DELETE_FAIL, ResourceUtil.getRequestLocale());
        String detailException = ResourceUtil.getMessage(DETAIL_EXCEPTION, ResourceUtil.getRequestLocale());
        String deleteSuccess = ResourceUtil.getMessage(DELETE_SCUESS, ResourceUtil.getRequestLocale());
        LOGGER.warn("Begin to deploy ptn staticFlowMonitoryUndoTask staticFlowNum = {}",
                staticFlowMonitorInfos.size());

        // One delete request per monitor, each holding only that monitor's NE ID and instance
        // name; entries are then visited in HashMap order, not input order.
        Map<OperFlowInstanceInput, StaticFlowMonitorInfo> delInstanceMap
                = mapDeleteFlowInstancInput(staticFlowMonitorInfos);
        Set<String> deleteFlowIdSets = new HashSet<>();

        // Stays true only if every instance delete succeeds and no service exception occurs;
        // handleResult relies on it to decide whether flow basic records may be removed.
        boolean isFlowCanDel = true;
        try {
            for (Entry<OperFlowInstanceInput, StaticFlowMonitorInfo> delInstanceEntry
                    : delInstanceMap.entrySet()) {
                // The flow ID is collected before the call, so it is in the set whether or not
                // this delete succeeds.
                deleteFlowIdSets.add(delInstanceEntry.getValue().getFlowId());

                ResultInfo resultInfo = configProxy.deleteInstance(delInstanceEntry.getKey(),
                        delInstanceEntry.getValue().getNodeRssUuid());
                // A null reply or an empty result list counts as a failed delete for this monitor
                // only, and the loop moves on to the next entry.
                if (resultInfo == null
                        || CollectionUtil.isEmpty(resultInfo.getResultPara())) {
                    isFlowCanDel = false;
                    updateMonitorStatus(Arrays.asList(delInstanceEntry.getValue()),
                            DeployTaskStateEnum.DELETE_FAILURE.getValue(), deleteFail, startTime);
                    continue;
                }

                // Only the first result entry is read: a description starting with "Success", or
                // one saying the instance does not exist, counts as deleted, so undoing an
                // instance already gone from the device still cleans up local records.
                if (resultInfo.getResultPara().get(0).getDesc().startsWith("Success") || resultInfo
                        .getResultPara().get(0).getDesc().contains("instance does not exist")) {
                    staticFlowMonitorDao.deleteStaticFlowMonitors(Arrays.asList(delInstanceEntry.getValue()));
                    staticFlowMonitorIfcDao
                            .deleteStaticFlowMonitorIfcs(delInstanceEntry.getValue().getMonitoredIfcs());
                    deleteShareFlowId(delInstanceEntry);
                    updateMonitorStatus(Arrays.asList(delInstanceEntry.getValue()),
                            DeployTaskStateEnum.DELETE_SUCCESS.getValue(), deleteSuccess, startTime);
                } else {
                    isFlowCanDel = false;
                    updateMonitorStatus(Arrays.asList(delInstanceEntry.getValue()),
                            DeployTaskStateEnum.DELETE_FAILURE.getValue(), deleteFail, startTime);
                }
            }
        } catch (AnlyServiceException e) {
            // One exception ends the loop, so the remaining entries are not sent, and the whole
            // batch, including monitors already handled, is marked as a delete failure with the
            // exception message.
            LOGGER.error("Fail to deploy ptn staticFlowMonitoryUndoTask, httpCode: {}", e.getHttpCode());
            LOGGER.error("Exception : ", e);
            isFlowCanDel = false;
            updateMonitorStatus(staticFlowMonitorInfos, DeployTaskStateEnum.DELETE_FAILURE.getValue(), detailException,
                    startTime);
        }

        handleResult(staticFlowInstanceDtos, isFlowCanDel, deleteFlowIdSets, staticFlowMonitorInfos, operLogParams);
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Task entity IDs become monitor keys, and the matching monitors are loaded, given the
        // FAILURE state with that same value as their message, and saved.
        List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeys = toStaticFlowMonitorKeysByTaskEntityIds(idList);

        List<StaticFlowMonitorInfo> staticFlowMonitors = staticFlowMonitorDao
                .queryStaticFlowMonitorsByKey(staticFlowMonitorKeys);
        long updateTime = System.currentTimeMillis();
        updateMonitorStatus(staticFlowMonitors, DeployTaskStateEnum.FAILURE.getValue(),
                DeployTaskStateEnum.FAILURE.getValue(), updateTime);

        staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitors, true);
    }

    private void deleteShareFlowId(Entry<OperFlowInstanceInput, StaticFlowMonitorInfo> delInstanceEntry) {
        // Only the first monitored interface's device flow ID is released, and only when it is
        // nonzero; a monitor without interfaces frees nothing.
        if (!CollectionUtils.isEmpty(delInstanceEntry.getValue().getMonitoredIfcs())
                && delInstanceEntry.getValue().getMonitoredIfcs().get(0).getDevFlowId() != 0) {
            IfitShareFlowIdDao ifitShareFlowIdDao = SpringUtils.getBean(IfitShareFlowIdDao.class);
            ifitShareFlowIdDao.deleteFlowId(delInstanceEntry.getValue()
                    .getMonitoredIfcs().get(0).getDevFlowId());
        }
    }

    private void handleResult(List<StaticFlowInstanceDto> staticFlowInstanceDtos, boolean isFlowCanDel,
            Set<String> deleteFlowIdSets, List<StaticFlowMonitorInfo> staticFlowMonitorInfos,
            OperLogParams operLogParams) {
        // The delete-flow flag is read from the first DTO alone. If it is set and every delete
        // succeeded, basic records for all collected flow IDs are deleted and the monitor rows are
        // not saved; otherwise the status changes are persisted.
        if (!CollectionUtils.isEmpty(staticFlowInstanceDtos)
                && staticFlowInstanceDtos.get(0).isDeleteFlow() && isFlowCanDel) {
            List<String> deleteFlowIds = new ArrayList<String>(deleteFlowIdSets);
            staticFlowBasicInfoDao.deleteStaticFlowBasicInfos(deleteFlowIds);
        } else {
            staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitorInfos, true);
        }

        // Operation logs are written in both branches, with the undo success and failure keys.
        writeOperLogs(operLogParams, staticFlowMonitorInfos, "com.syberel.app.idn5g.staticIfitConfigUndoSuccessed",
                "com.syberel.app.idn5g.staticIfitConfigUndoFailed");
    }

    private Map<OperFlowInstanceInput, StaticFlowMonitorInfo> mapDeleteFlowInstancInput(
            List<StaticFlowMonitorInfo> staticFlowMonitors) {
        Map<OperFlowInstanceInput, StaticFlowMonitorInfo> delInstanceMap = new HashMap<>();

        OperFlowInstanceInput operFlowInstanceInput;
        FlowInstanceInputInfo flowInstanceInputInfo;
        for (StaticFlowMonitorInfo staticFlowMonitor : staticFlowMonitors) {
            flowInstanceInputInfo = new FlowInstanceInputInfo();
            // 欲删除实例的网元和实例名称
            flowInstanceInputInfo.setNeId(staticFlowMonitor.getNodeRssUuid());
            flowInstanceInputInfo.setInstanceName(staticFlowMonitor.getInstanceId());

            operFlowInstanceInput = new OperFlowInstanceInput();
            List<FlowInstanceInputInfo> flowInstanceInputInfos = new ArrayList<>();

            flowInstanceInputInfos.add(flowInstanceInputInfo);
            operFlowInstanceInput.setInput(flowInstanceInputInfos);
            delInstanceMap.put(operFlowInstanceInput, staticFlowMonitor);
        }
        return delInstanceMap;
    }
}
