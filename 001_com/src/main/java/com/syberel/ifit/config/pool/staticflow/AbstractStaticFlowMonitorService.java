/*
 * Holds the shared logic for static-flow monitor tasks, and Spring injects its DAOs, proxy and
 * services into each subclass bean. updateMonitorStatus stamps one status, detail and time onto
 * each monitor and each of its monitored interfaces. It only sets fields on the objects passed in.
 * writeOperLogs then checks each monitor's interface statuses and writes one failure or success
 * operation log per monitor. The two detail builders resolve a message key for a locale and fill
 * it with String.format. toStaticFlowMonitorKeysByTaskEntityIds turns the JSON entity IDs stored
 * on a task into key objects.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.dao.StaticFlowBasicInfoDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.pool.TaskService;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 静态流iFIT相关抽象类
 *
 */
@Service
public abstract class AbstractStaticFlowMonitorService extends TaskService {
    /**
     * 操作日志里接口之间的连接符
     */
    protected static final String OPER_LOG_INTERFACE_NAME_SPLIT = ";";

    /**
     * 操作日志里接口名和描述的连接符
     */
    protected static final String OPER_LOG_INTERFACE_DESC_SPLIT = ":";

    /**
     * A resource key; each task resolves it into a text using the request locale in effect when it
     * runs.
     */
    protected static final String EXCEED_MAX = "com.syberel.app.idn5g.exceedMaxTraceFlowSpec";

    /**
     * The protected fields below are injected by Spring and are shared with every subclass, which
     * uses them directly.
     */
    @Autowired
    protected ConfigProxy configProxy;

    @Autowired
    protected StaticFlowBasicInfoDao staticFlowBasicInfoDao;

    @Autowired
    protected StaticFlowMonitorDao staticFlowMonitorDao;

    @Autowired
    protected StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @Autowired
    protected EntityAppService entityAppService;

    @Autowired
    protected TaskPoolService taskPoolService;

    /**
     * 更新数据库里的状态
     *
     * @param staticFlowMonitors 需要更新的实例对象
     * @param deployState 更新的状态
     * @param description 描述信息
     * @param updateTime 更新时间
     */
    protected void updateMonitorStatus(List<StaticFlowMonitorInfo> staticFlowMonitors, String deployState,
        String description, long updateTime) {
        // A null or empty list does nothing. Each monitor's getMonitoredIfcs() is iterated without
        // a null check, so it must return a list.
        if (!CollectionUtils.isEmpty(staticFlowMonitors)) {
            staticFlowMonitors.forEach(staticFlowMonitor -> {
                // The monitor and all its interfaces get identical values. For example, passing
                // the FAILURE value makes a later writeOperLogs call log that monitor as failed.
                staticFlowMonitor.setDeployStatus(deployState);
                staticFlowMonitor.setDeployDetail(description);
                staticFlowMonitor.setUpdateTime(updateTime);
                staticFlowMonitor.getMonitoredIfcs().forEach(monitoredIfc -> {
                    monitoredIfc.setDeployStatus(deployState);
                    monitoredIfc.setDeployDetail(description);
                    monitoredIfc.setUpdateTime(updateTime);
                });
            });
        }
    }

    /**
     * 写操作日志
     *
     * @param operLogParams 操作日志对象信息
     * @param staticFlowMonitors 从数据库查询出的静态流实例对象
     * @param operSuccess 具体的操作成功描述
     * @param operFailed 具体的操作失败描述
     */
    protected void writeOperLogs(OperLogParams operLogParams, List<StaticFlowMonitorInfo> staticFlowMonitors,
        String operSuccess, String operFailed) {
        // Unlike updateMonitorStatus, this has no empty check, so the list must not be null. The
        // one operLogParams object is reused: its detail message is overwritten for each monitor
        // and written before the next monitor is processed.
        staticFlowMonitors.forEach(staticFlowMonitor -> {
            // Only the existence of a failed interface matters, so findFirst stops at the first
            // one. A single FAILURE or DELETE_FAILURE interface makes the whole monitor log as
            // failed, even when the rest succeeded.
            Optional<StaticFlowMonitorIfcInfo> failIfcs = staticFlowMonitor.getMonitoredIfcs().stream()
                .filter(staticFlowMonitorIfc -> Objects.equals(staticFlowMonitorIfc.getDeployStatus(),
                    DeployTaskStateEnum.FAILURE.getValue()) || Objects.equals(staticFlowMonitorIfc.getDeployStatus(),
                    DeployTaskStateEnum.DELETE_FAILURE.getValue())).findFirst();

            // 存在失败的接口时写失败的操作日志，否则写成功的操作日志
            if (failIfcs.isPresent()) {
                // The locale is read from the current request each time a log entry is built.
                operLogParams.setDetailMsg(
                    getOperLogFailedDetail(staticFlowMonitor, ResourceUtil.getRequestLocale(), operFailed));
                OperLogUtils.writeLog(operLogParams, false);
            } else {
                operLogParams.setDetailMsg(
                    getOperLogSuccessedDetail(staticFlowMonitor, ResourceUtil.getRequestLocale(), operSuccess));
                OperLogUtils.writeLog(operLogParams, true);
            }
        });
    }

