/*
 * Shared constants for the performance queries: field and filter keys, resource type codes, mapper
 * names, REST URL templates, table names and time values. Interface fields are implicitly public
 * static final, so classes read them by static import. AdaptorUtil maps the queryIFITFlowPerfData
 * mapper to the two table-name strings, and FieldAdaptorFactory compares against them to choose
 * HopDataAdaptor. HopDataAdaptor renames rows using NE_ID, DST_NE_ID_UNDERLINE, SRC_NE_ID,
 * DST_NE_ID, SRC_IF_ID, DST_IF_ID and the delay, jitter and loss keys.
 */
package com.syberel.app.srv6.perf.util;

/**
 * Time values are compile-time int or long constants: PERIOD is 15*60 = 900, TIMEOUT is 30*1000 =
 * 30000, and MINTOSECOND and CAL_PERIOD are both 60000. INVURL and GP_QUERY_INV_REL_URL each carry
 * one %s, to be filled by String.format with a resource spec. HopByHopUtil keeps its own private
 * copies of several of these keys with equal values, such as dst_ne_id and MAX_DELAY, so changing
 * one here does not change it there. Its STATUS key is upper-case, unlike the lower-case status
 * here.
 */
public interface Constant {
    /**
     * druid查询间隔
     */
    int PERIOD = 15 * 60;

    /**
     * 时间资源过滤字段
     */
    String RESINSIDFILTER = "resinsid_filter";

    /**
     * 资源实例ID
     */
    String RESID = "res_ins_id";

    /**
     * 包含
     */
    String IN = "in";

    /**
     * 状态
     */
    String STATUS = "status";

    /**
     * uuid
     */
    String UUID = "uuid";

    /**
     * 任务是否被关注
     */
    String MONITOR = "ismonitored";

    /**
     * 过滤条件字段
     */
    String FILTERMAP = "filterMap";

    /**
     * 属性字段
     */
    String PROPERTYLIST = "propertyList";

    /**
     * 超时时长
     */
    int TIMEOUT = 30 * 1000;

    /**
     * portID
     */
    String PORTID = "portID";

    /**
     * 波分
     */
    String P1012 = "1012";

    /**
     * 目的UUID
     */
    String DSTUUID = "dst_uuid";

    /**
     * 源ID列表
     */
    String SRCIDLIST = "srcIDList";

    /**
     * 目ID列表
     */
    String DSTIDLIST = "dstIDList";

    /**
     * 目的资源类型
     */
    String DSTRESTYPE = "dstResType";

    /**
     * PTN VP ID
     * 时间聚合的key
     */
    String PTNVUNIPORT = "PTN_VUNIPort";

    /**
     * 格式化mm
     */
    String FORMATMIN = "mm";

    /**
     * 格式化ss
     */
    String FORMATSEC = "ss";

    /**
     * 查询字段
     */
    String PWE3SERVICE = "PWE3Service";

    /**
     * 源UUID
     */
    String SRCUUID = "SRC_UUID";

    /**
     * 15的定义
     */
    int FIFTEEN = 15;

    /**
     * 一分钟的毫秒值
     */
    long MINTOSECOND = 60 * 1000;

    /**
     * 一千的定义
     */
    int THOUSAND = 1000;

    /**
     * 查询成功
     */
    int OK = 200;

    /**
     * 一天的分钟数乘以1000
     */
    long DAY = 1440 * 1000;

    /**
     * 一秒的毫秒值
     */
    long MILSECOND = 999;

    /**
     * 默认查询1007
     */
    String P1007 = "1007";

    /**
     * 5005
     */
    String RES_5005 = "5005";

    /**
     * 5010
     */
    String RES_5010 = "5010";

    /**
     * 5007
     */
    String RES_5007 = "5007";

    /**
     * 5022
     */
    String RES_5022 = "5022";

    /**
     * 5010_10081
     */
    String R5010_I10081 = "10081";

    /**
     * 5010_10082
     */
    String R5010_I10082 = "10082";

    /**
     * 5010_10085
     */
    String R5010_I10085 = "10085";

    /**
     * 5010_10086
     */
    String R5010_I10086 = "10086";

    /**
     * 5010_10083
     */
    String R5010_I10083 = "10083";

    /**
     * 5010_10084
     */
    String R5010_I10084 = "10084";

    /**
     * 5010_10087
     */
    String R5010_I10087 = "10087";

    /**
     * 5010_10088
     */
    String R5010_I10088 = "10088";

    /**
     * 5007_10009
     */
    String R5007_I10009 = "10009";

    /**
     * 5007_10004
     */
    String R5007_I10004 = "10004";

    /**
     * 5005_10033
     */
    String R5005_I10033 = "10033";

    /**
     * 5022_10012
     */
    String R5022_I10012 = "10012";

