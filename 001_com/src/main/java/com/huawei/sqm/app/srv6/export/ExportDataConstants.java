/*
 * Holds the column positions of VPN connection and SAP interface values within query result rows
 * for export, and the resource keys for the three VPN connection status labels.
 */
package com.huawei.sqm.app.srv6.export;

public interface ExportDataConstants {
    /**
     * 查询和展示保持一致 查询result 数组下标 与页面展示保持一致
     */
    int VPN_CONNECTION_SERVICE_STATUS_INDEX = 4;
    /**
     * Upstream and downstream rates sit in adjacent columns 8 and 9.
     */
    int VPN_CONNECTION_UPSTREAM_RATE_INDEX = 8;
    int VPN_CONNECTION_DOWNSTREAM_RATE_INDEX = 9;

    /**
     * The SAP interface columns take positions 3 through 10 without gaps.
     */
    int SAP_INTERFACE_DESCRIPTION_INDEX = 3;
    int SAP_INTERFACE_RATE_INDEX = 4;
    int SAP_PEAK_OUT_UTILIZATION_INDEX = 5;
    int SAP_OUT_UTILIZATION_INDEX = 6;
    int SAP_TRAFFIC_RATE_INDEX = 7;
    int SAP_PEAK_TRAFFIC_RATE_INDEX = 8;
    int SAP_PEAK_IN_UTILIZATION_INDEX = 9;
    int SAP_IN_UTILIZATION_INDEX = 10;

    /**
     * 连接状态 中英文
     */
    String VPN_STATUS_NORMAL = "com.huawei.report.VPN.status.normal";
    String VPN_STATUS_POOR_QOOS = "com.huawei.report.VPN.status.poor";
    String VPN_STATUS_INTERRUPTED = "com.huawei.report.VPN.status.interrupted";


}
