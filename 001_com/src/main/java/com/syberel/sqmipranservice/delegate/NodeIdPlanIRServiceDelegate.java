/*
 * Declares a single JSON endpoint that lists node-ID plan entries. Its prefix is
 * /sqmipranservice/v1/nodeid, not the /svc/sqm_ipran/v1 prefix used by the other interfaces.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

/**
 * REST interface served by NodeIdPlanIRServiceDelegateImpl. Route as NodeIdPlanServiceImp forwards
 * it (IFIT_NODE_ID_DATA).
 */
@Path("/sqmipranservice/v1/nodeid")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NodeIdPlanIRServiceDelegate {
    // POST to /sqmipranservice/v1/nodeid/planinfo/list. It has the same method name and types as
    // NodeIdPlanServiceDelegate's endpoint of that name but a different URL, so changing one route
    // leaves the other unchanged.
    @POST
    @Path("planinfo/list")
    NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(HttpContext context,
            QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq) throws ServiceException;
}
