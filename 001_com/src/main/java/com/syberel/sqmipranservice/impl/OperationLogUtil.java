/*
 * Writes OpenAPI operation-log entries on a shared fixed-size thread pool, so callers do not wait
 * for the write.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.utraffic.cbb.common.log.LogLevel;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.concurrent.ExecutorService;

public final class OperationLogUtil {

    /**
     * Shared by all callers for the life of the class, with at most 10 concurrent log writes.
     */
    private static final ExecutorService OPERATION_LOGEXE = SQMExecutors.newFixedThreadPool(10,
        "saveY17310OperLog");

    private static final String OPEN_API = "openAPI";

    private OperationLogUtil() {
    }

    public static void excuteThread(String actionName, String actionDetail,
                                    HttpContext context,
                                    boolean isSuccess) {
        // The context is read on the worker thread, after excuteThread has returned. The entry is
        // written at MINOR level with "openAPI" as its source.
        OPERATION_LOGEXE.execute(() -> {
            String localAddress = HttpContextUtil.getLoginAddress(context);
            String userName = HttpContextUtil.getUserName(context);

            OperLogUtils.writeLog(
                    LogLevel.MINOR,
                    new OperLogParams(localAddress, userName, actionName, OPEN_API,
                            actionDetail), isSuccess);
        });
    }
}
