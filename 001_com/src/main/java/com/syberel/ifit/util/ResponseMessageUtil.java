/*
 * Loads every file in the "/resp/" directory into a ResponseMenu when the class initializes, keyed
 * by file name, and answers lookups against those menus. getRes picks the success response first,
 * then the first matching special error, then the default error for the given file and operation.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public final class ResponseMessageUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseMessageUtil.class);
    
    
    /**
     * Read once at class load, so later locale changes are not seen.
     */
    private static String systemLocaleStr = DefaultEnvUtil.getOssLocale().toString();

    /**
     * Must stay declared above the static block: static initializers run in textual order, so
     * initResponseMenus needs this map already created.
     */
    private static Map<String, ResponseMenu> fileFullName2ResponseMenus 
        = new HashMap<>();

    private ResponseMessageUtil() {
        
    }

    public static boolean isEnglishEnv() {
        // Substring test on the whole locale string, e.g. "en_US" gives true and "zh_CN" gives
        // false.
        return systemLocaleStr.toLowerCase(Locale.ROOT).contains("en");
    }

    static {
        initResponseMenus();
    }

    private static void initResponseMenus() {
        LOGGER.info("start initResponseMenus");
        List<File> files = AnlyFileUtils.readDirFiles("/resp/");
        for (File file : files) {
            String str = null;
            try {
                LOGGER.info("start initResponseMenus,file:{}", file.getName());
                str = FileUtils.readFileToString(file, "utf-8");
            } catch (IOException e) {
                LOGGER.error("initResponseMenus error {}", e.getMessage());
            }

            ResponseMenu responseMenu = com.huawei.nce.analyzer.util.JsonUtils.fromJson(str, ResponseMenu.class);
            responseMenu.initMenu();
            // Keyed by file.getName(), the name without its directory, so callers pass only that
            // name.
            fileFullName2ResponseMenus.put(file.getName(), responseMenu);
        }
    }

    public static ResponseMessage getRes(String fileName, OptEnum opt, String code, String errorMsg) {

        ResponseMenu menu = fileFullName2ResponseMenus.get(fileName);
        ResponseFunction fun = menu.getFun(opt);

        ResponseMessage successRes = fun.getSuccessRes();

        // Success is checked first, so a code or message that matches both the success entry and
        // an error entry counts as success.
        if (successRes.isMathErrorCode(code) || successRes.isMathErrorMsg(errorMsg)) {
            return successRes;
        }

        for (ResponseMessage responseMessage : fun.getSpecialErrorResponses()) {
            if (responseMessage.isMathErrorCode(code) || responseMessage.isMathErrorMsg(errorMsg)) {
                return responseMessage;
            }
        }

        return fun.getDefaultErrorResponse();
    }

    
    public static ResponseMessage getFirstErrorLog(String respLogFileName, OptEnum opt) {
        
        ResponseMenu menu = fileFullName2ResponseMenus.get(respLogFileName);
        ResponseFunction fun = menu.getFun(opt);

        return fun.getDefaultErrorResponse();
    }
}
