/*
 * Imports an ICMP jitter test spreadsheet made of a parameter-template sheet and a test-case
 * sheet, and saves tests built from the test-case rows. extendProcessImportData checks that at
 * least two sheets arrived, stopping at the first sheet that is empty or over 10000 rows, and
 * picks the sheets named parameterTemplate and testcaseTemplate. saveTestData then walks the
 * test-case rows, and getAddCount pairs each row with the template rows of the same name. For each
 * pair it builds a TestVo from the template and test-case probe settings plus one target, resolved
 * first as a NodeB and then as an NE, and saves it. Each row has its own UIErrors for validation
 * and save failures, and a summary message and log line report the totals.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.app.network.adaptor.IcmpUtils;
import com.huawei.sqm.app.network.adaptor.IcmpValidUtil;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.records.IRecordsFetcher;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.cbb.common.util.StringTools;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * ICMP Jitter测试模板导入处理
 */
public class IcmpJitterTestTemplateProcessServiceImpl extends TemplateProcessServiceImpl {
    /**
     * Row limit per sheet: a sheet with 10001 rows aborts the whole import, before any row is
     * saved.
     */
    private static final int DEFULT_IMPORT_MAX_DATA_NUM = 10000;
    private static final Logger LOGGER = LoggerFactory.getLogger(IcmpJitterTestTemplateProcessServiceImpl.class);
    /**
     * Message key naming the ICMP jitter template in the final summary message.
     */
    private static final String MSG_ICMPJITTERTESTTEMPLATE = "templateProcess.promptInfo.IcmpJitterTestTemplate";
    /**
     * Message key sent when the import map is empty or holds fewer than two sheets.
     */
    private static final String TWAMPTEST_PROMPINFO_KEY_ONEEMPTY = "templateProcess.promptInfo.dataIsEmptyOfOneTemplate";
    /**
     * These two names are compared with TemplateItem.getItemName to tell the parameter-template
     * sheet from the test-case sheet.
     */
    private static final String TEMPLATE_ITEM_NAME = "parameterTemplate";
    private static final String TESTCASE_ITEM_NAME = "testcaseTemplate";
    private static final String SRC_DEVICE_IF_NAME = "srcDeviceIfName";
    /**
     * Injected by setter and exposed by getter; the import logic below does not read it.
     */
    private TemplateConfigFactory templateConfigFactory;

    /**
     * Read only by queryNodeB; while it is null, every NodeB lookup returns null and targets fall
     * through to the NE lookup.
     */
    private IRecordsFetcher recordsFetcher;

    /**
     * Entry point for the parsed sheets. Every sheet is checked before any saving, so one bad
     * sheet rejects the whole file. Sheets with other names pass the checks but contribute no
     * rows, and a file without a parameterTemplate sheet leaves templateList empty, so no
     * test-case row can match a template.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale,
                                           HttpContext context) {
        // Both sheets are needed; a map with a single sheet skips to the prompt at the end and
        // throws.
        if (!CollectionUtils.isEmpty(resultDataMap) && resultDataMap.size() >= 2) {
            List<ImportData> templateList = new ArrayList<ImportData>(0);
            List<ImportData> testCaseList = new ArrayList<ImportData>(0);
            for (Map.Entry<TemplateItem, List<ImportData>> mapEntry : resultDataMap.entrySet()) {
                TemplateItem templateItem = mapEntry.getKey();
                List<ImportData> dataList = mapEntry.getValue();
                // An empty sheet sends a prompt and a zeroed summary, then throws, ending the
                // import.
                if (CollectionUtils.isEmpty(dataList)) {
                    MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataIsEmptyOfTemplate", locale,
                            templateItem.getItemMsgValue(locale));
                    MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                            templateItem.getItemMsgValue(locale), 0, 0, 0);
                    throw new SqmException("import data is empty!");
                }
                int totalNum = dataList.size();
                int maxImportNum = DEFULT_IMPORT_MAX_DATA_NUM;
                if (totalNum > maxImportNum) {
                    MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataOverMaxNumOfTemplate",
                            locale, templateItem.getItemMsgValue(locale), totalNum, maxImportNum);
                    MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                            templateItem.getItemMsgValue(locale), 0, 0, 0);
                    throw new SqmException(String.format(Locale.ROOT, "maxImportNum = %d, totalDataNum = %d",
                            maxImportNum, totalNum));
                }
                // Binds the import locale to the current thread through Spring's
                // LocaleContextHolder, for later message lookups on this thread that read it; it
                // is not reset afterwards.
                LocaleContextHolder.setLocale(locale);
                // processList returns the sheet's rows only when the name matches and otherwise
                // keeps the list it was given, so after the loop each list holds its named sheet
                // or stays empty.
                templateList = processList(templateItem, dataList, TEMPLATE_ITEM_NAME, templateList);
                testCaseList = processList(templateItem, dataList, TESTCASE_ITEM_NAME, testCaseList);
            }
            // Bundles both lists under fixed keys that saveTestData reads back.
            Map<String, List<ImportData>> resultList = new HashMap<>(0);
            resultList.put("templateList", templateList);
            resultList.put("testCaseList", testCaseList);
            saveTestData(resultList, locale, context);
            return;
        }
        // Reached for an empty map or one with fewer than two sheets.
        MsgToWebClientUtil.addMsg2WebClient(0, TWAMPTEST_PROMPINFO_KEY_ONEEMPTY, locale);
        throw new SqmException("template data is empty!");
    }

    /**
     * 处理list
     *
     * @param templateItem 模板项
     * @param dataList 该模板项的数据
     * @param item 要匹配的模板项名称
     * @param list 不匹配时返回的list
     * @return 名称匹配时返回dataList,否则返回list
     */
    private List<ImportData> processList(TemplateItem templateItem, List<ImportData> dataList,
                                         String item, List<ImportData> list) {
        // Exact, case-sensitive match: a sheet named "parameterTemplate" replaces the list, while
        // a sheet named "testcaseTemplate" leaves the template list unchanged.
        if (item.equals(templateItem.getItemName())) {
            return dataList;
        }
        return list;
    }

