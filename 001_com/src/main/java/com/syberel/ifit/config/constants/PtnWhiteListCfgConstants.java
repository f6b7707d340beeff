/*
 * Holds the shared constants for trustlist (whitelist) group and rule configuration. These cover
 * request field keys, paging limits, REST paths to the PTN northbound interface, size and range
 * limits, column indexes for parsing rule-file lines, and dotted keys for operation logging. An
 * ErrorCode enum pairs each numeric code string with Chinese and English message templates.
 * Classes that implement or reference the interface read these values directly; only
 * ErrorCode.getMsg has behaviour, choosing a language on each call.
 */
package com.syberel.ifit.config.constants;

import com.syberel.ifit.util.ResponseMessageUtil;

public interface PtnWhiteListCfgConstants
{
    /**
     * Name prefix used to tag trustlist configuration entries.
     */
    String WL_PRE = "ptnWhiteList";

    /**
     * Key names for group and rule attributes; GROUP_LIST and RULE_LIST name the collections that
     * hold them.
     */
    String GROUP_NAME = "groupName";
    String GROUP_ID = "groupId";
    String GROUP_RULE_NUM = "groupRuleNum";
    String GROUP_DESC = "groupDesc";
    String STATUS = "status";
    String RULE_ID = "ruleId";
    String RULE_NAME = "ruleName";
    String IP_TYPE = "ipType";
    String SRC_IP = "srcIp";
    String SRC_MASK = "srcMask";
    String SRC_PORT = "srcPort";
    String DST_IP = "dstIp";
    String DST_MASK = "dstMask";
    String DST_PORT = "dstPort";
    String PROTOCAL = "protocal";
    String ACTION = "action";
    String GROUP_LIST = "groupList";
    String RULE_LIST = "ruleList";

    /**
     * Paging parameter keys; MAX_ITEM_NUM_IN_PAGE caps a single page at 100 items.
     */
    String PAGE_NO = "pageNo";
    String ITEM_NUM = "itemNum";
    int MAX_ITEM_NUM_IN_PAGE = 100;

    /**
     * The int and String forms of the same -1 sentinel; change them together so numeric and text
     * comparisons keep agreeing.
     */
    int UNDEFINED_NUMER = -1; //不确定数值的默认值
    String UNDEFINED_NUMER_STR = "-1";   //不确定数值的默认值

    String QUERY_SUCCESS = "query success";
    String ADD_SUCCESS = "add success";
    String DELETE_SUCCESS = "delete success";
    String UPDATE_SUCCESS = "update success";
    String ADD_FAILED = "add failed";
    /**
     * Base path shared by the six endpoint constants below, which append to it; for example, the
     * create-group path resolves to "/rest/nemgr_v8ptn/v1/ifit/createWhitelistGroup".
     */
    String NEMGR_BASE_PAPTH = "/rest/nemgr_v8ptn";
    /* 调用PTN-NBI创建白名单 */
    String NEMGR_CREATE_WHITELIST_URL = NEMGR_BASE_PAPTH + "/v1/ifit/createWhitelistGroup";
    /* 调用PTN-NBI删除白名单 */
    String NEMGR_DELELTE_WHITELIST_URL = NEMGR_BASE_PAPTH + "/v1/ifit/deleteWhitelistGroup";
    /* 调用PTN-NBI修改白名单 */
    String NEMGR_MODIFY_WHITELIST_URL = NEMGR_BASE_PAPTH + "/v1/ifit/modifyWhitelistGroup";
    /* 调用PTN-NBI创建白名单实例 */
    String NEMGR_CREATE_INSTANCE_URL = NEMGR_BASE_PAPTH + "/v1/ifit/createFlowlearnInterface";
    /* 调用PTN-NBI删除白名单实例 */
    String NEMGR_DELELTE_INSTANCE_URL = NEMGR_BASE_PAPTH + "/v1/ifit/deleteFlowlearnInterface";
    /* 调用PTN-NBI修改白名单实例 */
    String NEMGR_MODIFY_INSTANCE_URL = NEMGR_BASE_PAPTH + "/v1/ifit/modifyFlowlearnInterface";
    /** NodeB相关配置 */
    //nodeB监控指标配置使用白名单时的流量监控类型
    String FEATURE_NODEB_MONITOR_WITH_WHITELIST = "FEATURE_NODEB_FLOW_MONITOR_WHITE_LIST";
    /**
     * Keys that identify the trustlist and the interface in a NodeB monitoring configuration item.
     */
    String CONFIG_WHITELIST_ID = "whiteListId";
    String CONFIG_WHITELIST_NAME = "whiteListName";
    String CONFIG_WHITELIST_IFCNAME = "interfaceName";

