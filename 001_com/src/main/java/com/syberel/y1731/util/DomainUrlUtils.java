/*
 * Maps an owner's controller to one of two northbound URL sets and returns the path for a
 * requested operation. A static initializer fills a table from domain to (operation key to path).
 * isAcwanByOwnerId queries the controller for an ownerId once, remembers the result, and reports
 * whether its product name is ACWAN(IPRAN). getUrlByOwnerId uses that answer to pick a table, and
 * getTestCaseUrlByOwnerIdAndMethodType first turns an HTTP method name into an operation key. The
 * two caches are static, shared across threads and filled only after a successful controller
 * lookup, so a failed lookup is tried again on the next call.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.southapi.qry.model.SystemInstance;
import com.huawei.sqm.southapi.qry.service.ControllerQryService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * domain url常量类
 *
 */
public final class DomainUrlUtils {
    /**
     * 查询接口
     */
    public static final String GET_TESTCASE_RESULT_URL = "get_testcase_result_url";
    /**
     * 修改接口
     */
    public static final String MODIFY_TESTCASE_URL = "modify_testcase_url";
    /**
     * 删除接口
     */
    public static final String DEL_TESTCASE_URL = "del_testcase_url";
    /**
     * 创建接口
     */
    public static final String CREATE_TESTCASE_URL = "create_testcase_url";
    /**
     * 创建定时任务接口
     */
    public static final String CREATE_PERFORMANCE_INSTANCE_URL = "create_performance_instance_url";
    /**
     * 查询定时任务接口
     */
    public static final String QUERY_PERFORMANCE_INSTANCE_STATUS_URL = "query_performance_instance_status_url";
    /**
     * iprmm
     */
    public static final String DOMAIN_ACWAN = "ACWAN(IPRAN)";
    /**
     * ip北向
     */
    public static final String DOMAIN_NCEIP = "NCE-IP";
    private static final Logger LOGGER = LoggerFactory.getLogger(DomainUrlUtils.class);
    /**
     * Domain name to (operation key to path); written only in the static initializer below and
     * only read afterwards.
     */
    private static final Map<String, Map<String, String>> DOMAIN_COMMON_URLS_MAP = new HashMap<>();
    /**
     * Successful controller lookups keyed by ownerId; the shown code never removes entries, so an
     * owner's domain stays fixed once seen. Only its keys are consulted, to decide whether a query
     * is needed.
     */
    private static final Map<String, SystemInstance> CONTROLLER_CACHE = new ConcurrentHashMap<>();
    /**
     * OwnerIds whose controller product name is exactly ACWAN(IPRAN). Each entry is added just
     * before its owner is put in CONTROLLER_CACHE.
     */
    private static final Set<String> ACWAN_CONTROLLER_CACHE = ConcurrentHashMap.newKeySet();

