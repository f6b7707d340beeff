/*
 * Reads the VPN-layer monitoring task list and its total count. Each call hands off to a mapper
 * fetched through the inherited getMapper.
 */
package com.syberel.ifit.config.dao;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.mapper.VpnMonitorListInfoMapper;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.IfitMonitorReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VpnMonitorListInfoDao extends AbstractDao {
    /**
     * 查询VPN层监控任务列表
     *
     * @param queryReq 入参对象
     * @return 监控任务列表
     */
    public List<Srv6VpnMonitorInfoDb> getIfitMonitoringListInfos(IfitMonitorReq queryReq) {
        // A null request returns a new empty list and never reaches the mapper, so callers can
        // iterate without a null check.
        if (Objects.isNull(queryReq)) {
            return new ArrayList<>();
        }
        VpnMonitorListInfoMapper mapper = getMapper(VpnMonitorListInfoMapper.class);
        return mapper.getIfitMonitoringListInfos(queryReq);
    }

    /**
     * 查询VPN层监控任务的总数
     *
     * @return 总数
     */
    public int getIfitMonitorTotalCount() {
        VpnMonitorListInfoMapper mapper = getMapper(VpnMonitorListInfoMapper.class);
        // The count takes no filter, so it is not narrowed by the request that the list query
        // uses.
        return mapper.getIfitMonitorTotalCount();
    }
}
