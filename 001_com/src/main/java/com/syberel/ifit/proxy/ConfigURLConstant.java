/*
 * Holds the relative REST paths used by the proxy classes in this package, as string constants on
 * a class that cannot be instantiated. KpiConfigProxyImpl fills the subscription paths with
 * String.format and Locale.ROOT, and picks between the two KPI-switch paths by domain type.
 */
package com.syberel.ifit.proxy;

/**
 * 下发配置restful接口
 *
 */
public final class ConfigURLConstant {
     /**
      * Paths here are package-private, so only classes in com.syberel.ifit.proxy read them. This one
      * has one %s placeholder that must be formatted before use.
      */
     static final String URL_CONFIG_INSTANCE = "/rest/uniconfigadapterservice/v1/configuration/%s";

     /**
      * The private constructor keeps this constant holder from being instantiated.
      */
     private ConfigURLConstant(){

     }


     /**
      * 下发iPRAN超低时延（iFIT）静态流实例
      */
     static final String URL_IFIT_CREATE_FLOW_INSTANCE = "/rest/nemgr_v8ptn/v1/ifit/createStaticInstance";

     /**
      * 删除iPRAN超低时延（iFIT）静态流实例
      */
     static final String URL_IFIT_DEL_FLOW_INSTANCE =  "/rest/nemgr_v8ptn/v1/ifit/deleteStaticInstance";

     /**
      * 修改iPRAN超低时延（iFIT）静态流实例
      */
     static final String PTN_MODIFY_URL_CONFIG_INSTANCE = "/rest/nemgr_v8ptn/v1/ifit/modifyStaticInstance";

     /**
      * 配置eSQM白名单
      */
     static final String URL_CONFIG_ESQM_WHITE_LIST = "/rest/nemgr_vmf/v1/esqm/configEsqmIpFilters";

     /**
      * 配置 eSQM 全局收集上报周期和使能
      */
     static final String URL_CONFIG_ESQM_GLOBAL = "/rest/operations/ifit/esqm-global-config";


     /**
      * 配置eSQM老化时间（分钟）
      */
     static final String URL_CONFIG_ESQM_SCTP_AGENT_TIME = "/rest/nemgr_vmf/v1/esqm/configEsqmAgeTime";

     /**
      * 配置深度HASH
      */
     static final String URL_CONFIG_DEEP_HASH_GLOBAL = "/rest/nemgr_vmf/v1/loadbalance/configGlobalCfg";

     /**
      * 配置 eSQM VPN 级别的采样间隔
      */

     static final String URL_CONFIG_ESQM_VPN_SAMPLING = "/rest/operations/ifit/esqm-vpn-sampling";

     /**
      * 配置 iFIT ep-learning 开关
      */

     static final String URL_CONFIG_IFIT_SET_EP_LEARNING = "/rest/operations/ifit/set-ep-learning";

     /**
      * 查询 iFIT ep-learning 开关
      */
     static final String URL_CONFIG_IFIT_INQUIRE_EP_LEARNING = "/rest/operations/ifit/inquire-ep-learning";

     /**
      * 配置全局的 KPI 收集使能
      */
     static final String URL_CONFIG_IFIT_SET_GLOBAL = "/rest/operations/ifit/set-globe-ifit";

     /**
      * 查询全局的 KPI 收集使能
      */
     static final String URL_CONFIG_IFIT_INQUIRE_GLOBAL = "/rest/operations/ifit/inquire-globe-ifit";

     /**
      * This path has one %s placeholder between collector-instance and status, so it must be
      * formatted before it is requested.
      */
     static final String URL_QUERY_STATUS_BY_TASKID = "/rest/unicollectmanagerservice/v2/collector-instance/%s/status";

    /**
     * 配置iFit采样
     */
     static final String URL_IFIT_SET_NODE_ID="/rest/operations/ifit/set-node-id";
     /**
     * 查询ufit采样一致性
     */
     static final String URL_IFIT_INQUIRE_NODE_ID="/rest/operations/ifit/inquire-node-id";


     /**
      * sendKpisubscribe replaces %s with the resource type id, and the result is the POST target
      * for a subscription.
      */
     static final String URL_KPI_SUBSCRIBE = "/rest/performancemonitorservice/v1/telemetryinstance/instance/%s";

     /**
      * queryKpiSubscriptionResult replaces %s with the task id, and this path is fetched again on
      * each poll in waitSubscribeResult.
      */
     static final String URL_KPI_QUERY_SUBSCRIPTION_RESULT = "/rest/performancemonitorservice/v1/telemetryinstance/progress/%s";

     /**
      * enableKpi uses this path when the domain type equals "ip", ignoring case, and posts to it
      * through HttpRestClient without any NE group header.
      */
     static final String URL_KPI_ENABLE = "/rest/nemgr_vmf/v1/eaiservice/configKPISwitch";

     /**
      * enableKpi uses this path for every other domain type, including null, and sends it through
      * post, which adds a forwarding header derived from the native id.
      */
     static final String URL_KPI_ENABLE_PTN = "/rest/nemgr_v8ptn/v1/eaiservice/configKPISwitch";
}