    static {
        Map<String, String> acwanUrlMap = new HashMap<>();
        acwanUrlMap.put(GET_TESTCASE_RESULT_URL,
                DomainCommonUrls.GET_TESTCASE_RESULT_ACWAN_URL);
        acwanUrlMap.put(MODIFY_TESTCASE_URL,
                DomainCommonUrls.MODIFY_TESTCASE_ACWAN_URL);
        acwanUrlMap.put(DEL_TESTCASE_URL,
                DomainCommonUrls.DEL_TESTCASE_ACWAN_URL);
        acwanUrlMap.put(CREATE_PERFORMANCE_INSTANCE_URL,
                DomainCommonUrls.CREATE_PERFORMANCE_INSTANCE_ACWAN_URL);
        // Both status paths carry a %s placeholder for the session ID, which has to be filled by
        // format-style substitution before the path is usable.
        acwanUrlMap.put(QUERY_PERFORMANCE_INSTANCE_STATUS_URL,
                DomainCommonUrls.QUERY_PERFORMANCE_INSTANCE_STATUS_ACWAN_URL);
        DOMAIN_COMMON_URLS_MAP.put(DOMAIN_ACWAN, acwanUrlMap);

        // Added after the map was stored above; DOMAIN_COMMON_URLS_MAP holds this same map object,
        // so the entry is still visible through it.
        acwanUrlMap.put(CREATE_TESTCASE_URL,
                DomainCommonUrls.CREATE_TESTCASE_ACWAN_URL);

        // In this table the four test-case keys all share one action path, so for NCE-IP the
        // operation is not told apart by URL; only the two performance-instance keys differ.
        Map<String, String> nceipUrlMap = new HashMap<>();
        nceipUrlMap.put(GET_TESTCASE_RESULT_URL,
                DomainCommonUrls.GET_TESTCASE_RESULT_NCEIP_URL);
        nceipUrlMap.put(MODIFY_TESTCASE_URL,
                DomainCommonUrls.MODIFY_TESTCASE_NCEIP_URL);
        nceipUrlMap.put(DEL_TESTCASE_URL,
                DomainCommonUrls.DEL_TESTCASE_NCEIP_URL);
        nceipUrlMap.put(CREATE_PERFORMANCE_INSTANCE_URL,
                DomainCommonUrls.CREATE_PERFORMANCE_INSTANCE_NCEIP_URL);
        nceipUrlMap.put(QUERY_PERFORMANCE_INSTANCE_STATUS_URL,
                DomainCommonUrls.QUERY_PERFORMANCE_INSTANCE_STATUS_NCEIP_URL);
        nceipUrlMap.put(CREATE_TESTCASE_URL,
                DomainCommonUrls.CREATE_TESTCASE_NCEIP_URL);
        DOMAIN_COMMON_URLS_MAP.put(DOMAIN_NCEIP, nceipUrlMap);
    }

    private DomainUrlUtils() {

    }

    /**
     * 通过ownerId判断是否属于IPRMM
     *
     * @param ownerId ownerId
     * @return boolean
     */
    public static boolean isAcwanByOwnerId(String ownerId) {
        boolean isAcwanDomain = false;
        // A blank ownerId (null, empty or whitespace) answers false without any query or caching.
        if (StringUtils.isBlank(ownerId)) {
            LOGGER.error("owner Id is empty, please check code ");
            return isAcwanDomain;
        }

        // ownerId为100时使用默认控制器，按IP北向处理
        if (StringUtils.equals(ownerId, "100")) {
            LOGGER.info("owner Id is 100, use default domainController.");
            return isAcwanDomain;
        }

        // Only the first call for an ownerId queries the controller; later calls answer from
        // ACWAN_CONTROLLER_CACHE.
        if (!CONTROLLER_CACHE.containsKey(ownerId)) {
            SystemInstance domainController;
            try {
                domainController = ControllerQryService.qryController(ownerId);
            } catch (ServiceException e) {
                LOGGER.error("query Domain Controller info by OwnerId error," +
                        " maybe controller already removed, please check", e);
                // A query failure returns false and caches nothing, so the same ownerId is queried
                // again next time.
                return isAcwanDomain;
            }
            if (null == domainController || StringUtils.isBlank(domainController.getProductName())) {
                LOGGER.error("OwnerId not exist, maybe controller already removed, please check");
                return isAcwanDomain;
            }
            // Exact, case-sensitive match, so a product name such as "acwan(ipran)" is classed as
            // NCE-IP.
            if (DOMAIN_ACWAN.equals(domainController.getProductName())) {
                ACWAN_CONTROLLER_CACHE.add(ownerId);
            }
            // Stored after the ACWAN set is updated, so a thread that finds the ownerId here and
            // skips the query also finds it in the ACWAN set when it belongs there.
            CONTROLLER_CACHE.put(ownerId, domainController);
        }

        if (ACWAN_CONTROLLER_CACHE.contains(ownerId)) {
            isAcwanDomain = true;
        }
        return isAcwanDomain;
    }

    /**
     * 通过ownerId和模块名称获取接口url
     *
     * @param ownerId ownerId
     * @param key     接口
     * @return url
     */
    public static String getUrlByOwnerId(String ownerId, String key) {
        // Starts from the NCE-IP path and replaces it only for an ACWAN owner, so a blank, "100"
        // or failed owner gets the NCE-IP path; a key missing from the table yields null.
        String url = DOMAIN_COMMON_URLS_MAP.get(DOMAIN_NCEIP).get(key);
        if (isAcwanByOwnerId(ownerId)) {
            url = DOMAIN_COMMON_URLS_MAP.get(DOMAIN_ACWAN).get(key);
        }
        return url;
    }


