/*
 * Deploys the base-station flow monitors held by a task to devices in fixed-size batches, saves
 * each monitor's resulting status and writes operation logs for each batch. deploy cuts the task's
 * monitor list into slices and builds a VPN sampling input for each slice with the flag true. It
 * sends that input through the config proxy and lets handleDoConfigResult split the monitors by
 * the device result. Every monitor in the batch is then saved, and only the successful ones are
 * synced. The service registers itself with the task pool service once built, and
 * setFailedStateWhenException marks the monitors of given task entity IDs as failed.
 */
package com.syberel.ifit.config.pool;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.support.VpnSamplingSupport;
import com.syberel.ifit.config.task.NodebFlowMonitoryTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新增基站流量监控pool服务
 *
 */
@Service
public class IpranNodebFlowMonitorDoService extends AbstractNodebFlowMonitorService {
    /**
     * Sends each batch's VPN sampling configuration; it comes from the core beans bundle rather
     * than direct injection.
     */
    private ConfigProxy configProxy;

    private NodebFlowMonitorDao nodebFlowMonitorDao;

    /**
     * Used only in registerServiceAndClearStates, so it must be set in the constructor before the
     * container runs that callback.
     */
    private TaskPoolService taskPoolService;

    /**
     * 新增基站流量监控 事物处理Service
     * @param nodebFlowMonitorDao [基站流量监控 持久化类]
     */
    @Autowired
    public IpranNodebFlowMonitorDoService(NodebFlowMonitorDao nodebFlowMonitorDao,
        NodebFlowMonitorCfgCoreBeans nodebFlowMonitorCfgCoreBeans) {
        // The entity service, echo utils and config utils go to the parent class; configEchoUtils
        // from there is what handleDoConfigResult passes on when judging device results.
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
        // Runs after constructor injection, so taskPoolService is already set when this service
        // hands itself to the pool.
        taskPoolService.registerServiceAndClearStates(this);
    }

