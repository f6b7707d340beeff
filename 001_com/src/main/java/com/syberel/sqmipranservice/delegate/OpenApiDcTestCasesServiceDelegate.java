/*
 * Declares a single JSON endpoint that receives a test case message and returns a String reply.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.DCTestCaseMessage;

/**
 * REST interface served by OpenApiDcTestCasesServiceDelegateImpl. Routes: the service prefix and
 * the method name.
 */
@Path("/svc/sqm_ipran/v1/openapidctestcases")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface OpenApiDcTestCasesServiceDelegate {
    // POST to /svc/sqm_ipran/v1/openapidctestcases/operateTestCases. The operation is carried
    // inside DCTestCaseMessage, not in the route. The method may throw ServiceException.
    @POST
    @Path("operateTestCases")
    String operateTestCases(HttpContext context, DCTestCaseMessage testCaseBody) throws ServiceException;
}
