package com.utraffic.cbb.common.util;

import com.huawei.bsp.roa.common.HttpContext;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the caller of a REST call from its request: the user id from the token header {@code X-Auth-Token}
 * ("user id" or "user id:project id"), the user name from {@code X-User-Name} (the user id when absent), the roles
 * from {@code X-User-Roles} (separated by "&" or ",") and the login address from {@code X-Forwarded-For} or the peer address.
 */
public final class HttpContextUtil {
    private static final String TOKEN_HEADER = "X-Auth-Token";

    private static final String USER_NAME_HEADER = "X-User-Name";

    private static final String ROLES_HEADER = "X-User-Roles";

    private static final String FORWARDED_FOR_HEADER = "X-Forwarded-For";

    private HttpContextUtil() {
    }

    /**
     * login address of the caller
     *
     * @param context http context
     * @return address, "" when unknown
     */
    public static String getLoginAddress(HttpContext context) {
        return getLoginAddress(context == null ? null : context.getHttpServletRequest());
    }

    /**
     * login address of the caller
     *
     * @param request request
     * @return address, "" when unknown
     */
    public static String getLoginAddress(HttpServletRequest request) {
        if (request == null) {
            return "";
        }
        String forwarded = request.getHeader(FORWARDED_FOR_HEADER);
        if (StringUtils.isNotBlank(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return StringUtils.defaultString(request.getRemoteAddr());
    }

    /**
     * user name of the caller
     *
     * @param context http context
     * @return user name, "" when unknown
     */
    public static String getUserName(HttpContext context) {
        return getUserName(context == null ? null : context.getHttpServletRequest());
    }

    /**
     * user name of the caller
     *
     * @param request request
     * @return user name, "" when unknown
     */
    public static String getUserName(HttpServletRequest request) {
        if (request == null) {
            return "";
        }
        String name = request.getHeader(USER_NAME_HEADER);
        return StringUtils.isNotBlank(name) ? name.trim() : getUserID(request);
    }

    /**
     * user id of the caller
     *
     * @param context http context
     * @return user id, "" when unknown
     */
    public static String getUserID(HttpContext context) {
        return getUserID(context == null ? null : context.getHttpServletRequest());
    }

    private static String getUserID(HttpServletRequest request) {
        String token = request == null ? null : request.getHeader(TOKEN_HEADER);
        if (StringUtils.isBlank(token)) {
            return "";
        }
        int colon = token.indexOf(':');
        return (colon < 0 ? token : token.substring(0, colon)).trim();
    }

    /**
     * roles of the caller, joined by "&"
     *
     * @param context http context
     * @return roles, "" when none
     */
    public static String getRoleList(HttpContext context) {
        HttpServletRequest request = context == null ? null : context.getHttpServletRequest();
        String roles = request == null ? null : request.getHeader(ROLES_HEADER);
        if (StringUtils.isBlank(roles)) {
            return "";
        }
        return Arrays.stream(roles.split("[,&]")).map(String::trim).filter(StringUtils::isNotEmpty)
            .collect(Collectors.joining("&"));
    }
}
