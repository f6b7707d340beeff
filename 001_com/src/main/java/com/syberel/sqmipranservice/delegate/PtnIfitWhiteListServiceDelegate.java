/*
 * Declares JSON endpoints for whitelist groups, rules, group members, task detail, and batch
 * import. Group and rule reads return WhiteListCfgRsp, and most changes do too. Member changes
 * name the group by the "id" query string and put the device ids in a WhiteListGroupDeviceInfoReq
 * body.
 */
package com.syberel.sqmipranservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.DeviceInvQueryResp;
import com.syberel.sqmipranservice.model.GroupInfoReq;
import com.syberel.sqmipranservice.model.RuleInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListGroupDeviceInfoReq;
import com.syberel.sqmipranservice.model.WhiteListResolveReq;
import com.syberel.sqmipranservice.model.WhiteListResolvedDetailRsp;

/**
 * REST interface served by PtnIfitWhiteListServiceDelegateImpl. Routes: the service prefix and the
 * method name.
 */
@Path("/svc/sqm_ipran/v1/ptnifitwhitelist")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface PtnIfitWhiteListServiceDelegate {
    // POST at .../ptnifitwhitelist/getWhiteListTaskDetail. It is a read that uses POST, taking a
    // WhiteListResolveReq body.
    @POST
    @Path("getWhiteListTaskDetail")
    WhiteListResolvedDetailRsp getWhiteListTaskDetail(HttpContext httpContext,
            WhiteListResolveReq whiteListResolvedDetailRspData) throws ServiceException;

    // GET at .../getGroupInfo. It takes no filter, so any selection is left to the implementation.
    @GET
    @Path("getGroupInfo")
    WhiteListCfgRsp getGroupInfo(HttpContext httpContext) throws ServiceException;

    // GET at .../getRuleInfo. Like getGroupInfo, it takes no parameters and returns
    // WhiteListCfgRsp.
    @GET
    @Path("getRuleInfo")
    WhiteListCfgRsp getRuleInfo(HttpContext httpContext) throws ServiceException;

    // POST at .../configureGroup, with the group settings in GroupInfoReq.
    @POST
    @Path("configureGroup")
    WhiteListCfgRsp configureGroup(HttpContext httpContext, GroupInfoReq groupInfoReq) throws ServiceException;

    // GET at .../getGroupDeviceInfo for the group named by "id". It is the one method here that
    // declares no ServiceException.
    @GET
    @Path("getGroupDeviceInfo")
    DeviceInvQueryResp getGroupDeviceInfo(HttpContext context, @QueryParam("id") String id);

    // POST at .../addGroupDeviceInfo. The group comes from the "id" query string and the device
    // ids from the body.
    @POST
    @Path("addGroupDeviceInfo")
    WhiteListCfgRsp addGroupDeviceInfo(HttpContext context, @QueryParam("id") String id,
            WhiteListGroupDeviceInfoReq devIds) throws ServiceException;

    // POST, not DELETE, at .../deleteGroupDeviceInfo. It has the same parameter shape as
    // addGroupDeviceInfo.
    @POST
    @Path("deleteGroupDeviceInfo")
    WhiteListCfgRsp deleteGroupDeviceInfo(HttpContext context, @QueryParam("id") String id,
            WhiteListGroupDeviceInfoReq devIds) throws ServiceException;

    // POST at .../configureRule, with the rule settings in RuleInfoReq.
    @POST
    @Path("configureRule")
    WhiteListCfgRsp configureRule(HttpContext httpContext, RuleInfoReq ruleInfoRequest) throws ServiceException;

    // POST at .../whiteListBatchImport. The file description arrives as the fileInfo query string,
    // and the reply is a String.
    @POST
    @Path("whiteListBatchImport")
    String whiteListBatchImport(HttpContext httpContext, @QueryParam("fileInfo") String fileInfo)
            throws ServiceException;
}
