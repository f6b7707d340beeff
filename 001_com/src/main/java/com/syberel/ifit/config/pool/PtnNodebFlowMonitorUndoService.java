/*
 * Withdraws base station flow monitoring from PTN devices, one slice of monitors at a time. deploy
 * cuts the task's monitors into slices and builds a set-EP-learning request with the flag false
 * for each slice. It sends the request through the batch proxy and passes the answer to
 * handleUndoConfigResult. That method deletes the interface rows that were withdrawn and saves the
 * ones that failed. It then reloads the monitors by node id and VPN name, deleting those left with
 * no interfaces and updating the rest. After every slice, whether it worked or failed, the white
 * list table is pruned and operation logs are written.
 */
package com.syberel.ifit.config.pool;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.pool.model.DeleteEnum;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.proxy.BatchConfigProxy;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.SetEpLearningInput;
import com.syberel.sqmipranservice.model.SetEpLearningOutput;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 基站流量监控取消类Service
 */
@Service
public class PtnNodebFlowMonitorUndoService extends AbstractNodebFlowMonitorService {
    /**
     * Taken from the shared core-beans bundle in the constructor, not injected one by one.
     */
    private BatchConfigProxy batchConfigProxy;
    private NodebFlowMonitorDao nodebFlowMonitorDao;
    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;
    private TaskPoolService taskPoolService;

    /**
     * Field-injected, so it is set only after construction; deploy uses it after each slice to
     * prune the white list.
     */
    @Autowired
    private PtnWhiteListDao whiteListDao;

    /**
     * Passes three helpers from the bundle to the parent, then keeps the batch proxy and task pool
     * from the same bundle.
     */
    @Autowired
    public PtnNodebFlowMonitorUndoService(NodebFlowMonitorDao nodebFlowMonitorDao,
            NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao,
            NodebFlowMonitorCfgCoreBeans nodebFlowMonitorCfgCoreBeans) {
        super(nodebFlowMonitorCfgCoreBeans.getEntityAppService(),
                nodebFlowMonitorCfgCoreBeans.getConfigEchoUtils(),
                nodebFlowMonitorCfgCoreBeans.getIfitConfigProUtils());
        this.nodebFlowMonitorDao = nodebFlowMonitorDao;
        this.nodebFlowMonitorIfcDao = nodebFlowMonitorIfcDao;
        this.batchConfigProxy = nodebFlowMonitorCfgCoreBeans.getBatchConfigProxy();
        this.taskPoolService = nodebFlowMonitorCfgCoreBeans.getTaskPoolService();
    }

