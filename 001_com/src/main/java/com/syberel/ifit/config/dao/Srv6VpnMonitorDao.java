/*
 * Reads and writes SRV6 VPN monitoring task rows through a Srv6VpnMonitorMapper obtained from the
 * inherited getMapper, with at most one mapper statement per method. The guards differ by group.
 * Insert and delete skip a null or empty list, and the update methods skip only an empty list and
 * need a non-null one. The queries taking keys or monitor objects return an empty list only for
 * null input and pass an empty list on to the mapper. Rows for insertion go to an L3 or an L2
 * statement depending on the VPN type of the first row.
 */
package com.syberel.ifit.config.dao;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.mapper.Srv6VpnMonitorMapper;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.ResultStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * SRV6VPN业务DAO
 */
public class Srv6VpnMonitorDao extends AbstractDao {

    /**
     * 批量新增SRV6监控任务数据（L3和L2分别处理）
     *
     * @param srv6VpnMonitors SRV6监控任务数据
     */
    public void saveSrv6VpnMonitors(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // The whole batch follows the VPN type of its first element, so callers must pass a list
        // holding a single type; any other type value, including null, goes to the L2 insert.
        if (!CollectionUtils.isEmpty(srv6VpnMonitors)) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            if ("L3VPN".equals(srv6VpnMonitors.get(0).getVpnType())) {
                srv6VpnMonitorMapper.insertL3Srv6VpnMonitors(srv6VpnMonitors);
            } else {
                srv6VpnMonitorMapper.insertL2Srv6VpnMonitors(srv6VpnMonitors);
            }
        }
    }

    /**
     * 更新目前已下发监控模式
     *
     * @param srv6VpnMonitors SRV6监控任务数据
     */
    public void updateCurrentMeasureMode(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // The list must be non-null because isEmpty is called on it directly; only an empty list
        // skips the mapper.
        if (!srv6VpnMonitors.isEmpty()) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            srv6VpnMonitorMapper.updateCurrentMeasureMode(srv6VpnMonitors);
        }
    }

    /**
     * 根据表对应主键id更新SRV6监控任务数据(配置监控时间)
     *
     * @param srv6VpnMonitors SRV6监控任务数据
     */
    public void updateSrv6VpnMonitors(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // Same non-null precondition as updateCurrentMeasureMode.
        if (!srv6VpnMonitors.isEmpty()) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            srv6VpnMonitorMapper.updateSrv6VpnMonitors(srv6VpnMonitors);
        }
    }

    /**
     * 根据表对应主键id更新SRV6监控任务数据的实例名
     *
     * @param srv6VpnMonitors SRV6监控任务数据
     */
    public void updateSrv6VpnInstanceName(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // Same non-null precondition as updateCurrentMeasureMode.
        if (!srv6VpnMonitors.isEmpty()) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            srv6VpnMonitorMapper.updateSrv6VpnInstanceName(srv6VpnMonitors);
        }
    }

    /**
     * 根据表对应主键id更新SRV6监控任务下发状态
     *
     * @param resultStatuses 任务数据
     */
    public void updateSrv6VpnMonitorsByIds(List<ResultStatus> resultStatuses) {
        // Same non-null precondition, here on the list of result statuses.
        if (!resultStatuses.isEmpty()) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            srv6VpnMonitorMapper.updateSrv6VpnMonitorsByIds(resultStatuses);
        }
    }

    /**
     * 批量删除SRV6监控任务数据
     *
     * @param srv6VpnMonitors SRV6监控任务数据
     */
    public void deleteSrv6VpnMonitors(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // Like the insert, a null or empty list skips the mapper.
        if (!CollectionUtils.isEmpty(srv6VpnMonitors)) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            srv6VpnMonitorMapper.deleteSrv6VpnMonitors(srv6VpnMonitors);
        }
    }

    /**
     * 根据条件查询SRV6任务信息
     *
     * @param srv6VpnMonitorInfo SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySrv6Monitors(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo) {
        if (Objects.isNull(srv6VpnMonitorInfo)) {
            return Collections.emptyList();
        }
        // A newly constructed PageCondition is passed without setting an index or size here.
        PageCondition page = new PageCondition();
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6VpnMonitorsByInfo(srv6VpnMonitorInfo, page);
    }

    /**
     * 根据查询键查询SRV6任务信息
     *
     * @param srv6MonitorKeys SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySrv6Monitors(List<Map<String, String>> srv6MonitorKeys) {
        // Only null short-circuits, and an empty key list is still handed to the mapper; this
        // overload and querySrv6MonitorsByKeys run the same searchSrv6VpnMonitors statement.
        if (Objects.isNull(srv6MonitorKeys)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6VpnMonitors(srv6MonitorKeys);
    }

    /**
     * 根据五元组信息查询下发业务的vpn实例名和ip
     *
     * @param srv6MonitorKeys SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySuccessInstances(List<Map<String, String>> srv6MonitorKeys) {
        // Same null-only guard as the other key queries, but the rows come from the separate
        // querySuccessInstances statement.
        if (Objects.isNull(srv6MonitorKeys)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.querySuccessInstances(srv6MonitorKeys);
    }

    /**
     * 根据五元组信息查询SRV6任务信息
     *
     * @param srv6MonitorKeys SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySrv6MonitorsByKeys(List<Map<String, String>> srv6MonitorKeys) {
        if (Objects.isNull(srv6MonitorKeys)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6VpnMonitors(srv6MonitorKeys);
    }

    /**
     * 根据实例名称批量查询PE设备IP和VpnType
     *
     * @param srv6MonitorKeys SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySrv6MonitorsByInstanceName(List<Map<String, String>> srv6MonitorKeys) {
        if (Objects.isNull(srv6MonitorKeys)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.querySrv6MonitorsByInstanceName(srv6MonitorKeys);
    }

    /**
     * 根据五元组信息批量查询PE设备VpnType
     * (SrcIp,Vpn1InstanceName)(DstIp,Vpn2InstanceName)(srcPort,dstPort,proto)
     *
     * @param srv6MonitorKeys SRV6监控任务数据
     * @return SRV6监控任务数据
     */
    public List<Srv6VpnMonitorInfoDb> querySrv6MonitorsByFiveKeys(List<Map<String, String>> srv6MonitorKeys) {
        if (Objects.isNull(srv6MonitorKeys)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6VpnMonitorsByFiveKeys(srv6MonitorKeys);
    }

    /**
     * 通过实例名+ip查询
     *
     * @param srv6VpnMonitors 监控任务信息
     * @return 监控任务
     */
    public List<Srv6VpnMonitorInfoDb> searchSrv6ByInstanceNameAndNe(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // Same null-only guard; the monitor objects themselves, not key maps, are sent to the
        // mapper.
        if (Objects.isNull(srv6VpnMonitors)) {
            return Collections.emptyList();
        }
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6ByInstanceNameAndNe(srv6VpnMonitors);
    }

    /**
     * 统计SRV6配置信息的数量
     *
     * @return 数量
     */
    public Integer querySrv6MonitorsCounts() {
        // Returns the mapper's boxed Integer directly, with no null-to-zero default.
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.querySrv6MonitorsCounts();
    }

    /**
     * 查询SRV6配置信息中的vpn实例名
     *
     * @param srv6VpnMonitors 实例信息
     * @return vpn实例名
     */
    public String searchSrv6VpnInstance(Srv6VpnMonitorInfoDb srv6VpnMonitors) {
        // A null argument skips the query and returns an empty string instead of null.
        if (srv6VpnMonitors != null) {
            Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
            return srv6VpnMonitorMapper.searchSrv6VpnInstance(srv6VpnMonitors);
        }
        return "";
    }

    /**
     * 获取节点ID关联的VPN实例
     *
     * @param nodeId 节点ID
     * @return vpn实例列表
     */
    public List<Srv6VpnMonitorInfoDb> searchSrv6ByNodeId(String nodeId) {
        // No null check here: the node ID is passed straight to the mapper.
        Srv6VpnMonitorMapper srv6VpnMonitorMapper = getMapper(Srv6VpnMonitorMapper.class);
        return srv6VpnMonitorMapper.searchSrv6ByNodeId(nodeId);
    }
}
