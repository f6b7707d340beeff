/*
 * Spring component that answers queryNodeIdPlanInfoListForSuper by forwarding the request to the
 * constructor-injected NodeIdPlanService. It adds no logic of its own, keeps no other state and
 * lets ServiceException propagate.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.service.NodeIdPlanService;
import com.syberel.sqmipranservice.delegate.NodeIdPlanIRServiceDelegate;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 网元编号分段信息接口实现类
 */
@Component
public class NodeIdPlanIRServiceDelegateImpl implements NodeIdPlanIRServiceDelegate {
    private final NodeIdPlanService nodeIdPlanService;

    @Autowired
    NodeIdPlanIRServiceDelegateImpl(NodeIdPlanService nodeIdPlanService) {
        this.nodeIdPlanService = nodeIdPlanService;
    }

    @Override
    public NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(HttpContext context, QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq)
            throws ServiceException {
        // Returns the service's result, whereas NodeIdPlanServiceDelegateImpl answers this same
        // query with an empty response.
        return nodeIdPlanService.queryNodeIdPlanInfoListForSuper(queryNodeIdPlanInfoReq);
    }
}
