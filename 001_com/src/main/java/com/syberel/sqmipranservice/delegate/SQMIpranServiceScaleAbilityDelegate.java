/*
 * Declares a single read-only JSON endpoint that returns a scale-ability response for a domain
 * type and a flow type.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.ScaleAbilityRsp;

/**
 * REST interface served by SQMIpranServiceScaleAbilityDelegateImpl. Routes: the service prefix and
 * the method name.
 */
@Path("/svc/sqm_ipran/v1/scaleability")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface SQMIpranServiceScaleAbilityDelegate {
    // GET at .../scaleability/getScaleAbility. domainType and flowType are separate query strings,
    // and no checked exception is declared.
    @GET
    @Path("getScaleAbility")
    ScaleAbilityRsp getScaleAbility(HttpContext context, @QueryParam("domainType") String domainType,
            @QueryParam("flowType") String flowType);
}
