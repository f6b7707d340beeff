/*
 * Writes one operation-log entry per ResResult for KPI monitoring actions. writeKpiOperationLogs
 * chooses a builder by action: DO, UNDO, START or STOP. The builder sets the localized operation
 * name and detail message on the shared OperLogParams, and the entry is then written as successful
 * unless resultType equals the failure value, ignoring case. Each builder uses NE-health resource
 * keys when simpleName matches the KpiAnomalyIdentifyAtomicService simple name and predict-monitor
 * keys otherwise. getOperLogActionDetail then fills the localized detail template with the NE name
 * and any trailing operation message.
 */
package com.syberel.ifit.config.util;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.pool.KpiAnomalyIdentifyAtomicService;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.List;
import java.util.Locale;

import org.springframework.util.CollectionUtils;

/**
 * KPI监控写日志util
 *
 */
public final class KpiMonitorLogUtil {
    /**
     * Used only to report an action that matches no case.
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(KpiMonitorLogUtil.class);

    private KpiMonitorLogUtil() {
    }

    public static void writeKpiOperationLogs(OperLogParams operLogParams, List<ResResult> resResult, String action,
            String simpleName, String resultType) {
        // A null or empty result list writes nothing.
        if (CollectionUtils.isEmpty(resResult)) {
            return;
        }
        // One OperLogParams object is overwritten for each result, so the builder must run before
        // writeLog for the entry to carry that result's name and detail.
        resResult.forEach((monitorNode) -> {
            // The match is case-sensitive, so "do" falls to default. A null action makes the
            // String switch throw NullPointerException.
            switch (action) {
                case "DO":
                    buildDoOperationLog(simpleName, resultType, operLogParams, monitorNode);
                    break;
                case "UNDO":
                    buildUndoOperationLog(simpleName, resultType, operLogParams, monitorNode);
                    break;
                case "START":
                    buildStartOperationLog(simpleName, resultType, operLogParams, monitorNode);
                    break;
                case "STOP":
                    buildStopOperationLog(simpleName, resultType, operLogParams, monitorNode);
                    break;
                // An unknown action is logged, but writeLog below still runs with whatever name
                // and detail the params already held.
                default:
                    LOGGER.error("the action {} is illegal", action);
                    break;
            }
            // Any resultType other than the failure value, including null, is logged as a success.
            OperLogUtils
                    .writeLog(operLogParams, !DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType));
        });
    }

    /**
     * 启动业务操作日志详情
     *
     * @param simpleName simpleName
     * @param resultType resultType
     * @param operLogParams operLogParams
     * @param resResult resResult
     */
    private static void buildStartOperationLog(String simpleName, String resultType, OperLogParams operLogParams,
            ResResult resResult) {
        String operationDetail;
        String operation;
        // The match is on the class's simple name, ignoring case; any other name, null included,
        // takes the predict-monitor keys.
        if (KpiAnomalyIdentifyAtomicService.class.getSimpleName().equalsIgnoreCase(simpleName)) {
            // Only the failure value selects the Failed key; every other resultType, null
            // included, selects the Successed key.
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiNeHealthMonitorStartFailed"
                    : "com.syberel.app.idn5g.kpiNeHealthMonitorStartSuccessed";
            operation = "com.syberel.app.idn5g.kpiNeHealthMonitorStart";
        } else {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiPredictMonitorStartFailed"
                    : "com.syberel.app.idn5g.kpiPredictMonitorStartSuccessed";
            operation = "com.syberel.app.idn5g.kpiPredictMonitorStart";
        }
        // Both the name and the detail are resolved in the current request's locale.
        operLogParams.setOperName(
                ResourceUtil.getMessage(operation, ResourceUtil.getRequestLocale()));
        operLogParams.setDetailMsg(getOperLogActionDetail(operationDetail, resResult));
    }

