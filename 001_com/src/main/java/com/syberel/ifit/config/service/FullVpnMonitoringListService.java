package com.syberel.ifit.config.service;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.sqmipranservice.model.IfitMonitorReq;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.List;

/**
 * The two list queries take different request types, one for VPN and one for VLL data. The total
 * count takes no arguments and returns a boxed Integer rather than int.
 */
public interface FullVpnMonitoringListService {
    /**
     *  Get VPN monitor information based on VPN ID and date.
     * @param ifitMonitorReq
     * @return
     */
     List<Srv6VpnMonitorInfoDb> getIfitMonitoringListInfos(IfitMonitorReq ifitMonitorReq);

    /**
     *  Get VLL monitor information based on VPN ID and date.
     * @param ifitMonitoringVllData
     * @return
     */
    List<VllMonitorInfo> getIfitVllMonitoringListInfos(IfitMonitoringVllData ifitMonitoringVllData);

    /**
     * Query the number of VPNs with iFIT enabled under the current VPN instance.
     * @return
     */
    Integer getIfitMonitorTotalCount();
}
