/*
 * Builds the paths the export uses. These are a base directory under the application temp
 * directory, a per-type temp directory named by begin time, per-slice part files inside it, and
 * the final and .tmp result names stamped with the shifted current time.
 */
package com.syberel.app.nbi.transferprotocolclient;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.sqm.network.vo.ExportResultVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ExportUtils.class);

    private static final String FILE_NAME_TEMPLATE = "%s%sResults_%s.csv";

    private ExportUtils() {
    }

    /**
     * Subtracts the JVM raw offset, which the formatter adds back, and then subtracts
     * timezoneOffset. With -28800000 this is the UTC wall time plus eight hours; in a UTC+1 zone,
     * 1 h is removed and re-added before the 8 h shift.
     */
    public static String getExportFilePath(String testType, int timezoneOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS",
                Locale.getDefault(Locale.Category.FORMAT));
        return String.format(FILE_NAME_TEMPLATE, getExportDir(), testType,
                sdf.format(System.currentTimeMillis() - TimeZone.getDefault().getRawOffset() - timezoneOffset));
    }

    public static String getTmpExportFilePath(String testType, int timezoneOffset) {
        return getExportFilePath(testType, timezoneOffset) + ".tmp";
    }

    /**
     * Two exports of the same type with the same begin time, to the second, map to the same
     * directory.
     */
    public static String getTmpExportDirPath(ExportResultVo exportRstVo) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault(Locale.Category.FORMAT));
        return getExportDir() + exportRstVo.getTestType()
                + "_" + sdf.format(exportRstVo.getBeginTime());
    }

    public static String getCsvFilePath(ExportResultVo exportRstVo, int startIndex, int endIndex) {
        String tmpExportDirPath = getTmpExportDirPath(exportRstVo);
        String csvFileName = exportRstVo.getTestType() + "_" + startIndex + "_" + endIndex + ".csv";
        return tmpExportDirPath + File.separator + csvFileName;
    }

    public static void deleteFile(File target) {
        if (target.exists()) {
            boolean success = target.delete();
            LOG.warn("delete temp dir {} result: {}", target.getName(), success);
        }
    }

    /**
     * Guarantees a trailing slash, because callers append file names directly.
     */
    public static String getExportDir() {
        String home = DefaultEnvUtil.getAppTmpDir();
        if (!home.endsWith("/")) {
            home += "/";
        }

        return home;
    }
}
