/*
 * Supplies the stop-specific steps of monitor-instance deployment: turning an operation result
 * into a status, and building the instance records to persist after a stop. Both methods give
 * STOPPED only for resources whose stop succeeded. Failures yield null, or are logged and left out
 * of the batch.
 */
package com.syberel.srv.network.monitor;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.persist.genericdao.DbConfigData;
import com.syberel.srv.network.monitor.model.EnumMonitorInsStatus;
import com.syberel.srv.network.monitor.model.MonitorInstance;
import com.syberel.srv.network.monitor.model.MonitorTask;
import com.syberel.srv.network.monitor.model.ResInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * 任务停止监测的部署器
 *
 */
public class MonitorInsStopDeployer extends MonitorInsDeployer {

    @Override
    protected EnumMonitorInsStatus getMonitorInstanceStatus(ResInfo resObj, OperationResult operResult) {
        // A null result counts as success, so only an explicit failure returns null instead of
        // STOPPED.
        if (null != operResult && !operResult.isSuccess()) { // 停止成功才更新状态
            return null;
        }
        return EnumMonitorInsStatus.STOPPED;
    }

    @Override
    protected DbConfigData<MonitorInstance> getMonitorInstances(Collection<ResInfo> resInfos, MonitorTask monitorTask) {
        DbConfigData<MonitorInstance> dbConfigData = new DbConfigData<>();
        // set monitor instance status
        resInfos.stream().forEach(resInfo -> {
            // The return only ends this lambda for the failed resource, so the remaining resources
            // are still processed.
            if (!monitorTask.isSuccess(resInfo)) {
                LOGGER.warn("stop failed, no update GP.{},{}", resInfo, monitorTask.getResult(resInfo));
                return;
            }
            // Matches the resource's EMS type ID against every EnumResType and takes the first
            // type with an equal ID.
            Optional<EnumResType> type = Arrays.stream(EnumResType.values()).filter(resType -> resInfo.getEmsResTypeID().intValue() == resType.getEmsResTypeID()).findFirst();
            // Period and indicators are looked up per type in the task's maps, so each instance
            // carries its own type's settings.
            Integer period = monitorTask.getResType2Period().get(type.get());
            List<Long> indicators = monitorTask.getResType2EmsIndis().get(type.get());
            MonitorInstance monitorInstance = toMonitorInstance(period, indicators, resInfo, EnumMonitorInsStatus.STOPPED);
            // Instances are queued as modifications, not inserts.
            dbConfigData.addModify(monitorInstance);
        });
        return dbConfigData;
    }

}
