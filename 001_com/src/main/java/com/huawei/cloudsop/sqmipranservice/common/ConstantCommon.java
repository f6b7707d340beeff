/*
 * Holds shared string keys, numeric constants, content types and app-name prefixes as static
 * finals. The private constructor means the class only groups values and is never instantiated.
 * Within the shown code, BaseProxy reads APPLICATION_JSON to build its Content-Type header.
 */
package com.huawei.cloudsop.sqmipranservice.common;

public final class ConstantCommon {

    /**
     * devID
     */
    public static final String DEV_ID = "devID";

    /**
     * nickName
     */
    public static final String NICK_NAME = "nickName";

    /**
     * twampinstanceID
     */
    public static final String TWAMPINSTANCE_ID = "twampinstanceID";

    /**
     * errorMessage
     */
    public static final String ERROR_MESSAGE = "errorMessage";

    /**
     * dsrcResID
     */
    public static final String DSRC_RES_ID = "dsrcResID";

    /**
     * 默认一天24小时.
     */
    public static final int INT_PARM_TWENTY_FOUR = 24;

    /**
     * 常量，数字，值为1.
     */
    public static final int INT_PARM_ONE = 1;

    /**
     * 常量，数字，值为60.
     */
    public static final int INT_PARM_SIXTY = 60;

    /**
     * 常量，数字，值为4.
     */
    public static final int INT_PARM_FOUR = 4;

    /**
     * PTN69OtherSystemsSuccess
     */
    public static final String PTN690_OTHER_SYSTEMS_SUCCESS = "PTN69OtherSystemsSuccess";

    /**
     * 常量，数字，值为5.
     */
    public static final int INT_PARM_FIVE = 5;

    /**
     * 常量，数字，值为2.
     */
    public static final int INT_PARM_TWO = 2;

    /**
     * 通用规则中，请求的参数格式
     */
    public static final String APPLICATION_JSON = "application/json";

    /**
     * 通用规则中，返回的entity格式
     */
    public static final String APPLICATION_XML = "application/xml";

    /**
     * Key string "period".
     */
    public static final String PERIOD = "period";

    /**
     * uu_id
     */
    public static final String UU_ID = "uuid";

    /**
     * pw_ID
     */
    public static final String PW_ID = "pwID";

    /**
     * show_name
     */
    public static final String SHOW_NAME = "showName";

    /**
     * Key string "successed", spelled as it stands.
     */
    public static final String SUCCESSED = "successed";

    /**
     * operation of trigger
     * operName 操作人
     * actionName 操作详情
     * testType 测试类型
     * devName 设备名字
     */
    public static final String OPER_NAME = "operName";
    public static final String ACTION_NAME = "actionName";
    public static final String TEST_TYPE = "testType";
    public static final String DEV_NAME = "devName";

    /**
     * 删除应用
     * app名称的固定前缀
     */
    public static final String NETWORK_DELETE = "com.syberel.app.network.delete";
    /**
     * NETWORK_DELETE begins with this prefix, so the two must stay in step if either changes.
     */
    public static final String SQM_APP_NETWORK = "com.syberel.app.network.";

    /**
     * Fixed count of 3000 for callers.
     */
    public static final int RECNUMPERPAGE = 3000;

    /**
     * A private constructor with no body, so the class cannot be created from outside.
     */
    private ConstantCommon() {
    }
}
