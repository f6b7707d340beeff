/*
 * Exposes iFIT instance operations and forwards each call unchanged to one of two services.
 * IfitInstanceModifyService handles only modifyPtnIfitInstance. IfitInstanceService handles the
 * rest: creating, deleting and modifying flow instances, deploying and undeploying global iFIT,
 * per-node id configuration, and subscription deployment with its progress and result queries. The
 * class keeps no state of its own and adds no checks, so validation, errors and the content of the
 * returned maps all come from the services.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.InstanceDeployResourceDelegate;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitResultPara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.syberel.sqmipranservice.model.NodeID;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.huawei.cloudsop.sqmipranservice.model.SubscribeCfgRequest;
import com.syberel.srv.network.ifit.IfitInstanceModifyService;
import com.syberel.srv.network.ifit.IfitInstanceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * instance controller
 */

@Component
public class InstanceDeployResourceDelegateImpl implements InstanceDeployResourceDelegate {

    /**
     * The target of every operation except modifyPtnIfitInstance.
     */
    @Autowired
    private IfitInstanceService ifitInstanceService;

    /**
     * Used only by modifyPtnIfitInstance.
     */
    @Autowired
    private IfitInstanceModifyService ifitInstanceModifyService;

    @Override
    public Map<String, IfitResultPara> createIfitInstance(HttpContext httpContext, List<FlowInstanceInputInfo> iifs) throws ServiceException {
        return ifitInstanceService.createIfitInstance(iifs);
    }

    @Override
    public Map<String, ResultPara> deloyGlobalIfit(HttpContext httpContext, List<String> nodeIDs) throws ServiceException {
        return ifitInstanceService.deloyGlobalIfit(nodeIDs);
    }

    @Override
    public Map<String, ResultPara> deloyIfitNodeId(HttpContext httpContext, List<NodeID> nodeIdConfigs) throws ServiceException {
        return ifitInstanceService.deloyIfitNodeId(nodeIdConfigs);
    }

    @Override
    public Map<String, IfitResultPara> deleteIfitInstance(HttpContext httpContext, List<FlowInstanceInputInfo> iifs) throws ServiceException {
        return ifitInstanceService.deleteIfitInstance(iifs);
    }

    @Override
    public Map<String, IfitResultPara> modifyIfitInstance(HttpContext httpContext,ModifyFlowInstanceInputInfo condis) throws ServiceException {
        return ifitInstanceService.modifyIfitInstance(condis);
    }

    @Override
    public Map<String, IfitResultPara> modifyIfitType(HttpContext httpContext, IfitConfigReq ifitConfigReq) throws ServiceException {
        // The only method here that passes its HttpContext on to the service; every other method
        // drops it.
        return ifitInstanceService.modifyIfitType(httpContext, ifitConfigReq);
    }

    @Override
    public Map<String, ResultPara> undeloyGlobalIfit(HttpContext httpContext, List<String> nodeids) throws ServiceException {
        return ifitInstanceService.undeloyGlobalIfit(nodeids);
    }

    @Override
    public CollectionOperResult deloySubscribe(HttpContext httpContext, SubscribeCfgRequest cfgRequest) throws ServiceException {
        return ifitInstanceService.deloySubscribe(cfgRequest);
    }

    @Override
    public String getSubscribeProgress(HttpContext httpContext, String taskid) throws ServiceException {
        return ifitInstanceService.getSubscribeProgress(taskid);
    }

    @Override
    public Map<String, DetailStatus> getSubscribeResult(HttpContext httpContext, String taskid) throws ServiceException {
        return ifitInstanceService.getSubscribeResult(taskid);
    }

    @Override
    public CollectionOperResult undeloySubscribe(HttpContext httpContext, String nodeid, String instanceid) throws ServiceException {
        return ifitInstanceService.undeloySubscribe(nodeid,instanceid);
    }

    @Override
    public Map<String, IfitResultPara> modifyPtnIfitInstance(HttpContext httpContext, List<ModifyFlowInstanceInputInfo> input) throws ServiceException {
        return ifitInstanceModifyService.modifyPtnIfitInstance(input);
    }
}
