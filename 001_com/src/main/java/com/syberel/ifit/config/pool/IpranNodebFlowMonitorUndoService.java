/*
 * Removes base-station flow monitors from devices in fixed-size batches, then deletes or updates
 * the stored records depending on each device result. deploy slices the task's monitor list and
 * builds a VPN sampling input for each slice with the flag false. It sends the input through the
 * config proxy and hands the output to handleUndoConfigResult. That method deletes the stored
 * entities of monitors that were removed and syncs them. Monitors that could not be removed keep
 * their records with a delete-failure status. An operation log is written for every batch, and
 * setFailedStateWhenException marks the monitors of given task entity IDs with DELETE_FAILURE.
 */
package com.syberel.ifit.config.pool;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.pool.model.DeleteEnum;
import com.syberel.ifit.config.support.VpnSamplingSupport;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 删除基站流量监控pool服务
 *
 */
@Service
public class IpranNodebFlowMonitorUndoService extends AbstractNodebFlowMonitorService {
    /**
     * Sends each batch's removal request; it is taken from the core beans bundle.
     */
    private ConfigProxy configProxy;

    /**
     * Used for deleting removed monitors, saving failed ones, and loading monitors by key in
     * setFailedStateWhenException.
     */
    private NodebFlowMonitorDao nodebFlowMonitorDao;

    private TaskPoolService taskPoolService;

    /**
     * 删除基站流量监控 事物处理Service
     * @param nodebFlowMonitorDao [基站流量监控 持久化类]
     */
    @Autowired
    public IpranNodebFlowMonitorUndoService(NodebFlowMonitorDao nodebFlowMonitorDao,
        NodebFlowMonitorCfgCoreBeans nodebFlowMonitorCfgCoreBeans) {
        // The parent gets the entity service, echo utils and config utils; configEchoUtils is used
        // later to judge each monitor's removal result.
        super(nodebFlowMonitorCfgCoreBeans.getEntityAppService(), nodebFlowMonitorCfgCoreBeans.getConfigEchoUtils(),
            nodebFlowMonitorCfgCoreBeans.getIfitConfigProUtils());
        this.nodebFlowMonitorDao = nodebFlowMonitorDao;
        this.configProxy = nodebFlowMonitorCfgCoreBeans.getConfigProxy();
        this.taskPoolService = nodebFlowMonitorCfgCoreBeans.getTaskPoolService();
    }

    /**
     * 在类实例化时注册Service至事物状态管理服务
     */
    @PostConstruct
    void registerServiceAndClearStates() {
        // Called after construction, when taskPoolService has been set from the core beans.
        taskPoolService.registerServiceAndClearStates(this);
    }

