/*
 * Turns the results of a delete task into stored changes. Only resources whose delete succeeded
 * are touched, each as a STOPPED monitor instance added to both the modify and delete sets. Failed
 * deletes are logged and their stored instances are left alone.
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

public class MonitorInsDeleteDeployer extends MonitorInsDeployer {

    @Override
    protected DbConfigData<MonitorInstance> getMonitorInstances(final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        DbConfigData<MonitorInstance> dbConfigData = new DbConfigData<>();
        resInfos.stream().forEach(resInfo -> {
            // A failed resource is skipped entirely, so nothing about its stored instance changes.
            if (!monitorTask.isSuccess(resInfo)) {
                LOGGER.warn("delete failed, no update GP.{},{}", resInfo, monitorTask.getResult(resInfo));
                return;
            }
            // Assumes the type ID matches an EnumResType constant; type.get() throws
            // NoSuchElementException when none does.
            Optional<EnumResType> type = Arrays.stream(EnumResType.values())
                    .filter(resType -> resInfo.getEmsResTypeID().intValue() == resType.getEmsResTypeID()).findFirst();
            Integer period = monitorTask.getResType2Period().get(type.get());
            List<Long> indicators = monitorTask.getResType2EmsIndis().get(type.get());
            MonitorInstance monitorInstance = toMonitorInstance(period, indicators, resInfo, EnumMonitorInsStatus.STOPPED);
            // The same STOPPED instance object goes into both the modify set and the delete set.
            dbConfigData.addModify(monitorInstance);
            dbConfigData.addDelete(monitorInstance);
        });
        return dbConfigData;
    }

	@Override
	protected EnumMonitorInsStatus getMonitorInstanceStatus(ResInfo resInfo, final OperationResult operResult) {
		// A missing or successful result maps to STOPPED and a failure to null.
		// getMonitorInstances above filters on isSuccess rather than calling this.
		return (null == operResult || operResult.isSuccess()) ? EnumMonitorInsStatus.STOPPED : null;
	}


}
