/*
 * Holds shared constants for template import: top-level paging and batch sizes, resource type
 * names and prompt keys, plus two nested classes that group the field names used by IGP link and
 * L3VPN imports. Every field is public static final, so the values can be read anywhere but never
 * reassigned, and nothing here has behaviour of its own.
 */
package com.syberel.app.network.template.utils;

/**
 * 常量
 *
 */
public class Constants {
    public static final int RECNUMPERPAGE = 3000;
    public static final int BATCH_NUM = 10000;
    public static final String IP_TYPE_STR = "ipAddressType";
    /**
     * IPV4 is the string "1", not an int, so code comparing an address type against it has to use
     * string equality.
     */
    public static final String IPV4 = "1";
    public static final String RES_IPINTERFACE = "IPInterface";
    public static final String RES_IGP_LINK = "IGPLink";
    public static final String RES_L3VPN = "L3VPNService";
    public static final String PROMPT_TARGET_PORT = "targetPort";

    /**
     * IGP 导入相关常量
     */
    public static class IGPLinkConstants {
        public static final String LINK_SERVICE_ID = "linkServiceID";
        public static final String TWAMP_DSCPS = "twampDscps";
        public static final String TELEMETRY_5S = "TELEMETRYACQUISITIONCYCLE5S";
        public static final String TELEMETRY_10S = "TELEMETRYACQUISITIONCYCLE10S";
        public static final String DURATION_1S = "1S";
        public static final String DURATION_30S = "30S";
        public static final String SEND_DURATION = "testParameterGroup_sendDuration";
        public static final String GROUP_CYCLE = "testParameterGroup_cycle";
        public static final String TELEMETRY_CYCLE = "testParameterGroup_telemetryAcquisitionPeriod";
        public static final String REPORT_DELAY = "testParameterGroup_reportDelay";
        public static final String MSG_KEY = "com.syberel.app.network.template";
    }

    /**
     * L3VPN 导入相关常量
     */
    public static class L3VPNConstants {
        public static final String L_3_VPN_SERVICE_ID = "l3VpnServiceID";
        public static final String TWAMP_TEST_COUNT = "twampTestCount";
    }
}
