/*
 * Declares the iFIT node routes under /svc/sqm-network/v1/ifit/nodes, a prefix written with a
 * hyphen where the other route interfaces in this package use an underscore, so callers must use
 * it exactly. Deploy, undeploy and modify actions are POSTs to fixed action paths with their input
 * in the JSON body. The subscribe-task routes create a task and then read its progress and its
 * result by task id.
 */
package com.huawei.cloudsop.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.SubscribeCfgRequest;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitResultPara;
import com.syberel.sqmipranservice.model.NodeID;
import com.syberel.ifit.config.pool.model.ResultPara;

import java.util.List;
import java.util.Map;

/**
 * REST interface served by InstanceDeployResourceDelegateImpl. Routes as ConfigProxyImpl,
 * Srv6VpnMonitorService, Srv6SubscriptionEnableAtomicService and
 * IfitModifycationServiceDelegateImpl call them (ForwardRequest IFIT_*); the rest: the same prefix.
 */
@Path("/svc/sqm-network/v1/ifit/nodes")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface InstanceDeployResourceDelegate {
    // Takes a JSON list of FlowInstanceInputInfo and returns results keyed by string; undeploy
    // below uses the same input and result types on another path.
    @POST
    @Path("actions/deploy")
    Map<String, IfitResultPara> createIfitInstance(HttpContext httpContext, List<FlowInstanceInputInfo> iifs)
            throws ServiceException;

    // The body is a plain list of node ID strings; the global undeploy route takes the same shape.
    @POST
    @Path("actions/globaldeploy")
    Map<String, ResultPara> deloyGlobalIfit(HttpContext httpContext, List<String> nodeIDs) throws ServiceException;

    @POST
    @Path("actions/node-id")
    Map<String, ResultPara> deloyIfitNodeId(HttpContext httpContext, List<NodeID> nodeIdConfigs)
            throws ServiceException;

    @POST
    @Path("actions/undeploy")
    Map<String, IfitResultPara> deleteIfitInstance(HttpContext httpContext, List<FlowInstanceInputInfo> iifs)
            throws ServiceException;

    // Takes a single ModifyFlowInstanceInputInfo, whereas actions/modify-ptn takes a list of them.
    @POST
    @Path("actions/modify")
    Map<String, IfitResultPara> modifyIfitInstance(HttpContext httpContext, ModifyFlowInstanceInputInfo condis)
            throws ServiceException;

    @POST
    @Path("actions/modify-type")
    Map<String, IfitResultPara> modifyIfitType(HttpContext httpContext, IfitConfigReq ifitConfigReq)
            throws ServiceException;

    @POST
    @Path("actions/globalundeploy")
    Map<String, ResultPara> undeloyGlobalIfit(HttpContext httpContext, List<String> nodeids) throws ServiceException;

    // POST creates a subscribe task; the two GET routes below read a task's progress and result
    // through the taskId path parameter.
    @POST
    @Path("subscribe-task")
    CollectionOperResult deloySubscribe(HttpContext httpContext, SubscribeCfgRequest cfgRequest)
            throws ServiceException;

    // Progress comes back as a plain String rather than a typed object.
    @GET
    @Path("subscribe-task/{taskId}")
    String getSubscribeProgress(HttpContext httpContext, @PathParam("taskId") String taskid) throws ServiceException;

    @GET
    @Path("subscribe-task/{taskId}/result")
    Map<String, DetailStatus> getSubscribeResult(HttpContext httpContext, @PathParam("taskId") String taskid)
            throws ServiceException;

    // DELETE with the node id in the path and the instance id in the query key instanceId.
    @DELETE
    @Path("{nodeid}/unsubscribe")
    CollectionOperResult undeloySubscribe(HttpContext httpContext, @PathParam("nodeid") String nodeid,
            @QueryParam("instanceId") String instanceid) throws ServiceException;

    @POST
    @Path("actions/modify-ptn")
    Map<String, IfitResultPara> modifyPtnIfitInstance(HttpContext httpContext, List<ModifyFlowInstanceInputInfo> input)
            throws ServiceException;
}
