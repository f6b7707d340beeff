package com.huawei.sqm.uiframework;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.utraffic.cbb.common.log.LogLevel;
import com.utraffic.cbb.common.util.HttpContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes operation log records (who did what from where, with which result) to the operation
 * log "operationlog".
 */
public final class OperLogUtils {
    /**
     * Thread value of the caller's login address where no request is at hand.
     */
    public static final String LOGIN_ADDRESS = "operlogLoginAddress";

    /**
     * Thread value of the caller's user name where no request is at hand.
     */
    public static final String USER_NAME = "operlogUserName";

    private static final Logger OPERATION_LOG = LoggerFactory.getLogger("operationlog");

    private OperLogUtils() {
    }

    /**
     * Writes a record of the request's caller.
     *
     * @param context request
     * @param isSuccess result
     * @param operName operation
     * @param sourceName operated object
     * @param detailMsg details
     */
    public static void writeLog(HttpContext context, boolean isSuccess, String operName, String sourceName,
        String detailMsg) {
        writeLog(LogLevel.MINOR, new OperLogParams(HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context), operName, sourceName, detailMsg), isSuccess);
    }

    /**
     * Writes a record of the request's caller (a null result counts as failure).
     *
     * @param context request
     * @param isSuccess result
     * @param operName operation
     * @param sourceName operated object
     * @param detailMsg details
     */
    public static void writeLog(HttpContext context, Boolean isSuccess, String operName, String sourceName,
        String detailMsg) {
        writeLog(context, Boolean.TRUE.equals(isSuccess), operName, sourceName, detailMsg);
    }

    /**
     * Writes a record of the caller the current thread holds (see {@link ThreadLocalHolder}).
     *
     * @param isSuccess result
     * @param operName operation
     * @param sourceName operated object
     * @param detailMsg details
     */
    public static void writeLog(boolean isSuccess, String operName, String sourceName, String detailMsg) {
        Object address = ThreadLocalHolder.INSTANCE.get(LOGIN_ADDRESS);
        Object user = ThreadLocalHolder.INSTANCE.get(USER_NAME);
        writeLog(LogLevel.MINOR, new OperLogParams(address == null ? null : address.toString(),
            user == null ? null : user.toString(), operName, sourceName, detailMsg), isSuccess);
    }

    /**
     * Writes a record.
     *
     * @param params record
     * @param isSuccess result
     */
    public static void writeLog(OperLogParams params, boolean isSuccess) {
        writeLog(LogLevel.MINOR, params, isSuccess);
    }

    /**
     * Writes a record of a level.
     *
     * @param level level
     * @param params record
     * @param isSuccess result
     */
    public static void writeLog(LogLevel level, OperLogParams params, boolean isSuccess) {
        OPERATION_LOG.info("level={} user={} address={} operation={} source={} result={} detail={}", level,
            params.getUserName(), params.getLoginAddress(), params.getOperName(), params.getSourceName(),
            isSuccess ? "SUCCESS" : "FAILURE", params.getDetailMsg());
    }
}
