/*
 * Mirrors SRv6 VPN monitor records into the all-VPN test data through VpnMapper, with one method
 * each for insert, update and delete. Each method converts the whole list with
 * Srv6MonitorUtil.toAllVpnTestVo and passes the result to the matching mapper call as one batch.
 */
package com.syberel.ifit.config.dao;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.srv.network.testmgr.dao.VpnMapper;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class AllVpnMonitorDao extends AbstractDao {
    public void insertSrv6VpnMonitorsToAllVpnTest(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        // A null or empty list returns without fetching a mapper or converting anything, so
        // callers need not check first; update and delete use the same guard.
        if (!CollectionUtils.isEmpty(srv6VpnMonitors)) {
            VpnMapper vpnMapper = this.getMapper(VpnMapper.class);
            vpnMapper.insertVpnList(Srv6MonitorUtil.toAllVpnTestVo(srv6VpnMonitors));
        }

    }

    public void updateSrv6VpnMonitorsToAllVpnTest(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        if (!CollectionUtils.isEmpty(srv6VpnMonitors)) {
            VpnMapper vpnMapper = this.getMapper(VpnMapper.class);
            vpnMapper.updateSrv6VpnMonitorsToAllVpnTest(Srv6MonitorUtil.toAllVpnTestVo(srv6VpnMonitors));
        }

    }

    public void deleteSrv6VpnMonitorsFromAllVpnTest(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        if (!CollectionUtils.isEmpty(srv6VpnMonitors)) {
            VpnMapper vpnMapper = this.getMapper(VpnMapper.class);
            vpnMapper.deleteSrv6VpnMonitorsFromAllVpnTest(Srv6MonitorUtil.toAllVpnTestVo(srv6VpnMonitors));
        }

    }
}
