package com.utraffic.cbb.common.log;

import com.utraffic.cbb.common.util.HttpContextUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes operation log records (who did what from where, with which result) to the operation log
 * {@code operationlog}.
 */
public final class OperationLogUtils {
    private static final Logger OPERATION_LOG = LoggerFactory.getLogger("operationlog");

    private OperationLogUtils() {
    }

    /**
     * writes one operation log record
     *
     * @param request request of the operation, gives the user and the address
     * @param level level
     * @param appName application name
     * @param moduleName module name
     * @param operation operation name
     * @param detail operated object and details
     * @param result result
     */
    public static void writeLogString(HttpServletRequest request, LogLevel level, String appName, String moduleName,
        String operation, String detail, LogResult result) {
        OPERATION_LOG.info("level={} user={} address={} app={} module={} operation={} result={} detail={}", level,
            HttpContextUtil.getUserName(request), HttpContextUtil.getLoginAddress(request), appName, moduleName,
            operation, result, detail);
    }
}
