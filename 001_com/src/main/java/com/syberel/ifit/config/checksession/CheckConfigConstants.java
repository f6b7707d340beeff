/*
 * Constants for the secondary-authorization check: result strings, feature codes, the auth service
 * path and timeout, the operation and object identifiers sent to that service, and the markers
 * that CheckSession compares answers against or returns to callers. The service's need-check
 * answer is matched against CHECK_REQIRE ("REQIRE"), while callers receive WEB_REQUIRE
 * ("REQUIRE"), so these two strings are distinct values.
 */
package com.syberel.ifit.config.checksession;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CheckConfigConstants {

    private CheckConfigConstants() {

    }

    /**
     * 操作成功
     */
    public static final String OPERATION_RESULT_SUCCESS = "success";

    /**
     * 操作失败
     */
    public static final String OPERATION_RESULT_FAIL = "fail";

    /**
     * 节点FLOW配置码
     */
    public static final String FEATURE_NODEB_FLOW_MONITOR = "FEATURE_NODEB_FLOW_MONITOR";

    public static final String FEATURE_VLL = "FEATURE_VLL";

    /**
     * 二次鉴权接口
     */
    public static final String CHECK_SESSION_URL = "/rest/plat/secondaryauth/v1/auth";

    /**
     * 操作类型
     */
    public static final String OPERATION_TYPE_IFIT = "iFITConfigManagement";

    /**
     * 操作名称
     */
    public static final String OPERATION_NAME_NODE = "NodeFlowMonitorConfig";

    /**
     * 操作对象类型
     */
    public static final String OBJECT_TYPE_NODE = "NodeFlowMonitorConfigObjType";

    /**
     * 操作名称
     */
    public static final String OPERATION_NAME_HOP_BY_HOP = "HopbyHopMonitoringStrategy";

    /**
     * 操作对象类型
     */
    public static final String OBJECT_TYPE_HOP_BY_HOP = "HopbyHopMonitoringObjType";

    /**
     * Passed as the timeout of the POST that asks whether a check is needed.
     */
    public static final Integer TIME_OUT = 300;
    /**
     * 免二次鉴权
     */
    public static final String CHECK_EXEMPT = "EXEMPT";

    /**
     * 需要二次鉴权
     */
    public static final String CHECK_REQIRE = "REQIRE";

    /**
     * Used as the first-stage answer when that POST throws, and as the second-stage answer when
     * the PUT throws with an empty message.
     */
    public static final String CHECK_ERROR = "ERROR";

    /**
     * 需要二次鉴权
     */
    public static final String WEB_REQUIRE = "REQUIRE";

    /**
     * 免于二次鉴权
     */
    public static final String WEB_EXEMPT = "EXEMPT";

    /**
     * 二次鉴权用户不存在
     */
    public static final String NO_USER_INFO = "NO_USER_INFO";

    /**
     * 二次鉴权用户名为空
     */
    public static final String USER_INFO_IS_NULL = "USER_INFO_IS_NULL";

    /**
     * PTN域
     */
    public static final String DOMAIN_PTN = "ptn";

    public static final String DOMAIN_IP = "ip";

    /**
     * Unmodifiable list of twelve single-character strings covering quotes, separators, shell
     * operators, angle brackets, square brackets and the backtick.
     */
    public static final List<String> SPECIAL_WORD = Collections.unmodifiableList(
        Arrays.asList("\"", ",", "'", ";", "^", "|", "&", ">", "<", "[", "]", "`"));

}