    /**
     * 保存测试数据
     *
     * @param resultList 结果sheet数据
     * @param locale     语言区域
     * @param context    httpcontext
     */
    @SuppressWarnings( {"rawtypes", "unchecked"})
    private void saveTestData(Map<String, List<ImportData>> resultList, Locale locale, HttpContext context) {
        // Both keys are always filled by extendProcessImportData, so neither list is null here.
        List<ImportData> templateList = resultList.get("templateList");
        List<ImportData> testCaseList = resultList.get("testCaseList");
        // The total starts at every test-case row and drops only for blank rows; rows that fail
        // validation or saving stay in the total and are reported as failures.
        int sumCount = testCaseList.size();
        int addCount = 0;
        for (ImportData testCasetData : testCaseList) {
            UIErrors uiErrors = new UIErrors();
            Map<String, Object> dataMap = testCasetData.getDataMap();
            // A row counts as blank only when srcDeviceName, srcDeviceIfName, targetAddress and
            // paramTemplate are all null; a row with just targetAddress set is validated as a
            // normal row.
            if (validMap(dataMap)) {
                if (sumCount > 0) {
                    sumCount--;
                }
                LOGGER.error("import testcase error!empty row!");
                continue;
            }
            // A missing paramTemplate becomes the text "null", which is then compared with
            // template names.
            String paramTemplateName = processParamTemplateName(dataMap);
            // The row number is stored in the map so the validators can point their messages at
            // this row.
            dataMap.put("methodPara.rowNum", testCasetData.getRowNum());
            IcmpUtils.validateTestCaseData(dataMap, uiErrors, locale);
            // uiErrors is created for each row, so this check looks only at the current
            // row.
            if (uiErrors.isHaveError()) {
                // A row rejected here is not saved and counts as a failure in the summary.
                continue;
            }
            // The current success count goes in and comes back raised by at most one, since
            // getAddCount adds one only when at least one test of the row was saved.
            GetAddCountParams params = new GetAddCountParams(locale, context, uiErrors,
                    paramTemplateName, addCount);
            addCount = getAddCount(params, templateList, testCasetData, dataMap);
        }
        // Failures are derived as total minus successes: 10 rows with 2 blank and 5 saved give a
        // total of 8, 5 imported and 3 failed.
        MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                ResourceUtil.getMessage(MSG_ICMPJITTERTESTTEMPLATE), sumCount, addCount, sumCount - addCount);
        printLogInfo(sumCount, addCount);
    }

    /**
     * 获取成功个数
     *
     * @param params 参数集合
     * @param templateList 参数模板数据
     * @param testCasetData 测试用例数据
     * @param dataMap 测试用例数据map
     * @return int 累计成功个数
     */
    private int getAddCount(GetAddCountParams params, List<ImportData> templateList,
                            ImportData testCasetData, Map<String, Object> dataMap) {
        // The row's UIErrors is shared across all template rows checked for this test-case row, so
        // its state carries from one template to the next.
        final HttpContext context = params.getContext();
        final Locale locale = params.getLocale();
        final UIErrors uiErrors = params.getUiErrors();
        final String paramTemplateName = params.getParamTemplateName();
        int addCount = params.getAddCount();
        // The request parameter templateName is passed only to dealWithFail to describe a failed
        // save.
        String testType = context.getHttpServletRequest().getParameter("templateName");
        String nickName = StringTools.defaultString(dataMap.get("nickName"));
        // Number of template rows whose name matched this row; processCount receives it after the
        // loop, including 0 when none matched.
        int count = 0;
        boolean saved = false;
        for (ImportData importData : templateList) {
            // A fresh empty map for each template row, so processTemplateNameMap always adds the
            // name and validates that template row.
            Map<String, String> templateNameMap = new HashMap<>(0);
            Map<String, Object> templateMap = importData.getDataMap();
            String templateName = StringTools.defaultString(templateMap.get("paramTempName"));
            // Runs before the name check, so errors from any template row, matching or not, are
            // recorded in this test-case row's uiErrors.
            processTemplateNameMap(locale, uiErrors, templateNameMap, importData, templateMap);
            if (!IcmpValidUtil.validTemplateName(paramTemplateName, templateName)) {
                LOGGER.error("import testcase error!empty Template!");
                continue;
            }
            count++;
            // Each matching template gets its own new TestVo, so one test-case row can save
            // several tests.
            TestVo testVo = processTestVo(nickName);
            IcmpUtils.fillInTestProbe(testVo, templateMap, "Template");
            // Only the first source-device map is used; an empty list skips this template without
            // saving or recording a failure here.
            List<Map<String, Object>> srcDeviceParams = IcmpValidUtil.getMaps(locale, testCasetData, dataMap);
            if (srcDeviceParams.isEmpty()) {
                continue;
            }
            IcmpUtils.fillInTestProbe(testVo, srcDeviceParams.get(0), "TestCase");
            // Adds the single target taken from the test-case row.
            fillTargetInfo(testVo, dataMap);
            // This also sees errors recorded by template validation, because the same UIErrors
            // is shared within the row.
            if (uiErrors.isHaveError()) {
                continue;
            }
            // Saved once per matching template that reaches this point with no errors on the row.
            OperationResult result = IcmpUtils.saveTestData(testVo, context);
            if (result.isSuccess()) {
                // A successful save marks the row as imported, so addCount counts rows rather
                // than saved tests.
                saved = true;
            } else {
                // A failed save is reported against the test-case row; later templates for the
                // same row still run.
                IcmpUtils.dealWithFail(locale, testType, uiErrors, testCasetData, result);
            }
        }
        IcmpValidUtil.processCount(locale, uiErrors, testCasetData, count);
        // A row that matches three templates and saves two of them still adds exactly one.
        return saved ? addCount + 1 : addCount;
    }

    /**
     * 验证map参数
     *
     * @param dataMap map参数
     * @return boolean 是否为空行
     */
    private boolean validMap(Map<String, Object> dataMap) {
        // Both pairs must be absent: all four fields null mark the row as blank.
        return validMapParam(dataMap, "srcDeviceName", SRC_DEVICE_IF_NAME)
                && validMapParam(dataMap, "targetAddress", "paramTemplate");
    }

    /**
     * 打印日志信息
     *
     * @param sumCount 总个数
     * @param addCount 成功个数
     */
    private void printLogInfo(int sumCount, int addCount) {
        // Skips the log call when info logging is off; the counts match the summary sent to the
        // web client.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Among the ICMP Test Template pieces of data resolved from the template {},"
                + " {} pieces of data have been successfully imported and {} pieces of data failed.",
                    sumCount, addCount, sumCount - addCount);
        }
    }

    /**
     * 处理testVo
     *
     * @param nickName 测试计划名称
     * @return TestVo pm
     */
    private TestVo processTestVo(String nickName) {
        // Each saved test uses the CONTINUAL sender type and the row's nickName.
        TestVo testVo = new TestVo();
        testVo.setNickName(nickName);
        testVo.setSenderType(EnumSenderType.CONTINUAL);
        return testVo;
    }

    /**
     * 处理测试模板名称
     *
     * @param dataMap 测试数据
     * @return String 测试模板名称
     */
    private String processParamTemplateName(Map<String, Object> dataMap) {
        // String.valueOf already gives "null" for a missing value, so both paths give the same
        // text.
        String paramTemplateName = String.valueOf(dataMap.get("paramTemplate"));
        if (null == dataMap.get("paramTemplate")) {
            paramTemplateName = "null";
        }
        return paramTemplateName;
    }

    /**
     * 处理测试模板名称对应的map
     *
     * @param locale 区域
     * @param uiErrors 前端错误类
     * @param templateNameMap 测试模板名称对应的map
     * @param importData 导入数据对象
     * @param templateMap 测试模板数据对应的map
     */
    private void processTemplateNameMap(Locale locale, UIErrors uiErrors,
                                        Map<String, String> templateNameMap,
                                        ImportData importData, Map<String, Object> templateMap) {
        // Validates the template row only when its name is not yet in the map; with the empty map
        // passed from getAddCount, the check always passes.
        if (CollectionUtils.isEmpty(templateNameMap)
                || !templateNameMap.containsValue(String.valueOf(templateMap.get("paramTempName")))) {
            templateNameMap.put(String.valueOf(templateMap.get("paramTempName")),
                    String.valueOf(templateMap.get("paramTempName")));
            // The row number lets validation messages point at the template row.
            templateMap.put("methodPara.rowNum", importData.getRowNum());
            IcmpUtils.validateTemplateParam(templateMap, uiErrors, locale);
        }
    }

    /**
     * 验证map
     *
     * @param map 源数据map
     * @param key1 查找key1
     * @param key2 查找key2
     * @return 两个key对应value都为null返回true,否则返回false
     */
    private boolean validMapParam(Map<String, Object> map, String key1, String key2) {
        return validGetMapIsNull(map, key1) && validGetMapIsNull(map, key2);
    }

    /**
     * 验证map
     *
     * @param map 源数据map
     * @param key 查找key
     * @return map对应value为null返回true,否则返回false
     */
    private boolean validGetMapIsNull(Map<String, Object> map, String key) {
        // A missing key and a key mapped to null both count as null.
        return null == map.get(key);
    }

    /**
     * 填写目的设备模拟信息
     *
     * @param vo TestVo 查询条件
     * @param map Map<String, Object> map参数
     */
    private void fillTargetInfo(TestVo vo, Map<String, Object> map) {
        // An existing target list is reused; otherwise a new list is attached to the vo before the
        // entry is added.
        List<Map<String, String>> targetList = vo.getTargetAdds();
        if (CollectionUtils.isEmpty(targetList)) {
            targetList = new ArrayList<>(0);
            vo.setTargetAdds(targetList);
        }
        Map<String, String> targetMap = new HashMap<>(0);
        // A missing targetAddress is stored as the text "null".
        String targetAddress = String.valueOf(map.get("targetAddress"));
        targetMap.put("targetAddress", targetAddress);
        // Defaults describe a raw IP target with no device id; queryExistDev overwrites them when
        // a known device has this address.
        targetMap.put("targetDeviceId", "");
        targetMap.put("targetDeviceType", "RAWIP");
        String targetName = validGetMapIsNull(map, "targetName")
                      ? targetAddress : String.valueOf(map.get("targetName"));
        targetMap.put("targetName", targetName);
        queryExistDev(map, targetMap, targetAddress);
        targetList.add(targetMap);
    }

    /**
     * 查找存在的设备信息
     *
     * @param map 模板map对象
     * @param targetMap 目标map
     * @param targetAddress 目标地址
     */
    private void queryExistDev(Map<String, Object> map, Map<String, String> targetMap, String targetAddress) {
        // The NodeB lookup runs first, and the NE lookup runs only when no NodeB matched, so a
        // NodeB match always wins.
        Map<String, Object> nodeBMap = queryNodeB(targetAddress);
        if (MapUtils.isNotEmpty(nodeBMap)) {
            String targetName = map.get("targetName") == null ? String.valueOf(nodeBMap.get("name"))
                    : String.valueOf(map.get("targetName"));
            // For a NodeB the address itself serves as the device id, and a given targetName still
            // takes priority over the NodeB name.
            targetMap.put("targetDeviceId", targetAddress);
            targetMap.put("targetName", targetName);
            targetMap.put("targetDeviceType", EnumTargetDeviceType.NODEB.name());
            return;
        }
        Map<String, Object> neMap = queryNE(targetAddress);
        if (MapUtils.isNotEmpty(neMap)) {
            String targetName = map.get("targetName") == null ? String.valueOf(neMap.get("devName"))
                    : String.valueOf(map.get("targetName"));
            // For an NE the id comes from the inventory's devID, and a given targetName still
            // takes priority over devName.
            targetMap.put("targetDeviceId", String.valueOf(neMap.get("devID")));
            targetMap.put("targetName", targetName);
            targetMap.put("targetDeviceType", EnumTargetDeviceType.NE.name());
        }
    }

    /**
     * 查询基站实例
     *
     * @param ip 基站IP
     * @return 匹配的基站数据,未找到返回null
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> queryNodeB(String ip) {
        // Asks for one record per page, filtered by ipAddr.
        Page page = new Page();
        page.setRecNumPerPage(1);
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("ipAddr", ip);
        page.setQryParaMap(params);
        // Without a fetcher, the same null path as an empty response is taken, and the caller then
        // tries the NE lookup.
        String resJson = recordsFetcher == null ? null : recordsFetcher.getRecords(
                "/rest/svc/sqm_ipran/v1/nodebmgr/nodebs", null, page);
        if (null == resJson) {
            LOGGER.error("resJson is null:{}", ip);
            return null;
        }
        page = JsonUtil.fromJson(resJson, Page.class);
        List<Map<String, Object>> curPageViewList = page.getCurPageViewList();
        // 精准匹配
        for (Map<String, Object> map : curPageViewList) {
            // Only an entry whose ipAddr equals the queried address exactly is returned.
            if (ip.equals(map.get("ipAddr"))) {
                return map;
            }
        }
        return null;
    }

    /**
     * 查询ne实例
     *
     * @param ip 网元接口IP
     * @return 匹配的网元数据,未找到返回null
     */
    private Map<String, Object> queryNE(String ip) {
        // Queries IPInterface inventory by ipAddress, asking only for the name, id and address
        // attributes.
        Map<String, Object> qryParas = new HashMap<>(0);
        qryParas.put("ipAddress", ip);
        String attrs = "devName,devID,ipAddress";
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, qryParas);
        for (Map<String, Object> map : data) {
            // The first interface whose ipAddress equals the address exactly wins; later matches
            // are ignored.
            if (ip.equals(map.get("ipAddress"))) {
                LOGGER.info("queryNE success : devID = {}, devName = {}, Ip = {}", map.get("devID").toString(),
                        map.get("devName").toString(), ip);
                return map;
            }
        }
        LOGGER.error("queryNE failed : dev is null");
        return null;
    }

    /**
     * Setter used for wiring; the import path does not read this factory.
     */
    public void setTemplateConfigFactory(TemplateConfigFactory templateConfigFactory) {
        this.templateConfigFactory = templateConfigFactory;
    }
    /**
     * Setter for the fetcher that queryNodeB needs; if it is never called, NodeB matching is
     * skipped.
     */
    public void setRecordsFetcher(IRecordsFetcher recordsFetcher) {
        this.recordsFetcher = recordsFetcher;
    }


    public TemplateConfigFactory getTemplateConfigFactory() {
        return templateConfigFactory;
    }

    /**
     * getAddCount的参数集合
     *
     */
    private static final class GetAddCountParams {
        /**
         * Values copied from saveTestData for one test-case row; the UIErrors is that row's own
         * instance.
         */
        private final Locale locale;
        private final HttpContext context;
        private final UIErrors uiErrors;
        private final String paramTemplateName;
        /**
         * Success count before this row; it is set only by the constructor.
         */
        private int addCount;

        public Locale getLocale() {
            return locale;
        }

        public HttpContext getContext() {
            return context;
        }

        public UIErrors getUiErrors() {
            return uiErrors;
        }

        public String getParamTemplateName() {
            return paramTemplateName;
        }

        public int getAddCount() {
            return addCount;
        }

        private GetAddCountParams(Locale locale, HttpContext context, UIErrors uiErrors,
                                  String paramTemplateName, int addCount) {
            this.locale = locale;
            this.context = context;
            this.uiErrors = uiErrors;
            this.paramTemplateName = paramTemplateName;
            this.addCount = addCount;
        }
    }
}
