package com.syberel.ifit.config.service;

import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;
import com.syberel.sqmipranservice.model.WhiteListReq;

/**
 * Every method returns its result as a String rather than a typed object. Most methods take the
 * HttpContext first, but deleteDeviceInfoById takes it last, so argument order must be checked at
 * each call. deleteWhiteList accepts an array of ids in one call.
 */
public interface EsqmWhiteListService {
    /**
     * qurey white lists from dataBase according to query parameters
     * @param httpContext http @header
     * @param whiteListQueryParameter effective period start time
     * @return
     */
    String getWhiteLists(HttpContext httpContext, WhiteListQueryReq whiteListQueryParameter);

    /**
     * get ip prefixes info and device information according to querytype ,ipprefixes if querytype =1 and deviceInfo of querytype =2
     * @param httpContext http @header
     * @param whiteListQueryParameter effective period start time ,endTime,ipOrDevAliasPattern
     * @return
     */
    public String getIPPrefixes(HttpContext httpContext,WhiteListQueryReq whiteListQueryParameter);

    /**
     * get device info from local controller  || rssdms according to facilityId
     * @param httpContext http @header
     * @param whiteListQueryParameter effective period start time , endTime,ipOrDevAliasPattern
     * @return
     */
    public String getDeviceInfos(HttpContext httpContext,WhiteListQueryReq whiteListQueryParameter);

    /**
     * create white list and interact to remoting controller for config in AGG and LOCAL controller
     * @param httpContext http @header
     * @param whiteListReq http@body
     * @return
     */
    String createWhiteList(HttpContext httpContext, WhiteListReq whiteListReq);

    /**
     * delete white lists by white lists id array, data in dataBase and remoting controller will delete together
     * @param httpContext http @header
     * @param whiteListIds
     * @return
     */
    String deleteWhiteList(HttpContext httpContext,String[] whiteListIds);

    /**
     * delete device information from DB v_ifit_esqm_device_alias by nodeExtId
     * @param nodeExtId
     * @return
     */
    String deleteDeviceInfoById(String nodeExtId,HttpContext contextHeader);
}
