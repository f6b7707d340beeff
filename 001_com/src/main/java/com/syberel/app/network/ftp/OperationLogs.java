/*
 * Writes one minor-level operation log entry for a browse action, translating the module and
 * operation keys into the system locale before passing them to the shared log utility.
 */
package com.syberel.app.network.ftp;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.utraffic.cbb.common.log.LogLevel;
import com.utraffic.cbb.common.log.LogResult;
import com.utraffic.cbb.common.log.OperationLogUtils;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.util.Locale;

public final class OperationLogs {

    private OperationLogs() {
    }

    /**
     * The module key is translated twice and fills two argument positions. The observed object is
     * passed through untranslated, and the boolean selects SUCCESSFUL or FAILURE. A null
     * httpContext throws NullPointerException.
     */
    public static void writeBrowseLogs(String moduleName, String operateName, String observedObject,
                                       boolean resultSuccess, HttpContext httpContext) {
        // The locale is read once per call, so all three message lookups use the same locale.
        Locale locale = SysEnvironment.getLocale();
        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage(moduleName, locale), ResourceUtil.getMessage(moduleName, locale),
                ResourceUtil.getMessage(operateName, locale), observedObject,
                resultSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }
}
