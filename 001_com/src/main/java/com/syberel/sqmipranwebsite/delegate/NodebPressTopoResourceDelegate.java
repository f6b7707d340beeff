/*
 * Declares NodeB topology routes under /app/sqm_ipran/v1/nodebpresstopo: a cross-domain topology
 * read and a sync, both keyed by nodebId, plus a topology download, a multipart upload and port
 * and quality indicator queries. Every route except downloadTopo returns a String.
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
import com.syberel.app.topo.vo.TopoVo;

import java.util.List;

/**
 * REST interface served by NodebPressTopoResourceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_ipran/v1/nodebpresstopo")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface NodebPressTopoResourceDelegate {
    // Reads with GET, while synTopo uses POST with the same nodebId query parameter.
    @GET
    @Path("getCrossdominTopo")
    String getCrossdominTopo(HttpContext httpContext, @QueryParam("nodebId") String nodebId) throws ServiceException;

    @GET
    @Path("downloadTopo")
    @Produces({"application/octet-stream"})
    void downloadTopo(HttpContext httpContext) throws ServiceException;

    @POST
    @Path("synTopo")
    String synTopo(HttpContext httpContext, @QueryParam("nodebId") String nodebId) throws ServiceException;

    // Consumes multipart/form-data, which overrides the class JSON type for this route only.
    @POST
    @Path("exportTopo")
    @Consumes({"multipart/form-data"})
    String exportTopo(HttpContext httpContext, @QueryParam("uuid") String uuid) throws ServiceException;

    // The unannotated list is the JSON body, an array of port uuid strings.
    @POST
    @Path("portIndicator")
    String portIndicator(HttpContext httpContext, List<String> portUuids) throws ServiceException;

    @POST
    @Path("queryQualityIndicator")
    String queryQualityIndicator(HttpContext httpContext, TopoVo topoInfo) throws ServiceException;
}
