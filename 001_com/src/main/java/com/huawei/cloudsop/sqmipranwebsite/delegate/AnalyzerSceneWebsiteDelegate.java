/*
 * Declares a single JSON GET endpoint under the analyzerscene prefix. It takes only the HTTP
 * context and has no query parameters.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.model.AnalyzerSceneInfo;

/**
 * REST interface served by AnalyzerSceneWebsiteDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_network/v1/analyzerscene")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface AnalyzerSceneWebsiteDelegate {
    // Resolves to /app/sqm_network/v1/analyzerscene/getAnalyzerScene; failures surface as
    // ServiceException.
    @GET
    @Path("getAnalyzerScene")
    AnalyzerSceneInfo getAnalyzerScene(HttpContext context) throws ServiceException;
}
