/*
 * Serves iFIT monitoring list queries by passing each request straight to one of two DAOs. VPN
 * monitoring entries and their total count come from VpnMonitorListInfoDao, and VLL monitoring
 * entries come from VllMonitorInfoDao. No filtering or mapping happens here, so results are
 * exactly what the DAOs return.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.dao.VpnMonitorListInfoDao;
import com.syberel.ifit.config.service.FullVpnMonitoringListService;
import com.syberel.sqmipranservice.model.IfitMonitorReq;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FullVpnMonitoringListServiceImpl implements FullVpnMonitoringListService {

    @Autowired
    private VpnMonitorListInfoDao vpnMonitorListInfoDao;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    /**
     * 获取全量FIT监控列表
     */
    @Override
    public List<Srv6VpnMonitorInfoDb> getIfitMonitoringListInfos(IfitMonitorReq queryReq) {
        return vpnMonitorListInfoDao.getIfitMonitoringListInfos(queryReq);
    }

    @Override
    public List<VllMonitorInfo> getIfitVllMonitoringListInfos(IfitMonitoringVllData queryReq) {
        // Uses a different DAO and request type from the VPN list above, though the DAO method has
        // the same name.
        return vllMonitorInfoDao.getIfitMonitoringListInfos(queryReq);
    }

    @Override
    public Integer getIfitMonitorTotalCount() {
        // The total is taken from the VPN DAO, not the VLL one.
        return vpnMonitorListInfoDao.getIfitMonitorTotalCount();
    }
}
