/*
 * Deploys static flow monitoring instances to devices and records a per-monitor outcome. deploy
 * turns each instance DTO of a task into a one-item create request and checks trace-mode monitors
 * against the remaining trace flow capacity. It sends each request through the inherited config
 * proxy and marks each monitor SUCCESS or FAILURE. It then persists all monitors of the task and
 * writes operation logs. setFailedStateWhenException reloads monitors by task entity ids and marks
 * them failed. The bean registers itself with the inherited task pool service after construction.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.config.pool.staticflow.model.MeasureChangeModel;
import com.syberel.ifit.config.pool.staticflow.model.MeasureMode;
import com.syberel.ifit.config.task.StaticFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.ifit.util.StaticFlowDtoTrans;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备静态流察操作类
 *
 */
@Service
@SuppressWarnings("unchecked")
public class PtnStaticFlowMonitorDoService extends AbstractStaticFlowMonitorService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowMonitorDoService.class);
    /**
     * Message keys resolved through ResourceUtil with the request locale and stored as the status
     * detail of each monitor.
     */
    private static final String CONFIG_FAIL = "com.syberel.app.idn5g.staticIfitConfigFailed";
    private static final String DETAIL_EXCEPTION = "com.syberel.app.idn5g.staticIfitException";
    private static final String CONFIG_SUCCESS = "com.syberel.app.idn5g.staticIfitConfigSuccessed";

    @Autowired
    PtnStaticFlowSpecService ptnStaticFlowSpecService;

    /**
     * Runs once after Spring injection, so the task pool knows this service before any task is
     * dispatched to it.
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        this.taskPoolService.registerServiceAndClearStates(this);
    }

    @Override
    public void deploy(Task task) {
        // Any other Task subtype becomes null here and is rejected by the following Assert.
        StaticFlowMonitoryTask doTask = task instanceof StaticFlowMonitoryTask ? (StaticFlowMonitoryTask) task : null;
        Assert.notNull(doTask, "Ptn get staticFlowMonitoryDoTask is null");
        List<StaticFlowInstanceDto> staticFlowInstanceDtos = doTask.getStaticFlowInstanceDtos();
        Assert.notNull(staticFlowInstanceDtos, "Ptn staticFlowMonitoryDoTask getStaticFlowMonitors is null");
        OperLogParams operLogParams = doTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ptn staticFlowMonitoryDoTask operLogParams is null");
        long startTime = System.currentTimeMillis();
        LOGGER.warn("Begin to deploy ptn staticFlowMonitoryDoTask staticFlowNum = {}", staticFlowInstanceDtos.size());
        // HashMap iteration order decides the deploy order, which need not match the order of the
        // task's DTO list.
        Map<OperFlowInstanceInput, StaticFlowInstanceDto> createInstancMap =
                mapCreateFlowInstancInputs(staticFlowInstanceDtos);
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos =
                staticFlowInstanceDtos.stream()
                        .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                        .collect(Collectors.toList());
        // Read once per task and then reduced locally as instances succeed, so later entries in
        // the loop see capacity already used by earlier ones.
        int remainTraceFlowSpec = ptnStaticFlowSpecService.getRemainTraceFlowSpec();
        // Loads the existing trace records for every monitored interface in one query, so the
        // per-entry count below needs no further lookups.
        List<MeasureChangeModel> relateTraceIfcModels = getRelateTraceIfcModels(staticFlowMonitorInfos);
        List<StaticFlowMonitorInfo> handledInfos = new ArrayList<>();
        try {
            for (Map.Entry<OperFlowInstanceInput, StaticFlowInstanceDto> entry : createInstancMap.entrySet()) {
                int  traceIfcCnt = getChangeToTraceIfcCnt(entry.getValue(), relateTraceIfcModels);
                // For example, with 3 trace slots left and a DTO that would add 4 new trace
                // interfaces, the monitor fails with EXCEED_MAX and no request is sent.
                if (traceIfcCnt > remainTraceFlowSpec) {
                    LOGGER.error("Deploy static flow failed.Exceed max trace flow spec");
                    // Recorded as handled so the exception branch does not overwrite this failure
                    // status.
                    handledInfos.add(entry.getValue().getStaticFlowMonitorInfo());
                    updateMonitorStatus(Arrays.asList(entry.getValue().getStaticFlowMonitorInfo()),
                            DeployTaskStateEnum.FAILURE.getValue(),
                            ResourceUtil.getMessage(EXCEED_MAX, ResourceUtil.getRequestLocale()), startTime);
                    continue;
                }
                ResultInfo resultInfo = this.configProxy.configInstance(entry.getKey(),
                        entry.getValue().getStaticFlowMonitorInfo().getNodeRssUuid());
                // Marked handled before the result is checked, so a failed or empty reply still
                // counts as handled if a later entry throws.
                handledInfos.add(entry.getValue().getStaticFlowMonitorInfo());
                if (resultInfo == null || CollectionUtil.isEmpty(resultInfo.getResultPara())) {
                    updateMonitorStatus(Arrays.asList(entry.getValue().getStaticFlowMonitorInfo()),
                              DeployTaskStateEnum.FAILURE.getValue(),
                              ResourceUtil.getMessage(CONFIG_FAIL, ResourceUtil.getRequestLocale()), startTime);
                    continue;
                }
                boolean isSuccess = handelResult(resultInfo, entry.getValue(), startTime);
                if (isSuccess) {
                    // Only successful deploys use capacity; with 5 slots left and 2 new trace
                    // interfaces, 3 remain for the next entries.
                    remainTraceFlowSpec -= traceIfcCnt;
                }
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("Fail to deploy ptn staticFlowMonitoryDoTask, httpCode: {}, Exeption: {}",
                    e.getHttpCode(), e);
            // The comparison uses identity (==), so this selects the monitor objects the loop did
            // not reach before the exception. All such monitors get the exception message.
            List<StaticFlowMonitorInfo> unhandledInfos = staticFlowMonitorInfos.stream()
                    .filter(info -> handledInfos.stream().noneMatch(handled -> handled == info))
                    .collect(Collectors.toList());
            updateMonitorStatus(unhandledInfos, DeployTaskStateEnum.FAILURE.getValue(),
                    ResourceUtil.getMessage(DETAIL_EXCEPTION, ResourceUtil.getRequestLocale()), startTime);
        }
        // Persists every monitor of the task, whichever branch set its status, including those
        // failed by the exception branch.
        this.staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitorInfos, true);
        writeOperLogs(operLogParams, staticFlowMonitorInfos,
                "com.syberel.app.idn5g.staticIfitConfigDoSuccessed",
                "com.syberel.app.idn5g.staticIfitConfigDoFailed");
        long usedTime = System.currentTimeMillis() - startTime;
        LOGGER.warn("End to deploy ptn staticFlowMonitoryDoTask staticFlowNum = {}, used time = {}ms",
                staticFlowMonitorInfos.size(), usedTime);
    }

    private boolean handelResult(ResultInfo resultInfo, StaticFlowInstanceDto staticFlowInstanceDto, long startTime) {
        // Only the first result entry is examined; deploy has already ensured the list is
        // non-empty.
        String resultDesc = resultInfo.getResultPara().get(0).getDesc();
        // A reply saying the instance already exists counts as success, so redeploying an existing
        // instance does not fail the monitor.
        if (!resultDesc.startsWith("Success") && !resultDesc.contains("The instance already exists")) {
            updateMonitorStatus(Arrays.asList(staticFlowInstanceDto.getStaticFlowMonitorInfo()),
                    DeployTaskStateEnum.FAILURE.getValue(),
                    ResourceUtil.getMessage(CONFIG_FAIL, ResourceUtil.getRequestLocale()), startTime);
            return false;
        }
        updateMonitorStatus(Arrays.asList(staticFlowInstanceDto.getStaticFlowMonitorInfo()),
                DeployTaskStateEnum.SUCCESS.getValue(),
                ResourceUtil.getMessage(CONFIG_SUCCESS, ResourceUtil.getRequestLocale()), startTime);
        return true;
    }

    /**
     * Gathers the instance id of every monitored interface, with duplicates kept, as the query key
     * for existing trace flows.
     */
    private List<MeasureChangeModel> getRelateTraceIfcModels(List<StaticFlowMonitorInfo> staticFlowMonitorInfos) {
        List<String> instanceIds = new ArrayList<>();
        staticFlowMonitorInfos.forEach(info -> {
            info.getMonitoredIfcs().forEach(ifc -> {
                instanceIds.add(ifc.getInstanceId());
            });
        });
        return staticFlowMonitorIfcDao.queryTraceFlows(instanceIds);
    }

    private int getChangeToTraceIfcCnt(StaticFlowInstanceDto staticFlowInstanceDto,
                                        List<MeasureChangeModel> relateTraceIfcModels) {
        int  changeToTraceIfcCnt = 0;
        // Only trace-mode monitors count; other modes return 0 and so are never blocked by the
        // trace capacity check.
        if (staticFlowInstanceDto.getStaticFlowMonitorInfo() != null
                && MeasureMode.TRACE.getMode().equals(staticFlowInstanceDto.getStaticFlowMonitorInfo().getMeasureMode())) {
            // Counts monitored interfaces with no existing trace record matching on all three of
            // interface RSS uuid, node id and instance id. With 3 interfaces of which one is
            // already traced, the result is 2.
            changeToTraceIfcCnt = (int) staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs().stream()
                    .filter(ifc -> relateTraceIfcModels.stream().noneMatch(
                            ifcModel -> {
                                return ifcModel.getIfcRssUuid().equals(ifc.getIfcRssUuid())
                                        && ifcModel.getNodeId().equals(ifc.getNodeId())
                                        && ifcModel.getInstanceId().equals(ifc.getInstanceId());
                            }
                    )).count();
        }
        return changeToTraceIfcCnt;
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Task entity ids are converted to monitor keys and the monitors are reloaded, so the
        // state is set on stored data rather than on task objects.
        List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeys = toStaticFlowMonitorKeysByTaskEntityIds(idList);
        List<StaticFlowMonitorInfo> staticFlowMonitors =
                this.staticFlowMonitorDao.queryStaticFlowMonitorsByKey(staticFlowMonitorKeys);
        long updateTime = System.currentTimeMillis();
        // The FAILURE state value is passed both as the status and as the detail text, so no
        // localized message is stored here.
        updateMonitorStatus(staticFlowMonitors, DeployTaskStateEnum.FAILURE.getValue(),
                DeployTaskStateEnum.FAILURE.getValue(), updateTime);
        this.staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitors, true);
    }

    private Map<OperFlowInstanceInput, StaticFlowInstanceDto> mapCreateFlowInstancInputs(
            List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        Map<OperFlowInstanceInput, StaticFlowInstanceDto> createInstancMap = new HashMap<>();
        // Each DTO gets its own request holding exactly one FlowInstanceInputInfo. The instance
        // name is the monitor's instance id and the NE id is its node RSS uuid.
        for (StaticFlowInstanceDto staticFlowInstanceDto : staticFlowInstanceDtos) {
            FlowInstanceInputInfo flowInstanceInputInfo = new FlowInstanceInputInfo();
            flowInstanceInputInfo.setInstanceName(staticFlowInstanceDto.getStaticFlowMonitorInfo().getInstanceId());
            flowInstanceInputInfo.setNeId(staticFlowInstanceDto.getStaticFlowMonitorInfo().getNodeRssUuid());
            flowInstanceInputInfo.setInstancePara(constructInstancePara(staticFlowInstanceDto));
            OperFlowInstanceInput operFlowInstanceInput = new OperFlowInstanceInput();
            List<FlowInstanceInputInfo> flowInstancInfos = new ArrayList<>();
            flowInstancInfos.add(flowInstanceInputInfo);
            operFlowInstanceInput.setInput(flowInstancInfos);
            createInstancMap.put(operFlowInstanceInput, staticFlowInstanceDto);
        }
        return createInstancMap;
    }

    private InstancePara constructInstancePara(StaticFlowInstanceDto staticFlowInstanceDto) {
        // The base parameters come from StaticFlowDtoTrans; the bound interfaces and per-packet
        // delay flag below are then set on the returned object.
        InstancePara instancePara = StaticFlowDtoTrans.setInstancePara(staticFlowInstanceDto, true);
        // Collected into a Set, so an interface listed more than once is bound only once; the
        // resulting list order is unspecified.
        Set<String> portRssSet = staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs()
                .stream().map(StaticFlowMonitorIfcInfo::getIfcRssUuid).collect(Collectors.toSet());
        instancePara.setBindInterface(new ArrayList<>(portRssSet));
        // Per-packet delay is encoded as 1 when enabled and 2 when disabled.
        instancePara.setDelayPerPacketEnable(staticFlowInstanceDto.getStaticFlowMonitorInfo().getIsDelayPerPacket() ? 1 : 2);
        return instancePara;
    }
}
