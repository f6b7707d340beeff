/*
 * Shared constants for the test manager: probe timing, packet sizes and intervals, the TWAMP
 * reflector port, inventory property codes, device protocol names with their numeric codes, and
 * the REST path that NeInfoUtil.queryQXComParam posts to for device communication parameters.
 */
package com.syberel.srv.network.testmgr.util;

/**
 * Constant
 *
 */
public final class Constant {
    /**
     * MPLS第一跳地址为第二跳地址+SOURCE_PORT_OFFSET
     */
    public static final int SOURCE_PORT_OFFSET = 45000;

    public static final int INT_10000810 = 10000810;

    /**
     * TWAMP_STUN
     */
    public static final int DATA_SIZE = 128;

    /**
     * TWAMP_STUN
     */
    public static final int FREQUENCY1 = 15;

    /**
     * TWAMP_STUN
     */
    public static final int DURATION = 300;

    /**
     * TWAMP_STUN
     */
    public static final int SEND_INTERVAL = 20000;

    /**
     * 时延类业务探测频率，单位是秒
     */
    public static final int FREQUENCY = 30;

    /**
     * 所有业务使用
     */
    public static final int TIMEOUT = 3;

    /**
     * TWAMP
     */
    public static final int PACKET_COUNT = 200;

    /**
     * FTP
     */
    public static final int DATA_SIZE1 = 44;

    /**
     * FTP
     */
    public static final int PACKET_COUNT1 = 1500;

    /**
     * FTP
     */
    public static final int DATA_SIZE2 = 160;

    /**
     * HTTP
     */
    public static final int SEND_INTERVAL1 = 135000;

    /**
     * NCE_VIDEO
     */
    public static final int SEND_INTERVAL2 = 150000;

    public static final int ONDEMAND_DURATION_180S = 180;

    /**
     * One million, the count of microseconds in a second.
     */
    public static final int MICROSECOND = 1000000;

    /**
     * TWAMP反射端口
     */
    public static final int REFLECTOR_PORT = 863;

    /**
     * ONDEMAND探测频率
     */
    public static final int ONDEMAND_FREQUENCY_15S = 15;

    /**
     * ONDEMAND探测时长
     */
    public static final int ONDEMAND_DURATION_300S = 300;

    public static final String NE = "1010";

    /**
     * Same code as COMMON.OUTER_UUID in InventorySetting, and the inventory property that
     * InvQryUtil.qryInvByEmsUUid filters on.
     */
    public static final String NE_EMSUUID = "1902";

    public static final String PROTOCOL_EQX = "EQX";
    public static final String PROTOCOL_NETCONF = "NETCONF";

    /**
     * NeInfoUtil compares DeviceComm.getDevProtocol() against these codes: 1 selects PROTOCOL_EQX
     * and 0 selects PROTOCOL_NETCONF as the ExtendBO type.
     */
    public static final int PROTOCOL_EQX_TYPE = 1;
    public static final int PROTOCOL_NETCONF_TYPE = 0;

    /**
     * 无效的SSL路径标识
     */
    public static final String INVALID_SSL_PATH = "--";
    /**
     * 获取网络设备通讯参数的rest接口地址
     */
    public static final String URL_QX_COMMONPARA = "/rest/emvpndriverservice/a36627dd-a5bd-f9b7-bc8b-bb9f45ec846f/v1/commpara/getcommunicationspara";

    /**
     * the constructor of this class
     */
    private Constant() {
    }
}
