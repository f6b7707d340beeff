/*
 * Declares a single read-only JSON endpoint that looks up a license entry using two path segments.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.LicRsp;

/**
 * REST interface served by LicenseSrvDelegateImpl. Route as ScaleAbilityUtil calls it
 * (license/resources/NCE5GSvcAssuPer100BS).
 */
@Path("/svc/sqm_ipran/v1/license")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface LicenseSrvDelegate {
    // GET with template {category}/{id} under /svc/sqm_ipran/v1/license. For example,
    // license/resources/X binds category to "resources" and id to "X". No checked exception is
    // declared.
    @GET
    @Path("{category}/{id}")
    LicRsp getLicense(HttpContext httpContext, @PathParam("category") String category, @PathParam("id") String id);
}
