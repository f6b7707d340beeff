/*
 * Defines a fixed set of dotted string keys, grouped by feature: basic iFIT and ESQM
 * configuration, the ESQM whitelist, IP and PTN NodeB monitoring, SRv6 monitoring, static
 * monitoring and its per-flow results, VLL and VPN monitoring, and one northbound key. The class
 * holds no state and runs no logic. Callers read the public static final fields directly, and the
 * private constructor stops anyone from creating an instance. Several groups follow one pattern:
 * an action key (Do, Undo, sometimes Modify) plus a success key and a failure key for that action.
 * Code that reports an outcome picks the key that matches both the action and its result.
 */
package com.syberel.ifit.config.constants;

/**
 * iFIT 配置模块日志操作常量类.
 */
public final class ConfigOperLogConstant {
    
    /**
     * iFIT 基础配置模块
     */
    public static final String IFIT_BASIC_CONFIG_SOURCE = "com.syberel.app.idn5g.ifitBasicConfigSource";
    /**
     * Every value is a compile-time constant, so classes compiled against it keep their own copy
     * of the text. Changing a value means rebuilding those classes as well. All keys begin with
     * com.syberel.app.idn5g. except NORTH_BOUND, which uses com.syberel.app.north.
     */
    public static final String IFIT_BASIC_CONFIG_DO = "com.syberel.app.idn5g.ifitBasicConfigDo";
    /**
     * The do-side success value ends in Success, while most monitoring groups below use Successed;
     * the values are matched as exact text, so each must be spelled as written here.
     */
    public static final String IFIT_BASIC_CONFIG_DO_SUCCESS = "com.syberel.app.idn5g.ifitBasicConfigDoSuccess";
    /**
     * Do-side deploy failures are split by the setting that failed to deploy: iFIT, deep hash,
     * iFIT node ID, ESQM, ESQM age time, and the iFIT and ESQM subscriptions, so each step can
     * report its own key.
     */
    public static final String IFIT_BASIC_CONFIG_DO_DEPLOY_IFIT_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeployIfitFailed";
    public static final String IFIT_BASIC_CONFIG_DO_DEPLOY_DEEP_HASH_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeployDeepHashFailed";
    /**
     * This undo-side key sits among the do-side keys; it pairs with
     * IFIT_BASIC_CONFIG_DO_DEPLOY_DEEP_HASH_FAILED as the reverse step.
     */
    public static final String IFIT_BASIC_CONFIG_UNDO_DEPLOY_DEEP_HASH_FAILED = "com.syberel.app.idn5g.ifitBasicConfigUndoDeployDeepHashFailed";
    public static final String IFIT_BASIC_CONFIG_DO_DEPLOY_IFIT_NODEID_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeployIfitNodeIdFailed";
    public static final String IFIT_BASIC_CONFIG_DO_DEPLOY_ESQM_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeployEsqmFailed";
    public static final String IFIT_BASIC_CONFIG_DO_DEPLOY_ESQM_AGE_TIME_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeployEsqmAgeTimeFailed";
    /**
     * The constant name drops BASIC_CONFIG, yet its value keeps the ifitBasicConfig prefix; the
     * ESQM key on the next line uses esqmBasicConfig in its place.
     */
    public static final String IFIT_DO_DEPLOY_SUBSCRIPTION_FAILED = "com.syberel.app.idn5g.ifitBasicConfigDoDeploySubscriptionFailed";
    public static final String ESQM_DO_DEPLOY_SUBSCRIPTION_FAILED = "com.syberel.app.idn5g.esqmBasicConfigDoDeploySubscriptionFailed";
    /**
     * The undo keys mirror the do keys, except that there is no undo key for the ESQM age time.
     */
    public static final String IFIT_BASIC_CONFIG_UNDO = "com.syberel.app.idn5g.ifitBasicConfigUndo";
    public static final String IFIT_BASIC_CONFIG_UNDO_SUCCESS = "com.syberel.app.idn5g.ifitBasicConfigUndoSuccess";
    public static final String IFIT_BASIC_CONFIG_UNDO_DEPLOY_IFIT_FAILED = "com.syberel.app.idn5g.ifitBasicConfigUndoDeployIfitFailed";
    public static final String IFIT_BASIC_CONFIG_UNDO_DEPLOY_IFIT_NODEID_FAILED = "com.syberel.app.idn5g.ifitBasicConfigUndoDeployIfitNodeIdFailed";
    public static final String IFIT_BASIC_CONFIG_UNDO_DEPLOY_ESQM_FAILED = "com.syberel.app.idn5g.ifitBasicConfigUndoDeployEsqmFailed";
    /**
     * The name keeps BASIC_CONFIG here, while its do-side twin IFIT_DO_DEPLOY_SUBSCRIPTION_FAILED
     * drops it; both values share the ifitBasicConfig prefix.
     */
    public static final String IFIT_BASIC_CONFIG_UNDO_DEPLOY_SUBSCRIPTION_FAILED = "com.syberel.app.idn5g.ifitBasicConfigUndoDeploySubscriptionFailed";
    public static final String ESQM_BASIC_CONFIG_UNDO_DEPLOY_SUBSCRIPTION_FAILED = "com.syberel.app.idn5g.esqmBasicConfigUndoDeploySubscriptionFailed";
    
