/*
 * Holds the names used for iFIT management operations: short operation keys, a map from eight of
 * those keys to full operation type strings, and standalone URL and operation-name constants.
 */
package com.syberel.ifit.util;

import java.util.HashMap;
import java.util.Map;

/**
 * IFIT模块常量类
 *
 */
public final class IfitConstants {
    public static final String GET_TESTCASE_RESULT_NCEIP_URL = "/rest/v1/performance/testcases/action";

    public static final String IFIT_OPERATION_NAME = "com.huawei.srv6.ifit.operatioNname";

    /**
     * 操作名与操作类型的映射关系
     */
    private static final Map<String, String> OPERATION_DETAIL_MAP = new HashMap<>();

    static {
        // Each key is the same string as the value of the matching IfitMgrUrls constant.
        // IFIT_SUBSCRIBE_TASK_TESTS and IFIT_SUBSCRIBE_TASK_RESULT have no entry here.
        OPERATION_DETAIL_MAP.put("IFIT_SUBSCRIBE_TASK", "com.huawei.srv6.ifit.subscribeTask");
        OPERATION_DETAIL_MAP.put("IFIT_UNSUBSCRIBE_TASK", "com.huawei.srv6.ifit.unsubscribeTask");

        OPERATION_DETAIL_MAP.put("IFIT_ENABLE_NODE_ID", "com.huawei.srv6.ifit.enableNodeId");

        OPERATION_DETAIL_MAP.put("IFIT_ENABLE_GLOBADEPLOY", "com.huawei.srv6.ifit.enableGlobalDeploy");
        OPERATION_DETAIL_MAP.put("IFIT_DISABLE_GLOBADEPLOY", "com.huawei.srv6.ifit.disableGlobalDeploy");

        OPERATION_DETAIL_MAP.put("IFIT_DEPLOY", "com.huawei.srv6.ifit.deploy");
        OPERATION_DETAIL_MAP.put("IFIT_UNDEPLOY", "com.huawei.srv6.ifit.undeploy");
        OPERATION_DETAIL_MAP.put("IFIT_MODIFY", "com.huawei.srv6.ifit.modify");
    }

    public static Map<String, String> getOperationDetailMap() {
        // Returns the shared map itself, not a copy, so a put or remove by any caller changes it
        // for every other user.
        return OPERATION_DETAIL_MAP;
    }

    private IfitConstants() {}

    /**
     * IFIT系统管理URL
     */
    public static class IfitMgrUrls {
        /**
         * Each value equals its constant's own name, which lets these constants serve as keys into
         * the operation detail map.
         */
        public static final String IFIT_ENABLE_NODE_ID = "IFIT_ENABLE_NODE_ID";

        public static final String IFIT_ENABLE_GLOBADEPLOY = "IFIT_ENABLE_GLOBADEPLOY";

        public static final String IFIT_DISABLE_GLOBADEPLOY = "IFIT_DISABLE_GLOBADEPLOY";

        public static final String IFIT_DEPLOY = "IFIT_DEPLOY";

        public static final String IFIT_UNDEPLOY = "IFIT_UNDEPLOY";

        /**
         * 修改IFIT配置
         */
        public static final String IFIT_MODIFY = "IFIT_MODIFY";

        /**
         * 创建IFIT监控
         */
        public static final String IFIT_SUBSCRIBE_TASK = "IFIT_SUBSCRIBE_TASK";

        /**
         * 创建IFIT监控目标
         */
        public static final String IFIT_SUBSCRIBE_TASK_TESTS = "IFIT_SUBSCRIBE_TASK_TESTS";

        /**
         * 查询IFIT实时监控结果
         */
        public static final String IFIT_SUBSCRIBE_TASK_RESULT = "IFIT_SUBSCRIBE_TASK_RESULT";

        /**
         * 取消实时监控
         */
        public static final String IFIT_UNSUBSCRIBE_TASK = "IFIT_UNSUBSCRIBE_TASK:?instanceId={instanceId}";
    }
}
