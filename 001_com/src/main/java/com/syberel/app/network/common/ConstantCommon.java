/*
 * Holds the shared constants of the network test module: request and map key names, device, link
 * and domain type labels, REST path prefixes, operation names and bare numeric values. Every
 * member is public static final and set to a constant expression, so Java inlines the values into
 * the classes that use them, and those classes must be recompiled when a value changes. The nested
 * holder classes group delimiters, resource domain types, operation result words and the A/Z end
 * device keys. The class has no state and no way to be instantiated.
 */
package com.syberel.app.network.common;

public final class ConstantCommon
{


  public static final String PRODUCT_TYPE = "productType";
  public static final String FREQUENCY = "frequency";
  //testType common parameter name
  public static final String ATTR_NAME_TARGET_DEVICE_TYPE = "targetDeviceType";
  public static final String ATTR_NAME_TARGET_ADDRESS = "targetAddress";
  public static final String ATTR_NAME_TARGET_NAME = "targetName";
  public static final String TARGET_DEVICE_ID = "targetDeviceId";
  public static final String TARGET_DEVICE_IF_ID = "targetDeviceIfId";
  
  public static final String L2EVPN = "L2EVPN";
  
  public static final String SRC_DEVICE_TYPE = "srcDeviceType";
  public static final String SOURCE_ADDRESS = "sourceAddress";
  public static final String SRC_DEVICE_NAME = "srcDeviceName";
  public static final String SRC_DEVICE_ID = "srcDeviceId";
  public static final String SRC_DEVICE_IF_ID = "srcDeviceIfId";
  /**
   * The value spells "IF" in capitals, while TARGET_DEVICE_IF_NAME holds "targetDeviceIfName" with
   * "If", so the two keys are not symmetric in case.
   */
  public static final String SRC_DEVICE_IF_NAME = "srcDeviceIFName";
  public static final String VRF_NAME = "vrfName";
  public static final int PARAM_LENGTH_255 = 255;
  public static final String DS_FIELD = "dsField";
  public static final String DEV_ID = "devID";
  public static final String DEV_NAME = "devName";
  public static final String ETHERNET_PORT_NAME = "ethernetPortName";
  public static final String NICK_NAME = "nickName";
  public static final String IP_ADDR = "ipAddr";
  public static final String DSRC_RES_ID = "dsrcResID";
  public static final String DSRC_ID = "dsrcID";
 
  /**
   * Each INT_PARM_ name spells the value it holds, for example INT_PARM_SIXTY is 60. A new value
   * therefore needs a new name, not an edit to an existing one.
   */
  public static final int INT_PARM_ONE = 1;
  public static final int INT_PARM_SIXTY = 60;
  public static final int INT_PARM_THIRTY = 30;
  public static final int INT_PARM_FOUR = 4;
  public static final int INT_PARM_SIX = 6;
  public static final int INT_PARM_TWO = 2;
  public static final int INT_PARM_THREE = 3;
  
  public static final String PERIOD = "period";
  /**
   * The value ends with a slash, so a segment appended to it needs no leading separator. It shares
   * the "/rest/svc/sqm_network/v1/" prefix with the two test URLs below.
   */
  public static final String CYCTPS_PATH = "/rest/svc/sqm_network/v1/cyctpmgr/cyctps/";
  public static final String VIEW_ID = "viewId";
  public static final int INT_PARM_THREE_THOUSAND_TWENTY = 3020;

  public static final int INT_PARM_THREE_THOUSAND_THIRTY = 3030;
  public static final String SHOW_NAME = "showName";
  public static final String REFLECTOR_VALIDATE_ERROR = "reflector validate error";
  public static final String REFLECTOR_PORT = "reflectorPort";
  public static final String DATA_SIZE = "dataSize";
  public static final String PADDING_TYPE = "paddingType";
  public static final String MULTI_FLOW = "multiFlow";
  /**
   * These match what Boolean.toString returns, "true" and "false", and are plain strings to
   * compare with equals, not boolean values.
   */
  public static final String FLAG_TRUE = "true";
  public static final String FLAG_FALSE = "false";
  public static final String TWAMP_PERIOD = "twampPeriod";
  public static final String INTERVAL_30S = "INTERVAL30S";

