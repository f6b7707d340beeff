/*
 * Removes the ESQM IP whitelist configuration from one device and records the outcome. deploy
 * needs an EsqmWhiteListSingleDeviceDisableTask. It sends the task's filters through the task's
 * config proxy, addressed by the first filter's neId. On success, or when the device reports the
 * configuration as absent, the stored device record is deleted. Otherwise, or when a
 * ServiceException is thrown, the record is kept and marked delete-failed. A localized operation
 * log is written in both cases.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.task.EsqmWhiteListSingleDeviceDisableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.ConfigEsqmIpFiltersOutput;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 白名单单设备取消纳管
 *
 */
public class EsqmWhiteListDisableSingleDeviceService extends TaskService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListDisableSingleDeviceService.class);

    /**
     * A device return code treated like success: the configuration is already gone, so the record
     * can still be deleted.
     */
    private static final String CONFIG_NOT_EXIST_CODE = "1107499878";

    @Override
    public void deploy(Task task) {
        // Any other task type becomes null, which the assertion below rejects.
        final EsqmWhiteListSingleDeviceDisableTask deployTask = task instanceof EsqmWhiteListSingleDeviceDisableTask
            ? (EsqmWhiteListSingleDeviceDisableTask) task
            : null;
        Assert.notNull(deployTask, "getEsqmWhiteListSingleDeviceDisableTask is null");
        try {
            assert deployTask != null;
            // An empty filter list returns without sending, changing the record or writing a log.
            if (deployTask.getFilters().size() == 0) {
                LOGGER.error("EsqmFilters is null ");
                return;
            }
            // All filters go in one request, addressed by the first filter's neId.
            final String nodeNativeId = deployTask.getFilters().get(0).getNeId();
            ConfigEsqmIpFiltersOutput resultInfo = deployTask.getConfigProxyImpl()
                .sendEsqmWhiteListConfiguration(deployTask.getFilters(), nodeNativeId);
            //下发历史操作日志
            Locale loc = ResourceUtil.getRequestLocale();
            String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistDeleteDeviceInfo",loc);
            String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);
            String successMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.disableDeleteDeviceInfoSuccess", loc);
            String failedMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.disableDeleteDeviceInfoFailed", loc);
            OperLogParams operLogParams = deployTask.getOperLogParams();
            operLogParams.setOperName(operName);
            operLogParams.setSourceName(sourceName);
            // Any one of these counts as success: return code "0", the not-exist code, or a return
            // list containing the not-exist text. Example: a return code of 1107499878 leads to
            // deleting the record.
            if(!resultInfo.getRetCode().equals("0")
                && !Objects.equals(resultInfo.getRetCode(), CONFIG_NOT_EXIST_CODE)
                && !resultInfo.getRtnList().contains("The configuration does not exist")) {
                // The record is kept with DELETE_FAILURE status so the failed removal stays
                // visible.
                deployTask.getDeviceInfo().setStatus(DeployStepStateEnum.DELETE_FAILURE.getValue());
                deployTask.getDeviceInfoDao().updateStatus(deployTask.getDeviceInfo());
                // The failure message is filled with the node name and the device's return list.
                operLogParams.setDetailMsg(String.format(failedMsg,
                    deployTask.getDeviceInfo().getNodeName(),resultInfo.getRtnList()));
                OperLogUtils.writeLog(operLogParams,false);
                LOGGER.error("delete esqm white list to Ip Failed, deviceName = {}", deployTask.getDeviceInfo().getNodeName());
            } else {
                // Only the success branch deletes the stored record.
                deployTask.getDeviceInfoDao().deleteById(deployTask.getDeviceInfo().getId());
                operLogParams.setDetailMsg(String.format(successMsg,
                    deployTask.getDeviceInfo().getNodeName()));
                OperLogUtils.writeLog(operLogParams,true);
                LOGGER.warn(" delete esqm white list to IP succeed ,deviceName = {}",deployTask.getDeviceInfo().getNodeName());
            }
        } catch (ServiceException e) {
            // On a service exception the record is marked delete-failed and a failed operation log is written.
            LOGGER.error(" delete esqm white list to IP failed , {}", e.getMessage());
            deployTask.getDeviceInfo().setStatus(DeployStepStateEnum.DELETE_FAILURE.getValue());
            deployTask.getDeviceInfoDao().updateStatus(deployTask.getDeviceInfo());
            Locale loc = ResourceUtil.getRequestLocale();
            OperLogParams operLogParams = deployTask.getOperLogParams();
            operLogParams.setOperName(ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistDeleteDeviceInfo", loc));
            operLogParams.setSourceName(ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc));
            operLogParams.setDetailMsg(String.format(
                ResourceUtil.getMessage("com.syberel.app.idn5g.disableDeleteDeviceInfoFailed", loc),
                deployTask.getDeviceInfo().getNodeName(), e.getMessage()));
            OperLogUtils.writeLog(operLogParams, false);
        }
    }


    /**
     * Left empty, so a batch exception changes no state here.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        //无意义
    }
}
