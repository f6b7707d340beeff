/*
 * Declares template-processing routes under /app/sqm_ipran/v1/iprantemplateprocess: an upload, a
 * template export, a progress query and a uuid generator. template and progress both take a uuid
 * query parameter, and genUUID returns a String.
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
import com.huawei.cloudsop.sqmipranwebsite.model.ProgressInfo;

import java.util.List;

/**
 * REST interface served by IpranTemplateProcessDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/iprantemplateprocess")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface IpranTemplateProcessDelegate {
    // This method-level Consumes replaces the class's JSON type for this route only, so it accepts
    // multipart form data.
    @POST
    @Path("template")
    @Consumes({"multipart/form-data"})
    String template(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    // Returns void, so no body is serialized from a return value even though the route declares an
    // octet-stream type.
    @GET
    @Path("exportTemplate")
    @Produces({"application/octet-stream"})
    void exportTemplate(HttpContext context) throws ServiceException;

    @GET
    @Path("progress")
    List<ProgressInfo> progress(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    @POST
    @Path("genUUID")
    String genUUID(HttpContext context) throws ServiceException;
}
