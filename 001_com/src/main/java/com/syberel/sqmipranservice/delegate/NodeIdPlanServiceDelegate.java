/*
 * Declares JSON endpoints that count, create, list, and delete node-ID plan segments. The two
 * count queries return QueryCountResponse. Create, list, and delete return NodeIdPlanInfoRsp. The
 * two list variants differ only by route and by the ownerId query filter.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryCountResponse;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

/**
 * REST interface served by NodeIdPlanServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_ipran/v1/nodeidplan")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NodeIdPlanServiceDelegate {
    // GET at .../nodeidplan/getAssignedNodeIdIfitNeAmount. segmentStart and segmentEnd bind as int
    // query parameters, so non-numeric values cannot bind.
    @GET
    @Path("getAssignedNodeIdIfitNeAmount")
    QueryCountResponse getAssignedNodeIdIfitNeAmount(HttpContext context, @QueryParam("segmentStart") int segmentStart,
            @QueryParam("segmentEnd") int segmentEnd) throws ServiceException;

    // POST at .../nodeidplan/createNodeIdPlanInfo. The new plan entry is the unannotated
    // NodeIdPlanInfo argument.
    @POST
    @Path("createNodeIdPlanInfo")
    NodeIdPlanInfoRsp createNodeIdPlanInfo(HttpContext context, NodeIdPlanInfo nodeIdPlanInfo) throws ServiceException;

    // POST at .../nodeidplan/queryNodeIdPlanInfoListForSuper. It uses the same request type as
    // queryNodeIdPlanInfoList but takes no ownerId.
    @POST
    @Path("queryNodeIdPlanInfoListForSuper")
    NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(HttpContext context,
            QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq) throws ServiceException;

    // POST at .../nodeidplan/queryNodeIdPlanInfoList. The criteria come in the request object, and
    // ownerId arrives separately as a query string.
    @POST
    @Path("queryNodeIdPlanInfoList")
    NodeIdPlanInfoRsp queryNodeIdPlanInfoList(HttpContext context, QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq,
            @QueryParam("ownerId") String ownerId) throws ServiceException;

    // DELETE at .../nodeidplan/deleteNodeIdPlanInfo. The segment to remove is identified by the
    // int query parameter segmentNo.
    @DELETE
    @Path("deleteNodeIdPlanInfo")
    NodeIdPlanInfoRsp deleteNodeIdPlanInfo(HttpContext context, @QueryParam("segmentNo") int segmentNo)
            throws ServiceException;

    // GET at .../nodeidplan/getNeedReassignedNodeIdNeAmount. It is filtered by the cfgType query
    // string and returns a count response.
    @GET
    @Path("getNeedReassignedNodeIdNeAmount")
    QueryCountResponse getNeedReassignedNodeIdNeAmount(HttpContext context, @QueryParam("cfgType") String cfgType)
            throws ServiceException;
}
