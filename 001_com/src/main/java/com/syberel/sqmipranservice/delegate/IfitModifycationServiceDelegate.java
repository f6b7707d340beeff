/*
 * Declares a single JSON endpoint that changes a type setting from one modify request. It reports
 * the outcome as a map of result parameters.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitModifyReq;
import com.syberel.sqmipranservice.model.IfitResultPara;

import java.util.Map;

/**
 * REST interface served by IfitModifycationServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ifitmodifycation")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IfitModifycationServiceDelegate {
    // Uses PUT, not POST, at /svc/sqm_ipran/v1/ifitmodifycation/modifyIfitType. The reply maps a
    // string key to an IfitResultPara, so callers read one result per key rather than a single
    // status. The method may throw ServiceException.
    @PUT
    @Path("modifyIfitType")
    Map<String, IfitResultPara> modifyIfitType(HttpContext context, IfitModifyReq ifitModifyReq)
            throws ServiceException;
}