    //白名单配置接口说明
    String CONFIG_ITEM_IFC_NAMES = "ifcNames";  //配置项参数：接口名称列表
    String USE_WHITE_LIST = "useWhiteList";  //配置项参数：是否使用白名单
    /**
     * Text that separates interface groups within a configuration parameter value.
     */
    String CONFIG_ITEM_PARAM_IFC_GROUP_SPLIT = ":";  //配置项参数：接口组分隔符
    /**
     * Boolean flags such as useWhiteList are carried as the text "true" or "false", so they are
     * compared as strings.
     */
    String TRUE = "true";
    String FALSE = "false";
    String IFC_ID = "ifcId"; //接口ID
    String IFC_RSS_ID = "ifcRssId"; //监控接口RSS方案ID
    String NODE_ID = "nodeId";
    String NODE_RSS_ID = "nodeRssId";
    /**
     * These limits match the numbers written into ErrorCode messages: GROUP_EXCEED_LIMIT says 64
     * and RULE_EXCEED_LIMIT says 128.
     */
    int MAX_GROUP_NUM = 64; //一个设备下最多64个组
    int MAX_RULE_NUM = 128; //每个组下最多128条规则
    /**
     * Upper bounds for ports and protocol numbers; PORT_ERROR states 1-65535 and PROTOCAL_ERROR
     * states 0-255.
     */
    int PORT_MAX = 65535; //端口最大值
    int PROTOCOL_MAX = 255; //协议号最大值

    /**
     * Keys for the counts of results that took effect and results that did not.
     */
    String EFFECTIVE_INS_NUM = "effectiveInsNum"; //有效的结果数
    String INEFFECTIVE_INS_NUM = "ineffectiveInsNum"; //无效的结果数

    String APP_5GIDN = "5GIDN";
    String SOLUTION_MOBILE_CARRIER = "MobileCarrier";
    String QUERY_OBJECT_INTERFACE = "Interface";
    /**
     * Chinese marker text ("device error information") used in descriptions of failed interfaces.
     */
    String FAILED_INTERFACE_DESC_FALG = "设备错误信息";
    String SUCCESS_DESC = "Success";
    /**
     * Numeric success code 0; ErrorCode.NORMAL carries the same value as the string "0".
     */
    int ERRORCODE_SUCCESS = 0;
    int NO_ITEM_NUM = 0;
    String EMPTY_STR = "";

    /**
     * Address bit widths, which also serve as the largest mask lengths: 0-32 for IPv4 and 0-128
     * for IPv6, as the mask-range messages state.
     */
    int MAX_IPV4_BIT = 32;
    int MAX_IPV6_BIT = 128;

    // action操作的资源对象
    String ACTION_OBJ_RULE = "RULE";
    /**
     * Resource types that an action applies to, plus the query action name.
     */
    String ACTION_OBJ_GROUP = "GROUP";
    String ACTION_QUERY = "query";

