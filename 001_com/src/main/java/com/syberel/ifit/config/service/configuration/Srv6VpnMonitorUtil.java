/*
 * Static helpers for SRV6 VPN monitor records: removing records from lists, comparing them,
 * grouping them by instance and node pair, sorting existing groups into undo and modify sets, and
 * submitting a monitoring task. The class is a Spring component with a private constructor. Its
 * autowired setters copy the monitor service and the task pool into static fields so that the
 * static structTask can reach them. That only works once Spring has created the bean. findNodes is
 * the only instance method and uses the injected entity service.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.pool.Srv6VpnMonitorService;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.task.Srv6VpnMonitoryTask;
import com.syberel.ifit.config.util.Srv6MonitorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class Srv6VpnMonitorUtil {
    /**
     * These are the keys of the map returned by filterSrv6MonitorMap; both keys are always present
     * in it.
     */
    private static final String UNDO = "UNDO";
    private static final String MODIFY = "MODIFY";

    private static Srv6VpnMonitorService srv6VpnMonitorService;

    private static TaskPoolService taskPoolService;

    @Autowired
    private EntityAppService entityAppService;

    private Srv6VpnMonitorUtil() {

    }

    /**
     * An instance setter that writes a static field. Static callers see the service only after
     * Spring has invoked it on the bean; until then the field is null.
     */
    @Autowired
    private void setSrv6VpnMonitorService(Srv6VpnMonitorService service) {
        Srv6VpnMonitorUtil.srv6VpnMonitorService = service;
    }

    @Autowired
    private void setTaskPoolService(TaskPoolService service) {
        Srv6VpnMonitorUtil.taskPoolService = service;
    }

    /**
     * 去除重配
     * @param existSrv6Monitors existSrv6Monitors
     * @param srv6VpnMonitorInfo srv6VpnMonitorInfo
     * @return List<Srv6VpnMonitorInfoDb>
     */
    public static List<Srv6VpnMonitorInfoDb> removeRedoSrv6Monitor(List<Srv6VpnMonitorInfoDb> existSrv6Monitors,
        Srv6VpnMonitorInfoDb srv6VpnMonitorInfo) {
        // List.remove(Object) drops only the first equal element. The loop therefore repeats until
        // no element equal under equals() remains. The list passed in is modified and returned.
        while (existSrv6Monitors.contains(srv6VpnMonitorInfo)) {
            existSrv6Monitors.remove(srv6VpnMonitorInfo);
        }
        return existSrv6Monitors;
    }

    /**
     * 去除成功的vpn
     *
     * @param list                list
     * @param srv6VpnMonitorInfo srv6VpnMonitorInfo
     * @return List<Srv6VpnMonitorInfoDb>
     */
    public static List<Srv6VpnMonitorInfoDb> removeSucessSrv6Monitor(List<Srv6VpnMonitorInfoDb> list,
        Srv6VpnMonitorInfoDb srv6VpnMonitorInfo) {
        // Removing through the iterator avoids ConcurrentModificationException. Matching uses
        // isSameMonitor, not equals, so records that differ only in other fields are removed too.
        Iterator<Srv6VpnMonitorInfoDb> iterator = list.iterator();
        while (iterator.hasNext()) {
            Srv6VpnMonitorInfoDb monitorInfo = iterator.next();
            if (isSameMonitor(monitorInfo, srv6VpnMonitorInfo)) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Two records count as the same monitor when destination locator, source node id, destination
     * node id and source interface index are all equal; other fields are ignored. equals is called
     * on the first record's values, so those values must be non-null.
     */
    public static boolean isSameMonitor(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo1, Srv6VpnMonitorInfoDb srv6VpnMonitorInfo2) {
        if (!srv6VpnMonitorInfo1.getDstLocator().equals(srv6VpnMonitorInfo2.getDstLocator())) {
            return false;
        }
        if (!srv6VpnMonitorInfo1.getSrcNodeId().equals(srv6VpnMonitorInfo2.getSrcNodeId())) {
            return false;
        }
        if (!srv6VpnMonitorInfo1.getDstNodeId().equals(srv6VpnMonitorInfo2.getDstNodeId())) {
            return false;
        }
        return srv6VpnMonitorInfo1.getSrcInterfaceIndex().equals(srv6VpnMonitorInfo2.getSrcInterfaceIndex());
    }

    /**
     * find nodes by node ids
     *
     * @param nodeIds nodeIds
     * @return List<Node>
     * @throws AnlyServiceException AnlyServiceException
     */
    public List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        // Nodes are looked up by id as Node entities, under fixed app and solution names, with the
        // resource type set to the class's simple name.
        EntityTypeDto entityType = EntityTypeDto.builder()
            .app("5GIDN")
            .solution("MobileCarrier")
            .objectClazz(Node.class)
            .resourceType(Node.class.getSimpleName()).build();

        return entityAppService.findByIds(nodeIds, entityType);
    }

    /**
     * 构建任务对象，提交到任务池
     *
     * @param context        context
     * @param srv6Monitors   srv6Monitors
     * @param taskType       taskType
     */
    public static void structTask(HttpContext context, List<Srv6VpnMonitorInfoDb> srv6Monitors, String taskType) {
        // 构建任务
        List<String> entityIds = Srv6MonitorUtil.toTaskEntityIds(srv6Monitors);
        // The task receives the records, the static monitor service, and operation-log parameters
        // built from context and taskType. Its entity IDs come from the same records.
        Srv6VpnMonitoryTask task = new Srv6VpnMonitoryTask(srv6Monitors, srv6VpnMonitorService,
            Srv6MonitorUtil.toOperLogParams(context, taskType), taskType);
        task.setEntityIdList(entityIds);
        // Requires the bean to have been created first, because taskPoolService is set only by its
        // setter.
        taskPoolService.submitTask(task);
    }

    /**
     * 按实例名、源节点、目的节点分组
     * @param srv6VpnMonitors srv6VpnMonitors
     * @return Map<String, List<Srv6VpnMonitorInfoDb>>
     */
    public static Map<String, List<Srv6VpnMonitorInfoDb>> groupSrv6Monitor(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // The key is instanceName_srcRssUuid_dstRssUuid. For example, records with instance vpn1
        // from u1 to u2 all collect under "vpn1_u1_u2", in input order. A null part becomes the
        // text null in the key.
        Map<String, List<Srv6VpnMonitorInfoDb>> map = new HashMap<String, List<Srv6VpnMonitorInfoDb>>();
        List<Srv6VpnMonitorInfoDb> list;
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6VpnMonitors) {
            if (map.containsKey(srv6VpnMonitorInfo.getInstanceName()
                + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid()
                + "_" + srv6VpnMonitorInfo.getDstNodeRssUuid())) {
                list = map.get(srv6VpnMonitorInfo.getInstanceName()
                    + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid()
                    + "_" + srv6VpnMonitorInfo.getDstNodeRssUuid());
                list.add(srv6VpnMonitorInfo);
            } else {
                list = new ArrayList<>();
                list.add(srv6VpnMonitorInfo);
            }
            // The put runs in both branches; for an existing key it stores the same list again.
            map.put(srv6VpnMonitorInfo.getInstanceName()
                + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid()
                + "_" + srv6VpnMonitorInfo.getDstNodeRssUuid(), list);
        }
        return map;
    }

    /**
     * 刷新、删除的srv6去过滤
     * @param groupSuccessSrv6Monitors groupSuccessSrv6Monitors
     * @param groupExistSrv6Monitors groupExistSrv6Monitors
     * @return Map<String, List<Srv6VpnMonitorInfoDb>>
     */
    public static Map<String, List<Srv6VpnMonitorInfoDb>> filterSrv6MonitorMap(
        Map<String, List<Srv6VpnMonitorInfoDb>> groupSuccessSrv6Monitors,
        Map<String, List<Srv6VpnMonitorInfoDb>> groupExistSrv6Monitors) {
        // Both keys are created up front, so callers can read the UNDO and MODIFY lists even when
        // nothing matches.
        Map<String, List<Srv6VpnMonitorInfoDb>> results = new HashMap<String, List<Srv6VpnMonitorInfoDb>>();
        results.put(UNDO, new ArrayList<>());
        results.put(MODIFY, new ArrayList<>());

        if (groupExistSrv6Monitors.isEmpty()) {
            return results;
        }

        // Only groups present in both maps are classified; an existing group without a success
        // counterpart goes to neither list. Group sizes are compared, not contents. Example:
        // existing a has 3 records and success a has 3, so all of a goes to UNDO. Existing b has 2
        // and success b has 1, so both b records go to MODIFY.
        for (Map.Entry<String, List<Srv6VpnMonitorInfoDb>> entry : groupExistSrv6Monitors.entrySet()) {
            if (groupSuccessSrv6Monitors.containsKey(entry.getKey())) {
                if (groupSuccessSrv6Monitors.get(entry.getKey()).size() == entry.getValue().size()) {
                    List<Srv6VpnMonitorInfoDb> temp = results.get(UNDO);
                    temp.addAll(entry.getValue());
                    results.put(UNDO, temp);
                } else {
                    List<Srv6VpnMonitorInfoDb> temp = results.get(MODIFY);
                    temp.addAll(entry.getValue());
                    results.put(MODIFY, temp);
                }
            }
        }
        return results;
    }

}