  public static final String THRESHOLD_TEMPLATE_ID = "thresholdTemplateId";
  public static final String TIME_OUT = "timeout";
  public static final String SRC_UDP_PORT = "srcUdpPort";
  public static final String DURATION = "duration";
  public static final String DATA_FILL = "dataFill";
  public static final String CODE_TYPE = "codeType";
  public static final String CLIENT_SDL_FLAG = "clientSDLFlag";
  public static final String NEGOTIATE = "negotiate";
  public static final String CONTINUE_TEST = "continueTest";
  public static final String LOOP_CHECK = "loopCheck";
  public static final String L3_VPN_SERVICE_NAME = "l3VpnServiceName";
  public static final String PWE3_SERVICE_NAME = "pwe3ServiceName";
  /**
   * This is the four-letter text "NULL", not a Java null reference. It differs from NULL below
   * ("null") only in case.
   */
  public static final String STRING_NULL = "NULL";

  public static final int INT_PARM_NINETY_NINE = 99;
  public static final int INT_PARM_HUNDRED = 100;
  public static final int INT_PARM_THOUSAND = 1000;

  public static final String IP_ADDRESS = "ipAddress";
  public static final String PARAM_TEMPLATE = "paramTemplate";
  /**
   * Some keys are dotted paths such as "methodPara.rowNum", and the GROUP_ keys share the
   * "testParameterGroup_" prefix followed by a field name.
   */
  public static final String METHOD_PARA_ROW_NUM = "methodPara.rowNum";
  public static final String NETWORK_TEST_CASE = "com.syberel.app.network.TestCase";
  public static final String TWAMP_TEST_PARAM_TEMPLATE_NAME = "twampTest.paramTemplateName";
  public static final String PARAM_TEMP_NAME = "paramTempName";
  public static final String TEST_PARAMETER_GROUP_CYCLE = "testParameterGroup_cycle";
  public static final String TEST_PARAMETER_GROUP_NUM_PACKETS = "testParameterGroup_numPackets";
  public static final String GROUP_SEND_INTERVAL = "testParameterGroup_sendInterval";
  public static final String GROUP_CTRL_TIME_OUT = "testParameterGroup_ctrlTimeOut";
  public static final String GROUP_CONTINUE_TEST = "testParameterGroup_continueTest";
  public static final String THRESHOLD_TMPL = "thresholdTmpl";
  
  /**
   * The NUM_ names spell their own values. LONG_60000L is a long, so an int multiplied or added
   * with it is promoted to long before the arithmetic.
   */
  public static final int NUM_862 = 862;
  public static final int NUM_863 = 863;
  public static final int NUM_31 = 31;
  public static final int NUM_6000 = 6000;
  public static final int NUM_604800 = 604800;
  public static final int NUM_4094 = 4094;
  public static final int NUM_1025 = 1025;
  public static final int NUM_65535 = 65535;
  public static final int NUM_8100 = 8100;
  public static final long LONG_60000L = 60000L;
  
  /**
   * Both test URLs end with a slash, like CYCTPS_PATH, and differ only in the segment after
   * "testmgr/".
   */
  public static final String TESTMGR_TESTS_URL = "/rest/svc/sqm_network/v1/testmgr/tests/";
  
  public static final String TESTMGR_TESTSTWAMP_URL = "/rest/svc/sqm_network/v1/testmgr/twtest/";
  /**
   * "successed" is a separate word from Operation.RESULT_SUCCESS ("success"), so the two values do
   * not compare equal.
   */
  public static final String SUCCESSED = "successed";
  
  public static final String OPER_NAME = "operName";
  public static final String ACTION_NAME = "actionName";
  public static final String TEST_TYPE = "testType";
  public static final String NETWORK_DELETE = "com.syberel.app.network.delete";
  
  public static final String REDEPLOY = "com.syberel.app.network.deploy";
  
  public static final String NETWORK_UPDATE = "com.syberel.app.network.update";

  public static final String NETWORK_STOP = "com.syberel.app.network.stop";

  public static final String NETWORK_START = "com.syberel.app.network.start";
  
  /**
   * SQM_APP_NETWORK followed by "delete", "deploy", "update", "stop" or "start" gives exactly the
   * values of the constants above. Those values are written out in full, so editing this prefix
   * does not change them.
   */
  public static final String  SQM_APP_NETWORK= "com.syberel.app.network.";
  
