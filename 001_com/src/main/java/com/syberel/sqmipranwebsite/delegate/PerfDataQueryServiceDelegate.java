/*
 * Declares performance-data routes under /app/sqm_ipran/v1/perfdataquery: create an export task
 * from an ExportReq, check a task's status, download its file and run a direct query.
 * getExportTaskStatus and download both take exportId, and crtExportTask returns a String.
 */
package com.syberel.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranwebsite.model.ExportReq;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;

/**
 * REST interface served by PerfDataQueryServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/perfdataquery")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface PerfDataQueryServiceDelegate {
    // Returns void with an octet-stream type, so no body is serialized from a return value.
    @GET
    @Path("download")
    @Produces({"application/octet-stream"})
    void download(HttpContext context, @QueryParam("exportId") String exportId) throws ServiceException;

    @GET
    @Path("getExportTaskStatus")
    String getExportTaskStatus(HttpContext context, @QueryParam("exportId") String exportId) throws ServiceException;

    @POST
    @Path("crtExportTask")
    String crtExportTask(HttpContext context, ExportReq req) throws ServiceException;

    // Mixes two query parameters, mapper and factoryName, with a PerfDataWebQryParam JSON body.
    @POST
    @Path("doQuery")
    String doQuery(HttpContext context, @QueryParam("mapper") String mapper, PerfDataWebQryParam perfDataWebQryParam,
            @QueryParam("factoryName") String factoryName) throws ServiceException;
}
