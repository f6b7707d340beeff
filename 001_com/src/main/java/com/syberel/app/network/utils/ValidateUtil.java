/*
 * Decides whether a single string parameter is acceptable. isValidateParams runs its checks in a
 * fixed order. It first rejects a blank value or one longer than 255 characters, then any value
 * containing a forbidden substring. After that come the slash-and-dot check when pathFlag is false
 * and the dot check when it is true. Each rejection after the first is logged along with the
 * parameter.
 */
package com.syberel.app.network.utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数校验工具类
 *
 */
public final class ValidateUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ValidateUtil.class);
    /**
     * Each entry is matched as a substring of the lower-cased parameter. For example, "a_b" is
     * rejected because of "_". "/" is not in the list.
     */
    private static final String[] INVALID_CHARS = {";", "|", "||", "$", ">>", "<script", "<", ">", "%",
        "[", "^", "?", "(", ")", "&", "\\", "..", "#", "@", "*", ":", "!", "]", "{", "}",
        "-", "+", "=", "_", ".", ","};

    private ValidateUtil() {
    }

    /**
     * 检查参数是否合法
     *
     * @param param      校验的参数
     * @param pathFlag 是否检查路径
     * @return true-合法；false-非法
     */
    public static boolean isValidateParams(String param, boolean pathFlag) {
        if (validateParam(param)) {
            LOGGER.error(" Invalid parameter");
            return false;
        }
        for (String invalidChar : INVALID_CHARS) {
            if (param.toLowerCase(Locale.ENGLISH).contains(invalidChar)) {
                inputErrorLog(param);
                return false;
            }
        }
        if (!pathFlag && param.toLowerCase(Locale.ENGLISH).contains("/")
            && param.toLowerCase(Locale.ENGLISH).contains(".")) {
            inputErrorLog(param);
            return false;
        }
        if (validateParam(param, pathFlag)) {
            inputErrorLog(param);
            return false;
        }
        return true;
    }

    private static boolean validateParam(String param) {
        // A value of exactly 255 characters still passes; 256 fails.
        return  StringUtils.isBlank(param) || param.length() > 255; //校验参数不为空且长度不超过255
    }

    private static boolean validateParam(String param, boolean pathFlag) {
        // 检查路径时不允许包含"."
        return pathFlag && param.toLowerCase(Locale.ENGLISH).contains(".");
    }

    private static void inputErrorLog(String param) {
        if (LOGGER.isErrorEnabled()) {
            LOGGER.error(param + " is a invalid parameter");
        }
    }
}
