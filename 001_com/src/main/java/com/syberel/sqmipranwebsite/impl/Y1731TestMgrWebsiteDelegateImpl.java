/*
 * Forwards Y.1731 test-task page queries to the service delegate, along with batch create, delete
 * and reconfigure calls. Each batch call first writes a localized operation-log entry, then calls
 * the service. Each result is turned into the website's Page or OperationResult by serializing it
 * to JSON and parsing it back, so fields carry over only where their JSON names match.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.sqmipranservice.delegate.Y1731TestMgrDelegate;
import com.syberel.sqmipranwebsite.delegate.Y1731TestMgrWebsiteDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Y1731检测任务website
 */
@Component
public class Y1731TestMgrWebsiteDelegateImpl implements Y1731TestMgrWebsiteDelegate {
    @Autowired
    private Y1731TestMgrDelegate y1731TestMgrDelegate;

    public Y1731TestMgrWebsiteDelegateImpl() {
    }

    @Override
    public Page get1731Test(HttpContext context, String page) throws ServiceException {
        // The page argument is passed through as a string; no paging values are parsed here.
        return JsonUtil.fromJson(JsonUtil.toJson(y1731TestMgrDelegate.get1731Test(context, page)), Page.class);
    }

    @Override
    public OperationResult batchCreate1731Test(HttpContext context, Y1731TestReq y1731TestReq)
            throws ServiceException {
        // The source and operation names are looked up in the request locale; the same two keys
        // are used by all three batch operations.
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.y1731.srcTest", loc);
        String operationName = ResourceUtil.getMessage("com.syberel.app.y1731.optTest", loc);
        // The log entry is written with a success flag before the service call, so it is recorded
        // even if the call then fails or throws.
        OperLogUtils.writeLog(context, true, operationName, sourceName, ResourceUtil.getMessage("com.syberel.app.y1731.create", loc));
        // Copies the request for the service by JSON round trip.
        com.syberel.sqmipranservice.model.Y1731TestReq y1731TestReqSeries =
                JsonUtil.fromJson(JsonUtil.toJson(y1731TestReq), com.syberel.sqmipranservice.model.Y1731TestReq.class);
        return JsonUtil
            .fromJson(JsonUtil.toJson(y1731TestMgrDelegate.batchCreate1731Test(context, y1731TestReqSeries)),
                OperationResult.class);
    }

    @Override
    public OperationResult batchDelete1731Test(HttpContext context, String ids, String isForceDelete)
            throws ServiceException {
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.y1731.srcTest", loc);
        String operationName = ResourceUtil.getMessage("com.syberel.app.y1731.optTest", loc);
        // The log detail key differs per operation; the ids and isForceDelete strings go to the
        // service untouched.
        OperLogUtils.writeLog(context, true, operationName, sourceName, ResourceUtil.getMessage("com.syberel.app.y1731.delete", loc));
        return JsonUtil
            .fromJson(JsonUtil.toJson(y1731TestMgrDelegate.batchDelete1731Test(context, ids, isForceDelete)),
                OperationResult.class);
    }

    @Override
    public OperationResult batchReconfig1731Test(HttpContext context, String ids) throws ServiceException {
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.y1731.srcTest", loc);
        String operationName = ResourceUtil.getMessage("com.syberel.app.y1731.optTest", loc);
        OperLogUtils.writeLog(context, true, operationName, sourceName, ResourceUtil.getMessage("com.syberel.app.y1731.reconfig", loc));
        // The ids string goes to the service as given, with no splitting or validation here.
        return JsonUtil.fromJson(JsonUtil.toJson(y1731TestMgrDelegate.batchReconfig1731Test(context, ids)),
            OperationResult.class);
    }
}
