/*
 * Request keys for the TWAMP and Y1731 test operations, each a name optionally followed by a colon
 * and a suffix with positional placeholders such as {0} and {1} to be filled in later.
 */
package com.syberel.y1731.model;

public class TestCaseConstant {

    /**
     * TWAMP keys carry query-string suffixes; for example TWAMP_DELETE_SRC_TESTS with {0}=12 and
     * {1}=true becomes TWAMP_DELETE_SRC_TESTS:?idArray=12&forceDelete=true.
     */
    public static class TwampTestMgrUrls{
        /**
         * The create keys take only the owner id as {0}.
         */
        public static final String TWAMP_CREATE_SRC_TESTS = "TWAMP_CREATE_SRC_TESTS:?ownerId={0}";
        public static final String TWAMP_DELETE_SRC_TESTS = "TWAMP_DELETE_SRC_TESTS:?idArray={0}&forceDelete={1}";
        public static final String TWAMP_CREATE_REFLECTOR = "TWAMP_CREATE_REFLECTOR:?ownerId={0}";
        public static final String TWAMP_DELETE_REFLECTOR = "TWAMP_DELETE_REFLECTOR:?idList={0}";
        public static final String TWAMP_GET_SRC_TESTS_STATUS = "TWAMP_GET_SRC_TESTS_STATUS:?ownerId={0}&idArray={1}";
        public static final String TWAMP_GET_REFLECTOR_STATUS = "TWAMP_GET_REFLECTOR_STATUS:?ownerId={0}&idLstJson={1}";
        // 下面两个操作，不需要ownerId，只需要ids
        public static final String TWAMP_TESTS_START = "TWAMP_TESTS_START:?idArray={0}";
        public static final String TWAMP_TESTS_STOP = "TWAMP_TESTS_STOP:?idArray={0}";
    }

    /**
     * Every Y1731 key name before any colon matches a field name in Y1731UrlsConstant; keys ending
     * in :/{0} take one path segment, so Y1731_STOP with {0}=7 gives Y1731_STOP:/7.
     */
    public static class Y1731TestMgrUrls{
        /**
         * Keys without a colon have no suffix and take no placeholder values.
         */
        public static final String Y1731_GET_OAM = "Y1731_GET_OAM";
        public static final String Y1731_GET_OAM_MEASURE = "Y1731_GET_OAM_MEASURE";

        public static final String Y1731_DELETE_OAM_MEASURE = "Y1731_DELETE_OAM_MEASURE";
        public static final String Y1731_ADD_MD = "Y1731_ADD_MD";
        public static final String Y1731_ADD_MA = "Y1731_ADD_MA";

        public static final String Y1731_START = "Y1731_START:/{0}";
        public static final String Y1731_STOP = "Y1731_STOP:/{0}";
        public static final String Y1731_DELETE = "Y1731_DELETE:/{0}";
        public static final String Y1731_OPERATE_RESULT = "Y1731_OPERATE_RESULT:/{0}";

        public static final String Y1731_ADD_MEP = "Y1731_ADD_MEP";
        public static final String Y1731_ADD_RMEP = "Y1731_ADD_RMEP";
        public static final String Y1731_ADD_MEASURE = "Y1731_ADD_MEASURE";
        public static final String Y1731_ENABLE_MEASURE = "Y1731_ENABLE_MEASURE";

        public static final String Y1731_ADD_PERF_INSTANCE = "Y1731_ADD_PERF_INSTANCE:/{0}";
        public static final String Y1731_START_OAM_MEASURE = "Y1731_START_OAM_MEASURE";

        /**
         * Y1731中存量数据不存储name，创建导致MA冲突的时候，返回的错误码
         */
        public static final int Y1731_MA_RET_CODE = 547399050;
    }
}
