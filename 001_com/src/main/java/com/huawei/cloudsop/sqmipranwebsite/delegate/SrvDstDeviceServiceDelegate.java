/*
 * Declares GET routes that list candidate source and destination resources as Strings. It also
 * declares download routes: startDownloadTask starts a task for the chosen test and device types,
 * and progress and download both take the same uuid query parameter.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by SrvDstDeviceServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_network/v1/srvdstdevice")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface SrvDstDeviceServiceDelegate {
    // This route and the next two declare no checked exception.
    @GET
    @Path("getDstL2VPN")
    String getDstL2VPN(HttpContext context);

    @GET
    @Path("getDstL3PTNTMPLS")
    String getDstL3PTNTMPLS(HttpContext context);

    @GET
    @Path("getDstL3PTNTMPLSMPLSTP")
    String getDstL3PTNTMPLSMPLSTP(HttpContext context);

    // Takes only the context and returns a String.
    @GET
    @Path("getDstNQAServer")
    String getDstNQAServer(HttpContext context) throws ServiceException;

    // Takes only the context and returns a String.
    @GET
    @Path("getDstNodeb")
    String getDstNodeb(HttpContext context) throws ServiceException;

    // Returns the source probe interfaces as a String.
    @GET
    @Path("getSrcProbeInterface")
    String getSrcProbeInterface(HttpContext context) throws ServiceException;

    // Takes only the context and returns a String.
    @GET
    @Path("getNEForDstIP")
    String getNEForDstIP(HttpContext context) throws ServiceException;

    // Overrides the interface-level JSON type with application/octet-stream and returns void.
    @GET
    @Path("download")
    @Produces({"application/octet-stream"})
    void download(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    // Returns an Integer for the task identified by uuid.
    @GET
    @Path("progress")
    Integer progress(HttpContext context, @QueryParam("uuid") String uuid) throws ServiceException;

    // Three query parameters select the test type and the source and target device types; no
    // ServiceException is declared.
    @POST
    @Path("startDownloadTask")
    String startDownloadTask(HttpContext context, @QueryParam("testType") String testType,
            @QueryParam("srcDevType") String srcDevType, @QueryParam("targetDevType") String targetDevType);
}
