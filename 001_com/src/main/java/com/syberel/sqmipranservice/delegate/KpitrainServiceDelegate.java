package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.KpiTrainRsp;

/**
 * REST interface served by KpitrainServiceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/svc/sqm_ipran/v1/kpitrain")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface KpitrainServiceDelegate {
    @GET
    @Path("getKpitrainStatus")
    KpiTrainRsp getKpitrainStatus(HttpContext httpContext);
}