    /**
     * 根据ownerId判断管控域
     *
     * @param ownerId    ownerId
     * @param methodType 方法类型
     * @return url
     */
    public static String getTestCaseUrlByOwnerIdAndMethodType(String ownerId, String methodType) {
        String url;
        // A null methodType makes this String switch throw NullPointerException. Example: "PUT"
        // for an ACWAN owner gives the modify-performance-test path, while any of the four methods
        // for an NCE-IP owner gives the same testcases action path.
        switch (methodType) {
            case "GET":
                url = DomainUrlUtils.getUrlByOwnerId(ownerId, DomainUrlUtils.GET_TESTCASE_RESULT_URL);
                break;
            case "POST":
                url = DomainUrlUtils.getUrlByOwnerId(ownerId, DomainUrlUtils.CREATE_TESTCASE_URL);
                break;
            case "PUT":
                url = DomainUrlUtils.getUrlByOwnerId(ownerId, DomainUrlUtils.MODIFY_TESTCASE_URL);
                break;
            case "DELETE":
                url = DomainUrlUtils.getUrlByOwnerId(ownerId, DomainUrlUtils.DEL_TESTCASE_URL);
                break;
            default:
                LOGGER.error("illeagal methodType");
                // Any other name, including lowercase "get", is logged and falls back to the query
                // path.
                url = DomainUrlUtils.getUrlByOwnerId(ownerId, DomainUrlUtils.GET_TESTCASE_RESULT_URL);
        }
        return url;
    }

    /**
     * 北向url
     */
    private interface DomainCommonUrls {
        /**
         * acwna查询接口
         */
        String GET_TESTCASE_RESULT_ACWAN_URL =
                "/restconf/operations/sd-utn-performance:inquire-performance-test-config";
        /**
         * acwan修改接口
         */
        String MODIFY_TESTCASE_ACWAN_URL =
                "/restconf/operations/sd-utn-performance:modify-performance-test";
        /**
         * acwan删除接口
         */
        String DEL_TESTCASE_ACWAN_URL =
                "/restconf/operations/sd-utn-performance:delete-performance-test";
        /**
         * acwan创建接口
         */
        String CREATE_TESTCASE_ACWAN_URL =
                "/restconf/operations/sd-utn-performance:create-performance-test";
        /**
         * acwan创建定时任务接口
         */
        String CREATE_PERFORMANCE_INSTANCE_ACWAN_URL =
                "/restconf/operations/sd-performance:create-performance-instance";
        /**
         * acwan 查询定时任务状态接口
         */
        String QUERY_PERFORMANCE_INSTANCE_STATUS_ACWAN_URL =
                "/restconf/operations/sd-performance:performance-instance-session-status?sessionID=%s";

        /**
         * ip北向查询接口
         */
        String GET_TESTCASE_RESULT_NCEIP_URL =
                "/rest/v1/performance/testcases/action";
        /**
         * ip北向修改接口
         */
        String MODIFY_TESTCASE_NCEIP_URL =
                "/rest/v1/performance/testcases/action";
        /**
         * ip北向删除接口
         */
        String DEL_TESTCASE_NCEIP_URL =
                "/rest/v1/performance/testcases/action";
        /**
         * ip北向创建接口
         */
        String CREATE_TESTCASE_NCEIP_URL =
                "/rest/v1/performance/testcases/action";
        /**
         * ip北向创建定时任务接口
         */
        String CREATE_PERFORMANCE_INSTANCE_NCEIP_URL =
                "/rest/v1/performance/restconf/operations/sd-performance:create-performance-instance";
        /**
         * ip北向查询定时任务状态接口
         */
        String QUERY_PERFORMANCE_INSTANCE_STATUS_NCEIP_URL =
                "/rest/v1/performance/restconf/operations/sd-performance:performance-instance-session-status?sessionID=%s";

    }

}