    /**
     * 下发删除基站流量监控 任务
     * @param task [删除基站流量监控 任务]
     */
    @Override
    public void deploy(Task task) {
        // A null task or one of another type becomes null here and is rejected by the Assert that
        // follows.
        NodebFlowMonitoryTask undoTask = task instanceof NodebFlowMonitoryTask ? (NodebFlowMonitoryTask) task : null;
        // 从任务中获取待删除基站流量监控
        Assert.notNull(undoTask, "Ip get nodebFlowMonitoryUndoTask is null");
        List<NodebFlowMonitorInfo> nodebFlowMonitors = undoTask.getNodebFlowMonitors();
        Assert.notNull(nodebFlowMonitors, "Ip nodebFlowMonitoryUndoTask undoNodebFlowMonitors is null");

        // 获取日志参数
        OperLogParams operLogParams = undoTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ip nodebFlowMonitoryUndoTask operLogParams is null");

        int totalNum = nodebFlowMonitors.size();
        // Batch size and count come from inherited helpers; each loop pass takes the next slice of
        // at most fragmentMaxNum monitors.
        int fragmentMaxNum = getFragmentMaxNumNum();
        int fragmentNum = getFragmentNum(totalNum);
        logger.warn("Begin to deploy ip nodebFlowMonitoryUndoTask fragmentMaxNum = {} totalNum = {} fragmentNum = {}",
            fragmentMaxNum, totalNum, fragmentNum);
        long startTime = System.currentTimeMillis();
        // With a batch size of 50 and 120 monitors, batch 1 skips 50 and takes 50, and batch 2
        // skips 100 and takes the last 20.
        Stream.iterate(0, index -> index + 1).limit(fragmentNum).forEach(i -> {
            List<NodebFlowMonitorInfo> sendNodebFlowMonitors =
                nodebFlowMonitors.stream().skip(i * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
            try {
                // false selects the removal form of the sampling input, matching the false passed
                // to isConfigSuccess in handleUndoConfigResult.
                VPNSamplingInput vpnSamplingInput = VpnSamplingSupport.toVPNSamplingInput(sendNodebFlowMonitors, false);
                VPNSamplingOutput vpnSamplingOutput = configProxy.sendVpnSamplingConfiguration(vpnSamplingInput);
                // Saving happens inside this call, so unlike the add service there is no separate
                // save of the whole batch on success.
                handleUndoConfigResult(sendNodebFlowMonitors, vpnSamplingOutput);
                logger.warn("Success to deploy ip nodebFlowMonitoryUndoTask totalNum = {} sendNum = {} index = {}",
                    totalNum, sendNodebFlowMonitors.size(), i);
            } catch (AnlyServiceException e) {
                // handleUndoConfigResult can throw AnlyServiceException too, so a DAO or sync
                // failure there also ends up in this branch.
                logger.error("Fail to deploy ip nodebFlowMonitoryUndoTask exception = ", e);
                // This branch sets FAILURE on the whole batch and saves it, not the DELETE_FAILURE
                // used for single failed removals.
                updateMonitorStatus(sendNodebFlowMonitors, DeployTaskStateEnum.FAILURE,
                    DeployTaskStateEnum.FAILURE.getValue());

                // 更新基站流量监控状态
                nodebFlowMonitorDao.updateNodebFlowMonitors(sendNodebFlowMonitors, false);
            }

            // 记录操作日志
            writeOperLogs(operLogParams, sendNodebFlowMonitors);
        });
        logger.warn("End to deploy ip nodebFlowMonitoryUndoTask totalNum = {} fragmentNum = {} used time = {}ms", totalNum, fragmentNum,
            System.currentTimeMillis() - startTime);
    }

    /**
     * 当出现异常时，设置对应的状态并更新
     * @param idList [任务实体ID集合]
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Task entity IDs are mapped to monitor keys by an inherited helper; the stored monitors
        // found for those keys are marked DELETE_FAILURE and saved.
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = toNodebFlowMonitorKeysByTaskEntityIds(idList);
        List<NodebFlowMonitorInfo> nodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updateMonitorStatus(nodebFlowMonitors, DeployTaskStateEnum.DELETE_FAILURE,
            DeployTaskStateEnum.DELETE_FAILURE.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(nodebFlowMonitors, false);
    }

    @Override
    protected String getOperLogOperName() {
        // This name labels every log entry written by this service's deploy.
        return "com.syberel.app.idn5g.nodebFlowMonitorUndo";
    }

    @Override
    protected String getOperLogSuccessedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ipNodebFlowMonitorUndoSuccessed", locale);
        // The pattern receives the VPN name first and the device name second.
        return String.format(detail, nodebFlowMonitorInfo.getVpnName(), nodebFlowMonitorInfo.getDeviceName());
    }

    @Override
    protected String getOperLogFailedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ipNodebFlowMonitorUndoFailed", locale);
        // The failure pattern adds the monitor's description as a third argument.
        return String.format(detail, nodebFlowMonitorInfo.getVpnName(), nodebFlowMonitorInfo.getDeviceName(),
            nodebFlowMonitorInfo.getDescription());
    }

    private void handleUndoConfigResult(List<NodebFlowMonitorInfo> nodebFlowMonitors,
        VPNSamplingOutput vpnSamplingOutput) throws AnlyServiceException {
        // Monitors whose removal the device confirmed; their stored entities are deleted rather
        // than updated.
        List<NodebFlowMonitorInfo> deleteFlowMonitors = new LinkedList<>();
        // Monitors whose removal was not confirmed; only their status is saved.
        List<NodebFlowMonitorInfo> failDeleteFlowMonitors = new LinkedList<>();
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            // false marks this as a removal check, matching how the input was built in deploy.
            if (VpnSamplingSupport.isConfigSuccess(nodebFlowMonitor, vpnSamplingOutput, false, configEchoUtils)) {
                updateOnlyMonitorStatus(nodebFlowMonitor, DeployTaskStateEnum.DELETE_SUCCESS,
                    DeployTaskStateEnum.DELETE_SUCCESS.getValue());
                deleteFlowMonitors.add(nodebFlowMonitor);
            } else {
                // The status is set in memory only; it is saved in the failDeleteFlowMonitors step
                // below.
                nodebFlowMonitor.setStatus(DeployTaskStateEnum.DELETE_FAILURE.getValue());
                failDeleteFlowMonitors.add(nodebFlowMonitor);
            }
        }

        // Skipped when no monitor in the batch was removed, so no empty delete or sync call is
        // made.
        if (!CollectionUtils.isEmpty(deleteFlowMonitors)) {
            // 删除基站流量监控实体
            nodebFlowMonitorDao.deleteNodebFlowMonitors(deleteFlowMonitors, DeleteEnum.DELETE_ALL);

            // 同步删除成功的基站流量监控状态
            syncNodebFlowMonitorStatus(deleteFlowMonitors, false);
        }

        // The two lists never share a monitor, so each one is either deleted or updated, never
        // both.
        if (!CollectionUtils.isEmpty(failDeleteFlowMonitors)) {
            // 删除失败的只更新状态
            nodebFlowMonitorDao.updateNodebFlowMonitors(failDeleteFlowMonitors, false);
        }
    }

}
