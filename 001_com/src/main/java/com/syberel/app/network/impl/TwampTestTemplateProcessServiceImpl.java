/*
 * Turns imported TWAMP test template rows into saved tests, checking each row against device,
 * parameter template and threshold template data. extendProcessImportData validates the uploaded
 * items and sorts them into parameter templates and test cases. It then takes one of two paths,
 * chosen by the targetDevType request parameter. For NODEB_IEM targets, on-demand tests are built
 * and posted in one REST call, and only when no row has an error. For other targets, the request's
 * device types pick the source, target and parameter processors, and valid tests are grouped and
 * saved through TestUtils. Those processors live in instance fields and a service processor lives
 * in a thread-local, so matchTemplate and the checks rely on both being set first for the current
 * import.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.ConvertJson2Excel;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.app.network.template.advancedparam.process.AdvancedParaProcess;
import com.syberel.app.network.template.service.process.BusinessProcessor;
import com.syberel.app.network.template.sourcedev.process.SourceDevProcess;
import com.syberel.app.network.template.targetdev.process.TargetDevProcess;
import com.syberel.app.network.template.utils.CommProcessUtil;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.pubbean.threshold.ThresholdTemplate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * Twamp 测试定义导入数据处理
 */
public class TwampTestTemplateProcessServiceImpl extends TemplateProcessServiceImpl
{
    //以太网帧长度最小
    private static final int ETHNET_FRAME_LENGTH_MIN = 1454;
    //以太网帧长度最大
    private static final int ETHNET_FRAME_LENGTH_MAX = 8500;
    
    //Twamp初始容量
    private static final int INITIAL_CAPACITY = 10000;
    
    //零
    private static final int ZERO = 0;
    
    //源设备含VRP8时的版本标志位
    private static final int DEVICE_SYSTEM_VERSION_V5 = 0x1;
    
    //源设备含VRP5时的版本标志位
    private static final int DEVICE_SYSTEM_VERSION_V8 = 0x2;
    