    /**
     * 下发新增基站流量监控 任务
     * @param task [新增基站流量监控 任务]
     */
    @Override
    public void deploy(Task task) {
        // instanceof is false for null and for any other task type, so both cases reach the Assert
        // below as a null doTask.
        NodebFlowMonitoryTask doTask = task instanceof NodebFlowMonitoryTask ? (NodebFlowMonitoryTask) task : null;
        // 从任务中获取待新增基站流量监控
        Assert.notNull(doTask, "Ip get nodebFlowMonitory doTask is null");
        List<NodebFlowMonitorInfo> nodebFlowMonitors = doTask.getNodebFlowMonitors();
        Assert.notNull(nodebFlowMonitors, "Ip nodebFlowMonitoryDoTask doNodebFlowMonitors is null");

        // 获取日志参数
        OperLogParams operLogParams = doTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ip nodebFlowMonitoryDoTask operLogParams is null");

        int totalNum = nodebFlowMonitors.size();

        // The batch size and batch count come from inherited helpers; the loop below relies on
        // fragmentNum batches of at most fragmentMaxNum covering the list.
        int fragmentMaxNum = getFragmentMaxNumNum();
        int fragmentNum = getFragmentNum(totalNum);
        logger.warn("Begin to deploy ip nodebFlowMonitoryDoTask fragmentMaxNum = {} totalNum = {} fragmentNum = {}",
            fragmentMaxNum, totalNum, fragmentNum);
        long startTime = System.currentTimeMillis();
        // Batch i skips i * fragmentMaxNum entries; with a size of 100 and 250 monitors, batch 2
        // skips 200 and takes the last 50.
        Stream.iterate(0, index -> index + 1).limit(fragmentNum).forEach(i -> {
            List<NodebFlowMonitorInfo> sendNodebFlowMonitors =
                nodebFlowMonitors.stream().skip(i * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
            try {
                VPNSamplingInput vpnSamplingInput = VpnSamplingSupport.toVPNSamplingInput(sendNodebFlowMonitors, true);
                VPNSamplingOutput vpnSamplingOutput = configProxy.sendVpnSamplingConfiguration(vpnSamplingInput);
                // Statuses are set in memory first; all batch members are then saved with flag
                // false, and only the successful ones are synced with flag true.
                List<NodebFlowMonitorInfo> sucessNodebFlowMonitors =
                    handleDoConfigResult(sendNodebFlowMonitors, vpnSamplingOutput);

                // 更新基站流量监控状态
                nodebFlowMonitorDao.updateNodebFlowMonitors(sendNodebFlowMonitors, false);

                // 同步下发成功的基站流量监控状态
                syncNodebFlowMonitorStatus(sucessNodebFlowMonitors, true);

                logger.warn("Success to deploy ip nodebFlowMonitoryDoTask totalNum = {} sendNum = {} index = {}",
                    totalNum, sendNodebFlowMonitors.size(), i);
            } catch (AnlyServiceException e) {
                // Only AnlyServiceException is caught here; any other exception leaves forEach and
                // the remaining batches are not sent.
                logger.error("Fail to deploy ip nodebFlowMonitoryDoTask exception = ", e);
                // The whole batch is marked FAILURE, including monitors already set to success
                // before a later step threw.
                updateMonitorStatus(sendNodebFlowMonitors, DeployTaskStateEnum.FAILURE,
                    DeployTaskStateEnum.FAILURE.getValue());

                // 更新基站流量监控状态
                nodebFlowMonitorDao.updateNodebFlowMonitors(sendNodebFlowMonitors, false);
            }

            // 记录操作日志
            writeOperLogs(operLogParams, sendNodebFlowMonitors);
        });
        logger.warn("End to deploy ip nodebFlowMonitoryDoTask totalNum = {} fragmentNum = {} used time = {}ms", totalNum, fragmentNum,
            System.currentTimeMillis() - startTime);
    }

    /**
     * 当出现异常时，设置对应的状态并更新
     * @param idList [任务实体ID集合]
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // Task entity IDs are mapped to monitor keys by an inherited helper, then the current rows
        // are loaded so the status change is applied to stored data.
        List<NodebFlowMonitorKeyInfo> nodebFlowMonitorKeys = toNodebFlowMonitorKeysByTaskEntityIds(idList);
        List<NodebFlowMonitorInfo> nodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitorsByKeys(nodebFlowMonitorKeys);
        updateMonitorStatus(nodebFlowMonitors, DeployTaskStateEnum.FAILURE, DeployTaskStateEnum.FAILURE.getValue());
        nodebFlowMonitorDao.updateNodebFlowMonitors(nodebFlowMonitors, false);
    }

    @Override
    protected String getOperLogOperName() {
        // The same operation name is used for success and failure log entries of add tasks.
        return "com.syberel.app.idn5g.nodebFlowMonitorDo";
    }

    @Override
    protected String getOperLogSuccessedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ipNodebFlowMonitorDoSuccessed", locale);
        // The localized message is a format pattern that takes the VPN name and then the device
        // name, in that order.
        return String.format(detail, nodebFlowMonitorInfo.getVpnName(), nodebFlowMonitorInfo.getDeviceName());
    }

    @Override
    protected String getOperLogFailedDetail(NodebFlowMonitorInfo nodebFlowMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ipNodebFlowMonitorDoFailed", locale);
        // The failure pattern takes a third argument, the monitor's description.
        return String.format(detail, nodebFlowMonitorInfo.getVpnName(), nodebFlowMonitorInfo.getDeviceName(),
            nodebFlowMonitorInfo.getDescription());
    }

    private List<NodebFlowMonitorInfo> handleDoConfigResult(List<NodebFlowMonitorInfo> nodebFlowMonitors,
        VPNSamplingOutput vpnSamplingOutput) {
        // Sized to the batch, since at most every monitor can succeed.
        List<NodebFlowMonitorInfo> sucessNodebFlowMonitors = new ArrayList<>(nodebFlowMonitors.size());
        for (NodebFlowMonitorInfo nodebFlowMonitor : nodebFlowMonitors) {
            // The true flag matches the one used to build the input; configEchoUtils is used in
            // reading the device output for this monitor.
            if (VpnSamplingSupport.isConfigSuccess(nodebFlowMonitor, vpnSamplingOutput, true, configEchoUtils)) {
                updateOnlyMonitorStatus(nodebFlowMonitor, DeployTaskStateEnum.SUCCESS,
                    DeployStepStateEnum.SUCCESS.getValue());
                sucessNodebFlowMonitors.add(nodebFlowMonitor);
            } else {
                // Failed monitors get only a step-state FAILURE status here; they are still saved
                // with the rest of the batch but are left out of the sync.
                nodebFlowMonitor.setStatus(DeployStepStateEnum.FAILURE.getValue());
            }
        }
        return sucessNodebFlowMonitors;
    }

}