    /**
     * Runs after all injection is finished and hands this service to the task pool through
     * registerServiceAndClearStates.
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        taskPoolService.registerServiceAndClearStates(this);
    }

    /**
     * 任务分片下发
     *
     * @param task 下发任务
     */
    @Override
    public void deploy(Task task) {
        // A task of any other type becomes null here, so the check below rejects it rather than
        // failing with a cast error.
        NodebFlowMonitoryTask unDoTask = task instanceof NodebFlowMonitoryTask ? (NodebFlowMonitoryTask) task : null;
        Assert.notNull(unDoTask, "Ptn get nodebFlowMonitoryUndoTask is null");
        List<NodebFlowMonitorInfo> nodebFlowMonitors = unDoTask.getNodebFlowMonitors();
        Assert.notNull(nodebFlowMonitors, "Ptn nodebFlowMonitoryUndoTask undoNodebFlowMonitors is null");
        OperLogParams operLogParams = unDoTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ptn nodebFlowMonitoryUndoTask operLogParams is null");
        int totalNum = nodebFlowMonitors.size();
        // Slice size and slice count drive the skip/limit below. For example, with 100 per slice
        // and 3 slices, index 2 skips 200 monitors and takes the last ones, up to 100.
        int fragmentMaxNum = getFragmentMaxNumNum();
        int fragmentNum = getFragmentNum(totalNum);
        logger.warn("Begin to deploy ptn nodebFlowMonitoryUndoTask fragmentMaxNum = {} totalNum = {} fragmentNum = {}",
                fragmentMaxNum, totalNum, fragmentNum);
        long startTime = System.currentTimeMillis();
        // Yields indices 0 to fragmentNum-1 and handles the slices one after another on this
        // thread.
        Stream.iterate(0, (index) -> index + 1).limit(fragmentNum).forEach((i) -> {
            List<NodebFlowMonitorInfo> sendNodebFlowMonitors = nodebFlowMonitors.stream()
                    .skip(i * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
            try {
                // The flag false is the same value handed to handlePtnConfigResult and
                // syncNodebFlowMonitorIfcsStatus in this withdraw path.
                SetEpLearningInput epLearningInput = toSetEpLearningResult(sendNodebFlowMonitors, false);
                SetEpLearningOutput setEpLearningOutput = batchConfigProxy.batchSendSetEpLearning(epLearningInput);
                handleUndoConfigResult(sendNodebFlowMonitors, setEpLearningOutput);
                // Runs only after handleUndoConfigResult has written the database, so it works
                // from the statuses already stored.
                syncNodebFlowMonitorIfcsStatus(sendNodebFlowMonitors, false);
                logger.warn("Success to deploy ptn nodebFlowMonitoryUndoTask totalNum = {} sendNum = {} index = {}",
                        totalNum, sendNodebFlowMonitors.size(), i);
            } catch (AnlyServiceException e) {
                // Only AnlyServiceException is caught. Any other exception leaves the forEach, so
                // later slices are not sent and this slice skips the white list pruning and
                // logging.
                logger.error("Fail to deploy ptn nodebFlowMonitoryUndoTask exception = ", e);
                // The whole slice is marked DELETE_FAILURE, with the state value also passed as
                // the third argument, then saved with the flag true.
                updateMonitorStatus(sendNodebFlowMonitors, DeployTaskStateEnum.DELETE_FAILURE, DeployTaskStateEnum.DELETE_FAILURE.getValue());
                nodebFlowMonitorDao.updateNodebFlowMonitors(sendNodebFlowMonitors, true);
            }
            // 下发成功或失败后，都清理白名单表中无用的数据
            whiteListDao.deleteUselessIns();
            // Logs are written per slice for both outcomes, and they come from the monitors'
            // statuses as this slice left them.
            writePtnOperLogs(operLogParams, sendNodebFlowMonitors);
        });
        logger.warn("End to deploy ptn nodebFlowMonitoryUndoTask totalNum = {} fragmentNum = {} used time = {}ms",
                totalNum,
                fragmentNum,
                System.currentTimeMillis() - startTime);
    }

    /**
     * Same failure marking as the catch branch in deploy. It maps task entity ids to keys, reloads
     * those monitors, marks them DELETE_FAILURE and saves them with the flag true.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = toNodebFlowMonitorKeysByTaskEntityIds(idList);
        List<NodebFlowMonitorInfo> nodebFlowMonitors = nodebFlowMonitorDao.
                queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updateMonitorStatus(nodebFlowMonitors,
                DeployTaskStateEnum.DELETE_FAILURE, DeployTaskStateEnum.DELETE_FAILURE.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(nodebFlowMonitors, true);
    }

    /**
     * 获取操作名称
     *
     * @return 操作名称
     */
    @Override
    protected String getOperLogOperName() {
        // Resource key for the operation name, not display text.
        return "com.syberel.app.idn5g.nodebFlowMonitorUndo";
    }

    /**
     * 获取操作成功日志描述
     *
     * @param nodebFlowMonitorInfo 下配基站流量监控信息
     * @param locale               语言
     */
    @Override
    protected String getOperLogSuccessedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        // The message template takes the device name, then all monitored interface names joined by
        // semicolons. For example, interfaces A and B give "A;B".
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ptnNodebFlowMonitorUndoSuccessed", locale);
        // Every monitored interface is listed, whatever its status.
        List<String> ifcNams = new ArrayList<>(nodebFlowMonitorInfo.getMonitoredIfcs().size());
        nodebFlowMonitorInfo.getMonitoredIfcs()
                .forEach((nodebFlowMonitorIfc) -> ifcNams.add(nodebFlowMonitorIfc.getIfcName()));
        return String.format(detail, nodebFlowMonitorInfo.getDeviceName(), String.join(";", ifcNams));
    }

