package com.syberel.srv.ipran.util;

import com.huawei.baize.base.io.ZipUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.IOException;

public final class ZipUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtil.class);

    private ZipUtil() {
    }

    /**
     * Zips filePath into zipFilePath, reporting an IOException as false after logging instead of
     * throwing, so callers must check the result.
     */
    public static boolean zip(String zipFilePath, String filePath) {
        try {
            ZipUtils.zipFiles(filePath, zipFilePath, false);
            return true;
        } catch (IOException e) {
            LOGGER.error("make zipFile failed.", new Object[0]);
            return false;
        }
    }
}
