/*
 * Checks one imported row whose TWAMP source is an NE, then builds its test_ext map. validate runs
 * the base name check first. It then checks cycle, send duration and DSCP against fixed lists, and
 * timeout and data size against integer ranges. Every failure is added to the shared UIErrors
 * instead of stopping the checks. generateTestExt copies the same keys into strings and adds a
 * fixed source port and target port.
 */
package com.syberel.app.network.template.advancedparam.process;

import static com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils.fillUIErrors;

import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TWAMP源为NE高级参数校验
 *
 */
public class SourceNEAdvancedParaProcess extends AdvancedParaProcess {
    /**
     * 测试周期取值范围
     */
    private static final List<String> CYCLE_LIST = Arrays.asList("300", "600", "900", "1800", "3600", "86400");

    /**
     * Allowed send-duration values, matched as exact strings, so "1s" in lower case fails.
     */
    private static final List<String> SEND_DURATION_LSIT = Arrays.asList("10MS", "100MS", "1S", "30S");

    /**
     * 遥测采集周期取值范围
     */
    private static final List<String> TELEMETRY_CYCLE = Arrays
            .asList("TELEMETRYACQUISITIONCYCLE5S", "TELEMETRYACQUISITIONCYCLE10S", "TELEMETRYACQUISITIONCYCLE30S");

    /**
     * 最小超时间隔
     */
    private static final int MIN_TIME_OUT = 1;

    /**
     * 最大超时间隔
     */
    private static final int MAX_TIME_OUT = 10;

    /**
     * 最小测试数据大小
     */
    private static final int MIN_DATA_SIZE = 32;

    /**
     * 最大测试数据大小
     */
    private static final int MAX_DATA_SIZE = 8500;

    /**
     * Data-map key read by validate for the cycle check and by generateTestExt for frequency.
     */
    private static final String GROUP_CYCLE = "testParameterGroup_cycle";

    private static final String GROUP_CTRL_TIMEOUT = "testParameterGroup_ctrlTimeOut";

    private static final String GROUP_DATASIZE = "testParameterGroup_dataSize";

