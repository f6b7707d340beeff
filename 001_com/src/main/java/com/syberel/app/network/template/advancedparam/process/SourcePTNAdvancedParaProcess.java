/*
 * Checks one imported template row of source-side PTN advanced test parameters, and turns such a
 * row into the string map of test extension attributes. validate first runs the parent check, then
 * the list checks for cycle, send interval, DSCP and padding type, then the multi-flow rules, and
 * last the numeric range checks for timeout and data size. Each failed check adds one localized
 * row error to the shared UIErrors and does not stop the rest, so one row can collect several
 * errors. generateTestExt reads the same map keys but checks nothing itself.
 */
package com.syberel.app.network.template.advancedparam.process;

import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List checks compare the text form of a cell, so it must match an entry exactly: cycle "300"
 * passes, but "300.0" or " 300" fails.
 */
public class SourcePTNAdvancedParaProcess extends AdvancedParaProcess
{

    /**
     * 测试周期列表
     */
    private static final List<String> CYCLE_LIST = Arrays.asList("300", "600", "900", "1800", "3600", "86400");
    /**
     * 发送间隔列表
     */
    private static final List<String> SEND_DURATION_LIST = Arrays.asList("10MS", "100MS", "1S", "30S");

    /**
     * 填充类型列表
     */
    private static final List<String> PADDING_TYPE_LIST = Arrays.asList("0", "85", "170", "255");
    /**
     * 多流模式列表
     */
    private static final List<String> MULTIFLOW_LSIT = Arrays.asList("true", "false");
    /**
     * 信令超时
     */
    private static final int MIN_TIME_OUT = 1;
    private static final int MAX_TIME_OUT = 10;
    /**
     * 数据长度
     */
    private static final int MIN_DATA_SIZE = 32;
    /**
     * Data size bounds; with 32 and 1454, a value of 1454 passes and 1455 fails.
     */
    private static final int MAX_DATA_SIZE = 1454;
    /**
     * 对端UDP端口
     */
    private static final String TARGET_UDP_PORT = "863";
    /**
     * 发送间隔 key
     */
    private static final String GROUP_SEND = "testParameterGroup_sendDuration";
    /**
     * 信令超时 key
     */
    private static final String GROUP_CTRL = "testParameterGroup_ctrlTimeOut";
    /**
     * 数据长度 key
     */
    private static final String GROUP_DATASIZE = "testParameterGroup_dataSize";

    /**
     * 校验数据是否合法
     *
     * @param importData 模板行数据
     * @param uiErrors   模板校验信息
     * @param locale     语言
     */
    @Override
    public boolean validate(ImportData importData, UIErrors uiErrors, Locale locale)
    {
        // The parent's boolean result is ignored. Its errors still reach the caller through
        // uiErrors, which the final isHaveError call reads.
        super.validate(importData, uiErrors, locale);

        Map<String, Object> map = importData.getDataMap();
        int rowNum = importData.getRowNum();

        // This calls the private overload of the same name, chosen by its parameter list, which
        // holds the four list checks.
        validate(uiErrors, locale, map, rowNum);

        Object multiFlowObj = map.get("testParameterGroup_multiFlow");
        // A null value becomes the text "null", which the list also rejects. sendDuration is read
        // here for the 30S rule below.
        String multiFlow = String.valueOf(multiFlowObj);
        String sendDuration = String.valueOf(map.get(GROUP_SEND));

        // The branches are exclusive, so the 30S rule is checked only when multiFlow is a valid
        // value. Example: multiFlow "true" with send interval "30S" gives multiFlow30sErr, while
        // "false" with "30S" passes.
        if (null == multiFlowObj || !MULTIFLOW_LSIT.contains(multiFlow))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.multiFlow",
                    "template.source.ne.multiFlowErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }
        else if ("true".equals(multiFlow) && "30S".equals(sendDuration))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.multiFlow",
                    "template.source.ne.multiFlow30sErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }

        // Runs after the list checks. A non-numeric timeout or data size is recorded as a row error.
        checkInteger(uiErrors, locale, map, rowNum);

        // Reports whether the shared uiErrors holds any error, which includes errors from the
        // parent check.
        return uiErrors.isHaveError();
    }

