/*
 * Returns a page of iFIT-monitored SRv6 VPNs. It passes the inner IfitMonitorReq to the full VPN
 * monitoring service and converts the stored rows into the response list. It also logs the whole
 * request at info level.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.ifit.util.IfitConvertUtil;
import com.syberel.sqmipranservice.delegate.IfitMonitoringVpnsDelegate;
import com.syberel.sqmipranservice.model.IfitMonitorReq;
import com.syberel.sqmipranservice.model.IfitVpnMonitoringResponse;
import com.syberel.sqmipranservice.model.Request;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IfitMonitoringVpnsDelegateImpl implements IfitMonitoringVpnsDelegate {

    private static final OssLog LOGGER = OssLogFactory.getLogger(IfitMonitoringVpnsDelegateImpl.class);

    @Autowired
    private FullVpnMonitoringListServiceImpl fullVpnMonitoringListServiceImpl;

    @Override
    public IfitVpnMonitoringResponse getIfitMonitoringVpns(HttpContext context,
                                                           Request request) throws ServiceException {

        IfitVpnMonitoringResponse response = new IfitVpnMonitoringResponse();

        // Only the inner monitor request is passed on; the outer request is used just for logging.
        IfitMonitorReq ifitReq = request.getIfitMonitorReq();

        // The guard avoids serialising the request to JSON when info logging is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Begin to query IFIT Monitoring VPN infos, reqData: {}", JsonUtil.toJson(request));
        }
        List<Srv6VpnMonitorInfoDb> ifitVpnList =
                fullVpnMonitoringListServiceImpl.getIfitMonitoringListInfos(ifitReq);
        // The total comes from a separate service call made after the list query, not from the
        // size of ifitVpnList.
        response.setTotal(fullVpnMonitoringListServiceImpl.getIfitMonitorTotalCount());
        response.setVpnList(IfitConvertUtil.convert(ifitVpnList));
        return response;

    }

}