    /**
     *  Esqm 白名单
     */
    public static final String ESQM_WHITELIST_SEARCH = "com.syberel.app.idn5g.whitelistSearch";
    /**
     * Search is the only whitelist action with a success key; create and delete have an action key
     * only.
     */
    public static final String ESQM_WHITELIST_SEARCH_SUCCESS = "com.syberel.app.idn5g.whitelistSearchSuccess";
    public static final String ESQM_WHITELIST_CREATE = "com.syberel.app.idn5g.whitelistCreate";
    public static final String ESQM_WHITELIST_DELETE = "com.syberel.app.idn5g.whitelistDelete";
    /**
     * The bare whitelist key is the stem that the search, create and delete values extend; the
     * disable and enable values below do not start with it.
     */
    public static final String ESQM_WHITELIST = "com.syberel.app.idn5g.whitelist";
    public static final String ESQM_WHITELIST_DELETE_DEVICEINFO = "com.syberel.app.idn5g.whitelistDeleteDeviceInfo";
    /**
     * The constant name says DISABLE_DEVICEINFO, but the value reads disableDeleteDeviceInfo, so a
     * text search on one will not find the other.
     */
    public static final String ESQM_WHITELIST_DISABLE_DEVICEINFO_SUCCESSED =
        "com.syberel.app.idn5g.disableDeleteDeviceInfoSuccess";
    public static final String ESQM_WHITELIST_DISABLE_DEVICEINFO_FAILED =
        "com.syberel.app.idn5g.disableDeleteDeviceInfoFailed";
    /**
     * The enable values end in Success and Failed, although the constant names use SUCCESSED.
     */
    public static final String ESQM_WHITELIST_ENABLE_WHITELIST_SUCCESSED = "com.syberel.app.idn5g.enableWhitelistSuccess";
    public static final String ESQM_WHITELIST_ENABLE_WHITELIST_FAILED = "com.syberel.app.idn5g.enableWhitelistFailed";

    /**
     * ESQM-IP-NODEB基站监控
     */
    public static final String ESQM_NODEB_FLOW_MONITOR_DO = "com.syberel.app.idn5g.nodebFlowMonitorDo";
    /**
     * The Do and Undo action values carry no ip or ptn prefix, but the result keys do, both here
     * and in the PTN group.
     */
    public static final String ESQM_NODEB_FLOW_MONITOR_UNDO = "com.syberel.app.idn5g.nodebFlowMonitorUndo";
    public static final String ESQM_IP_NODEB_FLOW_MONITOR_DO_SUCCESSED
            = "com.syberel.app.idn5g.ipNodebFlowMonitorDoSuccessed";
    public static final String ESQM_IP_NODEB_FLOW_MONITOR_UNDO_SUCCESSED
            = "com.syberel.app.idn5g.ipNodebFlowMonitorUndoSuccessed";

    /**
     * SRv6监控
     */
    public static final String SRV6_FLOW_MONITOR_DO = "com.syberel.app.idn5g.srv6MonitorDo";
    /**
     * The SRv6 action values start with lowercase srv6Monitor, while the result values start with
     * capital Srv6FlowMonitor; case matters in these strings. Modify has no result keys.
     */
    public static final String SRV6_FLOW_MONITOR_UNDO = "com.syberel.app.idn5g.srv6MonitorUndo";
    public static final String SRV6_FLOW_MONITOR_MODIFY = "com.syberel.app.idn5g.srv6MonitorModify";
    public static final String SRV6_FLOW_MONITOR_DO_SUCCESSED = "com.syberel.app.idn5g.Srv6FlowMonitorDoSuccessed";
    public static final String SRV6_FLOW_MONITOR_UNDO_SUCCESSED = "com.syberel.app.idn5g.Srv6FlowMonitorUndoSuccessed";
    public static final String SRV6_FLOW_MONITOR_DO_FAILED = "com.syberel.app.idn5g.Srv6FlowMonitorDoFailed";
    public static final String SRV6_FLOW_MONITOR_UNDO_FAILED = "com.syberel.app.idn5g.Srv6FlowMonitorUndoFailed";

