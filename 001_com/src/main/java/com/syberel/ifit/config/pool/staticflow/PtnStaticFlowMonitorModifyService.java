/*
 * Applies requested changes to existing static flow monitor instances on PTN devices and records
 * each outcome in the operation log and the database. deploy splits a task's flows by requested
 * measure mode and sends the non-trace group first, then the trace group. Each flow becomes a
 * device modify request built by mapModifyFlowInputInfo. On success, handleResponse writes the
 * changed mode, interval, per-packet flag and interface rows; on failure, it marks that flow as
 * failed. Trace changes are checked against the remaining trace quota first, and a flow over quota
 * is failed locally without reaching the device.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.dao.IfitShareFlowIdDao;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 *<p>Class name：PtnStaticFlowMonitorModifyService</p>
 *<p>Description：PTN静态流监控修改服务</p>
 **/
@Service
public class PtnStaticFlowMonitorModifyService extends AbstractStaticFlowMonitorService {

    private  static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowMonitorModifyService.class);
    /**
     * Used both as the error code of the locally built over-quota result and as the device error
     * code that handleResponse turns into the over-quota message.
     */
    private static final Integer ERROR_CODE_EXCEED_MAX_TRACE_FLOW = 2;
    /**
     * Serves as the description of the locally built over-quota result and as the failure message
     * stored for it. It does not start with "Success", so isModifySuccess reports that result as a
     * failure.
     */
    private static final String EXCEED_MAX_TRACE = "Exceed max trace flow count";
    @Autowired
    private PtnStaticFlowSpecService ptnStaticFlowSpecService;

    /**
     * Runs once Spring has injected dependencies and registers this instance with the inherited
     * task pool service.
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        taskPoolService.registerServiceAndClearStates(this);
    }

    @Override
    public void deploy(Task task) {
        // A task of any other type becomes null here, so the assertion below rejects it.
        StaticFlowMonitoryTask doTask = (task instanceof StaticFlowMonitoryTask) ? (StaticFlowMonitoryTask)task : null;
        Assert.notNull(doTask, "Ptn get staticFlowMonitoryModifyTask is null");
        List<StaticFlowInstanceDto> staticFlowInstanceDtos = doTask.getStaticFlowInstanceDtos();
        Assert.notNull(staticFlowInstanceDtos, "Ptn staticFlowMonitoryModifyTask getStaticFlowMonitors is null");
        OperLogParams operLogParams = doTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ptn staticFlowMonitoryModifyTask operLogParams is null");
        // 获取流监控列表并更新流监控
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowInstanceDtos.stream()
            .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
            .collect(Collectors.toList());
        // The count includes flows of both modes, before they are split.
        LOGGER.warn("Begin to deploy ptn staticFlowMonitoryModifyTask staticFlowNum = {}", staticFlowInstanceDtos.size());
        try {
            List<StaticFlowInstanceDto> modifyToE2EDtos = new ArrayList<>();
            List<StaticFlowInstanceDto> modifyToTraceDtos = new ArrayList<>();
            // The split reads the requested mode from the modify DTO. Anything other than the
            // trace mode goes to the non-trace group, including a null or empty mode.
            staticFlowInstanceDtos.forEach(dto -> {
                if (MeasureMode.TRACE.getMode().equals(dto.getStaticFlowModifyDto().getMeasureMode())) {
                    modifyToTraceDtos.add(dto);
                } else {
                    modifyToE2EDtos.add(dto);
                }
            });
            // 修改为E2E流监控
            modifyToE2EStaticFlows(modifyToE2EDtos, operLogParams);
            // 修改为trace流监控
            modifyToTraceStaticFlows(modifyToTraceDtos, operLogParams);
        } catch (ServiceException e) {
            // This catch only handles a ServiceException that escapes both passes. It marks every
            // flow of the task as failed with one shared timestamp.
            LOGGER.error("Fail to modify static flow instance, httpCode: {}", e.getHttpCode());
            LOGGER.error("Exception : ", e);
            operLogParams.setDetailMsg("Exception happened when modify static flow instance :" + e.getMessage());
            OperLogUtils.writeLog(operLogParams, false);
            updateMonitorStatus(staticFlowMonitorInfos, DeployTaskStateEnum.MODIFY_FAILURE.getValue(),
                    ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitException", ResourceUtil.getRequestLocale()),
                    System.currentTimeMillis());

        }
        // Runs after the try block, whether it finished or a ServiceException was caught. It
        // persists the monitor infos collected before the split.
        staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitorInfos, true);
    }

    /**
     * 修改为trace流
     */
    private void modifyToTraceStaticFlows(List<StaticFlowInstanceDto> staticFlowInstanceDtos,
                                          OperLogParams operLogParams) throws ServiceException {
        // 逐条修改静态流监控
        Map<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyInstanceMap = mapModifyFlowInputInfo(
            staticFlowInstanceDtos);
        // One timestamp is taken for the whole trace pass and used as the status update time of
        // every flow in it.
        long startTime = System.currentTimeMillis();
        // 获取系统限额
        int remainTraceFlowSpec = ptnStaticFlowSpecService.getRemainTraceFlowSpec();
        // 从数据库获取相关实例上已为trace模式的接口
        List<MeasureChangeModel> relateTraceIfcModels = getRelateTraceIfcModels(staticFlowInstanceDtos);
        // The map must be built before the count below, because setOperFields copies the requested
        // mode onto each monitor info, and the count checks that mode. Quota is consumed in
        // HashMap iteration order, not list order. relateTraceIfcModels is read once, before the
        // loop.
        for (Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry : modifyInstanceMap.entrySet()) {
            // 计算本次会变为trace模式的接口数目
            int traceIfcCnt = getChangeToTraceIfcCnt(modifyEntry.getValue(), relateTraceIfcModels);
            // 不超限额则下发
            if (remainTraceFlowSpec >= traceIfcCnt) {
                // Quota is deducted only when the device accepts the change. For example, with 3
                // remaining, a flow adding 2 trace interfaces leaves 1. A second flow needing 2 is
                // then rejected locally, while one needing 1 is still sent.
                if (sendModify(startTime, modifyEntry, operLogParams)) {
                    // 修改成功则扣减剩余额度
                    remainTraceFlowSpec -= traceIfcCnt;
                }
            } else {
                // 超过限额 本地直接返回失败
                LOGGER.error("Modify to trace flow failed, exceed max trace flow spec");
                // Builds a result shaped like a device answer, so the over-quota case goes through
                // the same logging and status path as a device failure.
                ResultPara resultPara = new ResultPara();
                resultPara.setObjectId(modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeRssUuid());
                resultPara.setErrorCode(ERROR_CODE_EXCEED_MAX_TRACE_FLOW);
                resultPara.setDesc(EXCEED_MAX_TRACE);
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.setResultPara(Arrays.asList(resultPara));
                handleResponse(resultInfo, startTime, modifyEntry, operLogParams);
            }
        }
    }

    // 获取本次会变为trace模式的接口数目
    private int getChangeToTraceIfcCnt(StaticFlowInstanceDto staticFlowInstanceDto,
                                       List<MeasureChangeModel> relateTraceIfcModels) {
        // Returns 0 when the monitor info is missing or its mode is not trace. Otherwise it counts
        // the monitored interfaces that match no existing trace row on all three of interface
        // uuid, node id and instance id. For example, 3 monitored interfaces with 1 already traced
        // give 2.
        int changeToTraceIfcCnt = 0;
        if (staticFlowInstanceDto.getStaticFlowMonitorInfo() != null
                && MeasureMode.TRACE.getMode().equals(staticFlowInstanceDto.getStaticFlowMonitorInfo().getMeasureMode())) {
            changeToTraceIfcCnt = (int) staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs().stream()
                    .filter(ifc -> relateTraceIfcModels.stream().noneMatch(ifcModel -> ifcModel.getIfcRssUuid()
                            .equals(ifc.getIfcRssUuid())
                            && ifcModel.getNodeId().equals(ifc.getNodeId())
                            && ifcModel.getInstanceId().equals(ifc.getInstanceId())))
                    .count();
        }
        return changeToTraceIfcCnt;
    }

    // 返回本次修改的流监控实例上已为trace模式的接口
    private List<MeasureChangeModel> getRelateTraceIfcModels(List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        // Instance ids come from the modify DTOs, so the query covers only the instances touched
        // by this batch.
        List<String> instanceIds = staticFlowInstanceDtos.stream()
                .map(dto -> dto.getStaticFlowModifyDto().getInstanceId())
                .collect(Collectors.toList());
        return staticFlowMonitorIfcDao.queryTraceFlows(instanceIds);
    }

    /**
     * 修改为E2E流
     */
    private void modifyToE2EStaticFlows(List<StaticFlowInstanceDto> staticFlowInstanceDtos,
                                        OperLogParams operLogParams) throws ServiceException {
        // 逐条修改静态流监控
        Map<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyInstanceMap = mapModifyFlowInputInfo(
            staticFlowInstanceDtos);
        // Non-trace changes are not checked against any quota; each flow is sent one by one with a
        // shared timestamp.
        long startTime = System.currentTimeMillis();
        for (Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry : modifyInstanceMap.entrySet()) {
            sendModify(startTime, modifyEntry, operLogParams);
        }
    }

    /**
     * Sends one modify to its device and records the answer; an exception fails only this flow.
     *
     * @return whether the device took the modify
     */
    private boolean sendModify(long updateTime,
                               Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry,
                               OperLogParams operLogParams) {
        // The device is addressed by the monitor info's node uuid, the same value placed in the
        // request's NE id.
        ResultInfo resultInfo;
        try {
            resultInfo = configProxy.sendModifyConfiguration(modifyEntry.getKey(),
                modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeRssUuid());
        } catch (ServiceException e) {
            // The exception is absorbed here, so the failure affects only this flow and the loop
            // moves on to the next one.
            handleModifyException(e, updateTime, modifyEntry, operLogParams);
            return false;
        }
        handleResponse(resultInfo, updateTime, modifyEntry, operLogParams);
        // Success is judged again by the same rule handleResponse used, so the caller's quota
        // deduction matches the stored status.
        return isModifySuccess(resultInfo);
    }

    /**
     * Logs the error, writes a failed operation log and marks only this entry's monitor as failed,
     * using the pass's shared timestamp.
     */
    private void handleModifyException(ServiceException e, long updateTime,
                                       Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry,
                                       OperLogParams operLogParams) {
        LOGGER.error("Fail to modify static flow instance, httpCode: {}", e.getHttpCode());
        LOGGER.error("Exception : ", e);
        operLogParams.setDetailMsg("Exception happened when modify static flow instance :" + e.getMessage());
        OperLogUtils.writeLog(operLogParams, false);
        updateMonitorStatus(Arrays.asList(modifyEntry.getValue().getStaticFlowMonitorInfo()),
            DeployTaskStateEnum.MODIFY_FAILURE.getValue(),
            ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitException", ResourceUtil.getRequestLocale()),
            updateTime);
    }

    /**
     * The success path writes the operation log before touching the database. It then updates
     * mode, interval and per-packet fields, then interface rows, and finally sets the success
     * status.
     */
    private void handleResponse(ResultInfo resultInfo, long updateTime,
                                Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry,
                                OperLogParams operLogParams) {
        // A null or empty result counts as success (see isModifySuccess), so the database updates
        // below also run in that case.
        if (isModifySuccess(resultInfo)) {
            LOGGER.warn("modify success,instanceId: {}, neId: {}",
                modifyEntry.getValue().getStaticFlowMonitorInfo().getInstanceId(),
                modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeId());
            operLogParams.setDetailMsg("Modify Success, instanceId: "
                + modifyEntry.getValue().getStaticFlowMonitorInfo().getInstanceId()
                + ", neId: "
                + modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeId());
            OperLogUtils.writeLog(operLogParams, true);
            // 将修改项更新到数据库
            modifyDataBase(modifyEntry);
            // 更新接口
            updateIfcs(modifyEntry);
            updateMonitorStatus(Arrays.asList(modifyEntry.getValue().getStaticFlowMonitorInfo()),
                DeployTaskStateEnum.SUCCESS.getValue(), ResourceUtil.getMessage(
                    "com.syberel.app.idn5g.staticIfitConfigSuccessed", ResourceUtil.getRequestLocale()), updateTime);
        } else {
            LOGGER.error("modify instance config failed,errorInfo={}", JSON.toJSONString(resultInfo));
            operLogParams.setDetailMsg("Modify Failed, instanceId: "
                + modifyEntry.getValue().getStaticFlowMonitorInfo().getInstanceId()
                + ", neId: "
                + modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeId());
            OperLogUtils.writeLog(operLogParams, false);
            // The default message is the localized modify-failed text. It is replaced only when
            // the first result element carries the over-quota error code, whether that code came
            // from the device or from the local quota check.
            String modFailMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitModifyFailed",
                ResourceUtil.getRequestLocale());
            // 超出最大上限的提示信息设置为 Exceed max trace flow count
            if (!CollectionUtils.isEmpty(resultInfo.getResultPara())) {
                List<ResultPara> resultPara = resultInfo.getResultPara();
                if ((int) resultPara.get(0).getErrorCode() == ERROR_CODE_EXCEED_MAX_TRACE_FLOW) {
                    modFailMsg = EXCEED_MAX_TRACE;
                }
            }
            updateMonitorStatus(Arrays.asList(modifyEntry.getValue().getStaticFlowMonitorInfo()),
                DeployTaskStateEnum.MODIFY_FAILURE.getValue(), modFailMsg, updateTime);
        }
    }

    /**
     * Only the first result element is inspected. A null result, an empty list, a null first
     * element or a null description all count as success. Otherwise the description must start
     * with "Success", so "Exceed max trace flow count" is a failure.
     */
    private boolean isModifySuccess(ResultInfo resultInfo) {
        // 空的返回为成功
        boolean responseEmpty = resultInfo == null
            || CollectionUtil.isEmpty(resultInfo.getResultPara())
            || resultInfo.getResultPara().get(0) == null
            || resultInfo.getResultPara().get(0).getDesc() == null;
        if (responseEmpty) {
            return true;
        }
        return resultInfo.getResultPara().get(0).getDesc().startsWith("Success");
    }

    /**
     * Builds one request per DTO, keyed by the request object itself. Each request's NE id is the
     * node uuid and its instance name is the instance id.
     */
    private Map<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> mapModifyFlowInputInfo(
        List<StaticFlowInstanceDto> staticFlowInstanceDtos) {
        Map<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyInstanceMap = new HashMap<>();
        for (StaticFlowInstanceDto staticFlowInstanceDto : staticFlowInstanceDtos) {
            ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo = new ModifyFlowInstanceInputInfo();
            modifyFlowInstancInputInfo.setNeId(staticFlowInstanceDto.getStaticFlowMonitorInfo().getNodeRssUuid());
            modifyFlowInstancInputInfo.setInstanceName(staticFlowInstanceDto.getStaticFlowMonitorInfo().getInstanceId());
            List<String> operFields = new ArrayList<>();
            List<String> modifyIfcs = new ArrayList<>();
            if (!CollectionUtils.isEmpty(staticFlowInstanceDto.getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos())) {
                // Interface uuids from the modify DTO are deduplicated through a Set, so their
                // order in the request is not preserved.
                Set<String> modifyIfcNativeIds = staticFlowInstanceDto.getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos()
                    .stream()
                    .map(StaticFlowMonitorIfcInfo::getIfcRssUuid)
                    .collect(Collectors.toSet());
                modifyIfcs = new ArrayList<>(modifyIfcNativeIds);
            }
            setOperFields(staticFlowInstanceDto, modifyFlowInstancInputInfo, modifyIfcs, operFields);
            // The bound interface list is replaced with every currently monitored interface uuid,
            // separate from the add or delete list.
            InstancePara instancePara = StaticFlowDtoTrans.setInstancePara(staticFlowInstanceDto, false);
            instancePara.setBindInterface(
                staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs()
                    .stream()
                    .map(StaticFlowMonitorIfcInfo::getIfcRssUuid)
                    .collect(Collectors.toList()));
            modifyFlowInstancInputInfo.setOperFields(operFields);
            modifyFlowInstancInputInfo.setInstancePara(instancePara);
            modifyInstanceMap.put(modifyFlowInstancInputInfo, staticFlowInstanceDto);
        }
        return modifyInstanceMap;
    }

    /**
     * Fills operFields with the names of the fields the request changes. It also writes the
     * requested values onto the monitor info and its interfaces, so later steps see the new state.
     */
    private void setOperFields(StaticFlowInstanceDto staticFlowInstanceDto,
        ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo, List<String> modifyIfcs, List<String> operFields) {
        // The same interface list is either created or deleted, depending on the isAddIfc flag.
        // Only one of the two can be set for a request.
        if (!modifyIfcs.isEmpty()) {
            if (staticFlowInstanceDto.getStaticFlowModifyDto().getIsAddIfc()) {
                modifyFlowInstancInputInfo.setCreateInterfaces(modifyIfcs);
            } else {
                modifyFlowInstancInputInfo.setDeleteInterfaces(modifyIfcs);
            }
            operFields.add("flowSpecifiedInterfaces");
        }
        // An empty or null requested mode leaves the stored mode untouched and adds no
        // "measureMode" field.
        if (!StringUtils.isEmpty(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureMode())) {
            operFields.add("measureMode");
            staticFlowInstanceDto.getStaticFlowMonitorInfo().setMeasureMode(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureMode());
            for (StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo : staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs()) {
                staticFlowMonitorIfcInfo.setCurrentMeasureMode(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureMode());
            }
        }
        // 模式为间隔模式
        if (staticFlowInstanceDto.getStaticFlowBasicInfo().getFlowMode() == 1 && !StringUtils.isEmpty(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureInterval())) {
            operFields.add("interval");
            staticFlowInstanceDto.getStaticFlowMonitorInfo().setMeasureInterval(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureInterval());
            for (StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo : staticFlowInstanceDto.getStaticFlowMonitorInfo().getMonitoredIfcs()) {
                staticFlowMonitorIfcInfo.setCurrentMeasureInterval(staticFlowInstanceDto.getStaticFlowModifyDto().getMeasureInterval());
            }
        }
        // 模式为间隔测量且时延逐包测量不为空
        if (staticFlowInstanceDto.getStaticFlowBasicInfo().getFlowMode() == 1
            && staticFlowInstanceDto.getStaticFlowModifyDto().getEnablePerPacket() != null) {
            operFields.add("delayPerPacketEnable");
            staticFlowInstanceDto.getStaticFlowMonitorInfo().setIsDelayPerPacket(1
                == staticFlowInstanceDto.getStaticFlowModifyDto().getEnablePerPacket());
        }
    }


    /**
     * Runs only after a successful modify. It rewrites the monitor row only when a mode, interval
     * or per-packet change was sent. Interface-only changes are left to updateIfcs.
     */
    private void modifyDataBase(Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry) {
        // Takes a fresh timestamp rather than the pass's shared start time.
        long updateTime = System.currentTimeMillis();
        // 修改了模式、间隔或逐包时延，更新数据库
        if (modifyEntry.getKey().getOperFields().contains("measureMode")
            || modifyEntry.getKey().getOperFields().contains("interval")
            || modifyEntry.getKey().getOperFields().contains("delayPerPacketEnable")) {
            // A new partial record is built with the key fields and the changed fields. Its mode
            // is taken from the request's test type, and its interval is converted back from the
            // request's interval.
            StaticFlowMonitorInfo staticFlowMonitorInfo = new StaticFlowMonitorInfo();
            staticFlowMonitorInfo.setInstanceId(modifyEntry.getKey().getInstanceName());
            staticFlowMonitorInfo.setNodeId(modifyEntry.getValue().getStaticFlowMonitorInfo().getNodeId());
            staticFlowMonitorInfo.setMeasureMode(modifyEntry.getKey().getInstancePara().getTestType());
            staticFlowMonitorInfo.setMeasureInterval(StaticFlowDtoTrans.getAnlyInterval(modifyEntry.getKey().getInstancePara().getInterval()));
            staticFlowMonitorInfo.setIsDelayPerPacket(modifyEntry.getValue().getStaticFlowMonitorInfo()
                .getIsDelayPerPacket());
            staticFlowMonitorInfo.setUpdateTime(updateTime);
            staticFlowMonitorDao.updateStaticFlowModifyByKey(Arrays.asList(staticFlowMonitorInfo));
            // Persists the per-interface mode and interval values that setOperFields wrote onto
            // the monitored interfaces.
            staticFlowMonitorIfcDao.updateStaticFlowMonitorIfcs(
                modifyEntry.getValue().getStaticFlowMonitorInfo().getMonitoredIfcs());
        }
    }

    /**
     * The database rows come from the full interface infos on the modify DTO, not from the
     * deduplicated uuid list sent to the device.
     */
    private void updateIfcs(Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry) {
        if (!CollectionUtils.isEmpty(modifyEntry.getKey().getCreateInterfaces())) {
            staticFlowMonitorIfcDao.insertStaticFlowMonitorIfcs(
                modifyEntry.getValue().getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos());
        }
        if (!CollectionUtils.isEmpty(modifyEntry.getKey().getDeleteInterfaces())) {
            staticFlowMonitorIfcDao.deleteStaticFlowMonitorIfcs(
                modifyEntry.getValue().getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos());
            // Shared flow ids are released only on deletion, after the interface rows are removed.
            deleteShareFlowId(modifyEntry);
        }
    }

    // 当接口被删除时，如果该接口有共享流Flowid，需要删除该id
    private void deleteShareFlowId(Map.Entry<ModifyFlowInstanceInputInfo, StaticFlowInstanceDto> modifyEntry) {
        // The DAO is looked up from the Spring context on each call instead of being injected.
        IfitShareFlowIdDao ifitShareFlowIdDao = SpringUtils.getBean(IfitShareFlowIdDao.class);
        if (!CollectionUtils.isEmpty(modifyEntry.getValue().getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos())) {
            for (StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo : modifyEntry.getValue()
                .getStaticFlowModifyDto().getStaticFlowMonitorIfcInfos()) {
                // 不为0代表存在
                if (staticFlowMonitorIfcInfo.getDevFlowId() != 0) {
                    ifitShareFlowIdDao.deleteFlowId(staticFlowMonitorIfcInfo.getDevFlowId());
                }
            }
        }
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Called with task entity ids. These are mapped to monitor keys, and the current monitor
        // rows are loaded from the database.
        List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeys = toStaticFlowMonitorKeysByTaskEntityIds(idList);
        List<StaticFlowMonitorInfo> staticFlowMonitors =
            staticFlowMonitorDao.queryStaticFlowMonitorsByKey(staticFlowMonitorKeys);
        long updateTime = System.currentTimeMillis();
        // The failure state value is passed both as the status and as the detail text. The rows
        // are then saved in the next step.
        updateMonitorStatus(staticFlowMonitors, DeployTaskStateEnum.FAILURE.getValue(),
                DeployTaskStateEnum.FAILURE.getValue(), updateTime);
        // 更新数据库
        staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowMonitors, true);
    }
}
