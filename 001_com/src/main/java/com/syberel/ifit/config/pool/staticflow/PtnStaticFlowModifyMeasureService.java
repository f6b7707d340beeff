/*
 * Switches static flows' iFIT measure mode between e2e and trace on devices and keeps the database
 * rows in step. deployStaticFlowIfit checks the operation type and collects the flow IDs. Disable
 * requests go to clearTraceFlows. Enable requests pick the flows still in e2e mode and cap them at
 * the remaining trace capacity. deployStaticFlowMode handles each flow in turn: it writes RUNNING
 * and the target mode, sends a modify request through ConfigProxy, merges the device result into
 * one shared response, rolls the mode back on failure and writes the final row. allSuccess is true
 * only when every handled flow succeeded.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.staticflow.model.MeasureChangeModel;
import com.syberel.ifit.config.pool.staticflow.model.MeasureMode;
import com.syberel.ifit.config.util.MonitorResultUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.AutoMonitorInstance;
import com.syberel.sqmipranservice.model.AutoMonitorInstanceRsp;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PTN修改自动监测实例服务
 *
 */
@Service
public class PtnStaticFlowModifyMeasureService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowModifyMeasureService.class);

    // 全部删除标识
    private static final String REMOVE_ALL_IFIT_FLAG = "ALL";

    private static final String DISABLE = "disable";

    private static final String ENABLE = "enable";

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @Autowired
    private PtnStaticFlowSpecService ptnStaticFlowSpecService;

    @Autowired
    private MonitorResultUtil monitorResultUtil;

    @Autowired
    private ConfigProxy configProxy;

    /**
     * 开启或停用流的trace测量模式
     *
     * @param autoMonitorInstance 开启或者停用的流iFIT
     * @return iFIT处理的结果
     * @throws AnlyServiceException 处理异常时抛出
     */
    public AutoMonitorInstanceRsp deployStaticFlowIfit(AutoMonitorInstance autoMonitorInstance)
        throws AnlyServiceException {
        LOGGER.warn("startIfitMonitor autoMonitorInstance:{}", JsonUtils.toJson(autoMonitorInstance));
        // 校验操作类型
        String opeType = autoMonitorInstance.getOpeType();
        // The check is case-sensitive, and a null opeType fails it. The early responses from
        // handleResultParaDesc carry only a description and never set allSuccess.
        if (!DISABLE.equals(opeType) && !ENABLE.equals(opeType)) {
            LOGGER.error("startIfitMonitor autoMonitorInstance OpeType is illegal");
            return handleResultParaDesc("OpeType is illegal");
        }
        // 获取到对应流ID
        List<String> nceFlowIds = new ArrayList<>();
        // IDs from every resource are concatenated, and duplicates are kept.
        // getFlowMonitorResource() is iterated without a null check.
        autoMonitorInstance.getFlowMonitorResource()
            .forEach(flowResource -> nceFlowIds.addAll(flowResource.getFlowIds()));

        if (CollectionUtils.isEmpty(nceFlowIds)) {
            LOGGER.error("flowids is empty.");
            return handleResultParaDesc("flowids is empty");
        }
        // The disable path runs no capacity check, because it only moves flows out of trace mode.
        if (DISABLE.equals(opeType)) {
            // 查询可以停用trace的流并切回e2e
            return clearTraceFlows(nceFlowIds, autoMonitorInstance);
        }
        // 查询当前为e2e模式的流
        List<MeasureChangeModel> measureChangeModels = staticFlowMonitorIfcDao.queryE2eFlows(nceFlowIds);
        if (CollectionUtils.isEmpty(measureChangeModels)) {
            LOGGER.warn("all flow mode is trace.");
            return handleResultParaDesc("all flow mode is trace.");
        }
        List<String> toTraceNceFlowIds =
            measureChangeModels.stream().map(MeasureChangeModel::getAnlyFlowId).collect(Collectors.toList());
        // The subtraction lists the requested IDs the e2e query did not return, and these are
        // logged as already in trace mode.
        LOGGER.warn("flow current mode is trace:{}", CollectionUtils.subtract(nceFlowIds, toTraceNceFlowIds));
        LOGGER.warn("current mode is e2e to trace flows:{}", toTraceNceFlowIds);
        // 查询trace流余量
        int remainTraceFlowSpec = ptnStaticFlowSpecService.getRemainTraceFlowSpec();
        // For example, with 3 trace slots left and 5 e2e flows, the first 3 are kept. A negative
        // remainder such as -1 is clamped to 0 by Math.max, which prevents subList from throwing
        // and yields an empty list.
        boolean exceedSpec = remainTraceFlowSpec < measureChangeModels.size();
        if (exceedSpec) {
            measureChangeModels = measureChangeModels.subList(0, Math.max(remainTraceFlowSpec, 0));
        }
        AutoMonitorInstanceRsp autoMonitorInstanceRsp = deployStaticFlowMode(measureChangeModels,
            MeasureMode.E2E.getMode(), MeasureMode.TRACE.getMode(), autoMonitorInstance);
        // Even if every flow that was kept succeeded, the response reports partial success and
        // carries the error text. With 0 slots left, the empty deployment's allSuccess=true is
        // overridden here.
        if (exceedSpec) {
            autoMonitorInstanceRsp.setAllSuccess(false);
            monitorResultUtil.addErrorMsg(autoMonitorInstanceRsp, "Exceed max trace flow count");
        }
        return autoMonitorInstanceRsp;
    }

    /**
     * 停用流的trace测量模式，切回e2e
     *
     * @param nceFlowIds 所有的Nce流ID
     * @param autoMonitorInstance 传入的原始请求
     * @return 处理结果
     */
    private AutoMonitorInstanceRsp clearTraceFlows(List<String> nceFlowIds,
        AutoMonitorInstance autoMonitorInstance) {
        // 如果要删除全部实例
        if (nceFlowIds.contains(REMOVE_ALL_IFIT_FLAG)) {
            // For the ALL case an empty ID list is passed, and the DAO query decides which flows
            // that selects. An empty result is not rejected: it yields a response with allSuccess
            // true and no result info.
            List<MeasureChangeModel> toDisableAllFlows = staticFlowMonitorIfcDao.queryCanDisableFlows(new ArrayList<>());
            return deployStaticFlowMode(toDisableAllFlows, MeasureMode.TRACE.getMode(), MeasureMode.E2E.getMode(),
                autoMonitorInstance);
        }
        // 删除指定的流trace
        List<MeasureChangeModel> toDisableFlowsByFlowIds = staticFlowMonitorIfcDao.queryCanDisableFlows(nceFlowIds);
        // Only flows returned by queryCanDisableFlows are reverted. If none qualify, the request
        // ends with a description instead of a deployment.
        if (CollectionUtils.isEmpty(toDisableFlowsByFlowIds)) {
            LOGGER.warn("all flow mode is e2e or user define trace.");
            return handleResultParaDesc("all flow mode is e2e or user define trace.");
        }
        return deployStaticFlowMode(toDisableFlowsByFlowIds, MeasureMode.TRACE.getMode(),
            MeasureMode.E2E.getMode(), autoMonitorInstance);
    }

    /**
     * Builds a response holding one ResultPara with just a description and no object ID.
     */
    private AutoMonitorInstanceRsp handleResultParaDesc(String resultParaDescInfo) {
        ResultPara resultPara = new ResultPara();
        resultPara.setDesc(resultParaDescInfo);
        List<ResultPara> resultParaList = new ArrayList<>();
        resultParaList.add(resultPara);
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setResultPara(resultParaList);
        AutoMonitorInstanceRsp autoMonitorInstanceRsp = new AutoMonitorInstanceRsp();
        autoMonitorInstanceRsp.setResultInfo(resultInfo);
        return autoMonitorInstanceRsp;
    }

    /**
     * PTN设置静态iFIT测量模式
     *
     * @param toChangedFlows 待修改的流
     * @param currentMode 当前模式
     * @param toBeMode 目标模式
     * @param autoMonitorInstance 原始请求，切换为trace成功时一并记录
     * @return 处理结果
     */
    public AutoMonitorInstanceRsp deployStaticFlowMode(List<MeasureChangeModel> toChangedFlows, String currentMode,
        String toBeMode, AutoMonitorInstance autoMonitorInstance) {
        // 响应
        AutoMonitorInstanceRsp staticFlowIfitRsp = new AutoMonitorInstanceRsp();
        // 是否执行全部都成功
        boolean allSuccess = true;
        // Flows are processed one at a time, and a ServiceException on one flow does not stop the
        // rest. Any other exception leaves the current flow as aModifyDbMeasureMode wrote it and
        // ends the loop.
        for (MeasureChangeModel measureChangeModel : toChangedFlows) {
            StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo = new StaticFlowMonitorIfcInfo();
            staticFlowMonitorIfcInfo.setNodeId(measureChangeModel.getNodeId());
            staticFlowMonitorIfcInfo.setInstanceId(measureChangeModel.getInstanceId());
            // 更改到数据库
            aModifyDbMeasureMode(measureChangeModel, staticFlowMonitorIfcInfo, toBeMode);
            // 发送请求
            ModifyFlowInstanceInputInfo input = new ModifyFlowInstanceInputInfo();
            input.setNeId(measureChangeModel.getNodeRssUuid());
            input.setInstanceName(measureChangeModel.getInstanceId());
            // Only the measure mode is declared as changed. The instance is bound to the flow's
            // interface resource UUID, and its test type is set to the target mode.
            input.getOperFields().add("measureMode");
            InstancePara instancePara = new InstancePara();
            instancePara.setBindInterface(Collections.singletonList(measureChangeModel.getIfcRssUuid()));
            instancePara.setTestType(toBeMode);
            input.setInstancePara(instancePara);
            boolean singleSuccess;
            try {
                // 下发修改配置
                ResultInfo resultInfo = configProxy.sendModifyConfiguration(input, measureChangeModel.getNodeRssUuid());
                // Each pass adds its result entries to the response's ResultInfo, so the results of
                // all flows are kept.
                singleSuccess = handResponse(resultInfo, staticFlowMonitorIfcInfo, staticFlowIfitRsp);
            } catch (ServiceException e) {
                LOGGER.error("Fail to modify static flow instance, httpCode: {},e:{}", e.getHttpCode(), e);
                // Records MODIFY_FAILURE with the exception's detail and adds a result entry keyed
                // by the flow's analysis ID, so the caller sees which flow failed.
                handHttpExcep(staticFlowIfitRsp, measureChangeModel, staticFlowMonitorIfcInfo, e);
                singleSuccess = false;
            }
            LOGGER.warn("staticFlowMonitorIfcInfo:{}", JsonUtils.toJson(staticFlowMonitorIfcInfo));
            // The status stays MODIFY_FAILURE but the mode goes back to the old one. For example,
            // a failed E2E to TRACE switch is stored as E2E with MODIFY_FAILURE.
            if (!singleSuccess) {
                // 失败则重新刷回去
                staticFlowMonitorIfcInfo.setCurrentMeasureMode(currentMode);
            }
            LOGGER.warn("staticFlowMonitorIfcInfo:{}", JsonUtils.toJson(staticFlowMonitorIfcInfo));
            // The original request is stored only when a switch to trace succeeds. Failures and
            // switches to e2e pass null.
            if (singleSuccess && MeasureMode.TRACE.getMode().equals(toBeMode)) {
                staticFlowMonitorIfcDao
                    .updateStaticFlowMeasureMode(Collections.singletonList(staticFlowMonitorIfcInfo), autoMonitorInstance);
            } else {
                staticFlowMonitorIfcDao
                    .updateStaticFlowMeasureMode(Collections.singletonList(staticFlowMonitorIfcInfo), null);
            }
            // Starts true, so an empty flow list reports full success.
            allSuccess = allSuccess && singleSuccess;
        }
        staticFlowIfitRsp.setAllSuccess(allSuccess);
        LOGGER.warn("staticFlowIfitRsp:{}", JsonUtils.toJson(staticFlowIfitRsp));
        return staticFlowIfitRsp;
    }

    /**
     * Repeats the node and instance IDs the caller already set, stamps the time and persists
     * RUNNING plus the target mode. The same object is changed later and written again with the
     * final outcome.
     */
    private void aModifyDbMeasureMode(MeasureChangeModel measureChangeModel, StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo,
        String toBeMode) {
        long updateTime = System.currentTimeMillis();
        staticFlowMonitorIfcInfo.setNodeId(measureChangeModel.getNodeId());
        staticFlowMonitorIfcInfo.setInstanceId(measureChangeModel.getInstanceId());
        staticFlowMonitorIfcInfo.setUpdateTime(updateTime);
        staticFlowMonitorIfcInfo.setDeployStatus(DeployTaskStateEnum.RUNNING.getValue());
        staticFlowMonitorIfcInfo.setCurrentMeasureMode(toBeMode);
        staticFlowMonitorIfcDao.updateStaticFlowMeasureMode(Collections.singletonList(staticFlowMonitorIfcInfo), null);
    }

    // 下发请求异常时记录失败信息
    private void handHttpExcep(AutoMonitorInstanceRsp staticFlowIfitRsp, MeasureChangeModel measureChangeModel,
        StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo, ServiceException e) {
        // The failure detail comes from the exception's original message, which is used both on
        // the row and in the response entry.
        staticFlowMonitorIfcInfo.setDeployStatus(DeployTaskStateEnum.MODIFY_FAILURE.getValue());
        staticFlowMonitorIfcInfo.setDeployDetail(e.getOriginDetailMessage());
        staticFlowMonitorIfcInfo.setUpdateTime(System.currentTimeMillis());
        ResultPara resultPara = new ResultPara();
        resultPara.setObjectId(measureChangeModel.getAnlyFlowId());
        resultPara.setDesc(e.getOriginDetailMessage());
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.getResultPara().add(resultPara);
        mergeResultInfo(staticFlowIfitRsp, resultInfo);
    }

    // 将单条流的结果追加到响应中
    private void mergeResultInfo(AutoMonitorInstanceRsp staticFlowIfitRsp, ResultInfo resultInfo) {
        // The first flow's ResultInfo becomes the response's own object and is grown by later
        // merges. For example, flow A's [p1] followed by flow B's [p2] leaves A's object holding
        // [p1, p2]. A null first result leaves the slot empty for the next flow to fill.
        ResultInfo merged = staticFlowIfitRsp.getResultInfo();
        if (merged == null) {
            staticFlowIfitRsp.setResultInfo(resultInfo);
            return;
        }
        // A null or empty incoming result adds nothing.
        if (resultInfo == null || CollectionUtil.isEmpty(resultInfo.getResultPara())) {
            return;
        }
        // A new list replaces the existing one, so the earlier list object itself is not changed.
        List<ResultPara> resultParaList = new ArrayList<>();
        if (merged.getResultPara() != null) {
            resultParaList.addAll(merged.getResultPara());
        }
        resultParaList.addAll(resultInfo.getResultPara());
        merged.setResultPara(resultParaList);
    }

    private boolean handResponse(ResultInfo resultInfo, StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo,
        AutoMonitorInstanceRsp staticFlowIfitRsp) {
        // Stamped after the device has answered, overwriting the time set before sending.
        long endModifyTime = System.currentTimeMillis();
        staticFlowMonitorIfcInfo.setUpdateTime(endModifyTime);
        mergeResultInfo(staticFlowIfitRsp, resultInfo);
        // Only the first result entry decides whether the change succeeded.
        if (isModifySuccess(resultInfo)) {
            LOGGER.warn("modify success,instanceId: {}, neId: {}", staticFlowMonitorIfcInfo.getInstanceId(),
                staticFlowMonitorIfcInfo.getNodeId());
            staticFlowMonitorIfcInfo.setDeployStatus(DeployTaskStateEnum.SUCCESS.getValue());
            return true;
        }
        LOGGER.error("modify instance config failed,errorInfo={}", JSON.toJSONString(resultInfo));
        staticFlowMonitorIfcInfo.setDeployStatus(DeployTaskStateEnum.MODIFY_FAILURE.getValue());
        // Reaching this line means isModifySuccess found a non-null first entry with a
        // description, so get(0).getDesc() is present.
        staticFlowMonitorIfcInfo.setDeployDetail(resultInfo.getResultPara().get(0).getDesc());
        return false;
    }

    private boolean isModifySuccess(ResultInfo resultInfo) {
        // A null result, an empty list, a null first entry or a null description all count as
        // success. Only an explicit description can signal failure.
        boolean responseEmpty = resultInfo == null || CollectionUtil.isEmpty(resultInfo.getResultPara())
            || resultInfo.getResultPara().get(0) == null || resultInfo.getResultPara().get(0).getDesc() == null;
        if (responseEmpty) {
            return true;
        }
        // The match is a case-sensitive prefix test. For example, "Success: done" is a success,
        // while "success" or "Failed: busy" is a failure.
        return resultInfo.getResultPara().get(0).getDesc().startsWith("Success");
    }
}