    /**
     * Each of the four checks is independent, so a row with a bad cycle and a bad DSCP gets two
     * errors.
     */
    private void validate(UIErrors uiErrors, Locale locale, Map<String, Object> map, int rowNum)
    {
        // 校验测试周期
        if (null == map.get("testParameterGroup_cycle") || !CYCLE_LIST.contains(String.valueOf(map.get("testParameterGroup_cycle"))))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.cycle",
                    "template.source.ne.cycleErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }

        // 校验发送间隔
        if (null == map.get(GROUP_SEND) || !SEND_DURATION_LIST.contains(String.valueOf(map.get(GROUP_SEND))))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.period",
                    "template.source.ne.sendDurationErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }

        // 校验DSCP
        if (null == map.get("testParameterGroup_dsField") || !DSCP_LIST.contains(String.valueOf(map.get("testParameterGroup_dsField"))))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.dscp",
                    "template.source.ne.dscpErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }

        // 校验填充类型
        if (null == map.get("testParameterGroup_paddingType")
                || !PADDING_TYPE_LIST.contains(String.valueOf(map.get("testParameterGroup_paddingType"))))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.paddingType",
                    "template.source.ne.paddingTypeErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }
    }

    /**
     * Both bounds are inclusive: timeout 1..10, data size 32..1454. A missing or non-numeric value
     * is recorded as an error.
     */
    private void checkInteger(UIErrors uiErrors, Locale locale, Map<String, Object> map, int rowNum)
    {
        // 校验信令超时
        if (null == map.get(GROUP_CTRL) || isOutOfRange(map.get(GROUP_CTRL), MIN_TIME_OUT, MAX_TIME_OUT))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.timeout",
                    "template.source.ne.timeOutErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }
        // 校验数据长度
        if (null == map.get(GROUP_DATASIZE) || isOutOfRange(map.get(GROUP_DATASIZE), MIN_DATA_SIZE, MAX_DATA_SIZE))
        {
            UIErrorParams params = new UIErrorParams("com.syberel.app.network.dataSize",
                    "template.source.ne.dataSizeErr", "com.syberel.app.network.template", locale, rowNum);
            TemplateImportAndExportUtils.fillUIErrors(params, uiErrors);
        }
    }

    /**
     * Returns true both for a value outside min..max and for text that does not parse as an int.
     */
    private static boolean isOutOfRange(Object value, int min, int max)
    {
        try
        {
            // Example with 1..10: "10" gives false and "0" gives true, while "5.0" or "abc" throw
            // NumberFormatException and give true.
            int num = Integer.parseInt(String.valueOf(value));
            return num < min || num > max;
        }
        catch (NumberFormatException e)
        {
            return true;
        }
    }

    /**
     * PTN高级参数封装
     *
     * @param dataMap 源数据
     * @return 测试的扩展属性
     */
    @Override
    public Map<String, String> generateTestExt(Map<String, Object> dataMap)
    {
        // Values are copied as text, and a missing key yields "null", since nothing is checked
        // here.
        Map<String, String> testExtMap = new HashMap<>();

        testExtMap.put("dataSize", String.valueOf(dataMap.get(GROUP_DATASIZE)));
        testExtMap.put("dsField", String.valueOf(dataMap.get("testParameterGroup_dsField")));
        testExtMap.put("frequency", String.valueOf(dataMap.get("testParameterGroup_cycle")));
        // Prefixes the send interval, so "1S" becomes "INTERVAL1S". Locale.ROOT keeps the
        // formatting independent of the default locale.
        testExtMap.put("twampPeriod",
                String.format(Locale.ROOT, "INTERVAL%s", String.valueOf(dataMap.get(GROUP_SEND))));
        testExtMap.put("timeout", String.valueOf(dataMap.get(GROUP_CTRL)));
        // The source UDP port is always written as "0", and the target port as the fixed "863";
        // neither is read from the row.
        testExtMap.put("srcUdpPort", "0");
        testExtMap.put("srcUdpPort", String.valueOf(0));
        testExtMap.put("targetUdpPort", TARGET_UDP_PORT);
        testExtMap.put("paddingType", String.valueOf(dataMap.get("testParameterGroup_paddingType")));
        // Passes the multi-flow text through as it was read.
        testExtMap.put("multiFlow", String.valueOf(dataMap.get("testParameterGroup_multiFlow")));

        return testExtMap;
    }
}
