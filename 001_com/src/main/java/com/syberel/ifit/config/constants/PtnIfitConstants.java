package com.syberel.ifit.config.constants;

/**
 * PTN iFIT 相关常量.
 *
 */
public interface PtnIfitConstants {
    /** 只监控trace流 */
    String TRACE_MODE = "trace";
    /** 同时监控trace和e2e流 */
    String E2E_MODE = "e2e";
    /** PTN 模式下 IFIT监控的方案 5G 移动承载 */
    String IFIT_SOLUTION_5G = "5G_MOBILE_CARRIER";
    /** PTN 模式下 IFIT监控的方案 VLL VPN 监控 */
    String IFIT_SOLUTION_VLL_VPN = "VLL_VPN";
}