    /**
     * 源为NE校验逻辑
     *
     * @param importData 文件信息
     * @param errors 错误信息
     * @param locale 国际化
     * @return 有错误编号返回true，反之返回false
     */
    @Override
    public boolean validate(ImportData importData, UIErrors errors, Locale locale) {
        // Its return value is not needed: the name error lands in the same errors object read at
        // the end.
        super.validate(importData, errors, locale);
        Map<String, Object> dataMap = importData.getDataMap();
        int rowNum = importData.getRowNum();
        // 测试周期
        if (null == dataMap.get(GROUP_CYCLE) || !(CYCLE_LIST.contains(String.valueOf(dataMap.get(GROUP_CYCLE)))
                || "60".equals(String.valueOf(dataMap.get(GROUP_CYCLE))))
                || ("60".equals(String.valueOf(dataMap.get(GROUP_CYCLE)))
                && !TELEMETRY_CYCLE.contains(
                String.valueOf(dataMap.get("testParameterGroup_telemetryAcquisitionPeriod"))))) {
            // The cycle passes when it is in CYCLE_LIST, or when it is "60" and the telemetry
            // period is in TELEMETRY_CYCLE. For example, "300" passes, "60" with
            // TELEMETRYACQUISITIONCYCLE5S passes, and "60" with no telemetry period fails because
            // the value becomes the text "null". "120" fails.
            fillUIErrors(new UIErrorParams("com.syberel.app.network.cycle", "template.source.ne.cycleErr", MSG_KEY, locale,
                    rowNum), errors);
        }

        // 测试时长
        if (null == dataMap.get("testParameterGroup_sendDuration") || !SEND_DURATION_LSIT
                .contains(String.valueOf(dataMap.get("testParameterGroup_sendDuration")))) {
            // Missing values and values not in SEND_DURATION_LSIT share this one error.
            fillUIErrors(new UIErrorParams("com.syberel.app.network.period", "template.source.ne.sendDurationErr", MSG_KEY,
                    locale, rowNum), errors);
        }

        // DSCP
        if (null == dataMap.get("testParameterGroup_dsField") || !DSCP_LIST
                .contains(String.valueOf(dataMap.get("testParameterGroup_dsField")))) {
            // DSCP is checked as text against the shared base list, so "10" passes and "10.0"
            // fails.
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dscp", "template.source.ne.dscpErr", MSG_KEY, locale,
                    rowNum), errors);
        }
        // Runs after the list checks. A non-numeric timeout or data size is recorded as a row
        // error.
        checkInteger(errors, locale, dataMap, rowNum);

        // The result covers the base check, the list checks and both integer checks recorded
        // above.
        return errors.isHaveError();
    }

    /**
     * 校验整数
     * @param errors 错误信息
     * @param locale 国际化
     * @param datamap 数据信息
     * @param rowNum 行号
     */
    private void checkInteger(UIErrors errors, Locale locale, Map<String, Object> datamap, int rowNum) {
        // Timeout must parse as an integer between 1 and 10 inclusive; "0", "11" and "abc" all
        // fail.
        if (null == datamap.get(GROUP_CTRL_TIMEOUT)
                || isOutOfRange(datamap.get(GROUP_CTRL_TIMEOUT), MIN_TIME_OUT, MAX_TIME_OUT)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.timeout", "template.source.ne.timeOutErr", MSG_KEY,
                    locale, rowNum), errors);
        }
        // Data size must be between 32 and 8500 inclusive.
        if (null == datamap.get(GROUP_DATASIZE)
                || isOutOfRange(datamap.get(GROUP_DATASIZE), MIN_DATA_SIZE, MAX_DATA_SIZE)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dataSize", "com.syberel.app.network.V5andV8integerCheck",
                    MSG_KEY, locale, rowNum), errors);
        }
    }

    /**
     * Treats unparsable input as out of range, so callers need only this one test for bad and
     * off-range values.
     */
    private static boolean isOutOfRange(Object value, int min, int max) {
        try {
            // Parses the value's string form, so an Integer and the string "5" give the same
            // result.
            int number = Integer.parseInt(String.valueOf(value));
            return number < min || number > max;
        } catch (NumberFormatException e) {
            // Text such as "5.0" or "" lands here and counts as out of range.
            return true;
        }
    }

    /**
     * 生成下发参数
     *
     * @param dataMap 提交参数信息
     * @return test_ext
     */
    @Override
    public Map<String, String> generateTestExt(Map<String, Object> dataMap) {
        // Values are copied as text without checks of their own. A missing key becomes the string
        // "null", except frequency, which becomes an empty string.
        Map<String, String> testExtMap = new HashMap<>();
        testExtMap.put("dataSize", String.valueOf(dataMap.get("testParameterGroup_dataSize")));
        testExtMap.put("dsField", String.valueOf(dataMap.get("testParameterGroup_dsField")));
        // Prefixes the duration, so "1S" is sent as "INTERVAL1S".
        testExtMap.put("twampPeriod", String
                .format(Locale.ROOT, "INTERVAL%s", String.valueOf(dataMap.get("testParameterGroup_sendDuration"))));
        testExtMap.put("frequency", dataMap.get(GROUP_CYCLE) == null ? "" : String.valueOf(dataMap.get(GROUP_CYCLE)));
        // Always sends 0, the random-source-port marker defined in the base class.
        testExtMap.put("srcUdpPort", String.valueOf(RANDOM_SRC_PORT));
        testExtMap.put("timeout", String.valueOf(dataMap.get(GROUP_CTRL_TIMEOUT)));
        // Target UDP port is fixed and does not come from the row.
        testExtMap.put("targetUdpPort", "863");
        return testExtMap;
    }
}
