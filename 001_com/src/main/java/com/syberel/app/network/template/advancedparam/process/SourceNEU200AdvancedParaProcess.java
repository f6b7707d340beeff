/*
 * Checks one imported row whose source is an NE of the U200 kind, then builds its test_ext map.
 * validate runs the base name check first. It then runs the numeric checks, which set single-field
 * ranges, cross-field rules between duration, cycle, timeout and packet count, and code-type
 * rules. After those come the data fill, flag, time mode and DSCP checks. A non-numeric duration,
 * packet count, timeout, cycle or data size ends validation with an SqmException instead of a row
 * error. validate also writes a default negotiate value into the caller's map, which
 * generateTestExt later reads.
 */
package com.syberel.app.network.template.advancedparam.process;

import static com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils.fillUIErrors;

import com.huawei.baize.base.string.StringCheckUtils;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.cbb.common.util.StringTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 源为NE的U200
 *
 */
public class SourceNEU200AdvancedParaProcess extends AdvancedParaProcess {
    /**
     * Scales sendDuration before dividing by the packet count. For example, duration 20 with 1000
     * packets gives 20 * 1000000 / 1000 = 20000.
     */
    private static final int SCALE_FACTOR = 1000000;

    /**
     * 测试周期取值范围
     */
    private static final List<String> CYCLE_LIST = Arrays
            .asList("30", "300", "600", "900", "1200", "1800", "3600", "21600", "43200", "86400", "172800", "604800");

    /**
     * 最小测试时间
     */
    private static final int MIN_SEND_DURATION = 1;

    /**
     * 最大测试时间
     */
    private static final int MAX_SEND_DURATION = 604798;

    /**
     * 最小发包数
     */
    private static final int MIN_NUM_PKG = 1;

    /**
     * 最大发包数
     */
    private static final int MAX_NUM_PKG = 1000000;

    /**
     * 最小控制超时
     */
    private static final int MIN_TIME_OUT = 1;

    /**
     * 最大控制超时
     */
    private static final int MAX_TIME_OUT = 60;

    /**
     * 最小数据大小
     */
    private static final int MIN_DATA_SIZE = 44;

    /**
     * 最大数据大小
     */
    private static final int MAX_DATA_SIZE = 1447;

    /**
     * 数据填充字符串最大长度
     */
    private static final int DATA_FILE_STR_SIZE = 230;

    /**
     * Character codes compared with the first character of the data fill string. The hyphen, slash
     * and underscore codes are rejected as a leading character.
     */
    private static final int HYPHEN_CODE = 45;

    private static final int SLASH_CODE = 47;

    private static final int UNDERSCORE_CODE = 95;

    /**
     * Largest cycle allowed when continueTest is true.
     */
    private static final int FREQUENCY = 900;

    /**
     * Bounds on the packet interval computed in checkNotNull.
     */
    private static final int MIN_INTERVAL = 400;

    /**
     * 10e6 is 1.0E7, so this evaluates to 60,000,000, which matches the between400And60000000
     * message.
     */
    private static final int MAX_INTERVAL = (int) (6 * 10e6);

    private static final int SEND_DURATION = 1000000;

    /**
     * With a code type set, sendDuration * SCALE_FACTOR / sendPkg must equal exactly this value.
     */
    private static final int SEND_PKG = 20000;

    /**
     * Exact data sizes required when the code type is the AMR 122 or G711 format, checked in
     * checkNqacDataSize.
     */
    private static final int AMR_122_DATA_SIZE = 44;

    private static final int G711_DATA_SIZE = 160;

    private static final String DATAFILL_STR = "com.syberel.app.network.dataFill";

    /**
     * Read with Boolean parsing and a false default in checkNotNull, and copied as text by
     * generateTestExt.
     */
    private static final String GROUP_CONTINUE = "testParameterGroup_continueTest";

    /**
     * Filled with "true" by validate when absent.
     */
    private static final String GROUP_NEGOTIATE = "testParameterGroup_negotiate";

    private static final String GROUP_SEND_DURATION = "testParameterGroup_sendDuration";