    /**
     * 获取操作失败日志描述
     *
     * @param nodebFlowMonitorInfo 下配基站流量监控信息
     * @param locale               语言
     */
    @Override
    protected String getOperLogFailedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ptnNodebFlowMonitorUndoFailed", locale);
        List<NodebFlowMonitorIfcInfo> nodebFlowMonitorIfcs = nodebFlowMonitorInfo.getMonitoredIfcs();
        // Only interfaces whose status equals DELETE_SUCCESS or DELETE_FAILURE are reported.
        // Interfaces in any other state show up in neither part.
        List<NodebFlowMonitorIfcInfo> successNodebFlowMonitorIfcs = nodebFlowMonitorIfcs.stream()
                .filter((nodebFlowMonitorIfc) -> Objects.equals(DeployTaskStateEnum.DELETE_SUCCESS.getValue(),
                        nodebFlowMonitorIfc.getStatus())).collect(Collectors.toList());
        List<NodebFlowMonitorIfcInfo> failNodebFlowMonitorIfcs = nodebFlowMonitorIfcs.stream()
                .filter((nodebFlowMonitorIfc) -> Objects.equals(DeployTaskStateEnum.DELETE_FAILURE.getValue(),
                        nodebFlowMonitorIfc.getStatus())).collect(Collectors.toList());
        // Stays an empty string when nothing succeeded, so the template still gets three
        // arguments.
        String suscessDesc = "";
        if (!CollectionUtils.isEmpty(successNodebFlowMonitorIfcs)) {
            List<String> successIfcNams = new ArrayList<>(successNodebFlowMonitorIfcs.size());
            successNodebFlowMonitorIfcs.forEach(
                    (nodebFlowMonitorIfc) -> successIfcNams.add(nodebFlowMonitorIfc.getIfcName()));
            suscessDesc = String.join(";", successIfcNams);
        }
        String failDesc = "";
        if (!CollectionUtils.isEmpty(failNodebFlowMonitorIfcs)) {
            List<String> failIfcDescs = new ArrayList<>(failNodebFlowMonitorIfcs.size());
            failNodebFlowMonitorIfcs.forEach((nodebFlowMonitorIfc) -> {
                // Each failed interface appears as name:description. For example, interface X with
                // description "timeout" gives "X:timeout".
                failIfcDescs.add(nodebFlowMonitorIfc.getIfcName() + ":" + nodebFlowMonitorIfc.getDescription());
            });
            failDesc = String.join(";", failIfcDescs);
        }
        // Argument order must match the template: device name, then the withdrawn interfaces, then
        // the failed ones.
        return String.format(detail, nodebFlowMonitorInfo.getDeviceName(), suscessDesc, failDesc);
    }

    /**
     * 处理取消配置结果
     *
     * @param nodebFlowMonitors  下发的基站流量监控信息
     * @param setEpLearningOutput 下发操作结果
     */
    private void handleUndoConfigResult(List<NodebFlowMonitorInfo> nodebFlowMonitors, SetEpLearningOutput setEpLearningOutput) {
        // A capacity of 10 is only a starting size. These lists gather the interfaces of every
        // monitor in the slice so each DAO call below runs once per slice.
        List<NodebFlowMonitorIfcInfo> allSuccessUndoMonitoredIfcs = new ArrayList<>(10);
        List<NodebFlowMonitorIfcInfo> allFailUndoMonitoredIfcs = new ArrayList<>(10);
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = new ArrayList<>(10);
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            // Must run before the filters, because they read the interface statuses left after the
            // device output has been applied to this monitor.
            handlePtnConfigResult(nodebFlowMonitor, setEpLearningOutput, false);
            List<NodebFlowMonitorIfcInfo> successUndoMonitoredIfcs = nodebFlowMonitor.getMonitoredIfcs().stream()
                    .filter(monitorIfc -> Objects.equals(monitorIfc.getStatus(), DeployTaskStateEnum.DELETE_SUCCESS.getValue()))
                    .collect(Collectors.toList());
            allSuccessUndoMonitoredIfcs.addAll(successUndoMonitoredIfcs);
            List<NodebFlowMonitorIfcInfo> failUndoMonitoredIfcs = nodebFlowMonitor.getMonitoredIfcs().stream()
                    .filter(monitorIfc -> Objects.equals(monitorIfc.getStatus(), DeployTaskStateEnum.DELETE_FAILURE.getValue()))
                    .collect(Collectors.toList());
            allFailUndoMonitoredIfcs.addAll(failUndoMonitoredIfcs);
            // 需要再次读取数据库得到最新的监控信息，构造获取KEY
            NodebFlowMonitorKeyInfo nodebFlowMonitorKey = new NodebFlowMonitorKeyInfo();
            // The key holds only node id and VPN name, the same pair used to reload the monitors
            // below.
            nodebFlowMonitorKey.setNodeId(nodebFlowMonitor.getNodeId());
            nodebFlowMonitorKey.setVpnName(nodebFlowMonitor.getVpnName());
            nodebFlowMonitorKeys.add(nodebFlowMonitorKey);
        }
        // 处理成功的撤销下配
        nodebFlowMonitorIfcDao.deleteNodebFlowMonitorIfcs(allSuccessUndoMonitoredIfcs);
        // 处理失败的撤销下配
        nodebFlowMonitorIfcDao.updateNodebFlowMonitorIfcs(allFailUndoMonitoredIfcs);
        // 根据取消成功的端口，更新数据库的下配端口和状态
        List<NodebFlowMonitorInfo> resultNodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        // Takes both the reloaded list and the list that was sent, so the status can be worked out
        // from the stored interfaces and the sent data together.
        updatePtnDoAndUndoNodebFlowMonitorStatus(resultNodebFlowMonitors, nodebFlowMonitors);
        // 处理部分取消下配数据和删除需要删除的数据
        updateAndDeleteNodebFlowMonitorsFromDb(resultNodebFlowMonitors);
    }

    /**
     * 更新和删除取消配置信息
     *
     * @param resultNodebFlowMonitors 下配的监控信息
     */
    private void updateAndDeleteNodebFlowMonitorsFromDb(List<NodebFlowMonitorInfo> resultNodebFlowMonitors) {
        // Linked lists, since they are only added to and then passed on whole.
        List<NodebFlowMonitorInfo> deleteNodebFlowMonitors = new LinkedList<>();
        List<NodebFlowMonitorInfo> updateNodebFlowMonitors = new LinkedList<>();
        resultNodebFlowMonitors.forEach(resultNodebFlowMonitor -> {
            // CollectionUtils.isEmpty is true for null as well as empty, so a monitor with no
            // stored interfaces left is removed entirely.
            if (CollectionUtils.isEmpty(resultNodebFlowMonitor.getMonitoredIfcs())) {
                deleteNodebFlowMonitors.add(resultNodebFlowMonitor);
            } else {
                updateNodebFlowMonitors.add(resultNodebFlowMonitor);
            }
        });
        // DELETE_ALL removes the monitors that have no interfaces left. Monitors that were only
        // partly withdrawn are updated with the flag false, unlike the failure paths, which pass
        // true.
        nodebFlowMonitorDao.deleteNodebFlowMonitors(deleteNodebFlowMonitors, DeleteEnum.DELETE_ALL);
        nodebFlowMonitorDao.updateNodebFlowMonitors(updateNodebFlowMonitors, false);
    }
}
