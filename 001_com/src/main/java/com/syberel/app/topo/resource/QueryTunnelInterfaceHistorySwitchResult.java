/*
 * Fetches historical switch results for a batch of tunnel requests by posting each request on its
 * own to a REST endpoint, and keeps only the answers that carry a tunnel interface OID. The public
 * method runs the loop and querySwitchResult makes one call. When that call throws
 * ServiceException, it returns a default response object, which the loop then skips if its OID is
 * empty.
 */
package com.syberel.app.topo.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryReq;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryRsp;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * description  查询tunnel历史倒换信息
 */
@Service
public class QueryTunnelInterfaceHistorySwitchResult {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryTunnelInterfaceHistorySwitchResult.class);

    /**
     * description 查询tunnel历史倒换信息
     * @param querySwitchResultHistoryReqList
     * @return
     */
    public List<QuerySwitchResultHistoryRsp> queryTunnelInterfaceHistorySwitchResult(List<QuerySwitchResultHistoryReq> querySwitchResultHistoryReqList) {
        // Results keep the input order; requests whose response has an empty OID are left out, so
        // the output can be shorter than the input.
        List<QuerySwitchResultHistoryRsp> querySwitchResultHistoryRspList = new ArrayList<QuerySwitchResultHistoryRsp>();
        for (QuerySwitchResultHistoryReq req : querySwitchResultHistoryReqList) {
            QuerySwitchResultHistoryRsp response = querySwitchResult(req);
            if (response.getTunnelInterfaceOid().isEmpty()) {
                // The level check avoids serializing the request and response to JSON when
                // warnings are off.
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("query tunnelinterface switch result error,tunnelInterfaceoid is empty, query req is {} query response is {}", JsonUtil.toJson(req), JsonUtil.toJson(response));
                }
                continue;
            }
            querySwitchResultHistoryRspList.add(response);
        }
        return querySwitchResultHistoryRspList;
    }

    /**
     * description 调用查询历史倒换state接口
     * @param req
     * @return
     */
    private QuerySwitchResultHistoryRsp querySwitchResult(QuerySwitchResultHistoryReq req) {
        // Default response that is returned when the post throws ServiceException.
        QuerySwitchResultHistoryRsp querySwitchResultHistoryRsp = new QuerySwitchResultHistoryRsp();
        try {
            querySwitchResultHistoryRsp = RestSender.postParamWithBody("/rest/vpnrfsfulfillmentservice/v1/tunnel/query-switch-result-in-history", req, QuerySwitchResultHistoryRsp.class);
        } catch (ServiceException e) {
            LOGGER.error("query TunnelInterfaceHistorySwitchResult exception ", e);
        }
        return querySwitchResultHistoryRsp;
    }
}
