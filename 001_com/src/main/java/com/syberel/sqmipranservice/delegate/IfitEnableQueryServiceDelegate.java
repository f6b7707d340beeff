/*
 * REST contract with one POST endpoint, /svc/sqm_ipran/v1/ifitenablequery/queryNodeState, that
 * reads a QueryIfitEnableStateRequest JSON body and answers with a QueryIfitEnableStateResponse.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;

/**
 * REST interface served by IfitEnableQueryServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitenablequery")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitEnableQueryServiceDelegate {
    // Shares its request and response models with queryIfitEnableState of
    // IfitGlobalEnableServiceDelegate; only the path differs.
    @POST
    @Path("queryNodeState")
    QueryIfitEnableStateResponse queryNodeState(HttpContext context, QueryIfitEnableStateRequest request)
            throws ServiceException;
}
