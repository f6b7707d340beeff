/*
 * Persists and queries VLL monitor records through VllMonitorMapper from the inherited getMapper.
 * The list writes, covering insert, delete, update, status update and description update, skip the
 * database for null or empty input. The request-based list query returns a fresh empty ArrayList
 * on a null request. The counts and the node, service and manual-mode lookups pass their arguments
 * straight to the mapper.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.VllMonitorMapper;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.ResultStatus;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**vllMonitor DAO<br>
 *
 */
public class VllMonitorInfoDao extends AbstractDao {

    /**
     * getIfitMonitoringListInfos
     *
     * @param queryReq queryReq
     * @return List<VllMonitorInfo>
     */
    public List<VllMonitorInfo> getIfitMonitoringListInfos(IfitMonitoringVllData queryReq) {
        // A null request yields a new mutable ArrayList rather than an immutable empty list, so
        // callers may add to the result.
        if (Objects.isNull(queryReq)) {
            return new ArrayList<>();
        }
        VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
        // Delegates to getVllMonitoringListInfos; the name differs, but the request is passed
        // unchanged.
        return mapper.getVllMonitoringListInfos(queryReq);
    }

    /**
     * deleteVllMonitors
     *
     * @param vllMonitorInfos vllMonitorInfos
     */
    public void deleteVllMonitors(List<VllMonitorInfo> vllMonitorInfos) {
        // Null or empty lists make no delete call.
        if (!CollectionUtils.isEmpty(vllMonitorInfos)) {
            VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
            mapper.deleteVllMonitors(vllMonitorInfos);
        }
    }

    /**
     * saveVllMonitors
     *
     * @param vllMonitorInfos vllMonitorInfos
     */
    public void saveVllMonitors(List<VllMonitorInfo> vllMonitorInfos) {
        if (!CollectionUtils.isEmpty(vllMonitorInfos)) {
            VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
            // saveVllMonitors is the insert path; null or empty lists cause no mapper call.
            mapper.insertVllMonitors(vllMonitorInfos);
        }
    }

    /**
     * updateVllMonitors
     *
     * @param vllMonitorInfos vllMonitorInfos
     */
    public void updateVllMonitors(List<VllMonitorInfo> vllMonitorInfos) {
        if (!CollectionUtils.isEmpty(vllMonitorInfos)) {
            VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
            mapper.updateVllMonitors(vllMonitorInfos);
        }
    }

    /**
     * updateVllMonitorsStatus
     *
     * @param resultStatuses List<ResultStatus>
     */
    public void updateVllMonitorsStatus(List<ResultStatus> resultStatuses) {
        if (!CollectionUtils.isEmpty(resultStatuses)) {
            VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
            // Status results are written through updateVllMonitorsByIds, which takes ResultStatus
            // entries rather than VllMonitorInfo objects.
            mapper.updateVllMonitorsByIds(resultStatuses);
        }
    }

    /**
     * updateVllMonitorsDesc
     *
     * @param vllMonitorInfos  List<VllMonitorInfo>
     */
    public void updateVllMonitorsDesc(List<VllMonitorInfo> vllMonitorInfos) {
        if (!CollectionUtils.isEmpty(vllMonitorInfos)) {
            VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
            // Checked like the other writes and sent to its own mapper statement, separate from
            // updateVllMonitors.
            mapper.updateVllMonitorsDesc(vllMonitorInfos);
        }
    }

    /**
     * queryVllMonitorsCountsStatusNotFailure
     *
     * @return Integer
     */
    public Integer queryVllMonitorsCountsStatusNotFailure() {
        VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
        // No argument is passed, so which status counts as failure is decided in the mapper
        // statement.
        return mapper.queryVllMonitorsCountsStatusNotFailure();
    }

    /**
     * 查询VLL条目个数
     *
     * @return Integer
     */
    public Integer queryVllMonitorCount() {
        VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
        // Returns the mapper's Integer directly, with no filter argument.
        return mapper.queryVllMonitorCount();
    }
    /**
     * queryVllMonitorByNodeIds
     *
     * @param nodeIds List<String>
     * @return List<VllMonitorInfo>
     */
    public List<VllMonitorInfo> queryVllMonitorByNodeIds(List<String> nodeIds) {
        VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
        // nodeIds is not checked for null or empty before the mapper call, unlike the write
        // methods.
        return mapper.queryVllMonitorByNodeIds(nodeIds);
    }

    /**
     * queryVllMonitorByServiceIds
     *
     * @param serviceIds List<String>
     * @return List<VllMonitorInfo>
     */
    public List<VllMonitorInfo> queryVllMonitorByServiceIds(List<String> serviceIds) {
        VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
        // Same unchecked pass-through as the node-id lookup.
        return mapper.queryVllMonitorByServiceIds(serviceIds);
    }

    /**
     *  queryVllByManualMode
     *
     * @param manualMode manualMode
     * @return List<VllMonitorInfo>
     */
    public List<VllMonitorInfo> queryVllByManualMode(String manualMode) {
       VllMonitorMapper mapper = getMapper(VllMonitorMapper.class);
       // The manual mode string reaches the mapper unchanged.
       return  mapper.queryVllByManualMode(manualMode);
    }
}
