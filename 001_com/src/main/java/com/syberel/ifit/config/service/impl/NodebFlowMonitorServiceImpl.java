/*
 * Serves two queries over NodeB flow monitor data. queryNodebFlowMonitor checks the request, reads
 * a count scoped by the user's city name, and fetches rows only when that count is nonzero. An
 * AnlyServiceException raised in that try becomes a FAIL response carrying the exception message.
 * queryNodebFlowMonitorIfcs validates through QueryNodebFlowMonitorIfcsReqChecker, builds a DTO
 * from the request, and runs a list query and a count query against that same DTO. Both DAOs are
 * field-injected.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.service.NodebFlowMonitorService;
import com.syberel.ifit.config.util.QueryNodebFlowMonitorIfcsReqChecker;
import com.syberel.ifit.config.vo.QueryNodebFlowMonitorIfcDto;
import com.syberel.ifit.config.vo.QueryNodebFlowMonitorIfcDtoBuilder;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.NodebFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * NodebFlowMonitorServiceImpl
 */
@Component
public class NodebFlowMonitorServiceImpl implements NodebFlowMonitorService {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodebFlowMonitorServiceImpl.class);
    @Autowired
    private NodebFlowMonitorDao nodebFlowMonitorDao;
    @Autowired
    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    /**
     * Reads the count before the rows. A count of zero skips the row query and returns an empty
     * list with totalNum 0.
     */
    @Override
    public QueryNodebFlowMonitorResp queryNodebFlowMonitor(QueryNodebFlowMonitorReq queryNodebFlowMointorReq, String userCityName) {
        QueryNodebFlowMonitorResp queryNodebFlowMointorResp;
        try {
            // Validation runs before either DAO call, so a rejected request never reaches the
            // database.
            checkQueryNodebFlowMointorReq(queryNodebFlowMointorReq);
            int nodebFlowMonitorCount = nodebFlowMonitorDao.queryNodebFlowMonitorCount(queryNodebFlowMointorReq, userCityName);
            if (nodebFlowMonitorCount == 0) {
                queryNodebFlowMointorResp = toQueryNodebFlowMonitor(nodebFlowMonitorCount, new ArrayList<>());
            } else {
                List<NodebFlowMonitorInfo> nodebFlowMonitors = nodebFlowMonitorDao.queryNodebFlowMonitors(queryNodebFlowMointorReq, userCityName);
                queryNodebFlowMointorResp = toQueryNodebFlowMonitor(nodebFlowMonitorCount, nodebFlowMonitors);
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("[queryNodebFlowMonitor] fail to queryNodebFlowMonitor exception", e);
            // The failure response sets only status and message; items and totalNum stay unset.
            queryNodebFlowMointorResp = toQueryNodebFlowMonitorFailResp(e.getMessage());
        }
        return queryNodebFlowMointorResp;
    }

    /**
     * queryNodebFlowMonitorIfcs
     *
     * @param request request
     * @return QueryNodebFlowMonitorIfcsResp
     */
    @Override
    public QueryNodebFlowMonitorIfcsResp queryNodebFlowMonitorIfcs(QueryNodebFlowMonitorIfcsReq request) {
        // A checker failure returns early with a filled FAIL response, so the builder and the DAOs
        // are never reached.
        try {
            QueryNodebFlowMonitorIfcsReqChecker checker = new QueryNodebFlowMonitorIfcsReqChecker();
            checker.check(request);
        } catch (AnlyServiceException exception) {
            return toBadQueryNodebFlowMonitorIfcsResp(exception);
        }
        QueryNodebFlowMonitorIfcDtoBuilder builder = new QueryNodebFlowMonitorIfcDtoBuilder(request);
        QueryNodebFlowMonitorIfcDto dto = builder.build();
        // totalNum comes from a separate count query on the same dto rather than from the list
        // size. Exceptions from either DAO call are not caught in this method.
        List<NodebFlowMonitorIfcInfo> queryNodebFlowMonitorIfcs = nodebFlowMonitorIfcDao.queryNodebFlowMonitorIfcs(dto);
        long totalNum = nodebFlowMonitorIfcDao.countNodebFlowMonitorIfcs(dto);

        QueryNodebFlowMonitorIfcsResp response = new QueryNodebFlowMonitorIfcsResp();
        response.setStatus(QueryNodebFlowMonitorIfcsResp.StatusEnum.SUCCESS);
        response.setErrMsg("query nodeb flow monitor ifcs success.");
        response.setItems(queryNodebFlowMonitorIfcs);
        response.setTotalNum(totalNum);
        return response;
    }

    /**
     * Unlike the flow-monitor failure response, this one fills every field: an empty immutable
     * item list, totalNum 0, and the checker's message.
     */
    private QueryNodebFlowMonitorIfcsResp toBadQueryNodebFlowMonitorIfcsResp(AnlyServiceException exception) {
        QueryNodebFlowMonitorIfcsResp response = new QueryNodebFlowMonitorIfcsResp();
        response.setStatus(QueryNodebFlowMonitorIfcsResp.StatusEnum.FAIL);
        response.setItems(Collections.emptyList());
        response.setErrMsg(exception.getMessage());
        response.setTotalNum(0L);
        return response;
    }

    /**
     * Checks run in order and the first failure throws. solution must equal "MobileCarrier"
     * exactly, so a null solution fails. inventoryFilter may be absent, but when present its op
     * must be AND. page must be present with index at least 1 and size at most 500. For example,
     * index 1 with size 500 passes, while index 0 or size 501 fails.
     */
    private void checkQueryNodebFlowMointorReq(QueryNodebFlowMonitorReq queryNodebFlowMointorReq) throws AnlyServiceException {
        if (!Objects.equals(queryNodebFlowMointorReq.getSolution(), "MobileCarrier")) {
            throw new AnlyServiceException("solution is invalid");
        }
        if (Objects.nonNull(queryNodebFlowMointorReq.getInventoryFilter()) && !Objects.equals(
                queryNodebFlowMointorReq.getInventoryFilter().getOp(), InventoryFilter.OpEnum.AND)) {
            throw new AnlyServiceException("inventoryFilter op is invalid");
        }
        if (Objects.isNull(queryNodebFlowMointorReq.getPage())) {
            throw new AnlyServiceException("inventoryFilter page is null");
        }
        if (queryNodebFlowMointorReq.getPage().getIndex() < 1
                || queryNodebFlowMointorReq.getPage().getSize() > 500) {
            throw new AnlyServiceException("inventoryFilter page is invalid");
        }
    }

    /**
     * count is passed in separately from the list, so totalNum reflects the DAO count and not
     * nodebFlowMonitors.size().
     */
    private QueryNodebFlowMonitorResp toQueryNodebFlowMonitor(int count, List<NodebFlowMonitorInfo> nodebFlowMonitors) {
        QueryNodebFlowMonitorResp queryNodebFlowMointorResp = new QueryNodebFlowMonitorResp();
        queryNodebFlowMointorResp.setStatus(QueryNodebFlowMonitorResp.StatusEnum.SUCCESS);
        queryNodebFlowMointorResp.setErrMsg("Success query nodebFlowMonitors");
        queryNodebFlowMointorResp.setTotalNum(count);
        queryNodebFlowMointorResp.setItems(nodebFlowMonitors);
        return queryNodebFlowMointorResp;
    }

    /**
     * Leaves items and totalNum unset, so callers must check status before reading them.
     */
    private QueryNodebFlowMonitorResp toQueryNodebFlowMonitorFailResp(String errMsg) {
        QueryNodebFlowMonitorResp queryNodebFlowMointorResp = new QueryNodebFlowMonitorResp();
        queryNodebFlowMointorResp.setStatus(QueryNodebFlowMonitorResp.StatusEnum.FAIL);
        queryNodebFlowMointorResp.setErrMsg(errMsg);
        return queryNodebFlowMointorResp;
    }

}
