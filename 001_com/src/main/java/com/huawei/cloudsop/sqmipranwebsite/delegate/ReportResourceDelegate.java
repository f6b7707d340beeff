/*
 * Declares one POST route that takes an AreaQualityReport JSON body and returns a String from
 * report creation.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.model.AreaQualityReport;

/**
 * REST interface served by ReportResourceDelegateImpl. Routes: the service prefix and the method
 * name.
 */
@Path("/app/sqm_network/v1/report")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface ReportResourceDelegate {
    // Resolves to /app/sqm_network/v1/report/createReport; errors are reported through
    // ServiceException.
    @POST
    @Path("createReport")
    String createReport(HttpContext context, AreaQualityReport vo) throws ServiceException;
}
