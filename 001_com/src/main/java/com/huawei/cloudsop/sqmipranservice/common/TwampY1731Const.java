/*
 * Holds the map keys, property codes and time intervals shared by code in this package. Two
 * spellings of keys sit side by side: camel-case keys such as srcNeId and upper-case keys such as
 * SRC_NODE_ID. Numeric property and table codes are kept as strings. Every field is static final
 * with package access, so only classes in com.huawei.cloudsop.sqmipranservice.common can read
 * them. The private constructor stops the class from being instantiated.
 */
package com.huawei.cloudsop.sqmipranservice.common;

public final class TwampY1731Const {
    // not operate
    private TwampY1731Const() {
    }

    static final String RESULT = "result";
    static final String SRC_NE_ID = "srcNeId";
    static final String TYPE = "type";
    /**
     * The upper-case keys are different strings from their camel-case neighbours such as
     * SRC_NE_ID, so a lookup must use the spelling the data actually carries.
     */
    static final String SRC_NODE_ID = "SRC_NODE_ID";
    static final String DST_NE_ID = "dstNeId";
    /**
     * Numeric identifiers like this one are stored as strings, so they match string keys with
     * equals rather than as numbers.
     */
    static final String P1009 = "1009";
    static final String MAX_DELAY = "MAX_DELAY";
    static final String SRC_IF_NAME = "srcIfName";
    static final String DST_IF_NAME = "dstIfName";
    static final String HOP_INDEX = "hopIndex";
    static final String DST_NODE_ID = "DST_NODE_ID";
    static final String SRC_NE_TYPE = "srcNeType";
    static final String PROPERTYNAME_1014 = "1014";
    static final String SHOW_NAME = "showName";
    static final String VPN_NAME = "VPN_NAME"; // 业务名称

    // 5分钟时间间隔
    static final int FIVE_MINS = 300000;

    static final String DELAY_JITTER_OVER_THRESHOLD_NUM = "DELAY_JITTER_OVER_THRESHOLD_NUM"; // 时延抖动超过门限次数
    static final String DELAY_OVER_THRESHOLD_NUM = "DELAY_OVER_THRESHOLD_NUM"; // 时延超过门限次数
    static final String DST_LOCATOR = "DST_LOCATOR"; // 目的Locator
    static final String DST_IF_ID = "DST_IF_ID"; // 目的接口ID
    static final String DST_NODE_RSSUUID = "DST_NODE_RSSUUID"; // 目的设备uuid
    static final String TWAMP = "TWAMP";
    static final String NICK_NAME = "NICK_NAME";
    /**
     * The trailing 1 keeps this upper-case SRC_IF_NAME key apart from SRC_IF_NAME, which holds the
     * camel-case srcIfName.
     */
    static final String SRC_IF_NAME1 = "SRC_IF_NAME"; // 源接口
    static final String SRC_NE_NAME = "srcNeName"; // 源节点名称
    /**
     * The constant name and its value differ: the key stored here is MAX_JITTER, not
     * MAX_DELAY_JITTER.
     */
    static final String MAX_DELAY_JITTER = "MAX_JITTER"; // 最大抖动
    static final String PKT_LOSS_RATE_OVER_THRESHOLD_NUM = "PKT_LOSS_RATE_OVER_THRESHOLD_NUM";//丢包率超门限次数
    static final String MAX_PKT_LOSS_RATE = "MAX_PKT_LOSS_RATE";// 最大丢包率
    static final String DST_NE_NAME = "dstNeName"; // 目的节点名称
    static final String VPN_NAME_LJ_PROPERTY = "1232"; // 链路属性
    static final String LIKE = "like"; // like
    static final String TIME = "__time";
    static final String TIME_LONG = "__timeLong";
    static final String SRC_IF_ID = "srcIfId"; // 源接口ID

    static final String RES_INS_ID = "res_ins_id";
    static final String TOTAL = "total";
    /**
     * Expressed in milliseconds: 60000 ms is one minute, which is a fifth of FIVE_MINS at 300000
     * ms.
     */
    static final int ONE_MIN = 60000;
    // 时间补全
    static final int FILL_0_TO_5 = 4;
    static final String STATUS = "STATUS";

    // 节点类型ID
    static final String SRC_NE_TYPE_ID = "1244";
    //  节点类型ID
    static final String DST_NE_TYPE = "1245";

    /**
     * condition1 through condition5 are five separate keys, numbered in order, with the number
     * spelled out in each constant name.
     */
    static final String CONDITION_ONE = "condition1";
    static final String CONDITION_TWO = "condition2";
    static final String CONDITION_THREE = "condition3";
    static final String CONDITION_FOUR = "condition4";
    static final String CONDITION_FIVE = "condition5";

    static final String TBL_3020 = "3020";
    static final String TBL_3050 = "3050";

    static final int V_3 = 300;
    static final int V_15 = 900;

    static final String MAX_TRAFFIC_RATE = "MAX_TRAFFIC_RATE";
    /**
     * Names and values differ here as well: SD_MAX_TRAFFIC_RATE holds SD_TRAFFIC_RATE, and
     * DS_MAX_TRAFFIC_RATE holds DS_TRAFFIC_RATE.
     */
    static final String SD_MAX_TRAFFIC_RATE = "SD_TRAFFIC_RATE";
    static final String DS_MAX_TRAFFIC_RATE = "DS_TRAFFIC_RATE";
    static final String START_TIME = "startTime";
    static final String END_TIME = "endTime";

    /**
     * y1731指标参数
     */
    static final String SRC_IF_ID1 = "SRC_IF_ID"; // 源接口ID
    /**
     * Like SRC_IF_NAME1, the 1 suffix separates this upper-case key from DST_IF_NAME, which holds
     * the camel-case dstIfName.
     */
    static final String DST_IF_NAME1 = "DST_IF_NAME"; // 目的接口名称
    static final String PROPERTYNAME_1020 = "1020";
    static final String PROPERTYNAME_1013 = "1013";
    static final String SERVICE_NAME_1006 = "1006";

    static final String SRC_NODE_TYPE = "SRC_NODE_TYPE";
    static final String DST_NODE_TYPE = "DST_NODE_TYPE";

    static final String SD_MAX_TRAFFIC_RATE_PERIOD = "SD_MAX_TRAFFIC_RATE_PERIOD";


}