    /**
     * ESQM-PTN-NODEB基站监控
     */
    public static final String ESQM_PTN_NODEB_FLOW_MONITOR_DO_SUCCESSED
            = "com.syberel.app.idn5g.ptnNodebFlowMonitorDoSuccessed";
    public static final String ESQM_PTN_NODEB_FLOW_MONITOR_UNDO_SUCCESSED
            = "com.syberel.app.idn5g.ptnNodebFlowMonitorUndoSuccessed";
    /**
     * The IP NodeB failure keys are declared here, beside the PTN results, rather than next to the
     * IP success keys above.
     */
    public static final String ESQM_IP_NODEB_FLOW_MONITOR_DO_FAILED
            = "com.syberel.app.idn5g.ipNodebFlowMonitorDoFailed";
    public static final String ESQM_IP_NODEB_FLOW_MONITOR_UNDO_FAILED
            = "com.syberel.app.idn5g.ipNodebFlowMonitorUndoFailed";
    public static final String ESQM_PTN_NODEB_FLOW_MONITOR_DO_FAILED
            = "com.syberel.app.idn5g.ptnNodebFlowMonitorDoFailed";
    public static final String ESQM_PTN_NODEB_FLOW_MONITOR_UNDO_FAILED
            = "com.syberel.app.idn5g.ptnNodebFlowMonitorUndoFailed";

    /**
     * 静态监控
     */
    public static final String STATIC_FLOW_MONITOR_DO = "com.syberel.app.idn5g.staticIfitConfigDo";
    /**
     * The static monitoring values use staticIfitConfig rather than the staticFlowMonitor wording
     * of the constant names.
     */
    public static final String STATIC_FLOW_MONITOR_DO_SUCCESSED = "com.syberel.app.idn5g.staticIfitConfigDoSuccessed";
    public static final String STATIC_FLOW_MONITOR_DO_FAILED = "com.syberel.app.idn5g.staticIfitConfigDoFailed";
    public static final String STATIC_FLOW_MONITOR_UNDO = "com.syberel.app.idn5g.staticIfitConfigUndo";
    public static final String STATIC_FLOW_MONITOR_UNDO_SUCCESSED = "com.syberel.app.idn5g.staticIfitConfigUndoSuccessed";
    public static final String STATIC_FLOW_MONITOR_UNDO_FAILED = "com.syberel.app.idn5g.staticIfitConfigUndoFailed";

    /**
     * 静态流下发结果
     */
    public static final String STATIC_FLOW_DETAIL_CONFIG_SUCCESS = "com.syberel.app.idn5g.staticIfitConfigSuccessed";
    /**
     * A per-flow result differs from the monitor-level key only by the missing Do, for example
     * staticIfitConfigSuccessed against staticIfitConfigDoSuccessed, so the two must not be
     * swapped.
     */
    public static final String STATIC_FLOW_DETAIL_CONFIG_FAIL = "com.syberel.app.idn5g.staticIfitConfigFailed";
    /**
     * This is the only key in the group without the staticIfit prefix.
     */
    public static final String STATIC_FLOW_EXCEED_MAX = "com.syberel.app.idn5g.exceedMaxTraceFlowSpec";
    public static final String STATIC_FLOW_DETAIL_MODIFY_FAIL = "com.syberel.app.idn5g.staticIfitModifyFailed";
    public static final String STATIC_FLOW_DETAIL_DELETE_FAIL = "com.syberel.app.idn5g.staticIfitDeleteFailed";
    public static final String STATIC_FLOW_DETAIL_EXCEPTION = "com.syberel.app.idn5g.staticIfitException";
    public static final String STATIC_FLOW_DETAIL_MONITOR_ALREADY_EXIST = "com.syberel.app.idn5g.staticIfitMonitorAlreadyExist";

    /**
     * VLL监控
     */
    public static final String VLL_FLOW_MONITOR = "com.syberel.app.idn5g.vllMonitor";
    /**
     * VLL has action keys, including Modify, plus the bare vllMonitor key; this group has no
     * success or failure keys.
     */
    public static final String VLL_FLOW_MONITOR_DO = "com.syberel.app.idn5g.vllMonitorDo";
    public static final String VLL_FLOW_MONITOR_UNDO = "com.syberel.app.idn5g.vllMonitorUndo";
    public static final String VLL_FLOW_MONITOR_MODIFY = "com.syberel.app.idn5g.vllMonitorModify";
    /**
     * VPN监控
     */
    public static final String VPN_MONITOR = "com.syberel.app.idn5g.vpnMonitor";

    /**
     * 北向接口
     */
    public static final String NORTH_BOUND = "com.syberel.app.north";

    /**
     * 隐藏构造函数
     */
    private ConfigOperLogConstant() {
    }
}