  public static final String TEST_FLAG = "testFlag";
  public static final String ID_ARRAY = "idArray";
  public static final String FORCE_DELETE = "isForceDelete";
  
  /**
   * This value also begins with the SQM_APP_NETWORK prefix, then adds two more dotted segments.
   */
  public static final String NETWORK_STOPORSTART_PROBE_OFFLINE = "com.syberel.app.network.stoporstart.probe.offline";
  public static final String ZERO_POINT_ONE = "ZERO_POINT_ONE";
  
  public static final String UUID = "uuid";
  public static final String COMMON_UUID = "commonuuid";
  public static final String NODEB = "Nodeb";
  public static final String TOPOID = "topoid";
  public static final String ID = "id";
  public static final String UPPER_CASE_IP = "IP";
  public static final String UPPER_CASE_ATN = "ATN";
  public static final String UPPER_CASE_NE = "NE";
  public static final String UPPER_CASE_CX = "CX";
  public static final String UPPER_CASE_RTN = "RTN";
  public static final String PRODUCT_NAME = "productName";
  public static final String DISCRETE_LINK = "DiscreteLink";
  public static final String IP_LINK = "IPLink";
  public static final String PAGE = "page";
  public static final String TARGET_DEVICE_IF_NAME = "targetDeviceIfName";
  public static final String RES_INS_ID = "res_ins_id";
  public static final String NULL = "null";
  public static final String RES_PROBE = "ExternalProbe";
  /**
   * "NODEB" differs from NODEB above ("Nodeb") only in case, so the two values are not equal under
   * equals.
   */
  public static final String UPPER_CASE_BODE_B = "NODEB";
  public static final String UPPER_CASE_PTN = "PTN";
  public static final String NEU_200 = "NEU200";

  public static final String GROUP_VALUE_TOO_LONG = "group too long";
  /**
   * Equal to the HTTP status code 400, Bad Request.
   */
  public static final int HTTP_ERROR_CODE_400 = 400;
  
  /**
   * The private constructor, together with the final class, rules out both instances and
   * subclasses.
   */
  private ConstantCommon()
  {

  }

  /**
   * The holder classes are static nested classes, so their values are reached as
   * ConstantCommon.Symbol.COMMA and the like, with no outer instance. EMPTY is the zero-length
   * string.
   */
  public static class Symbol
  {
    public static final String UNDERLINE = "_";
    public static final String COMMA = ",";
    public static final String LEFT_SQUARE_BRACKET = "[";
    public static final String RIGHT_SQUARE_BRACKET = "]";
    public static final String EMPTY = "";
  }

  /**
   * The constant names here do not always repeat their values: L2VPN holds "EVPNService" and
   * RES_IGP_LINK holds "IGPLink". Compare against the values, not the names.
   */
  public static class Domain
  {
    public static final String IP_INTERFACE = "IPInterface";
    public static final String RES_IGP_LINK = "IGPLink";
    public static final String L3VPN = "L3VPNService";
    public static final String L2VPN = "EVPNService";
    public static final String L2LINK = "L2Link";
    /**
     * The same "NE" text as UPPER_CASE_NE in the outer class, kept here as a separate constant.
     */
    public static final String NE = "NE";
  }

  public static class Operation
  {
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
  }

  /**
   * Each A-end key has a Z-end twin whose value differs only in its first letter ("aEnd…" against
   * "zEnd…").
   */
  public static class Device
  {
    public static final String A_END_DEVICE_ID = "aEndDeviceID";//业务的Az端设备ID
    public static final String Z_END_DEVICE_ID = "zEndDeviceID";//业务的Az端设备ID
    public static final String A_END_INTERFACE_ID = "aEndInterfaceID";//业务的Az端接口
    public static final String Z_END_INTERFACE_ID = "zEndInterfaceID";//业务的Az端接口
    public static final String A_END_DEVICE_NAME = "aEndDeviceName";//业务的Az端设备名称
    public static final String Z_END_DEVICE_NAME = "zEndDeviceName";//业务的Az端设备名称
    public static final String A_END_INTERFACE_NAME = "aEndInterfaceName";//业务的Az端接口名称
    public static final String Z_END_INTERFACE_NAME = "zEndInterfaceName";//业务的Az端接口名称
  }

}