    /**
     * 指标数
     */
    int TOTAL = 97;

    /**
     * 前两个
     */
    int FRONTNUM = 2;

    /**
     * 红
     */
    String RED = "red";

    /**
     * 绿
     */
    String GREEN = "green";

    /**
     * PTN 仅查询状态
     */
    String QUERY_5005_MAPPER = "query5005HistoryData";

    /**
     * PWE3 仅查询状态
     */
    String QUERY_5007_MAPPER = "query5007HistoryData";

    /**
     * EVPN 仅查询状态
     */
    String QUERY_5022_MAPPER = "query5022HistoryData";

    /**
     * VPN 仅查询状态
     */
    String QUERY_VPN_MAPPER = "queryVpnListHistoryData";

    /**
     * 5010_10081 & 5010_10082 & 5010_10085 & 5010_10086 仅查询状态
     */
    String QUERY_5010_MAPPER = "query5010HistoryData";

    /**
     * 调用inv get接口url
     */
    String INVURL = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/%s";

    /**
     * 调用global inv提供的接口用于查询资源间的拓扑
     */
    String GP_QUERY_INV_REL_URL = "/rest/perfinvolapanlyservice/v1/reldata/resspec/%s";

    /**
     * 查询流路径的接口
     */
    String QUERY_NODEB_FLOW_PATHS_URL = "/rest/anlymodelservice/v1/flows/paths";

    /**
     * 关系查询返回的目的网元ID名称
     */
    String DST_NE_ID_UNDERLINE = "dst_ne_id";

    /**
     * 拓扑返回数据的源网元ID
     */
    String SRC_NE_ID = "srcNeId";

    /**
     * 拓扑返回数据的目标网元ID
     */
    String DST_NE_ID = "dstNeId";

    /**
     * hopByHop表聚合后的最大时延字段
     */
    String MAX_DELAY = "MAX_DELAY";

    /**
     * 包抖动
     */
    String MAX_DELAY_JITTER = "MAX_DELAY_JITTER";

    /**
     * 最大抖动
     */
    String MAX_JITTER = "MAX_JITTER";

    /**
     * hopByHop表聚合后的网元ID
     */
    String NE_ID = "ne_id";

    /**
     * 聚合后平均时延字段
     */
    String AVG_DELAY = "AVG_DELAY";

    /**
     * 聚合后最大丢包数
     */
    String MAX_PKT_LOSS = "MAX_PKT_LOSS";

    /**
     * 聚合后最大丢包率
     */
    String MAX_PKT_LOSS_RATE = "MAX_PKT_LOSS_RATE";

    /**
     * 0
     */
    int ZERO = 0;

    /**
     * 计算周期
     */
    long CAL_PERIOD = 1 * 60 * 1000L;

    /**
     * flowId
     */
    String FIELD_NAME_DEV_FLOW_ID = "devFlowId";

    /**
     * flowId
     */
    String CONDITION_CRITERIA_DEV_FLOW_ID = "conditionDevFlowId";

    /**
     * 健康度
     */
    String RESULT_KEY = "result";

    /**
     * 源网元名称
     */
    String SRC_NE_NAME = "srcNeName";

    /**
     * 源接口名称
     */
    String SRC_IF_NAME = "srcIfName";

    /**
     * 宿网元名称
     */
    String DST_NE_NAME = "dstNeName";

    /**
     * 宿接口名称
     */
    String DST_IF_NAME = "dstIfName";

    /**
     * 源接口Id
     */
    String SRC_IF_ID = "srcIfId";

    /**
     * 目的接口Id
     */
    String DST_IF_ID = "dstIfId";

    /**
     * hopbyhop druid表
     */
    String DRUID_TBL_IFIT_HOPBYHOP_MIN1 = "TINYF_OLAP_MOBILECARRIER_IFIT_HOPBYHOP_MIN1";

    /**
     * flow druid表
     */
    String DRUID_TBL_IFITFLOW_MIN1 = "TINYF_OLAP_MOBILECARRIER_IFITFLOW_MIN1";

    /**
     * 接口资实例ID字段
     */
    String RES_INS_ID = "RES_INS_ID";

    /**
     * 接口表
     */
    String TBL_INTERFACE = "Interface";

    /**
     * 接口父ID字段
     */
    String PARENTID = "PARENTID";

    /**
     * 接口FdnID字段
     */
    String FDN_ID = "MOBILECARRIER_FDNID";

    /**
     * 是否子接口
     */
    String ISSUBLTP = "ISSUBLTP";

    /**
     * 是子接口
     */
    String IS_SUB_IF = "1";

    /**
     * 默认返回空串
     */
    String EMPTY_STRING = "";

    /**
     * 尾部长度
     */
    int TAIL_LENGTH = 2;
}