    /**
     * 执行业务操作日志详情
     *
     * @param simpleName simpleName
     * @param resultType resultType
     * @param operLogParams operLogParams
     * @param resResult resResult
     */
    private static void buildDoOperationLog(String simpleName, String resultType, OperLogParams operLogParams,
            ResResult resResult) {
        String operationDetail;
        String operation;
        // Same key selection as buildStartOperationLog, using the Do keys.
        if (KpiAnomalyIdentifyAtomicService.class.getSimpleName().equalsIgnoreCase(simpleName)) {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiNeHealthMonitorDoFailed"
                    : "com.syberel.app.idn5g.kpiNeHealthMonitorDoSuccessed";
            operation = "com.syberel.app.idn5g.kpiNeHealthMonitorDo";
        } else {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiPredictMonitorDoFailed"
                    : "com.syberel.app.idn5g.kpiPredictMonitorDoSuccessed";
            operation = "com.syberel.app.idn5g.kpiPredictMonitorDo";
        }
        operLogParams.setOperName(
                ResourceUtil.getMessage(operation, ResourceUtil.getRequestLocale()));
        operLogParams.setDetailMsg(getOperLogActionDetail(operationDetail, resResult));
    }

    /**
     * 回滚业务操作日志详情
     *
     * @param simpleName simpleName
     * @param resultType resultType
     * @param operLogParams operLogParams
     * @param resResult resResult
     */
    private static void buildUndoOperationLog(String simpleName, String resultType, OperLogParams operLogParams,
            ResResult resResult) {
        String operationDetail;
        String operation;
        // Same key selection as buildStartOperationLog, using the Undo keys.
        if (KpiAnomalyIdentifyAtomicService.class.getSimpleName().equalsIgnoreCase(simpleName)) {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiNeHealthMonitorUndoFailed"
                    : "com.syberel.app.idn5g.kpiNeHealthMonitorUndoSuccessed";
            operation = "com.syberel.app.idn5g.kpiNeHealthMonitorUndo";
        } else {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiPredictMonitorUndoFailed"
                    : "com.syberel.app.idn5g.kpiPredictMonitorUndoSuccessed";
            operation = "com.syberel.app.idn5g.kpiPredictMonitorUndo";
        }
        operLogParams.setOperName(
                ResourceUtil.getMessage(operation, ResourceUtil.getRequestLocale()));
        operLogParams.setDetailMsg(getOperLogActionDetail(operationDetail, resResult));
    }

    /**
     * 停止业务操作日志详情
     *
     * @param simpleName simpleName
     * @param resultType resultType
     * @param operLogParams operLogParams
     * @param resResult resResult
     */
    private static void buildStopOperationLog(String simpleName, String resultType, OperLogParams operLogParams,
            ResResult resResult) {
        String operationDetail;
        String operation;
        // Same key selection as buildStartOperationLog, using the Stop keys.
        if (KpiAnomalyIdentifyAtomicService.class.getSimpleName().equalsIgnoreCase(simpleName)) {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiNeHealthMonitorStopFailed"
                    : "com.syberel.app.idn5g.kpiNeHealthMonitorStopSuccessed";
            operation = "com.syberel.app.idn5g.kpiNeHealthMonitorStop";
        } else {
            operationDetail = DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(resultType)
                    ? "com.syberel.app.idn5g.kpiPredictMonitorStopFailed"
                    : "com.syberel.app.idn5g.kpiPredictMonitorStopSuccessed";
            operation = "com.syberel.app.idn5g.kpiPredictMonitorStop";
        }
        operLogParams.setOperName(
                ResourceUtil.getMessage(operation, ResourceUtil.getRequestLocale()));
        operLogParams.setDetailMsg(getOperLogActionDetail(operationDetail, resResult));
    }

    /**
     * 构建action详情
     *
     * @param resourceInfo resourceInfo
     * @param resResult resResult
     * @return operLog
     */
    private static String getOperLogActionDetail(String resourceInfo, ResResult resResult) {
        // The resolved text is used as a format template that takes one argument.
        String detail = ResourceUtil.getMessage(resourceInfo, ResourceUtil.getRequestLocale());
        // Looks for the first ":operationMessage-" marker in the result detail. A null detail
        // throws NullPointerException here.
        int operationIndex = resResult.getDetail().indexOf(":operationMessage-");
        if (operationIndex == -1) {
            // Without the marker, only the NE name goes into the template.
            return String.format(Locale.ROOT, detail, resResult.getNeName());
        } else {
            // The text after the marker is appended to the NE name. For example, NE name "NE1"
            // with detail "x:operationMessage-timeout" gives "NE1 timeout".
            return String.format(Locale.ROOT, detail, resResult.getNeName() + " " + resResult.getDetail()
                    .substring(operationIndex + ":operationMessage-".length()));
        }
    }
}