    //白名单操作参数不合法操作类型
    String OPER_OBJ_NAME_GROUP = "com.syberel.ifit.config.whitelist.oper.group";
    /**
     * Dotted keys that name the object involved in an invalid operation; they are keys, not
     * display text.
     */
    String OPER_OBJ_NAME_RULE = "com.syberel.ifit.config.whitelist.oper.rule";
    String OPER_OBJ_NAME_WHITELIST = "com.syberel.ifit.config.whitelist.oper.whitelist";
    //白名单操作类型
    String OPER_GROUP_BATCH_IMPORT = "com.syberel.ifit.config.whitelist.oper.batch.import";
    String OPER_GROUP_FILENAME = "com.syberel.ifit.config.whitelist.filename";
    String OPER_GROUP_FILENAME_ILLEGAL = "com.syberel.ifit.config.whitelist.filenameIllegal";
    String OPER_GROUP_DELETE = "com.syberel.ifit.config.whitelist.oper.group.delete";
    String OPER_GROUP_ADD = "com.syberel.ifit.config.whitelist.oper.group.add";
    String OPER_GROUP_UPDATE = "com.syberel.ifit.config.whitelist.oper.group.update";
    String OPER_RULE_DELETE = "com.syberel.ifit.config.whitelist.oper.rule.delete";
    String OPER_RULE_ADD = "com.syberel.ifit.config.whitelist.oper.rule.add";
    String OPER_RULE_ADD_DETAIL = "com.syberel.ifit.config.whitelist.oper.rule.addDetail";
    String OPER_RULE_DEL_DETAIL = "com.syberel.ifit.config.whitelist.oper.rule.delDetail";
    String OPER_FILE_UPLOAD = "com.syberel.ifit.config.whitelist.oper.file.upload";

    /*白名单组ruleFileElement数组下标*/
    //  ruleFileElement[0]是白名单组名 “{” 之前的字符串
    int IDX_ZERO = 0;
    //  ruleFileElement[2]是规则名
    int IDX_TWO = 2;
    //  ruleFileElement[3]是规则类型IPV6, IPV4
    int IDX_THREE = 3;
    //  ruleFileElement[4]是源IP
    int IDX_FOUR = 4;

    //  ruleFileElement[5]是源掩码
    int IDX_FIVE = 5;
    //  ruleFileElement[6]是源端口
    int IDX_SIX = 6;
    //  ruleFileElement[7]是宿ip
    int IDX_SEVEN = 7;
    //  ruleFileElement[8]是宿掩码
    int IDX_EIGHT = 8;
    //  ruleFileElement[9]是宿端口
    int IDX_NINE = 9;
    //  ruleFileElement[10]是协议类型
    int IDX_TEN = 10;
    //  ruleFileElement[11]是规则的action,REJECT，ACCEPT
    int IDX_ELEVEN = 11;
    //  ruleFileElement[12]是} 或 ,
    int IDX_TWELVE = 12;
    //sctp 协议
    int SCTP_NUM = 132;

    //tcp 协议
    int TCP_NUM = 6;
    /**
     * UDP protocol number, alongside TCP 6 and SCTP 132.
     */
    int UDP_NUM = 17;

    // 对应protocol的值为-1时，表示自定义类型
    int CUSTOMIZE_NUM = -1;

