/*
 * Declares the POST routes that create TWAMP tests and the one that deploys them. Each create
 * route binds its JSON body to one request model and returns an OperationResult. TwampOnVPN wraps
 * a list of TwampOnNE, while TwampOnNE, TwampOnPTN and TwampOnProbe each pair sources, a
 * destination reflector group and parameters. Deploy takes only ids from the idArray query
 * parameter and returns nothing.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnNE;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnPTN;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnProbe;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnVPN;

/**
 * REST interface served by TwampMgrDelegateImpl. Routes: the service prefix and the method name.
 */
@Path("/app/sqm_network/v1/twampmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TwampMgrDelegate {
    @POST
    @Path("createOnVPN")
    OperationResult createOnVPN(HttpContext context, TwampOnVPN vo) throws ServiceException;

    // The ids arrive as one query string, not a list or a body, so the implementation must split
    // idArray itself.
    @POST
    @Path("deploy")
    void deploy(HttpContext context, @QueryParam("idArray") String idArray) throws ServiceException;

    @POST
    @Path("createOnNE")
    OperationResult createOnNE(HttpContext context, TwampOnNE twampOnNe) throws ServiceException;

    @POST
    @Path("createOnPTN")
    OperationResult createOnPTN(HttpContext context, TwampOnPTN twampOnPtn) throws ServiceException;

    @POST
    @Path("createOnProbe")
    OperationResult createOnProbe(HttpContext context, TwampOnProbe twampOnProbe) throws ServiceException;
}
