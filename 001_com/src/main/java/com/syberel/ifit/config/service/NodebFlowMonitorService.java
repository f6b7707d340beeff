package com.syberel.ifit.config.service;

import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorResp;

/**
 * Only the monitor list query takes a whiteFlag String. The interface query takes its request
 * alone, and both results come back as typed responses.
 */
public interface NodebFlowMonitorService {
    /**
     * Query NodeB flow monitoring list and support paging display function.
     * @param queryNodebFlowMonitorReq
     * @return
     */
    QueryNodebFlowMonitorResp queryNodebFlowMonitor(QueryNodebFlowMonitorReq queryNodebFlowMonitorReq, String whiteFlag);

    /**
     * Query NodeB flow monitor interfaces, support paging query function.
     * @param queryNodebFlowMonitorIfcsReq
     * @return
     */
    QueryNodebFlowMonitorIfcsResp queryNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcsReq queryNodebFlowMonitorIfcsReq);
}