    /**
     * Each constant holds a code string plus Chinese and English templates with %s placeholders.
     * Codes are shared between constants, so a code alone does not identify the fault: "10021"
     * covers name, IP and mask problems, and "10022" covers both overlap and duplicate-name
     * problems.
     */
    enum ErrorCode {
        GROUP_ILLEGAL_CHARACTER("10011", "白名单组名%s是非法名称！支持数字、单词或下划线!","Group name %s is an illegal name! Number, words or underline are supported!"),
        GROUP_DUPLICATE_NAME("10012", "白名单组名重复：%s","Duplicate trustlist group name: %s"),
        GROUP_EXCEED_LIMIT("10013", "设备：%s，白名单组个数超限，最大支持64个","Device: %s, The number of trustlist groups exceeds the upper limit. A maximum of 64 trustlist groups are supported."),
        RULE_ILLEGAL_CHARACTER("10021", "规则名%s是非法名称！支持数字、单词或下划线!","Rule name %s is an illegal name! Number, words or underline are supported!"),
        SRC_IPADDRESS_ILLEGAL_CHARACTER("10021", "规则：%s, 源IP地址字段非法","Rule:%s, Invalid source IP address field."),
        DST_IPADDRESS_ILLEGAL_CHARACTER("10021", "规则：%s, 宿IP地址字段非法","Rule:%s, Invalid sink IP address."),
        /**
         * Takes three arguments, the rule name and then the lower and upper bounds; for an IPv4
         * rule these would be 0 and MAX_IPV4_BIT (32).
         */
        SRC_MASK_ILLEGAL_CHARACTER("10021", "规则：%s, 源掩码字段非法,需要输入%s-%s的整数","Rule: %s. The source mask field is invalid. Enter an integer ranging from %s to %s."),
        IPV4_MASK_RANGE_ILLEGAL("10021", "规则：%s,IPV4掩码范围应该是0~32","Rule:%s,The mask of the IPv4 type ranges from 0 to 32."),
        DST_MASK_ILLEGAL_CHARACTER("10021", "规则：%s, 宿掩码字段非法,需要输入%s-%s的整数","Rule: %s. The sink mask field is invalid. Enter an integer ranging from %s to %s."),
        IPV6_MASK_RANGE_ILLEGAL("10021", "规则：%s,IPV6掩码范围应该是0~128","Rule:%s,The mask of the IPv6 type ranges from 0 to 128."),
        RULE_OVERLAP_SEGMENT_DETAIL("10022", "规则：%s 和规则: %s, 网络段有重叠","Rule: %s And Rule: %s, Network Segment Has Overlapping."),
        RULE_OVERLAP_SEGMENT("10022", "规则：%s, 网络段重叠","Rule: %s, Network Segment Overlapping."),
        RULE_DUPLICATE_NAME("10022", "规则：%s, 重复名称","Rule: %s, Duplicate name."),
        RULE_EXCEED_LIMIT("10023", "规则个数超限,最大支持128个","The number of rules exceeds the upper limit, A maximum of 128 trustlist groups are supported."),
        NO_PROTOCAL_SPECIFIED("10024", "规则：%s,未指定协议号","Rule: %s,No agreement number specified."),
        PROTOCAL_ERROR("10032", "规则：%s,协议号必须介于0-255", "Rule: %s, protocol number must be between 0-255."),
        PROTOC0L_TYPE("10025", "协议类型错误", "Protocol type is wrong"),
        IP_ADDRESS_FAMILY("10026", "地址族错误","Ip address family is wrong."),
        PROTOCOL_SPECIFIED("10027", "规则：%s,协议类型为自定义时，必须填写协议号","Rule: %s,When the protocol type is set to Custom, the protocol number is mandatory."),
        EXIST_DEVICE("10028", "由于白名单已被设备应用，部分白名单组未删除成功！","Failed to delete some trustlist groups because the trustlist has been applied by the device."),
        PORT_ERROR("10029","端口号:%s错误,范围必须介于:1-65535","Port number:%s error, range: 1-65535"),
        SRC_DST_IP_SAME("10030","源宿ip网络段重叠", "The source and destination IP Network Segment Overlapping"),
        EXIST_INTERFACE("10031", "设备中有没有删除的白名单的接口，请先删除对应的接口","there is whilte interface in the device? Please delete the corresponding interface first"),
        INTERNAL_ERROR("50000", "内部错误","Internal error."),
        /**
         * Success entry whose code "0" matches ERRORCODE_SUCCESS.
         */
        NORMAL("0", "正常","Normal");

        private static class Constants {
            /**
             * Holds the same "10021" value that several constants above pass as a literal.
             */
            private static final String ILLEGAL_CHAR_CODE = "10021";
        }

        /**
         * Enum constructors are implicitly private; each constant stores its code and both
         * templates as given.
         */
        private ErrorCode(String errorCode, String errorMsgZh, String errorMsgEn) {
            this.errorCode = errorCode;
            this.errorMsgZh = errorMsgZh;
            this.errorMsgEn = errorMsgEn;
        }

        /**
         * Package-private and not final, so code in the same package can read or reassign it
         * directly.
         */
        String errorCode;

        /**
         * Returns the numeric code string, not the constant's name.
         */
        public String getValue() {
            return this.errorCode;
        }

        String errorMsgZh;
        String errorMsgEn;

        /**
         * Checks the language environment on every call, so the same constant can return different
         * text if the setting changes. The template comes back with its %s placeholders unfilled.
         */
        public String getMsg() {
            if (ResponseMessageUtil.isEnglishEnv()) return this.errorMsgEn;
            else return this.errorMsgZh;
        }

    }
}
