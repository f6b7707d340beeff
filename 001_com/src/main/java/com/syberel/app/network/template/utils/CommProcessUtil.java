package com.syberel.app.network.template.utils;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.validate.UIErrors;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 导入导出-通用功能公共方法
 *
 */
public final class CommProcessUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommProcessUtil.class);
    private static final int SIZE = 2;
    private static final int DEFULT_IMPORT_MAX_DATA_NUM = 10000;
    private static final int EXPORT_SPECIAL_PORT = 863;

    private CommProcessUtil() {
    }

    /**
     * 通用的数据量超载判断方法
     * @param locale locale
     * @param templateItem 模板信息
     * @param dataList 导入数据
     * @param maxImportNum 最大允许导入的数据量
     */
    public static void isOverMaxNum(Locale locale,
                                    TemplateItem templateItem,
                                    List<ImportData> dataList,
                                    int maxImportNum) {
        // A null dataList throws NullPointerException here rather than a SqmException.
        int totalNum = dataList.size();
        // The limit applied is the smaller of maxImportNum and the fixed 10000 (more rows than the
        // limit are rejected, exactly the limit passes).
        int maxMayImportNum = Math.min(maxImportNum, DEFULT_IMPORT_MAX_DATA_NUM);
        if (totalNum > maxMayImportNum) {
            // Both prompts are queued before the throw, so the web client still gets the reason
            // and a summary when the import aborts.
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.dataOverMaxNumOfTemplate", locale,
                new Object[] {templateItem.getItemMsgValue(locale), totalNum, maxMayImportNum});
            // The summary arguments are item name, total, succeeded and failed. All zeros mean the
            // whole template was rejected before any row was processed.
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                new Object[] {templateItem.getItemMsgValue(locale), 0, 0, 0});
            throw new SqmException(String.format(Locale.ROOT, "maxImportNum = %d, totalNum = %d",
                maxImportNum, totalNum));
        }
    }

    /**
     * 通用 不为空判断
     * @param locale locale
     * @param templateItem 模板信息
     * @param dataList 导入数据
     */
    public static void validateItemIsEmpty(Locale locale, TemplateItem templateItem, List<ImportData> dataList) {
        // Null and empty lists are treated alike.
        if (CollectionUtils.isEmpty(dataList)) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.dataIsEmptyOfTemplate", locale,
                new Object[] {templateItem.getItemMsgValue(locale)});
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                new Object[] {templateItem.getItemMsgValue(locale), 0, 0, 0});
            throw new SqmException("import data is empty!");
        }
    }

    /**
     * 检查 模板文件是否为空
     * @param resultDataMap data
     * @param locale locale
     */
    public static void validateResultDataMap(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale) {
        // At least two template items must have been parsed. A map with only one entry is reported
        // as an empty template, the same as null.
        if (null == resultDataMap || resultDataMap.size() < SIZE) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.dataIsEmptyOfOneTemplate", locale, new Object[0]);
            throw new SqmException("template data is empty!");
        }
    }

    /**
     * called when the selected template does not match an existing template
     * @param locale locale
     * @param caseImportData data
     * @param uiErrors errors
     */
    public static void notMatchLog(Locale locale, ImportData caseImportData, UIErrors uiErrors) {
        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.paramTemplateName",
            "twampTest.paramTemplateNeedSelected", "com.syberel.app.network.TestCase", locale,
            caseImportData.getRowNum()), uiErrors);
        LOGGER.error("import {} error! Please select an existing template. rowNum = {}", "TwampTest",
            caseImportData.getRowNum());
    }

    /**
     * 统计数据处理情况及日志记录
     * @param locale locale
     * @param sumCount sumCount
     * @param errCount errCount
     */
    public static void recordSummaryLog(Locale locale, int sumCount, int errCount) {
        // The success count is derived as sumCount minus errCount. For example, 120 rows with 5
        // errors gives 115 succeeded and 5 failed.
        MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate",
            locale, new Object[] {ResourceUtil.getMessage("templateProcess.promptInfo.twamp.twampTestTemplate"),
            sumCount, sumCount - errCount, errCount});
        // The guard avoids building the argument array when info logging is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Among the TwampTest Template pieces of data resolved from the template {}, {} pieces of data have"
                + " been successfully imported and {} pieces of data failed.", sumCount, sumCount - errCount, errCount);
        }
    }

    /**
     * Check that the target port is a number within [min, max]. If the target port is 863, it also passes.
     * @param value the target port
     * @param min the minimum value of the port
     * @param max the maximum value of the port
     * @return verification success or failure
     */
    public static boolean validateInteger(String value, int min, int max) {
        // The regex admits only unsigned digit strings, so signs, spaces, decimals and empty
        // strings fail before parsing. Leading zeros pass, so "0080" is read as 80.
        if (value == null || !value.matches("\\d+")) {
            return false;
        }
        try {
            int intValue = Integer.parseInt(value);
            // Port 863 is accepted even when it lies outside [min, max].
            return intValue == EXPORT_SPECIAL_PORT || (intValue >= min && intValue <= max);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * IEM通用的数据量超载判断方法
     *
     * @param locale       locale
     * @param templateItem 模板信息
     * @param dataList     导入数据
     * @param maxImportNum 最大允许导入的数据量
     */
    public static void isOverIemMaxNum(Locale locale,
                                       TemplateItem templateItem,
                                       List<ImportData> dataList,
                                       int maxImportNum) {
        int totalNum = dataList.size();
        // The IEM limit is fixed at 500 rows regardless of maxImportNum: 501 rows are rejected.
        int maxMayImportNum = 500;
        if (totalNum > maxMayImportNum) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.dataOverMaxNumOfTemplate", locale,
                new Object[]{templateItem.getItemMsgValue(locale), totalNum, maxMayImportNum});
            MsgToWebClientUtil.addMsg2WebClient(0,
                "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                new Object[]{templateItem.getItemMsgValue(locale), 0, 0, 0});
            throw new SqmException(String.format(Locale.ROOT, "IEM maxImportNum = %d, totalNum = %d",
                maxImportNum, totalNum));
        }
    }

    /**
     * IEM导入错误提示
     *
     * @param locale locale
     */
    public static void iemErrorPromptInfo(Locale locale) {
        MsgToWebClientUtil.addMsg2WebClient(0,
            "templateProcess.promptInfo.iem.import.error", locale, new Object[0]);
    }
}
