/*
 * Declares JSON endpoints that create three kinds of test cases, delete, start, and stop them, and
 * query their status. Each operation has its own input model. None of the methods declares
 * ServiceException.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.CreateIfitTestcaseInput;
import com.syberel.sqmipranservice.model.CreateTwampTestcaseInput;
import com.syberel.sqmipranservice.model.CreateY1731TestcaseInput;
import com.syberel.sqmipranservice.model.DeleteTestcasesInput;
import com.syberel.sqmipranservice.model.QueryTestcaseStatusInput;
import com.syberel.sqmipranservice.model.QueryTestcaseStatusOutput;
import com.syberel.sqmipranservice.model.StartTestcasesInput;
import com.syberel.sqmipranservice.model.StopTestcasesInput;

/**
 * REST interface served by OpenApiOAMTestCasesServiceDelegateImpl. Routes: the service prefix and
 * the method name.
 */
@Path("/svc/sqm_ipran/v1/openapioamtestcases")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface OpenApiOAMTestCasesServiceDelegate {
    // POST at .../openapioamtestcases/createIfitTestCase. Its route name is singular, while the
    // other two create routes are plural. It returns nothing.
    @POST
    @Path("createIfitTestCase")
    void createIfitTestCase(HttpContext context, CreateIfitTestcaseInput createIfitTestcase);

    // POST at .../createTwampTestCases, with a CreateTwampTestcaseInput body. It returns nothing.
    @POST
    @Path("createTwampTestCases")
    void createTwampTestCases(HttpContext context, CreateTwampTestcaseInput createTwampTestcase);

    // POST at .../createY1731TestCases, with a CreateY1731TestcaseInput body. It returns nothing.
    @POST
    @Path("createY1731TestCases")
    void createY1731TestCases(HttpContext context, CreateY1731TestcaseInput createY1731Testcase);

    // POST, not DELETE, at .../deleteTestCases. The test cases to remove are named in
    // DeleteTestcasesInput.
    @POST
    @Path("deleteTestCases")
    void deleteTestCases(HttpContext context, DeleteTestcasesInput deleteTestcases);

    // POST at .../queryTestCases. This is the only method in this interface that returns data, a
    // QueryTestcaseStatusOutput.
    @POST
    @Path("queryTestCases")
    QueryTestcaseStatusOutput queryTestCases(HttpContext context, QueryTestcaseStatusInput queryTestcaseStatus);

    // POST at .../startTestCases, with a StartTestcasesInput body. It returns nothing.
    @POST
    @Path("startTestCases")
    void startTestCases(HttpContext context, StartTestcasesInput startTestcases);

    // POST at .../stopTestCases, with a StopTestcasesInput body. It returns nothing.
    @POST
    @Path("stopTestCases")
    void stopTestCases(HttpContext context, StopTestcasesInput stopTestcases);
}
