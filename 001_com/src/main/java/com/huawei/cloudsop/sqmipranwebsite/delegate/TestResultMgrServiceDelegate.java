/*
 * Declares one JSON GET route under the test-result manager prefix. The framework binds rstIndex,
 * testId and fields from the query string next to the HTTP context, and the answer comes back as a
 * String rather than a model.
 */
package com.huawei.cloudsop.sqmipranwebsite.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * REST interface served by TestResultMgrServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/app/sqm_network/v1/testresultmgr")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface TestResultMgrServiceDelegate {
    // The fields selector arrives as a single string, and testId is a long, so callers pass both
    // as plain query values.
    @GET
    @Path("getTestResults")
    String getTestResults(HttpContext context, @QueryParam("rstIndex") int rstIndex, @QueryParam("testId") long testId,
            @QueryParam("fields") String fields) throws ServiceException;
}
