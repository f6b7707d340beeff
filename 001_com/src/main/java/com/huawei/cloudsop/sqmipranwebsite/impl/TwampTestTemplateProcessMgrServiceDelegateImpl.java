/*
 * Exports and imports test templates and reports import progress for the web client. exTemplate
 * and exTemplatecross check the test type and device types against their enums, build a template
 * name, and export it through the inherited exportTemplate. Each export then writes an operation
 * log that counts as successful when a non-empty file path comes back. template reads the same
 * types from request parameters and imports through the inherited importTemplateBySlice, turning
 * an SqmException into a failed ImportResponse JSON. genUUID issues the tracking id from
 * MsgContainer, and progress later reads the messages stored under that id.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.common.PathUtil;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TwampTestTemplateProcessMgrServiceDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.ProgressInfo;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.ConvertJson2Excel;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.fileprocess.ImportResponse;
import com.huawei.sqm.uiframework.fileprocess.resource.TemplateProcessResource;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessService;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.app.network.impl.TestUtils;
import com.syberel.app.topo.util.FilePathCleanUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * TWAMP Template 处理类
 */
@Component
public class TwampTestTemplateProcessMgrServiceDelegateImpl extends TemplateProcessResource
        implements TwampTestTemplateProcessMgrServiceDelegate {
    // 定义日志
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampTestTemplateProcessMgrServiceDelegateImpl.class);

    /**
     * Spring fills this map with TemplateProcessService beans keyed by bean name.
     * getProcessService looks a bean up by test type, so a test type with no bean of that name
     * gives null.
     */
    @Resource
    private Map<String, TemplateProcessService> testTemplateProcessServiceMap;

    /**
     * 校验指定枚举类型 是否有有效的枚举值
     *
     * @param enumClass 枚举类型
     * @param enumName 枚举值
     * @param <E> 某个枚举类型
     */
    public static <E extends Enum<E>> void validateEnumType(Class<E> enumClass, String enumName) {
        // isValidEnum matches the exact constant name and returns false for null. A missing
        // request parameter therefore fails here as well. The same message is logged and thrown
        // whichever of the three arguments failed.
        boolean flag = EnumUtils.isValidEnum(enumClass, enumName);

        if (!flag) {
            LOGGER.error("IllegalArgument: srcDevType");
            throw new SqmException("IllegalArgument: srcDevType");
        }
    }

    /**
     * 根据测试类型testType，获取模板处理服务
     *
     * @param testType 测试类型
     * @return 模板处理服务
     */
    @Override
    public TemplateProcessService getProcessService(String testType) {
        return testTemplateProcessServiceMap.get(testType);
    }

    /**
     * 导出模板
     *
     * @param context HttpContext
     * @param testType 测试类型 IcmpTest TwampTest等
     * @param srcDevType 源设备类别 Probe Dft4k等
     * @param targetDevType 目的设备类别
     * @throws ServiceException 服务异常
     */
    @Override
    public void exTemplate(HttpContext context, String testType, String srcDevType, String targetDevType)
            throws ServiceException {
        // 本地化设置
        ResourceUtil.setRequestLocale(SysEnvironment.getLocale());

        // 校验testType判断是否为合法的EnumTestType
        validateEnumType(EnumTestType.class, testType);

        // 校验srcDevType 是否为合法的 EnumProbeClass
        validateEnumType(EnumProbeClass.class, srcDevType);

        // 增加targetDevType合法性校验 判断是否为合法的EnumTargetDeviceType
        validateEnumType(EnumTargetDeviceType.class, targetDevType);

        // 导出模板时 对导出路径的文件进行校验 同导入路径 防止目录穿越
        String outputPathExport =
                DefaultEnvUtil.getAppRoot() + "/module/sqm_app_ipran/com.syberel.app.ipran/config/exportTemplate";
        // The exportTemplate directory is converted only when PathUtil.isSafePath accepts it;
        // otherwise this step is skipped without an error.
        if (PathUtil.isSafePath(outputPathExport)) {
            ConvertJson2Excel.executeConverting(outputPathExport);
        }

        // 对导出路径的文件进行校验 同导入路径 防止目录穿越
        String outputPath = DefaultEnvUtil.getAppRoot() + "/module/sqm_app_ipran/com.syberel.app.ipran/config/template";
        // The template directory goes through FilePathCleanUtil.checkFileInput and is then
        // converted unconditionally, unlike the export directory above.
        String cleanPath = FilePathCleanUtil.checkFileInput(outputPath);

        ConvertJson2Excel.executeConverting(cleanPath);

        // With testType "A", srcDevType "B" and targetDevType "C", the name is "A-B-C".
        String templateName = testType + "-" + srcDevType + "-" + targetDevType;
        // ICMPJITTER 需要调整为对应的导出模板名称
        if (EnumTestType.ICMPJITTER == EnumTestType.valueOf(testType)) {
            templateName = "IcmpJitterTest-Probe";
        }
        // When TestUtils.judgeNeOrService accepts the templateName request parameter, it replaces
        // the built name. It is also stored as a request attribute for later steps of the same
        // request.
        HttpServletRequest request = context.getHttpServletRequest();
        String templateNamePara = request.getParameter("templateName");
        if (TestUtils.judgeNeOrService(templateNamePara)) {
            templateName = templateNamePara;
            request.setAttribute("templateName", templateNamePara);
        }

        // 导出模板 写操作日志
        writeOperLog(context, testType, srcDevType, targetDevType, templateName);
    }

    /**
     * Runs the export and logs it in the same step: exportTemplate is called inside this method,
     * so exTemplate exports nothing without this call. The log text is built before the export
     * starts.
     */
    private void writeOperLog(HttpContext context, String testType, String srcDevType, String targetDevType,
        String templateName) {
        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("templateName", templateName);
        // The "testType" key carries the template name, not the test type; the raw test type goes
        // under "EnumTestType".
        map.put("testType", templateName);
        map.put("EnumTestType", testType);
        // The context is put into ThreadLocalHolder before exportTemplate runs on this thread.
        ThreadLocalHolder.INSTANCE.put("HttpContext", context);

        // 获取操作日志的参数
        String testTypeName = ResourceUtil.getMessage("com.syberel.app.probe.testType");
        // The labels and the device-type values are resolved through ResourceUtil for the locale
        // set at the start of exTemplate. Each device-type key is formed from the enum name, for
        // example "com.syberel.app.network.template.devType.B".
        String srcDevTypeName = ResourceUtil.getMessage("com.syberel.app.network.srcType");
        String targetDevTypeName = ResourceUtil.getMessage("com.syberel.app.network.targetType");
        String srcDevTypeValue = ResourceUtil.getMessage("com.syberel.app.network.template.devType." + srcDevType);
        String targetDevTypeValue = ResourceUtil.getMessage("com.syberel.app.network.template.devType." + targetDevType);

        StringBuilder sb = new StringBuilder(0);
        sb.append(testTypeName)
                .append(':')
                .append(testType)
                .append(System.lineSeparator())
                .append(srcDevTypeName)
                .append(':')
                .append(srcDevTypeValue)
                .append(System.lineSeparator());
        // For ICMPJITTER the target device line is left out, matching the template name, which has
        // no target part.
        if (EnumTestType.ICMPJITTER != EnumTestType.valueOf(testType)) {
            sb.append(targetDevTypeName)
                    .append(':')
                    .append(targetDevTypeValue)
                    .append(System.lineSeparator());
        }
        // For names accepted by judgeNeOrService the log text is rebuilt as the test type plus the
        // service-type message keyed by the second '-' segment, so "X-Y-Z" looks up
        // "com.syberel.app.network.serviceType.Y". The name needs at least one '-', or split(...)[1]
        // throws.
        if (TestUtils.judgeNeOrService(templateName)) {
            sb.delete(0, sb.length());
            sb.append(testTypeName)
                    .append(':')
                    .append(testType)
                    .append(System.lineSeparator())
                    .append(ResourceUtil.getMessage("com.syberel.app.network.serviceType.".concat(templateName.split("-")[1])))
                    .append(System.lineSeparator());
        }
        // A null or empty path from exportTemplate makes the operation log record a failure.
        String exFilePath = exportTemplate(context, map);
        String operName = ResourceUtil.getMessage("com.syberel.app.network.exportTemplate");
        OperLogUtils.writeLog(
                context, !StringUtils.isEmpty(exFilePath), operName, operName, sb.toString());
    }

    /**
     * 进入模板化管理页面 选择测试项 导入应用模板
     *
     * @param context HttpContext
     * @param uuid 进度跟踪编号
     * @return ImportResponse对象的json字符
     */
    @Override
    public String template(HttpContext context, String uuid) throws ServiceException {
        // 本地化设置
        ResourceUtil.setRequestLocale(SysEnvironment.getLocale());
        // Unlike the export methods, this takes the test and device types from request parameters
        // rather than from method arguments.
        HttpServletRequest request = context.getHttpServletRequest();
        String testType = request.getParameter("testType");
        String srcDevType = request.getParameter("srcDevType");
        String targetDevType = request.getParameter("targetDevType");

        // 校验testType判断是否为合法的EnumTestType
        validateEnumType(EnumTestType.class, testType);

        // 校验srcDevType判断是否为合法的EnumProbeClass
        validateEnumType(EnumProbeClass.class, srcDevType);

        // 增加targetDevType合法性校验 判断是否为合法的EnumTargetDeviceType
        validateEnumType(EnumTargetDeviceType.class, targetDevType);

        String ret;
        try {
            // 异步导入采用文件切片的方式
            ret = importTemplateBySlice(testType, uuid, context);
        } catch (SqmException e) {
            LOGGER.error("import failed");
            // 导入模板失败 写操作日志
            OperLogUtils.writeLog(
                    context,
                    false,
                    ResourceUtil.getMessage("useroperate.log.import"),
                    ResourceUtil.getMessage("com.syberel.app.network.testManagement"),
                    ResourceUtil.getMessage("template.import.error"));

            // The failure message goes to the web client in the request locale, and a second
            // message with an empty text is added to MsgContainer.
            MsgToWebClientUtil.addMsg2WebClient(
                    99,
                    "templateProcess.promptInfo.importedDataFailure",
                    ResourceUtil.getRequestLocale());
            MsgContainer.INSTANCE.addMsg(100, StringUtils.EMPTY);
            // 导入的异常要返回ImportResponse json字符串
            ImportResponse importResponse = new ImportResponse();
            // The response keeps the caller's uuid, so the client can match the failure to the
            // import it started; the message text comes from the exception.
            importResponse.setStatus("failed");
            importResponse.setStatusCode(-1);
            importResponse.setUuid(uuid);
            importResponse.setMessage(e.getMessage());
            ret = JsonUtil.toJson(importResponse);
        }
        return ret;
    }

    /**
     * Works like exTemplate without a target device argument: the target is always the reflector.
     * This path skips the template-directory conversion and the templateName request override. It
     * exports before building the log text and always returns an empty string.
     */
    @Override
    public String exTemplatecross(HttpContext context, String testType, String srcDevType)
            throws ServiceException {
        // 本地化设置
        ResourceUtil.setRequestLocale(SysEnvironment.getLocale());

        // 校验testType判断是否为合法的EnumTestType
        validateEnumType(EnumTestType.class, testType);

        // 校验srcDevType 是否为合法的 EnumProbeClass
        validateEnumType(EnumProbeClass.class, srcDevType);

        // With testType "A" and srcDevType "B", the name is "A-B-Rflector"; the suffix is used as
        // written.
        String templateName = testType + "-" + srcDevType + "-Rflector";
        // ICMPJITTER 需要调整为对应的导出模板名称
        if (EnumTestType.ICMPJITTER == EnumTestType.valueOf(testType)) {
            templateName = "IcmpJitterTest-Probe";
        }
        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("templateName", templateName);
        map.put("testType", templateName);
        map.put("EnumTestType", testType);
        ThreadLocalHolder.INSTANCE.put("HttpContext", context);
        String exFilePath = exportTemplate(context, map);
        String operName = ResourceUtil.getMessage("com.syberel.app.network.exportTemplate");
        String testTypeName = ResourceUtil.getMessage("com.syberel.app.probe.testType");
        String srcDevTypeName = ResourceUtil.getMessage("com.syberel.app.network.srcType");
        String targetDevTypeName = ResourceUtil.getMessage("com.syberel.app.network.targetType");
        String srcDevTypeValue = ResourceUtil.getMessage("com.syberel.app.network.template.devType." + srcDevType);
        // The target label in the log comes from a fixed message key, not from an argument.
        String targetDevType = ResourceUtil.getMessage("com.syberel.app.network.TwampReflector");

        StringBuilder sb = new StringBuilder(0);
        sb.append(testTypeName)
                .append(':')
                .append(testType)
                .append(System.lineSeparator())
                .append(srcDevTypeName)
                .append(':')
                .append(srcDevTypeValue)
                .append(System.lineSeparator());
        if (EnumTestType.ICMPJITTER != EnumTestType.valueOf(testType)) {
            sb.append(targetDevTypeName)
                    .append(':')
                    .append(targetDevType)
                    .append(System.lineSeparator());
        }
        // The outcome is judged as in writeOperLog: success only when exFilePath is neither null
        // nor empty.
        OperLogUtils.writeLog(
                context, !StringUtils.isEmpty(exFilePath), operName, operName, sb.toString());

        return StringUtils.EMPTY;
    }

    /**
     * 通过MsgContainer获取对应UUID的ProgressInfo <br/>
     *
     * @param context HttpContext
     * @param uuid 进度跟踪编号
     * @throws ServiceException 服务异常
     * @return 进度信息集合
     */
    @Override
    public List<ProgressInfo> progress(HttpContext context, String uuid) throws ServiceException {
        // Returns the messages MsgContainer holds for the uuid that genUUID issued, converted to
        // the web model.
        List<MsgContainer.ProgressInfo> msgs = MsgContainer.INSTANCE.getMsg(context, uuid);
        return convertProgress(msgs);
    }

    /**
     * Builds one ProgressInfo per message, in input order; an empty list gives an empty result.
     */
    private List<ProgressInfo> convertProgress(List<MsgContainer.ProgressInfo> msgs) {
        List<ProgressInfo> messages = new ArrayList<ProgressInfo>(msgs.size());
        ProgressInfo progress = null;
        for (MsgContainer.ProgressInfo msg : msgs) {
            progress = new ProgressInfo();
            List<String> args = new ArrayList<String>(0);
            if (msg.getArgs() != null) {
                // Each argument is serialized to JSON separately, so the web model carries a list
                // of JSON strings rather than the original objects.
                for (Object obj : msg.getArgs()) {
                    args.add(JsonUtil.toJson(obj));
                }
            }
            progress.setArgs(args);
            progress.setMsg(msg.getMsg());
            progress.setPercent(msg.getPercent());
            if (msg.getStatus() != null) {
                // The status is mapped by its text, which must be the exact name of an
                // EnumOperStatus constant or valueOf throws. A null status leaves the status
                // unset.
                progress.setStatus(ProgressInfo.EnumOperStatus.valueOf(String.valueOf(msg.getStatus())));
            }
            progress.setErrorInfo(msg.getErrorInfo());
            messages.add(progress);
        }
        return messages;
    }

    /**
     * 生成uuid跟踪号
     *
     * @param context HttpContext
     * @throws ServiceException 服务异常
     * @return 包含uuid的json字符串
     */
    @Override
    public String genUUID(HttpContext context) throws ServiceException {
        String uuid = MsgContainer.INSTANCE.getUUID(context);

        // Locale.ROOT keeps the formatting independent of the server locale; the result has the
        // form {"uuid":"<id>"}.
        return String.format(Locale.ROOT, "{\"uuid\":\"%s\"}", uuid);
    }
}
