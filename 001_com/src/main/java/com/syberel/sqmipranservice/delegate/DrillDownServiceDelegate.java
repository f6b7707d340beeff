/*
 * REST contract for drill-down queries: a single POST endpoint reads a JSON body into an IfInfoDto
 * and answers with a PerfAndOverThrDto as JSON.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfInfoDto;
import com.syberel.sqmipranservice.model.PerfAndOverThrDto;

/**
 * REST interface served by DrillDownServiceDelegateImpl. Route as ForwardRequest names it
 * (IFIT_GET_PORT_DATA).
 */
@Path("/sqmipranservice/v1/drill-down")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface DrillDownServiceDelegate {
    // Full path is /sqmipranservice/v1/drill-down/if-perf-and-overthr, without the /svc prefix the
    // other delegates use; failures surface as ServiceException.
    @POST
    @Path("if-perf-and-overthr")
    PerfAndOverThrDto qryPerfAndOverThr(HttpContext context, IfInfoDto ifInfoDto) throws ServiceException;
}
