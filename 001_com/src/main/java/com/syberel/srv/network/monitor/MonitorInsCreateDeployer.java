/*
 * Turns the results of a create task into rows to store. Every resource in the task becomes a new
 * monitor instance, marked RUN when its result is missing or successful and DEPLOYFAIL otherwise.
 * Its period and indicator list come from the task's per-type maps, keyed by the EnumResType whose
 * EMS type ID equals the resource's.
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

public class MonitorInsCreateDeployer extends MonitorInsDeployer {

    @Override
    protected EnumMonitorInsStatus getMonitorInstanceStatus(final ResInfo resObj, final OperationResult operResult) {
        // A null result counts as success, so a resource with no recorded outcome is stored as
        // running.
        return (null == operResult || operResult.isSuccess()) ? EnumMonitorInsStatus.RUN
            : EnumMonitorInsStatus.DEPLOYFAIL;
    }

    @Override
    protected DbConfigData<MonitorInstance> getMonitorInstances(final Collection<ResInfo> resInfos,
        final MonitorTask monitorTask) {
        DbConfigData<MonitorInstance> dbConfigData = new DbConfigData<>();
        // Failed resources are still created, only with DEPLOYFAIL, so each input resource yields
        // exactly one create entry.
        resInfos.stream().forEach(resInfo -> {
            EnumMonitorInsStatus monitorInstanceStatus =
                getMonitorInstanceStatus(resInfo, monitorTask.getResult(resInfo));
            // Assumes the type ID matches an EnumResType constant; type.get() throws
            // NoSuchElementException when none does.
            Optional<EnumResType> type = Arrays.stream(EnumResType.values())
                .filter(resType -> resInfo.getEmsResTypeID().intValue() == resType.getEmsResTypeID()).findFirst();
            Integer period = monitorTask.getResType2Period().get(type.get());
            List<Long> indicators = monitorTask.getResType2EmsIndis().get(type.get());
            MonitorInstance monitorInstance = toMonitorInstance(period, indicators, resInfo, monitorInstanceStatus);
            dbConfigData.addCreate(monitorInstance);
        });
        return dbConfigData;
    }

}