    //日志
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampTestTemplateProcessServiceImpl.class);
    
    //测试用例页签的国际化键
    private static final String LOG_INFO = "com.syberel.app.network.TestCase";
    
    //参数模板名称
    private static final String PARAM_TEMP_NAME = "paramTempName";
    
    //参数模板数据的键
    private static final String TEMPLATE = "template";
    
    /**
     * init runs the Excel export conversion only when the path built from the OSS root and
     * application name equals this exact path.
     */
    private static final String VALID_PATH = "/opt/oss/NCE/apps/SQMIpranService/module/sqm_app_ipran/com.syberel.app.ipran/config/exportTemplate";
    
    /**
     * Key under which the testcaseTemplate rows are stored in the map built by
     * extendProcessImportData; TEMPLATE holds the parameterTemplate rows.
     */
    private static final String TEST_CASE = "testCase";
    
    /**
     * 源设备子特性
     */
    private Map<EnumProbeClass, SourceDevProcess> srcProcessMap = new HashMap<>();

    /**
     * 源设备子特性
     */
    private SourceDevProcess srcProcess;

    /**
     * 高级参数子特性
     */
    private Map<EnumProbeClass, AdvancedParaProcess> paramProcessMap = new HashMap<>();

    /**
     * 高级参数子特性
     */
    private AdvancedParaProcess paramProcess;

    /**
     * 目的设备子特性
     */
    private Map<EnumTargetDeviceType, TargetDevProcess> targetProcessMap = new HashMap<>();

    /**
     * 目的设备子特性
     */
    private TargetDevProcess targetProcess;

    /**
     * Names checked by matchTemplate: a matched parameter template is validated only when this map
     * is null, empty or lacks that name. processTestData replaces it with an empty map at the
     * start of each non-IEM import, and nothing here adds to it, so each match is validated.
     */
    private Map<String, String> templateNameMap;

    /**
     * 服务处理子特性
     */
    private Map<String, BusinessProcessor> serviceProcessMap = new HashMap<>();

    /**
     * Runs once after the bean is set up. When the app runs under any other root or application
     * name, the built path differs and no conversion is done, with nothing logged.
     */
    @PostConstruct
    public void init() {
        // 仅在标准安装路径下生成导出模板
        final String outputPath = DefaultEnvUtil.getOssRoot() + File. separatorChar
                + "apps" + File. separatorChar + DefaultEnvUtil.getAppName()
                + "/module/sqm_app_ipran/com.syberel.app.ipran/config/exportTemplate";

        if (VALID_PATH.equals(outputPath)) {
            ConvertJson2Excel.executeConverting(outputPath);
        }
    }
    
    /**
     * Imports run one at a time, as each sets this shared service's processors for its device types.
     */
    @Override
    public synchronized void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap,
            Locale locale, HttpContext context)
    {
        // Checks the whole upload first; CommProcessUtil decides what happens for an invalid map.
        CommProcessUtil.validateResultDataMap(resultDataMap, locale);

        // The target device type picks both the per-item count check and the processing path, so
        // an upload without it is dropped after only a log line.
        String targetDevType = context.getHttpServletRequest().getParameter("targetDevType");
        if (targetDevType == null)
        {
            LOGGER.error("targetDevType is null!");
            return;
        }

        Map<String, List<ImportData>> map = new HashMap<>();

        // Each item is checked for emptiness and the import limit; IEM targets get an extra limit
        // check on top of the common one.
        for (Map.Entry<TemplateItem, List<ImportData>> mapEntry : resultDataMap.entrySet())
        {
            TemplateItem item = mapEntry.getKey();
            List<ImportData> list = mapEntry.getValue();
            CommProcessUtil.validateItemIsEmpty(locale, item, list);
            CommProcessUtil.isOverMaxNum(locale, item, list, maxImportNum);
            if (targetDevType.equals(EnumTargetDeviceType.NODEB_IEM.name()))
            {
                CommProcessUtil.isOverIemMaxNum(locale, item, list, maxImportNum);
            }
            // LocaleContextHolder binds the locale to the current thread, so message lookups made
            // later on this thread use the request locale.
            LocaleContextHolder.setLocale(locale);
            // Only the two known item names are kept. Rows of any other item are ignored, and a
            // later item with the same name replaces an earlier one.
            if ("parameterTemplate".equals(item.getItemName()))
            {
                map.put(TEMPLATE, list);
            }
            
            if ("testcaseTemplate".equals(item.getItemName()))
            {
                map.put(TEST_CASE, list);
            }
        }

        // The name comparison is exact, so any other value goes to the generic path. There,
        // generateProcessClass's Enum.valueOf throws for names that are not EnumTargetDeviceType
        // constants.
        if (targetDevType.equals(EnumTargetDeviceType.NODEB_IEM.name()))
        {
            processIemTestData(map, locale, context);
        }
        else
        {
            processTestData(map, locale, context);
        }
    }
        
    
    /**
     * Generic path: needs test rows and a templateName request parameter, otherwise it logs and
     * returns without saving. It sets the shared processor fields. It then either hands off to
     * processServiceDatas when TestUtils.judgeNeOrService accepts the template name, or validates
     * and saves row by row.
     */
    private void processTestData(Map<String,List<ImportData>> map, Locale locale, HttpContext context)
    {
        templateNameMap = new HashMap<>();
        List<ImportData> testCaseList = map.get(TEST_CASE);
        if (CollectionUtils.isEmpty(testCaseList))
        {
            LOGGER.error("testCaseList is empty.");
            return;
        }

        // 获取参数模板名称
        String templateName = context.getHttpServletRequest().getParameter("templateName");
        if (StringUtils.isEmpty(templateName))
        {
            LOGGER.error("templateName is empty");
            return;
        }

        // Clears any service processor left on this thread, so the row-by-row path reaches
        // matchTemplate with none and only the service path below sets one.
        ThreadLocalHolder.INSTANCE.remove("serviceProcess");
        String srcDevType = context.getHttpServletRequest().getParameter("srcDevType");
        String targetDevType = context.getHttpServletRequest().getParameter("targetDevType");

        // Enum.valueOf throws when srcDevType or targetDevType is null or not a constant name; a
        // name with no entry in the injected maps leaves that field null.
        generateProcessClass(srcDevType, targetDevType);
        if (TestUtils.judgeNeOrService(templateName))
        {
            // The processor is looked up by the template name itself. A name missing from
            // serviceProcessMap gives null, and processServiceDatas then finds no processor, logs
            // and returns.
            BusinessProcessor serviceProcess = this.serviceProcessMap.get(templateName);
            ThreadLocalHolder.INSTANCE.put("serviceProcess", serviceProcess);
            processServiceDatas(map.get(TEMPLATE), testCaseList, locale, context);
            return;
        }
        // Threshold templates are read once per import and shared by every row's lookup.
        List<ThresholdTemplate> thresholdTmpls = TestUtils.getThroholdTemplates(EnumTestType.TWAMP);
        int errCount = processAndSaveTest(map, locale, context,thresholdTmpls);
        CommProcessUtil.recordSummaryLog(locale, testCaseList.size(), errCount);
        
    }
    
    /**
     * Returns the number of failed rows: rows rejected by the checks plus rows counted by save.
     * Each row gets a fresh UIErrors and TestVo. The source and target processors fill the device
     * parts, matchTemplate fills the parameters and matchThresholdTemplate fills the threshold id.
     */
    private int processAndSaveTest(Map<String, List<ImportData>> map, Locale locale, HttpContext context,
            List<ThresholdTemplate> thresholdTmpls)
    {
        int errCount = 0;
        OperationResult opRst = new OperationResult();
        List<ImportData> testCaseList = map.get(TEST_CASE);
        Iterator<ImportData> caseIter = testCaseList.iterator();
        // 设备信息
        Map<String, Map<String, Object>> srcDevList = srcProcess.queryDevice(testCaseList);
        // Both device queries run once for all rows; each row's validate call then looks up its
        // own devices in these maps.
        Map<String, Map<String, Object>> targetDevList = targetProcess.queryDevice(testCaseList);
        // vos and rowNums are parallel lists: index i of rowNums is the sheet row of the test at
        // index i, which save relies on.
        List<TestVo> vos = new ArrayList<>(INITIAL_CAPACITY);
        List<Integer> rowNums = new ArrayList<>(INITIAL_CAPACITY);
        while (caseIter.hasNext())
        {
            UIErrors uiErrors = new UIErrors();
            ImportData caseImportData = caseIter.next();
            TestVo testVo = new TestVo();
            // 校验测试数据中的源设备
            srcProcess.validate(caseImportData, srcDevList, testVo, uiErrors, locale);
            // 校验测试数据中的目的设备
            targetProcess.validate(caseImportData, targetDevList, testVo, uiErrors, locale);

            // Every test in this path is continual; the sender type is set before matchTemplate
            // runs.
            testVo.setSenderType(EnumSenderType.CONTINUAL);

            // 匹配测试数据中的参数模板
            matchTemplate(map.get(TEMPLATE), locale, caseImportData, uiErrors, testVo);

            matchThresholdTemplate(caseImportData, uiErrors, testVo, thresholdTmpls, locale);
            
            // Must run after matchTemplate, since it reads dataSize from testExt. It throws
            // SqmException if testExt or dataSize is missing, which leaves this method and ends
            // the import.
            fillUIErrors(locale, uiErrors, testVo);
            // A rejected row is logged as a failed save but not stored; only clean rows go to
            // save.
            if (uiErrors.isHaveError()) {
                opRst.setSuccess(false);
                writeSaveOperLog(testVo, context, opRst);
                ++errCount;
            } else {
                vos.add(testVo);
                rowNums.add(caseImportData.getRowNum()); //记录测试需要返回填写的行号
            }
                        
        }
        //save any way
        errCount += save(vos, rowNums, locale, new UIErrors(), context);
        
        return errCount;                          
    }

    /**
     * Only rows with a thresholdTmpl cell are checked. The name is matched exactly against the
     * loaded templates, and the found id is stored in testExt as thresholdTemplateId. When the
     * name is not found, or no templates were loaded, the row gets an error. For example, a row
     * naming "T1" with loaded templates "T1" (id "7") and "T2" gets thresholdTemplateId "7".
     */
    private void matchThresholdTemplate(ImportData caseImportData, UIErrors uiErrors, TestVo testVo,
            List<ThresholdTemplate> thresholdTmpls, Locale locale)
    {
        Map<String, Object> importDataMap = caseImportData.getDataMap();
        if(null != importDataMap.get("thresholdTmpl")) {
            String thresholdTmplId = "";
            if(thresholdTmpls != null){
                String thresholdTmplName = String.valueOf(importDataMap.get("thresholdTmpl"));
                ThresholdTemplate foundTmpl = thresholdTmpls.stream()
                        .filter(tmpl->tmpl.getTemplateName().equals(thresholdTmplName))
                        .findAny().orElse(null);
                if (foundTmpl != null) {
                    thresholdTmplId = foundTmpl.getTemplateId();
                } else {
                    LOGGER.warn("Import Threshold Tmpl:{} not found ",thresholdTmplName);
                }
            }else{
                LOGGER.warn("Threshold Tmpl of twamptest not found ");
            }
            if(StringUtils.isNotEmpty(thresholdTmplId)){
                testVo.getTestExt().put("thresholdTemplateId", thresholdTmplId);
            }else{
                int rowNum = caseImportData.getRowNum();
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.thresholdTmpl",
                        "com.syberel.app.network.thresholdTmpl.error", LOG_INFO, locale, rowNum), uiErrors);
            }
        }
    }
    
    
    /**
     * Service path: builds each test from the chosen BusinessProcessor's service information
     * instead of the source and target device processors. Rows are split into chunks of 1000 and
     * checked in a parallel stream, and the valid tests then go to save together.
     */
    private void processServiceDatas(List<ImportData> template, List<ImportData> testCaseList, Locale locale,
            HttpContext context)
    {
        // Reads the processor that processTestData stored in the thread-local on this thread
        // before the parallel work starts.
        BusinessProcessor serviceProcess = getServiceProcessor();
        if (serviceProcess == null)
        {
            LOGGER.error("serviceProcess is null");
            return;
        }

        // 从网管获取服务信息
        Map<String, Map<String, Object>> serviceInfo = serviceProcess.queryDevice(testCaseList);

        // 对serviceInfo进行特殊处理
        serviceProcess.serviceSpecialProcess(serviceInfo);
        // A one-element list holds the error count so the lambdas below can update it.
        List<Integer> errCountLst = new ArrayList<>(1);
        errCountLst.add(0);
        OperationResult opRst = new OperationResult();
        List<TestVo> vos = new ArrayList<>(INITIAL_CAPACITY);
        List<Integer> rowNums = new ArrayList<>(INITIAL_CAPACITY);
        try
        {
            List<ThresholdTemplate> thresholdTmpls = TestUtils.getThroholdTemplates(EnumTestType.TWAMP);
            // ThreadLocal values belong to one thread, so each chunk stores the processor on its
            // worker thread before matchTemplate reads it, and removes it in the finally block.
            Optional.ofNullable(testCaseList)
                    .ifPresent(list -> ListUtils.partition(list, 1000).parallelStream().forEach(
                        partList -> {
                            ThreadLocalHolder.INSTANCE.put("serviceProcess", serviceProcess);
                            try
                            {
                            partList.stream().forEach(importData -> {
                            UIErrors uiErrors = new UIErrors();
                            TestVo testVo = new TestVo();
                            testVo.setSenderType(EnumSenderType.CONTINUAL);
                            // 校验测试数据中对应的参数模板
                            matchTemplate(template, locale, importData, uiErrors, testVo);
                            matchThresholdTemplate(importData, uiErrors, testVo, thresholdTmpls, locale);
                            // 校验测试数据中的Name
                            serviceProcess.validateServiceInfos(importData, serviceInfo, testVo, uiErrors, locale);
                            fillUIErrors(locale, uiErrors, testVo);
                            if (uiErrors.isHaveError())
                            {
                                opRst.setSuccess(false);
                                writeSaveOperLog(testVo, context, opRst);
                                errCountLst.set(0, errCountLst.get(0) + 1);
                                // The first row with an error throws, which makes the stream's
                                // forEach throw and reaches the catch below. The import then
                                // returns before save, so no test of this upload is saved and no
                                // summary is recorded.
                                throw new SqmException("");
                            }
                            else
                            {
                                // 并行分片共用列表，测试与行号需成对加入
                                synchronized (vos)
                                {
                                    vos.add(testVo);
                                    rowNums.add(importData.getRowNum());
                                }
                            }
                            });
                            }
                            finally
                            {
                                ThreadLocalHolder.INSTANCE.remove("serviceProcess");
                            }
                        }));
        }
        catch (SqmException e)
        {
            LOGGER.error("uiErrors");
            return;
        }
        // Reached only when no row was rejected, so the count here comes from save alone before
        // the summary covers all rows.
        errCountLst.set(0,  errCountLst.get(0) + save(vos,rowNums ,locale, new UIErrors(), context));
        CommProcessUtil.recordSummaryLog(locale, testCaseList.size(), errCountLst.get(0));
    }
        
    
    /**
     * Checks the payload size against the limit for the operating systems of the test's source
     * devices. Flags 1 and 3 allow 32 to 1454, flag 2 allows 32 to 8500, and flag 0 skips the size
     * check. For example, dataSize 2000 passes with flag 2 but adds an error with flag 1. Errors
     * are added with row 0.
     */
    private void fillUIErrors(Locale locale, UIErrors uiErrors, TestVo testVo)
    {
        Map<String, String> testExt = testVo.getTestExt();
        // These checks throw instead of recording a UI error. In the service path the SqmException
        // catch ends the import; in the row-by-row path the exception leaves the method.
        if (testExt==null)
        {
            throw new SqmException("testExt == null");        
        }
        String strDataSize = testExt.get("dataSize");
        if (StringUtils.isEmpty(strDataSize))
        {
            throw new SqmException("dataSize isEmpty");        
        }
        // Called before parsing, so a test with null source devices throws even when dataSize is
        // not numeric.
        int systemVersion = getSystemVersion(testVo);
        // A non-numeric "dataSize" has already been reported by the parameter check, so the size
        // checks below are skipped for it.
        int dataSize;
        try
        {
            dataSize = Integer.parseInt(strDataSize);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        if (systemVersion==DEVICE_SYSTEM_VERSION_V5 && isDataSizeInvalid(dataSize, ETHNET_FRAME_LENGTH_MIN))
        {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.srcDeviceName",
                    "com.syberel.app.network.dataSize_must_between_32_and_1518_when_osVersion_is_VRP8", LOG_INFO,
                    locale, 0),
                    uiErrors);
        }
        
        if (systemVersion==DEVICE_SYSTEM_VERSION_V8 && isDataSizeInvalid(dataSize, ETHNET_FRAME_LENGTH_MAX))
        {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.srcDeviceName",
                    "com.syberel.app.network.dataSize_must_between_32_and_8500_when_osVersion_is_VRP5", LOG_INFO,
                    locale, 0),
                    uiErrors);
        }
        
        if (systemVersion>DEVICE_SYSTEM_VERSION_V8 && isDataSizeInvalid(dataSize, ETHNET_FRAME_LENGTH_MIN))
        {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.srcDeviceName",
                    "com.syberel.app.network.dataSize_must_between_32_and_1454_when_osVersion_is_VRP8_and_VRP5",
                    LOG_INFO, locale, 0),
                    uiErrors);
        }
    }
    
    /**
     * Sends a prompt to the web client with the localized item label, the row and the message, and
     * logs the same error. addErrNum uses it for save results that carry a message and args.
     */
    public void fillUIErrors(String errorMsg, String templateItem, Locale locale, int rowNum)
    {
        MsgToWebClientUtil.addMsg2WebClient(ZERO, "templateProcess.promptInfo.templateFillWrong", locale,
            new Object[] {ResourceUtil.getMessage(templateItem), rowNum, errorMsg});
        LOGGER.error("import error, {}, rowNum = {}", errorMsg, rowNum);
    }
    

    /**
     * True when dataSize is below 32 or above the given upper limit. Both ends are allowed, so 32
     * and the limit itself are valid.
     */
    private boolean isDataSizeInvalid(int dataSize, int ethnetFrameLengthMin)
    {
        return dataSize<32 || dataSize >ethnetFrameLengthMin;
    }
    
    /**
     * Combines the osVersion text of all source devices into bit flags. A version containing VRP8
     * sets DEVICE_SYSTEM_VERSION_V5 (1); otherwise one containing VRP5 sets
     * DEVICE_SYSTEM_VERSION_V8 (2). For example, a VRP8 device plus a VRP5 device give 1 | 2 = 3.
     * Devices without osVersion are skipped, and an empty list gives 0.
     */
    private int getSystemVersion(TestVo testVo)
    {
        if (testVo==null)
        {
            throw new SqmException("testVo == null");
        }
        if (testVo.getSrcDevices()==null)
        {
            throw new SqmException("SrcDevices is null");            
        }
        int s = ZERO;
        for (Map<String, String> dev : testVo.getSrcDevices())
        {
            if (dev.get("osVersion")==null)
            {
                continue;
            }
            // VRP8 is tested first, so a text containing both names counts only as VRP8.
            if (dev.get("osVersion").contains("VRP8"))
            {
                s |=DEVICE_SYSTEM_VERSION_V5;
            }
            else if(dev.get("osVersion").contains("VRP5")) 
            {
                s |=DEVICE_SYSTEM_VERSION_V8;
            }
            // Once both flags are set (3) the result cannot change, so the loop stops early.
            if (s>DEVICE_SYSTEM_VERSION_V8)
            {
                break;
            }
        }
        
        return s;
    }
        
    
    /**
     * IEM path: every row is checked and built, but nothing is sent unless all rows pass. On any
     * error, only the summary and an error prompt are shown.
     */
    private void processIemTestData(Map<String, List<ImportData>> map, Locale locale, HttpContext context)
    {
        List<ImportData> testImportDatas = map.get(TEST_CASE);
        if (CollectionUtils.isEmpty(testImportDatas))
        {
            LOGGER.error("testCaseList is empty.");
            return;
        }

        String srcDevType = context.getHttpServletRequest().getParameter("srcDevType");
        String targetDevType = context.getHttpServletRequest().getParameter("targetDevType");
        // The processors are kept in locals here, so this path leaves the shared fields as they
        // were. Enum.valueOf throws for a null or unknown device type.
        AdvancedParaProcess advancedParaProcess = paramProcessMap.get(EnumProbeClass.valueOf(srcDevType));
        SourceDevProcess sourceDevProcess = srcProcessMap.get(EnumProbeClass.valueOf(srcDevType));
        TargetDevProcess targetDevProcess = targetProcessMap.get(EnumTargetDeviceType.valueOf(targetDevType));

        // 设备信息
        Map<String, Map<String, Object>> srcDevList = sourceDevProcess.queryDevice(testImportDatas);
        Map<String, Map<String, Object>> targetDevList = targetDevProcess.queryDevice(testImportDatas);

        // 查询所有的参数模板
        List<ImportData> paramImportDatas = map.get(TEMPLATE);

        // 校验和全部的测试使用的参数模板
        Map<String, Pair<ImportData, UIErrors>> templateErrorInfos = checkTemplates(paramImportDatas, advancedParaProcess,
            locale);

        // Collects every converted test, including ones with errors; the list is sent only when
        // errCount stays 0.
        List<TestVo> iemTestList = new ArrayList<>(10);

        int sumCount = testImportDatas.size();
        int errCount = 0;
        for (ImportData testImportData : testImportDatas)
        {
            UIErrors uiErrors = new UIErrors();
            TestVo testVo = new TestVo();

            // 校验测试数据中的源设备
            sourceDevProcess.validate(testImportData, srcDevList, testVo, uiErrors, locale);
            // 校验测试数据中的目的设备
            targetDevProcess.validate(testImportData, targetDevList, testVo, uiErrors, locale);

            // A missing paramTemplate cell becomes the text "null" through String.valueOf and is
            // then looked up under that name.
            String testTemplateName = String.valueOf(testImportData.getDataMap().get("paramTemplate"));
            // 测试使用指定的参数模板
            Pair<ImportData, UIErrors> templateErrorInfo = templateErrorInfos.get(testTemplateName);
            // A test whose parameter template name is not found is skipped without being converted
            // and is counted in errCount.
            if (null == templateErrorInfo)
            {
                LOGGER.error("can not find template. testTemplateName={}, rowNum={}", testTemplateName, testImportData
                    .getRowNum());
                CommProcessUtil.notMatchLog(locale, testImportData, uiErrors);
                errCount++;
                continue;
            }
            // The template's validation errors, found once in checkTemplates, are copied into this
            // test's errors, so each test using a bad template counts as failed.
            uiErrors.addFieldErrors(templateErrorInfo.getSecond());

            // The test is converted and added to the list before its errors are checked.
            iemTestListAdd(advancedParaProcess, iemTestList, testVo, templateErrorInfo);

            if (uiErrors.isHaveError())
            {
                errCount++;
                // Failed rows are logged one by one here; valid ones are logged only after the
                // REST call.
                writeSaveOperLog(testVo, context, new OperationResult(false, null));
            }
        }
        CommProcessUtil.recordSummaryLog(locale, sumCount, errCount);

        if (errCount > 0)
        {
            CommProcessUtil.iemErrorPromptInfo(locale);
            return;
        }

        LOGGER.info("IEM import test info is {}", JsonUtil.toJson(iemTestList));
        sendRequest(context, iemTestList, locale);
    }
    
    /**
     * Posts the IEM tests to the event monitor save service, with the eventName request parameter
     * in the path. The name is URL-encoded as UTF-8 and refused if it still holds a
     * parent-directory step. For example, "a/../b" encodes to "a%2F..%2Fb", which contains "..%2F"
     * and is refused. Each test gets an operation log with the service result, or a failure when
     * an exception is caught.
     */
    private void sendRequest(HttpContext context, List<TestVo> iemTestList, Locale locale)
    {
        try
        {
            String eventName = context.getHttpServletRequest().getParameter("eventName");
            if (null == eventName)
            {
                throw new ServiceException("eventName is invalid");
            }
            eventName = URLEncoder.encode(eventName, "UTF-8");
            if (eventName.contains("../") || eventName.contains("..%2F"))
            {
                throw new ServiceException("eventName is invalid");
            }
            String url = "/rest/svc/sqm_network/v1/eventmonitor/iemtemplate/save/{}";
            url = URIPathUtil.getUrl(url, new String[] {eventName});
            OperationResult oprst = RestSender.postParamWithBody(url, iemTestList, OperationResult.class);
            // A failed result only logs and prompts; the tests are still logged below with that
            // failed result.
            if (!oprst.isSuccess())
            {
                LOGGER.error("save IEM Template {} error", iemTestList);
                CommProcessUtil.iemErrorPromptInfo(locale);
            }
            iemTestList.forEach(iemTest->writeSaveOperLog(iemTest, context, oprst));
        } catch (ServiceException | UnsupportedEncodingException e) {
            LOGGER.error("save IEM Template {} error, exception is {}", iemTestList, e);
            CommProcessUtil.iemErrorPromptInfo(locale);
            iemTestList.forEach(iemTest->writeSaveOperLog(iemTest, context, new OperationResult(false, null)));
        }  
    }
    
    /**
     * Builds the IEM test's parameters from its template row: continueTest is removed and
     * clientSDLFlag is forced to "false". The sender is set to ONDEMAND, and results go to the
     * event monitor result path.
     */
    private void iemTestListAdd(AdvancedParaProcess advancedParaProcess, List<TestVo> iemTestList, TestVo testVo,
            Pair<ImportData, UIErrors> templateErrorInfo)
    {
        Map<String, Object> templateParaMap = templateErrorInfo.getFirst().getDataMap();
        Map<String, String> tmpTestExt = advancedParaProcess.generateTestExt(templateParaMap);
        tmpTestExt.remove("continueTest");
        tmpTestExt.put("clientSDLFlag", "false");
        testVo.setTestExt(tmpTestExt);
        testVo.setSenderType(EnumSenderType.ONDEMAND);
        // 获取全路径
        testVo.setUrls("/rest/svc/sqm_network/v1/eventmonitorresult/result");
        iemTestList.add(testVo);
    }
    
    /**
     * Finds the parameter template rows whose paramTempName equals the test's paramTemplate cell
     * and fills testExt from them; unnamed template rows are skipped. When several rows share the
     * name, each is applied in turn and the last one's testExt is kept. With no match, the row
     * gets a not-matched error.
     */
    private void matchTemplate(List<ImportData> list, Locale locale, ImportData caseImportData, UIErrors uiErrors,
            TestVo testVo)
    {
        int count = 0;
        // String.valueOf turns a missing paramTemplate cell into the text "null".
        String testCaseTempName = String.valueOf(caseImportData.getDataMap().get("paramTemplate"));
        BusinessProcessor serviceProcess = getServiceProcessor();
        for (ImportData importData : list)
        {
            Map<String, Object> dataMap = importData.getDataMap();
            String paramTempName = String.valueOf(null == dataMap.get(PARAM_TEMP_NAME) ? "" : dataMap
                    .get(PARAM_TEMP_NAME));
            // 跳过未命名的参数模板
            if (StringUtils.isEmpty(paramTempName))
            {
                continue;
            }
            // 匹配到对应的参数模板
            if (testCaseTempName.equals(paramTempName))
            {
                // Validation is skipped only for names held in templateNameMap; a service
                // processor, when present on this thread, adds its own parameter checks.
                if (CollectionUtils.isEmpty(templateNameMap) || !templateNameMap.containsValue(paramTempName))
                {
                    paramProcess.validate(importData, uiErrors, locale);
                    if (serviceProcess != null)
                    {
                        serviceProcess.validateParams(importData, uiErrors, locale);
                    }
                }
                count++;
                testVo.setTestExt(paramProcess.generateTestExt(dataMap));
                // NE测试，TRP特殊存储处理
                if (null != serviceProcess)
                {
                    // The service processor receives the generated map, and its result becomes the
                    // final testExt.
                    testVo.setTestExt(serviceProcess.genTestExt(dataMap, testVo.getTestExt()));
                }
            }
        }
        if (0 == count)
        {
            CommProcessUtil.notMatchLog(locale, caseImportData, uiErrors);
        }
    }
    
    /**
     * Returns the BusinessProcessor stored under "serviceProcess" on this thread, or null when
     * nothing is stored or the value is another type.
     */
    private BusinessProcessor getServiceProcessor()
    {
        Object objServiceProcess = ThreadLocalHolder.INSTANCE.get("serviceProcess");
        if (objServiceProcess instanceof BusinessProcessor)
        {
            return (BusinessProcessor) objServiceProcess;
        }
        return null;
    }
    
    /**
     * Sets the three shared processor fields from the request's device types; the same source type
     * picks both the parameter processor and the source processor.
     */
    private void generateProcessClass(String srcDevType, String targetDevType)
    {
        paramProcess = paramProcessMap.get(EnumProbeClass.valueOf(srcDevType));
        srcProcess = srcProcessMap.get(EnumProbeClass.valueOf(srcDevType));
        targetProcess = targetProcessMap.get(EnumTargetDeviceType.valueOf(targetDevType));
    }

    /**
     * 对所有的模板进行校验
     * 
     * @param templates 所有的模板
     * @param process 高级参数验证器
     * @param locale 当前环境
     * @return 所有模板名称及校验的结果
     */
    private Map<String, Pair<ImportData, UIErrors>> checkTemplates(List<ImportData> templates,
            AdvancedParaProcess process, Locale locale)
    {
        // Keyed by paramTempName, or "" when missing. The first row with a name wins; later rows
        // with the same name are reported as repeats and left out.
        Map<String, Pair<ImportData, UIErrors>> templateErrorInfos = new HashMap<>();
        for (ImportData importData : templates)
        {
            if (importData == null)
            {
                LOGGER.error("importData is null.");
                continue;
            }
            int rowNum = importData.getRowNum();

            Map<String, Object> templateParaMap = importData.getDataMap();
            if (CollectionUtils.isEmpty(templateParaMap))
            {
                LOGGER.error("templateMap is empty.{},rowNum={}", templateParaMap, rowNum);
                continue;
            }

            String templateName = StringUtils.defaultString(templateParaMap.get(PARAM_TEMP_NAME) == null ? null
                    : String.valueOf(templateParaMap.get(PARAM_TEMP_NAME)), "");

            Pair<ImportData, UIErrors> templateErrorInfo = templateErrorInfos.get(templateName);
            if (null != templateErrorInfo)
            {
                LOGGER.error("repeat template. templateName={}, rowNum={}", templateName, rowNum);
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("com.syberel.app.network.templateName",
                        "com.syberel.app.network.templateName.repeat", "com.syberel.app.network.template",
                        locale, rowNum), new UIErrors());
                continue;
            }

            UIErrors tmpError = new UIErrors();

            // Each kept template is validated into its own UIErrors, which processIemTestData
            // later copies into each test that uses it.
            process.validate(importData, tmpError, locale);
            templateErrorInfos.put(templateName, new Pair<ImportData, UIErrors>(importData, tmpError));
        }
        return templateErrorInfos;
    }
    
 
    /**
     * 保存一组指定的数据
     * 
     * @param testVos 保存的组测试数据
     * @param rowNums 与数据对应的数据行号
     * @param locale 当前的内容
     * @param uiErrors 数据导入的错误集
     * @param context 请求信息
     * @return 保存错误的个数
     */
    private int save(List<TestVo> testVos, List<Integer> rowNums, Locale locale, UIErrors uiErrors,
            HttpContext context)
    {
        // Tests whose key from getStringBuilder matches are merged into one saved test: the first
        // test keeps its fields and gains the first target address of each later one. rowNumMap
        // and originalVoMap keep the rows and original tests per key, so results and logs still
        // reach every row. For example, tests on rows 5 and 9 that differ only in target give one
        // saved test with two target addresses and rows [5, 9].
        AtomicInteger errNum = new AtomicInteger();
        Map<String, TestVo> voMap = new HashMap<>(10);
        Map<String, List<Integer>> rowNumMap = new HashMap<>(10);
        Map<String, List<TestVo>> originalVoMap = new HashMap<>(10);
        // index walks testVos and rowNums together, so the two lists must have the same order and
        // length.
        int index = 0;
        for (TestVo v : testVos)
        {
            StringBuilder strb = getStringBuilder(v);
            // The nickname is copied into the first target address before merging, since a merged
            // test keeps only that address from each later test.
            v.getTargetAdds().get(0).put("nickName", v.getNickName());

            String key = strb.toString();
            TestVo vo = voMap.get(key);
            List<Integer> rowNumList = rowNumMap.get(key);
            List<TestVo> vos = originalVoMap.get(key);
            if (vo == null)
            {
                voMap.put(key, v);
                rowNumList = new ArrayList<>(INITIAL_CAPACITY);
                rowNumList.add(rowNums.get(index));
                rowNumMap.put(key, rowNumList);
                index++;
                vos = new ArrayList<>(INITIAL_CAPACITY);
                vos.add(v);
                originalVoMap.put(key, vos);
            }
            else
            {
                vo.getTargetAdds().add(v.getTargetAdds().get(0));
                rowNumList.add(rowNums.get(index));
                index++;
                vos.add(v);
                originalVoMap.put(key, vos);
            }
        }

        // One save call per merged group. opRst starts as a new result and is replaced by the
        // converted service result when the call returns.
        voMap.entrySet().forEach(entry -> {
            OperationResult opRst = new OperationResult();
            try
            {
                TestVo testVo = entry.getValue();
                opRst = convert(TestUtils.saveTest(EnumTestType.TWAMP, testVo, context));
            }
            catch (DataAccessException e)
            {
                // Only DataAccessException is caught here; every row of the group then gets an
                // error and is counted.
                opRst.setSuccess(false);
                forRowNumErrors(locale, uiErrors, rowNumMap, entry, opRst);
                errNum.addAndGet(rowNumMap.get(entry.getKey()).size());
                LOGGER.error("saveTest error, vo = {}", JsonUtil.toJson(originalVoMap.get(entry.getKey())), e);
            }
            finally
            {
                // Logs each original test of the group with the group's result, whether the save
                // returned or threw.
                for (TestVo testVo : originalVoMap.get(entry.getKey()))
                {
                    writeSaveOperLog(testVo, context, opRst);
                }
            }
            // Runs for every group, including one whose save threw.
            addErrNum(locale, errNum, rowNumMap, entry, opRst);
        });
        return errNum.get();
    }
    
    /**
     * Copies message, success and args from the service model's result into the common
     * OperationResult; the args list becomes a String array.
     */
    private OperationResult convert(com.syberel.sqmipranservice.model.OperationResult operationResult) {
        OperationResult opRst = new OperationResult();
        opRst.setMsg(operationResult.getMsg());
        opRst.setSuccess(operationResult.getSuccess());
        opRst.setArgs(operationResult.getArgs().toArray(new String[0]));
        return opRst;
    }

    /**
     * Adds one error per row of the group, using the result's message or, when it is empty, the
     * localized generic save error.
     */
    private void forRowNumErrors(Locale locale, UIErrors uiErrors, Map<String, List<Integer>> rowNumMap,
            Map.Entry<String, TestVo> entry, OperationResult opRst)
    {
        for (int rowNum : rowNumMap.get(entry.getKey()))
        {
            TemplateImportAndExportUtils.fillUIErrors(
                new UIErrorParams("twampTest.paramTemplateName", StringUtils.isEmpty(opRst
                        .getMsg()) ? ResourceUtil.getMessage("com.syberel.app.network.save.error", locale) : opRst.getMsg(),
                        LOG_INFO, locale, rowNum), uiErrors);
        }
    }
    
    /**
     * Builds the merge key from the sender type, the source devices and test parameters as JSON,
     * cycTpId and cycTpGroupList. Tests that differ only in targets or nickname therefore get the
     * same key.
     */
    private StringBuilder getStringBuilder(TestVo v)
    {
        StringBuilder strb = new StringBuilder();
        strb.append(v.getSenderType()).append(JsonUtil.toJson(v.getSrcDevices()))
                .append(JsonUtil.toJson(v.getTestExt()))
                .append(v.getCycTpId()).append(v.getCycTpGroupList());
        return strb;
    }

    /**
     * Each row of the group receives the built text through the public fillUIErrors, which sends
     * it to the web client.
     */
    private void addErrNum(Locale locale, AtomicInteger errNum, Map<String, List<Integer>> rowNumMap,
            Map.Entry<String, TestVo> entry, OperationResult opRst)
    {
        // A failed result counts here only when it carries both a message and args; a group whose
        // save throws is counted where the exception is caught.
        // The text is the localized message followed by each arg after a space, e.g. message M
        // with args ["a", "b"] gives "M a b".
        if (!opRst.isSuccess() && null != opRst.getMsg() && null!=opRst.getArgs())
        {
            String errorMsg = ResourceUtil.getMessage(opRst.getMsg(), locale);
            StringBuilder sb = new StringBuilder(errorMsg);
            for (String arg : opRst.getArgs())
            {
                sb.append(' ').append(arg);
            }
            for (int rowNum : rowNumMap.get(entry.getKey()))
            {
                fillUIErrors(sb.toString(), LOG_INFO, locale, rowNum);
            }
            errNum.addAndGet(rowNumMap.get(entry.getKey()).size());
        }
    }
    
    /**
     * Writes a TWAMP template operation log with the caller's login address, user name and whether
     * opRst succeeded.
     */
    private void writeSaveOperLog(TestVo testVo, HttpContext context, OperationResult opRst)
    {
        EnumTestType testType = EnumTestType.TWAMP;
        String localAddress = HttpContextUtil.getLoginAddress(context);
        String userName = HttpContextUtil.getUserName(context);
        WriteOperLog.writeTemplateOperLog(localAddress, userName, testVo, testType, opRst.isSuccess());
    }
    
    /**
     * Replaces the default empty map; source processors are looked up in it by srcDevType on each
     * import.
     */
    public void setSrcProcessMap(Map<EnumProbeClass, SourceDevProcess> srcProcessMap)
    {
        this.srcProcessMap = srcProcessMap;
    }

    /**
     * Replaces the default empty map; parameter processors are looked up in it by srcDevType.
     */
    public void setParamProcessMap(Map<EnumProbeClass, AdvancedParaProcess> paramProcessMap)
    {
        this.paramProcessMap = paramProcessMap;
    }

    /**
     * Replaces the default empty map; target processors are looked up in it by targetDevType.
     */
    public void setTargetProcessMap(Map<EnumTargetDeviceType, TargetDevProcess> targetProcessMap)
    {
        this.targetProcessMap = targetProcessMap;
    }
    
    /**
     * Replaces the default empty map; service processors are looked up in it by the templateName
     * request parameter.
     */
    public void setServiceProcessMap(Map<String, BusinessProcessor> serviceProcessMap)
    {
        this.serviceProcessMap = serviceProcessMap;
    }   
}
