/*
 * Spring component that passes NodeB flow-monitor queries from the REST layer to
 * NodebFlowMonitorService. The main query also receives the caller's city name, which is read from
 * the incoming servlet request. The interface query is forwarded with the request alone. Both
 * methods let ServiceException propagate, and the class keeps no state beyond the injected
 * service.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.service.NodebFlowMonitorService;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.sqmipranservice.delegate.NdoebFlowMonitorServiceDelegate;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorResp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NdoebFlowMonitorServiceDelegateImpl implements NdoebFlowMonitorServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(
            NdoebFlowMonitorServiceDelegateImpl.class);

    @Autowired
    private NodebFlowMonitorService nodebFlowMonitorService;

    @Override
    public QueryNodebFlowMonitorResp queryNodebFlowMonitor(HttpContext context,
            QueryNodebFlowMonitorReq queryNodebFlowMointorReq) throws ServiceException {
        LOGGER.debug("[queryNodebFlowMonitor] queryNodebFlowMointorReq = {}",
                JsonUtils.toJson(queryNodebFlowMointorReq));
        // The city name is taken from the caller's HTTP request, not from the query object. It
        // goes to the service alongside the query.
        String userCityName = CommonUtil.getUserCityName(context.getHttpServletRequest());
        return nodebFlowMonitorService.queryNodebFlowMonitor(queryNodebFlowMointorReq, userCityName);
    }

    @Override
    public QueryNodebFlowMonitorIfcsResp queryNodebFlowMonitorIfcs(HttpContext context,
            QueryNodebFlowMonitorIfcsReq queryNodebFlowMonitorIfcsReq) throws ServiceException {
        // Unlike the main query, this logs the request through its toString and passes no city
        // name to the service.
        LOGGER.debug("[queryNodebFlowMonitorIfcs] request= " + queryNodebFlowMonitorIfcsReq);

        return nodebFlowMonitorService.queryNodebFlowMonitorIfcs(queryNodebFlowMonitorIfcsReq);
    }
}
