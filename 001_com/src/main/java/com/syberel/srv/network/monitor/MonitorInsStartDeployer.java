/*
 * Builds stored changes for a start task: every resource becomes a monitor instance with status
 * RUN or DEPLOYFAIL. The monitor-instance service is then queried per resource type, and any
 * instance whose UUID is already stored moves from the create list to the modify list.
 * getMonitorInstances calls filterModifies, which changes the create list in place, and only
 * afterwards adds both lists to DbConfigData. If the query for any type fails, the build reports
 * the resources as failed in the task and returns null.
 */
package com.syberel.srv.network.monitor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.persist.genericdao.DbConfigData;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.monitor.model.EnumMonitorInsStatus;
import com.syberel.srv.network.monitor.model.MonitorInstance;
import com.syberel.srv.network.monitor.model.MonitorInstanceCondition;
import com.syberel.srv.network.monitor.model.MonitorTask;
import com.syberel.srv.network.monitor.model.ResInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

public class MonitorInsStartDeployer extends MonitorInsDeployer {
    /**
     * 300 * 1000 = 300000, passed as the timeout argument of each per-type query.
     */
    private static final int MAX_TIMEOUT = 300 * 1000;

    @Override
    protected DbConfigData<MonitorInstance> getMonitorInstances(final Collection<ResInfo> resInfos,
        final MonitorTask monitorTask) {
        List<MonitorInstance> createMonitorInstances = new ArrayList<>(resInfos.size());
        for (ResInfo resInfo : resInfos) {
            EnumMonitorInsStatus monitorInstanceStatus =
                getMonitorInstanceStatus(resInfo, monitorTask.getResult(resInfo));
            Optional<EnumResType> type = Arrays.stream(EnumResType.values())
                .filter(resType -> resInfo.getEmsResTypeID().intValue() == resType.getEmsResTypeID()).findFirst();
            Integer period = monitorTask.getResType2Period().get(type.get());
            List<Long> indicators = monitorTask.getResType2EmsIndis().get(type.get());
            MonitorInstance monitorInstance = toMonitorInstance(period, indicators, resInfo, monitorInstanceStatus);
            createMonitorInstances.add(monitorInstance);
        }
        List<MonitorInstance> modifyMonitorInstances;
        try {
            // An empty create list skips the remote queries altogether.
            modifyMonitorInstances = CollectionUtils.isEmpty(createMonitorInstances)
                ? Collections.emptyList() : filterModifies(createMonitorInstances);
        } catch (IllegalStateException e) {
            // Nothing is stored, and the resources are reported failed like a failed create.
            monitorTask.addResultsIfNoError(resInfos, new OperationResult(false, "queryMonitorInstanceEx"));
            return null;
        }
        DbConfigData<MonitorInstance> dbConfigData = new DbConfigData<>();
        // filterModifies has already removed the stored ones by now, so the create and modify
        // lists never share a UUID.
        dbConfigData.addCreate(createMonitorInstances);
        dbConfigData.addModify(modifyMonitorInstances);
        return dbConfigData;
    }

    private List<MonitorInstance> filterModifies(final List<MonitorInstance> createMonitorInstances) {
        // One query condition per resource type, holding the UUIDs and NE IDs of every instance of
        // that type. The number of remote calls therefore equals the number of distinct types.
        Map<EnumResType, MonitorInstanceCondition> map = new HashMap<>();
        for (MonitorInstance monitorInstance : createMonitorInstances) {
            Optional<EnumResType> type =
                Arrays.stream(EnumResType.values()).filter(resType -> monitorInstance.getResType().intValue() == resType.getEmsResTypeID())
                    .findFirst();
            MonitorInstanceCondition cond = map.get(type.get());
            if (null == cond) {
                cond = new MonitorInstanceCondition();
                cond.setUuidList(new ArrayList<>());
                cond.setDevIdList(new ArrayList<>());
                cond.setResType(type.get().name());
                map.put(type.get(), cond);
            }
            cond.getUuidList().add(monitorInstance.getResUuid());
            cond.getDevIdList().add(monitorInstance.getNeId());
        }

        List<MonitorInstance> existMonitorInstances = new ArrayList<>();
        map.entrySet().stream().forEach(entry -> {
            String resType = entry.getKey().name();
            MonitorInstanceCondition condition = entry.getValue();
            // A failed query for one type aborts the build, so stored instances of that type are
            // not created again.
            try {
                Map<String, Object> rsp = RestSender.postParamWithBody(
                    "/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance/list", condition, Map.class,
                    MAX_TIMEOUT);
                LOGGER.warn("Start Monitor query monitor instance rsp {}", JsonUtil.toJson(rsp));
                // The response's data field is turned back into JSON and parsed as a list of
                // MonitorInstance. Results of all types collect in one list.
                existMonitorInstances.addAll(convertMonitorInstance(JsonUtil.toJson(rsp.get("data"))));
            } catch (ServiceException e) {
                LOGGER.error("query monitor instance ex. resType={}", resType, e);
                // ServiceException is checked and cannot leave a forEach lambda, so it is rethrown
                // as the unchecked IllegalStateException that getMonitorInstances catches.
                throw new IllegalStateException("query monitor instance failed. resType=" + resType, e);
            }
        });
        if (CollectionUtils.isEmpty(existMonitorInstances)) {
            return Collections.emptyList();
        }
        LOGGER.warn("Start Monitor query monitor instance {}", JsonUtil.toJson(existMonitorInstances));

        // Null entries are dropped. If two stored instances share a UUID the later one wins, which
        // does not change the outcome since only presence is checked.
        Map<String, MonitorInstance> uuid2ExistMonitorInstances = new HashMap<>();
        for (MonitorInstance existMonitorInstance : existMonitorInstances) {
            if (null != existMonitorInstance) {
                uuid2ExistMonitorInstances.put(existMonitorInstance.getResUuid(), existMonitorInstance);
            }
        }

        List<MonitorInstance> modifyMonitorInstances = new ArrayList<>();
        Iterator<MonitorInstance> it = createMonitorInstances.iterator();
        // Suppose creates exist for UUIDs A, B and C, and A and C are already stored. Then A and C
        // become modifies and only B is left to create. Iterator.remove keeps the removal valid
        // during the loop.
        while (it.hasNext()) {
            MonitorInstance tmpCreateMonitorInstance = it.next();
            MonitorInstance existMonitorInstance = uuid2ExistMonitorInstances.get(tmpCreateMonitorInstance.getResUuid());
            if (null != existMonitorInstance) {
                modifyMonitorInstances.add(tmpCreateMonitorInstance);
                it.remove();
            }
        }
        return modifyMonitorInstances;
    }

    private List<MonitorInstance> convertMonitorInstance(final String data) {
        // The "{0}<{1}>" pattern with List and MonitorInstance asks JsonUtil for a
        // List<MonitorInstance> rather than a list of raw maps.
        return JsonUtil.fromJson(data, "{0}<{1}>", List.class, MonitorInstance.class);
    }

    @Override
    protected EnumMonitorInsStatus getMonitorInstanceStatus(final ResInfo resInfo, final OperationResult operResult) {
        // Same rule as the create deployer: a null or successful result gives RUN, anything else
        // DEPLOYFAIL.
        return (null == operResult || operResult.isSuccess()) ? EnumMonitorInsStatus.RUN
            : EnumMonitorInsStatus.DEPLOYFAIL;
    }

}
