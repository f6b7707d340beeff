/*
 * Checks rows imported from an ICMP parameter-template sheet and a test-case sheet, builds a
 * TestVo from those rows, and posts the result to the test-management REST service.
 * validateTemplateParam first runs required-field checks through validParam, which reads the
 * shared error list, locale and message key from a small map. It then caps the cycle for
 * continuous tests and calls validParamIsNotNull to check how packets, interval, timeout and cycle
 * relate. fillInTestProbe takes the template fields or one source device depending on itemFlag.
 * saveTestData sends the assembled VO and always writes an operation log.
 */
package com.huawei.sqm.app.network.adaptor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.app.network.impl.WriteOperLog;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.util.StringTools;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class IcmpUtils {
    /**
     * Upper bound, inclusive, for testParameterGroup_cycle when continuous testing is on; a cycle
     * of 900 passes and 901 is reported.
     */
    private static final int CONTINUETEST_FREQUENCY_MAX = 900;

    private static final String SRC_DEVICE_IF_NAME = "srcDeviceIfName";

    private static final Logger LOGGER = LoggerFactory.getLogger(IcmpUtils.class);

    private IcmpUtils() {
    }

    /**
     * Each check adds to uiErrors instead of stopping, so one row can collect several errors. The
     * return value is uiErrors.isHaveError() on the shared object after this row's checks.
     */
    public static boolean validateTemplateParam(Map<String, Object> templateMap, UIErrors uiErrors, Locale locale) {

        // Packs the error list, locale and message key into one map so validParam can take them as
        // a single argument.
        Map<String, Object> objMap = new HashMap<String, Object>(0);
        objMap.put("uiErrors", uiErrors);
        objMap.put("locale", locale);
        String templateItemMsgKey = "com.syberel.app.network.template";
        objMap.put("templateItemMsgKey", templateItemMsgKey);

        //校验paramTemplateName
        validParam(templateMap, objMap, "paramTempName", "twampTest.paramTemplateName",
                "twampTest.paramTemplateNotNull");
        // testParameterGroup_continueTest校验
        validParam(templateMap, objMap, "testParameterGroup_continueTest", "com.syberel.app.network.isContinueTest",
                "template.source.probe.isContinueTestErr");
        //testParameterGroup_cycle校验
        validParam(templateMap, objMap, "testParameterGroup_cycle", "com.syberel.app.network.cycle",
                "twampTest.cycleNotNull");
        //testParameterGroup_ctrlTimeOut校验
        validParam(templateMap, objMap, "testParameterGroup_ctrlTimeOut", "com.syberel.app.network.timeout",
                "twampTest.ctrlTimeOutNotNull");
        // testParameterGroup_dataSize校验
        validParam(templateMap, objMap, "testParameterGroup_dataSize", "com.syberel.app.network.dataSize",
                "twampTest.dataSizeNotNull");
        // testParameterGroup_numPackets校验
        validParam(templateMap, objMap, "testParameterGroup_numPackets", "com.syberel.app.network.dataSize",
                "twampTest.numPacketsNotNull");
        // testParameterGroup_sendInterval校验
        validParam(templateMap, objMap, "testParameterGroup_sendInterval", "com.syberel.app.network.dataSize",
                "twampTest.sendIntervalNotNull");
        //testParameterGroup_dsField校验
        validParam(templateMap, objMap, "testParameterGroup_dsField", "com.syberel.app.network.dscp",
                "twampTest.dsFieldNotNull");
        // The row number must be integer text. If "methodPara.rowNum" is absent, String.valueOf
        // gives "null" and parseInt throws.
        int rowNum = Integer.parseInt(String.valueOf(templateMap.get("methodPara.rowNum")));
        //testParameterGroup_continueTest选择“是”
        if ("true".equalsIgnoreCase(String.valueOf((templateMap.get("testParameterGroup_continueTest"))))
                && !validGetMapIsNull(templateMap, "testParameterGroup_cycle")) {
            // Reached only when the flag equals "true" ignoring case and a cycle is present. Any
            // other flag value, including null, skips the cap. A cycle that is not integer text
            // is reported like one over the cap.
            if (StringTools.isParamsOutOfRange(String.valueOf(templateMap.get("testParameterGroup_cycle")),
                    Integer.MIN_VALUE, CONTINUETEST_FREQUENCY_MAX)) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.cycle",
                        "template.source.probe.cycleContinueErr",
                        templateItemMsgKey, locale, rowNum),
                        uiErrors);
            }

        }
        //校验发包参数与周期的关系
        validParamIsNotNull(templateMap, uiErrors, locale, rowNum, templateItemMsgKey);
        // The relationship check runs even when required fields were missing, because
        // validParamIsNotNull skips by itself when any of its values is null.
        return uiErrors.isHaveError();
    }

    /**
     * Records the desc1/desc2 error for the row only when key1 maps to null. An empty string
     * counts as present.
     */
    private static void validParam(Map<String, Object> templateMap, Map<String, Object> objMap, String key1,
                                   String desc1, String desc2) {
        // Errors reach the caller only when objMap holds a UIErrors. Otherwise they go into this
        // local instance.
        UIErrors uiErrors = new UIErrors();
        if (objMap.get("uiErrors") instanceof UIErrors) {
            uiErrors = (UIErrors) objMap.get("uiErrors");
        }
        // The root locale is the fallback when objMap has no Locale.
        Locale locale = new Locale("");
        if (objMap.get("locale") instanceof Locale) {
            locale = (Locale) objMap.get("locale");
        }
        String templateItemMsgKey = String.valueOf(objMap.get("templateItemMsgKey"));
        int rowNum = Integer.parseInt(String.valueOf(templateMap.get("methodPara.rowNum")));
        if (null == templateMap.get(key1)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(desc1, desc2,
                    templateItemMsgKey, locale, rowNum), uiErrors);
        }
    }


    /**
     * 根据是否持续测试，校验发包间隔、包数、超时与周期的关系
     *
     * @param templateMap         模板中的数据
     * @param uiErrors            错误信息
     * @param locale              本地信息
     * @param rowNum              行号
     * @param templateItemMsgKey  模板
     */
    private static void validParamIsNotNull(Map<String, Object> templateMap, UIErrors uiErrors, Locale locale,
                                            int rowNum, String templateItemMsgKey) {

        // The check runs only when the continue flag and all four numbers (timeout, cycle, send
        // interval, packet count) are present. A missing one has already been reported by
        // validParam.
        if (!validGetMapIsNull(templateMap, "testParameterGroup_continueTest")) {
            if (validMapParamNotNull(templateMap, "testParameterGroup_ctrlTimeOut", "testParameterGroup_cycle")
                    && validMapParamNotNull(templateMap, "testParameterGroup_sendInterval", "testParameterGroup_numPackets")) {
                // Boolean.parseBoolean treats only "true", ignoring case, as true. Any other text,
                // such as "yes", takes the non-continuous branch.
                boolean continueTest = Boolean.parseBoolean(String.valueOf(templateMap.get("testParameterGroup_continueTest")));
                // All four values must be integer text; for example "1.5" is reported as an error
                // of the row, and the relationship is then not checked.
                int timeOut;
                int frequency;
                int sendInterval;
                int numPackets;
                try {
                    timeOut = Integer.parseInt(String.valueOf(templateMap.get("testParameterGroup_ctrlTimeOut")));
                    frequency = Integer.parseInt(String.valueOf(templateMap.get("testParameterGroup_cycle")));
                    sendInterval = Integer.parseInt(String.valueOf(templateMap.get("testParameterGroup_sendInterval")));
                    numPackets = Integer.parseInt(String.valueOf(templateMap.get("testParameterGroup_numPackets")));
                } catch (NumberFormatException e) {
                    TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.interval",
                            "com.syberel.app.network.icmp.integerCheck",
                            templateItemMsgKey, locale, rowNum),
                            uiErrors);
                    return;
                }
                if (continueTest) {
                    // A continuous test must fill the cycle exactly, with timeout ignored. For
                    // example, interval 100 × 50 packets = 5000 equals cycle 5 × 1000, so it
                    // passes; 40 packets gives 4000 and is reported.
                    if (sendInterval * numPackets != frequency * 1000) {
                        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.interval",
                                "com.syberel.app.network.icmp.continuesendpkg.true",
                                templateItemMsgKey, locale, rowNum),
                                uiErrors);
                    }
                } else {
                    // A non-continuous test must finish strictly inside the cycle. For example,
                    // timeout 2, interval 100 and 20 packets give 2000 + 2000 = 4000: a cycle of 5
                    // (5000) passes, but a cycle of 4 (4000) is reported because equality fails.
                    if ((timeOut * 1000 + sendInterval * numPackets) >= frequency * 1000) {
                        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.interval",
                                "com.syberel.app.network.icmp.continuesendpkg.false",
                                templateItemMsgKey, locale, rowNum),
                                uiErrors);
                    }
                }
            }
        }
    }

    /**
     * True when the key is absent or mapped to null; the two cases are not told apart.
     */
    private static boolean validGetMapIsNull(Map<String, Object> map, String key){
        return null == map.get(key);
    }

    private static boolean validMapParamNotNull(Map<String, Object> map, String key1, String key2) {
        return (!validGetMapIsNull(map, key1) && !validGetMapIsNull(map, key2));
    }


    /**
     * itemFlag selects the work. "Template" writes the parameter fields into testExt, "TestCase"
     * appends one source-device map, and any other value leaves testVo unchanged.
     */
    public static void fillInTestProbe(TestVo testVo, Map<String, Object> templateMap, String itemFlag) {

        if ("Template".equals(itemFlag)) {
            //模板参数
            Map<String, String> testExtMap = testVo.getTestExt();
            // A null or empty testExt is replaced by a new map that is also set on testVo, so the
            // puts below land in the VO.
            testExtMap = testExtMapIsEmpty(testVo, testExtMap);
            // These four keys store "" for a missing value. The keys after them use String.valueOf
            // directly, so a missing value there is stored as the text "null".
            testExtMap.put("dataFill", templateMap.get("testParameterGroup_dataFill") == null ? ""
                    : String.valueOf(templateMap.get("testParameterGroup_dataFill")));
            testExtMap.put("duration", templateMap.get("testParameterGroup_sendDuration") == null ? ""
                    : String.valueOf(templateMap.get("testParameterGroup_sendDuration")));
            testExtMap.put("frequency", templateMap.get("testParameterGroup_cycle") == null ? ""
                    : String.valueOf(templateMap.get("testParameterGroup_cycle")));
            testExtMap.put("packetNum", templateMap.get("testParameterGroup_numPackets") == null ? ""
                    : String.valueOf(templateMap.get("testParameterGroup_numPackets")));
            testExtMap.put("sendInterval", String.valueOf(templateMap.get("testParameterGroup_sendInterval")));
            testExtMap.put("dataSize", String.valueOf(templateMap.get("testParameterGroup_dataSize")));
            testExtMap.put("dsField", String.valueOf(templateMap.get("testParameterGroup_dsField")));
            testExtMap.put("timeout", String.valueOf(templateMap.get("testParameterGroup_ctrlTimeOut")));
            testExtMap.put("continueTest", String.valueOf(templateMap.get("testParameterGroup_continueTest")));
            testExtMap.put("nickName", String.valueOf(templateMap.get("nickName")));
        }
        if ("TestCase".equals(itemFlag)) {
            // An existing non-empty list is appended to. Each TestCase call adds one more source
            // device.
            List<Map<String, String>> srcDevList = testVo.getSrcDevices();
            Map<String, String> srcDevMap = new HashMap<String, String>(0);
            // A null or empty list is replaced and set on testVo before the add at the end, so the
            // new device is visible through the VO.
            if (CollectionUtils.isEmpty(srcDevList)) {
                srcDevList = new ArrayList<Map<String, String>>(0);
                testVo.setSrcDevices(srcDevList);
            }
            srcDevMap.put("productType", String.valueOf(templateMap.get("probeClass")));
            srcDevMap.put("sourceAddress", String.valueOf(templateMap.get("ipAddr")));
            srcDevMap.put("srcDeviceIfName", String.valueOf(templateMap.get("probeInterfaceName")));
            /** 探针id */
            srcDevMap.put("srcDeviceId", String.valueOf(templateMap.get("probeId")));
            srcDevMap.put("srcDeviceName", String.valueOf(templateMap.get("name")));
            // Unlike the other fields, a missing vrf stays a real null instead of the text "null".
            srcDevMap.put("vrfName",
                    validGetMapIsNull(templateMap, "vrf") ? null
                            : String.valueOf(templateMap.get("vrf")));
            // The device type is always the NEU200 probe class name, whatever probeClass the row
            // holds.
            srcDevMap.put("srcDeviceType", EnumProbeClass.NEU200.name());
            srcDevList.add(srcDevMap);
        }
    }

    private static Map<String, String> testExtMapIsEmpty(TestVo testVo, Map<String, String> testExtMap) {
        Map<String, String> map = testExtMap;
        if (MapUtils.isEmpty(map)) {
            map = new HashMap<String, String>(0);
            testVo.setTestExt(map);
        }
        return map;
    }

    /**
     * Checks one test-case row for source device name, source interface, a valid target address
     * and a parameter template. Every failure is added to uiErrors.
     */
    public static boolean validateTestCaseData(Map<String, Object> dataMap, UIErrors uiErrors, Locale locale) {
        int rowNum = Integer.parseInt(String.valueOf(dataMap.get("methodPara.rowNum")));
        String templateItemMsgKey = "com.syberel.app.network.TestCase";
        if(validGetMapIsNull(dataMap, "srcDeviceName")) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.srcDeviceName","twampTest.srcDeviceNameNotNull","com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        if (null == dataMap.get(SRC_DEVICE_IF_NAME)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.srcDeviceIfName","twampTest.srcDeviceIfNameNotNull","com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        String targetIP = String.valueOf(dataMap.get("targetAddress"));
        // By Java precedence this reads null || (!ipv4 && !ipv6). The address is reported when it
        // is missing or when it passes neither the IPv4 nor the IPv6 check.
        if (null == dataMap.get("targetAddress") || !BaseCommonMgmtUtil.validateIpv4(targetIP) && !BaseCommonMgmtUtil.validateIpv6(targetIP)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.targetAddress","twampTest.targetAddressIsWrong","com.syberel.app.network.TestCase", locale, rowNum), uiErrors);
        }
        if (null == dataMap.get("paramTemplate")) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.paramTemplateName","twampTest.paramTemplateNotNull",templateItemMsgKey, locale, rowNum), uiErrors);
        }
        return uiErrors.isHaveError();
    }

    /**
     * The message from the failed OperationResult is used as the error text, attached to the
     * template-name column of the row.
     */
    public static void dealWithFail(Locale locale, String testType, UIErrors uiErrors, ImportData testCasetData, OperationResult result) {
      TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.paramTemplateName", result.getMsg(),
            "com.syberel.app.network.TestCase", locale, testCasetData.getRowNum()), uiErrors);
        LOGGER.error("import testcase error! msg = , rowNum = ");
    }


    public static OperationResult saveTestData(TestVo vo, HttpContext context) {
        // Starts as a success so that the finally block has a result to log. The REST call
        // replaces this object when it returns.
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);
        try {
            Map<String, Object> param = new HashMap<String, Object>(0);
            param.put("senderType", vo.getSenderType());
            param.put("srcDevices", vo.getSrcDevices());
            param.put("targetAdds", vo.getTargetAdds());
            param.put("nickName", vo.getNickName());
            param.put("testExt", vo.getTestExt());
            // The path ends with the ICMPJITTER constant of EnumTestType as converted by string
            // concatenation.
            opRst = RestSender.postParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/" + EnumTestType.ICMPJITTER,
                    param, OperationResult.class);
        } catch (ServiceException e) {
            // A ServiceException does not propagate. The caller sees success = false on the same
            // object that was created above.
            opRst.setSuccess(false);
            LOGGER.error("saveTest error", e);
        } finally {
            // Runs on both outcomes, so every save attempt leaves an operation log entry with the
            // success flag held at that point.
            EnumTestType testType = EnumTestType.ICMPJITTER;
            String localAddress = HttpContextUtil.getLoginAddress(context);
            String userName = HttpContextUtil.getUserName(context);
            WriteOperLog.writeTemplateOperLog(localAddress,userName,vo,testType, opRst.isSuccess());
        }
        return opRst;
    }
}