    /**
     * 获取设备上接口下发失败时的失败操作日志
     *
     * @param staticFlowMonitorInfo 要写日志的对象
     * @param locale 具体语言信息
     * @param operResult 具体操作描述
     * @return 返回的失败信息
     */
    protected String getOperLogFailedDetail(StaticFlowMonitorInfo staticFlowMonitorInfo, Locale locale,
        String operResult) {
        // The resolved text is a String.format template that receives, in this order, the node
        // name, the succeeded interface names and the failure descriptions.
        String detail = ResourceUtil.getMessage(operResult, locale);
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = staticFlowMonitorInfo.getMonitoredIfcs();

        // 获取成功和失败的接口
        List<StaticFlowMonitorIfcInfo> successStaticFlowMonitorIfcs = staticFlowMonitorIfcs.stream()
            .filter(staticFlowMonitorIfc -> Objects.equals(DeployTaskStateEnum.SUCCESS.getValue(),
                staticFlowMonitorIfc.getDeployStatus())).collect(Collectors.toList());
        // FAILURE and DELETE_FAILURE are collected; interfaces in any other state appear in
        // neither list.
        List<StaticFlowMonitorIfcInfo> failStaticFlowMonitorIfcs = staticFlowMonitorIfcs.stream()
            .filter(staticFlowMonitorIfc -> Objects.equals(DeployTaskStateEnum.FAILURE.getValue(),
                staticFlowMonitorIfc.getDeployStatus()) || Objects.equals(
                DeployTaskStateEnum.DELETE_FAILURE.getValue(), staticFlowMonitorIfc.getDeployStatus()))
            .collect(Collectors.toList());

        // Stays empty when no interface has the SUCCESS status, so that template slot is filled
        // with an empty text.
        String suscessDesc = "";

        if (!CollectionUtils.isEmpty(successStaticFlowMonitorIfcs)) {
            List<String> successIfcNams = new ArrayList<>(successStaticFlowMonitorIfcs.size());
            successStaticFlowMonitorIfcs
                .forEach(staticFlowMonitorIfc -> successIfcNams.add(staticFlowMonitorIfc.getIfcName()));
            suscessDesc = String.join(OPER_LOG_INTERFACE_NAME_SPLIT, successIfcNams);
        }

        String failDesc = "";
        if (!CollectionUtils.isEmpty(failStaticFlowMonitorIfcs)) {
            List<String> failIfcDescs = new ArrayList<>(failStaticFlowMonitorIfcs.size());
            // Each failed interface is rendered as name:detail, and the entries are joined with
            // ';'. For example, eth1 failing with "timeout" and eth2 with "busy" gives
            // "eth1:timeout;eth2:busy".
            failStaticFlowMonitorIfcs.forEach(staticFlowMonitorIfc -> failIfcDescs
                .add(staticFlowMonitorIfc.getIfcName() + OPER_LOG_INTERFACE_DESC_SPLIT
                    + staticFlowMonitorIfc.getDeployDetail()));
            failDesc = String.join(OPER_LOG_INTERFACE_NAME_SPLIT, failIfcDescs);
        }

        // For example, node NE1 with succeeded if1 and if2 and failed if3 ("err") fills the
        // template with "NE1", "if1;if2" and "if3:err".
        return String.format(detail, staticFlowMonitorInfo.getNodeName(), suscessDesc, failDesc);
    }

    /**
     * 获取设备上接口下发成功时的成功操作日志
     *
     * @param staticFlowMonitorInfo 操作记录对象
     * @param locale 具体语言信息
     * @param operResult 具体操作描述
     * @return 返回的成功描述
     */
    protected String getOperLogSuccessedDetail(StaticFlowMonitorInfo staticFlowMonitorInfo, Locale locale,
        String operResult) {
        String detail = ResourceUtil.getMessage(operResult, locale);
        // Every monitored interface is listed whatever its status. writeOperLogs only calls this
        // when no interface is in a failure state.
        List<String> ifcNams = new ArrayList<>(staticFlowMonitorInfo.getMonitoredIfcs().size());
        staticFlowMonitorInfo.getMonitoredIfcs()
            .forEach(staticFlowMonitorIfc -> ifcNams.add(staticFlowMonitorIfc.getIfcName()));
        // This template takes two arguments: the node name and the ';'-joined names.
        return String.format(detail, staticFlowMonitorInfo.getNodeName(),
            String.join(OPER_LOG_INTERFACE_NAME_SPLIT, ifcNams));
    }

    /**
     * 将任务上的实体ID转换为实体KEY
     *
     * @param taskEntityIds 任务上的实体ID
     * @return 实体Key列表
     */
    protected List<StaticFlowMonitorKeyInfo> toStaticFlowMonitorKeysByTaskEntityIds(List<String> taskEntityIds) {
        // Each entity ID must be a JSON text of a StaticFlowMonitorKeyInfo. The result keeps the
        // input's order and size.
        List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeys = new ArrayList<>(taskEntityIds.size());
        taskEntityIds.forEach(id -> {
            StaticFlowMonitorKeyInfo nodebFlowMonitorKey = JsonUtils.fromJson(id, StaticFlowMonitorKeyInfo.class);
            staticFlowMonitorKeys.add(nodebFlowMonitorKey);
        });
        return staticFlowMonitorKeys;
    }

}