    private static final String GROUP_NUM = "testParameterGroup_numPackets";

    private static final String GROUP_CTRL = "testParameterGroup_ctrlTimeOut";

    private static final String GROUP_CYCLE = "testParameterGroup_cycle";

    private static final String GROUP_CODE = "testParameterGroup_codeType";

    /**
     * 时间模式取值
     */
    private static final List<String> TIME_MODEL_LIST = Arrays.asList("TIMESTAMP_STANDARD", "TIMESTAMP_US");

    /**
     * 是否进行协商
     */
    private static final List<String> IS_NEGOTIATE_LIST = Arrays.asList("true", "false");

    /**
     * 是否进行持续性测试
     */
    private static final List<String> IS_CONTINUE_TEST_LIST = Arrays.asList("true", "false");

    private static final String GROUP_TIME_MODE = "testParameterGroup_timeMode";

    private static final String GROUP_DATA_SIZE = "testParameterGroup_dataSize";

    private static final String GROUP_DATA_FILL = "testParameterGroup_dataFill";

    private static final String GROUP_DS_FIELD = "testParameterGroup_dsField";

    /**
     * 提交参数校验
     *
     * @param importData 导入的参数
     * @param errors 错误信息
     * @param locale 国际化
     * @return 有错误编号返回true，反之返回false
     */
    @Override
    public boolean validate(ImportData importData, UIErrors errors, Locale locale) {
        // Its return value is not needed; the name error goes into the same errors object.
        super.validate(importData, errors, locale);
        Map<String, Object> dataMap = importData.getDataMap();
        int rowNum = importData.getRowNum();
        // Runs first and may throw SqmException, so a non-numeric value leaves every check below
        // unrun.
        checkInteger(errors, locale, dataMap, rowNum);

        // Data fill is optional; only a present, non-null value is checked.
        if (null != dataMap.get(GROUP_DATA_FILL)) {
            validateDataFill(errors, locale, dataMap, rowNum);
        }
        if (StringTools.isParamsContainInvalid(dataMap, GROUP_CONTINUE, IS_CONTINUE_TEST_LIST)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.isContinueTest",
                    "template.source.probe.isContinueTestErr", MSG_KEY, locale, rowNum), errors);
        }

        if (StringTools.isParamsContainInvalid(dataMap, GROUP_TIME_MODE, TIME_MODEL_LIST)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.timeMode", "template.source.probe.timeModeErr",
                    MSG_KEY, locale, rowNum), errors);
        }
        // DSCP
        if (StringTools.isParamsContainInvalid(dataMap, GROUP_DS_FIELD, DSCP_LIST)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dscp", "template.source.ne.dscpErr", MSG_KEY, locale,
                    rowNum), errors);
        }

        // Writes into the caller's map, so a missing negotiate passes the check below. A later
        // generateTestExt on the same map then sends "true".
        dataMap.putIfAbsent(GROUP_NEGOTIATE, "true");

        if (StringTools.isParamsContainInvalid(dataMap, GROUP_NEGOTIATE, IS_NEGOTIATE_LIST)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.isNegotiate", "template.source.probe.isNegotiateErr",
                    MSG_KEY, locale, rowNum), errors);
        }
        return errors.isHaveError();
    }

    /**
     * 数据填充校验
     *
     * @param errors 错误信息
     * @param locale 国际化
     * @param dataMap 数据信息
     * @param rowNum 行号
     */
    private void validateDataFill(UIErrors errors, Locale locale, Map<String, Object> dataMap, int rowNum) {
        // The length check runs before the empty check, so an empty string simply passes.
        String dataFillStr = String.valueOf(dataMap.get(GROUP_DATA_FILL));
        // More than 230 characters is an error, but the character checks below still run.
        if (dataFillStr.length() > DATA_FILE_STR_SIZE) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dataFill", "com.syberel.app.network.lengthError", MSG_KEY,
                    locale, rowNum), errors);
        }
        // 不可以以"-"、"/"、"_"首字符
        if (dataFillStr.isEmpty()) {
            return;
        }
        char firstCh = dataFillStr.charAt(0);
        // A bad first character skips the content checks in the else branch, so each row gets at
        // most one character error here.
        if (firstCh == HYPHEN_CODE || firstCh == SLASH_CODE || firstCh == UNDERSCORE_CODE) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dataFill", "twampTest.dataFillContainErrorCh", MSG_KEY,
                    locale, rowNum), errors);
        } else {
            // Chinese characters, or a failure in the StringTools complexity check, give the same
            // error as a bad first character.
            if (StringCheckUtils.containsChineseChar(dataFillStr) || StringTools.validateStrComplicate(dataFillStr)) {
                fillUIErrors(new UIErrorParams("com.syberel.app.network.dataFill", "twampTest.dataFillContainErrorCh",
                        MSG_KEY, locale, rowNum), errors);
            }
        }
    }

    /**
     * 校验整数
     *
     * @param errors 错误信息
     * @param locale 国际化
     * @param dataMap 数据信息
     * @param rowNum 行号
     */
    private void checkInteger(UIErrors errors, Locale locale, Map<String, Object> dataMap, int rowNum) {
        // Range checks come first and only record errors. The parses below then throw on missing
        // or non-numeric values, because a null becomes the text "null".
        try {
            // 以下参数范围校验
            checkAndFillUiErrorMsg(errors, locale, dataMap, rowNum);
            int sendDuration = Integer.parseInt(String.valueOf(dataMap.get(GROUP_SEND_DURATION)));
            int sendPkg = Integer.parseInt(String.valueOf(dataMap.get(GROUP_NUM)));
            int timeOut = Integer.parseInt(String.valueOf(dataMap.get(GROUP_CTRL)));
            int frequency = Integer.parseInt(String.valueOf(dataMap.get(GROUP_CYCLE)));
            // Cross-field rules run on the parsed values, including out-of-range ones already
            // flagged above.
            checkNotNull(errors, locale, dataMap,
                    new CheckNotNullParams(rowNum, sendDuration, sendPkg, timeOut, frequency));

            if (StringTools.isParamsOutOfRange(String.valueOf(dataMap.get(GROUP_DATA_SIZE)), MIN_DATA_SIZE,
                    MAX_DATA_SIZE)) {
                fillUIErrors(new UIErrorParams("com.syberel.app.network.dataSize", "template.source.probe.dataSizeErr",
                        MSG_KEY, locale, rowNum), errors);
            }
            // With zero packets, checkNotNull has already divided in float and got infinity, which
            // raised the interval error. This return skips the code-type ratio and data-size
            // checks.
            if (sendPkg == 0) {
                return;
            }
            // A missing code type falls back to "NA", which skips the ratio rule.
            String codeType = StringTools.defaultString(dataMap.get(GROUP_CODE), "NA");
            if (!"NA".equals(codeType)) {
                // Float division compared exactly with 20000. Duration 20 with 1000 packets
                // passes; duration 30 with 1000 packets gives 30000 and fails.
                Float res = ((1.0f * sendDuration * SCALE_FACTOR) / sendPkg);
                if (res != SEND_PKG) {
                    fillUIErrors(new UIErrorParams("com.syberel.app.network.numPackets",
                            "template.source.probe.sendPkgNumContinueErr", MSG_KEY, locale, rowNum), errors);
                }
            }
            // Parses the data size again inside the try, so a non-numeric size also ends up as
            // SqmException.
            checkNqacDataSize(errors, locale, dataMap, rowNum, codeType);

        } catch (NumberFormatException e) {
            // Row errors recorded before the failure stay in errors; the caller gets the exception
            // instead of a boolean.
            throw new SqmException("NumberFormatException", e);
        }
    }

    /**
     * 按编码类型校验数据大小
     *
     * @param errors 错误信息
     * @param locale 国际化
     * @param dataMap 数据信息
     * @param rowNum 行号
     * @param codeType 编码类型
     */
    private void checkNqacDataSize(UIErrors errors, Locale locale, Map<String, Object> dataMap, int rowNum,
                                   String codeType) {
        // Only two code types have a fixed size; any other type accepts any parsable size.
        int dataSize = Integer.parseInt(String.valueOf(dataMap.get(GROUP_DATA_SIZE)));
        // For example, the G711 type with size 100 fails, while 160 passes.
        if ("NQAC_RTPACTIVE_FORMAT_A_AMR_122".equals(codeType) && AMR_122_DATA_SIZE != dataSize) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dataSize", "template.source.probe.amr.dataSizeErr",
                    MSG_KEY, locale, rowNum), errors);
        }

        if ("NQAC_RTPACTIVE_FORMAT_A_G711".equals(codeType) && G711_DATA_SIZE != dataSize) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.dataSize", "template.source.probe.g.dataSizeErr",
                    MSG_KEY, locale, rowNum), errors);
        }
    }

    /**
     * 校验并填充ui错误信息
     *
     * @param errors 错误信息
     * @param locale 国际化
     * @param dataMap 数据信息
     * @param rowNum 行号
     */
    private void checkAndFillUiErrorMsg(UIErrors errors, Locale locale, Map<String, Object> dataMap, int rowNum) {
        // Send duration must fall in 1 to 604798.
        if (StringTools
                .isParamsOutOfRange(String.valueOf(dataMap.get(GROUP_SEND_DURATION)), MIN_SEND_DURATION,
                        MAX_SEND_DURATION)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.packetSendTime", "template.source.probe.sendDurationErr",
                    MSG_KEY, locale, rowNum), errors);
        }
        // The packet count must be between 1 and 1000000.
        if (StringTools.isParamsOutOfRange(String.valueOf(dataMap.get(GROUP_NUM)), MIN_NUM_PKG, MAX_NUM_PKG)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.numPackets", "template.source.probe.sendPkgNumErr",
                    MSG_KEY, locale, rowNum), errors);
        }
        // Timeout must be between 1 and 60.
        if (StringTools.isParamsOutOfRange(String.valueOf(dataMap.get(GROUP_CTRL)), MIN_TIME_OUT, MAX_TIME_OUT)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.timeout", "template.source.probe.timeOutErr", MSG_KEY,
                    locale, rowNum), errors);
        }
        // Unlike the fields above, the cycle is checked against the fixed CYCLE_LIST values rather
        // than a range.
        if (StringTools.isParamsContainInvalid(dataMap, GROUP_CYCLE, CYCLE_LIST)) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.cycle", "template.source.probe.cycleErr", MSG_KEY,
                    locale, rowNum), errors);
        }

    }

    /**
     * 测试时长、周期、超时及发包间隔的组合校验
     *
     * @param errors 错误信息
     * @param locale 国际化
     * @param dataMap 数据信息
     * @param checkNotNullParams 待校验参数
     */
    private void checkNotNull(UIErrors errors, Locale locale, Map<String, Object> dataMap,
                              CheckNotNullParams checkNotNullParams) {

        // A missing flag counts as a non-continuous test.
        boolean continueTest = Boolean
                .parseBoolean(StringTools.defaultString(dataMap.get(GROUP_CONTINUE), "false"));
        if (!continueTest) {
            // 非持续测试时，测试时长不得超过周期减1再减超时
            if (checkNotNullParams.getSendDuration() > (checkNotNullParams.getFrequency() - 1
                    - checkNotNullParams.getTimeOut())) {
                UIErrorParams uiErrorParams = new UIErrorParams("com.syberel.app.network.packetSendTime",
                        "com.syberel.app.network.between1AndEndValue", MSG_KEY, locale, checkNotNullParams.getRowNum());
                fillUIErrors(uiErrorParams, errors,
                        checkNotNullParams.getFrequency() - 1 - checkNotNullParams.getTimeOut());
            }
        } else {
            // 持续
            if (checkNotNullParams.getTimeOut() >= checkNotNullParams.getFrequency()) {
                fillUIErrors(new UIErrorParams("com.syberel.app.network.timeout",
                        "template.source.probe.sendOvertimeFrequecyErr", MSG_KEY, locale, checkNotNullParams.getRowNum()),
                        errors);
            }
            if (checkNotNullParams.getFrequency() > FREQUENCY) {
                fillUIErrors(new UIErrorParams("com.syberel.app.network.cycle", "template.source.probe.cycleContinueErr",
                        MSG_KEY, locale, checkNotNullParams.getRowNum()), errors);
            }
            if (checkNotNullParams.getSendDuration() != checkNotNullParams.getFrequency()) {
                fillUIErrors(new UIErrorParams("com.syberel.app.network.packetSendTime",
                        "template.source.probe.sendContinueDurationErr", MSG_KEY, locale,
                        checkNotNullParams.getRowNum()), errors);
            }
        }
        // Computed in float and widened to double. Duration 300 with 1000 packets gives 300000 and
        // passes. Duration 10 with 100000 packets gives 100, which is below 400 and fails.
        double interval = (1.0f * checkNotNullParams.getSendDuration() * SCALE_FACTOR) / checkNotNullParams.getSendPkg();
        if (interval < MIN_INTERVAL || interval > MAX_INTERVAL) {
            fillUIErrors(new UIErrorParams("com.syberel.app.network.interval",
                    "com.syberel.app.network.twamp.interval.between400And60000000", MSG_KEY, locale,
                    checkNotNullParams.getRowNum()), errors);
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
        Map<String, String> testExtMap = new HashMap<>();
        // The text "NULL" is sent when the code type is absent or "NA"; any other value is sent
        // trimmed.
        String codeType = "NULL";
        if (null != dataMap.get(GROUP_CODE)) {
            String type = String.valueOf(dataMap.get(GROUP_CODE)).trim();
            if (!"NA".equals(type)) {
                codeType = type;
            }
        }
        testExtMap.put("codeType", codeType);
        // These values are copied as text without further checks, so a missing key becomes "null".
        testExtMap.put("dataFill", String.valueOf(dataMap.get(GROUP_DATA_FILL)));
        testExtMap.put("duration", String.valueOf(dataMap.get(GROUP_SEND_DURATION)));
        testExtMap.put("frequency", String.valueOf(dataMap.get(GROUP_CYCLE)));
        testExtMap.put("packetCount", String.valueOf(dataMap.get(GROUP_NUM)));
        testExtMap.put("timeMode", String.valueOf(dataMap.get(GROUP_TIME_MODE)));
        testExtMap.put("dataSize", String.valueOf(dataMap.get(GROUP_DATA_SIZE)));
        testExtMap.put("dsField", String.valueOf(dataMap.get(GROUP_DS_FIELD)));
        testExtMap.put("timeout", String.valueOf(dataMap.get(GROUP_CTRL)));
        // Reflects the default written by validate when validate ran on this same map.
        testExtMap.put("negotiate", String.valueOf(dataMap.get(GROUP_NEGOTIATE)));
        testExtMap.put("continueTest", String.valueOf(dataMap.get(GROUP_CONTINUE)));
        return testExtMap;
    }

    /**
     * 参数校验用的数值集合
     *
     */
    private static final class CheckNotNullParams {
        /**
         * Already-parsed values grouped so checkNotNull takes one argument; they are final and set
         * only by the constructor.
         */
        private final int rowNum;
        private final int sendDuration;
        private final int sendPkg;
        private final int timeOut;
        private final int frequency;

        private CheckNotNullParams(int rowNum, int sendDuration, int sendPkg, int timeOut, int frequency) {
            this.rowNum = rowNum;
            this.sendDuration = sendDuration;
            this.sendPkg = sendPkg;
            this.timeOut = timeOut;
            this.frequency = frequency;
        }

        public int getRowNum() {
            return rowNum;
        }

        public int getSendDuration() {
            return sendDuration;
        }

        public int getSendPkg() {
            return sendPkg;
        }

        public int getTimeOut() {
            return timeOut;
        }

        public int getFrequency() {
            return frequency;
        }
    }
}
