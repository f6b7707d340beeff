/*
 * Serves the source and destination device lookups used when setting up tests, and runs template
 * exports in the background. Each lookup turns the paged request into a parameter map for a named
 * inventory query, or asks DeviceUtils for a filled Page and returns it as JSON. An export has
 * three steps that must run in order. startDownloadTask checks the types, hands back a uuid at
 * once and runs the export on a one-thread executor, which records its result in MsgContainer.
 * progress is then polled until it returns 1, and download streams the file only after that.
 * destroy stops the executor when the bean is disposed.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.SrvDstDeviceServiceDelegate;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.EnumOperStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.fileprocess.EnumExportFileType;
import com.huawei.sqm.uiframework.fileprocess.resource.TemplateProcessResource;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessService;
import com.huawei.sqm.util.QueryUtils;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.app.network.impl.TestUtils;
import com.syberel.app.network.utils.DeviceUtils;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class SrvDstDeviceServiceDelegateImpl extends TemplateProcessResource
    implements SrvDstDeviceServiceDelegate {
    private static final Logger LOGGER =
        LoggerFactory.getLogger(SrvDstDeviceServiceDelegateImpl.class);

    /**
     * 导出数据进行中
     */
    private static final int EXPORT_IN_PROGRESS = 0;

    /**
     * 文件准备完毕
     */
    private static final int EXPORT_FILE_READY = 1;

    /**
     * 操作异常
     */
    private static final int EXPORT_ERROR_NORMAL = -1;

    /* 单个任务时间，5s */
    private static final int TIMEOUT = 5000;

    /**
     * Default filter value put in for some fields when the request gives none; the named inventory
     * query receives it as is.
     */
    private static final String IS_NOT_NULL = "ISNOTNULL";

    private static final String PWE3_SERVICE_NAME = "pwe3ServiceName";

    /**
     * With a single thread, export tasks run one at a time in the order they are submitted. It is
     * shut down in destroy.
     */
    private final ExecutorService excutor = SQMExecutors.newFixedThreadPool(1,
        "SrvDstDeviceServiceDelegateImpl");

    @Autowired
    @Qualifier("inventoryDataDao")
    private ProxyDao invDao;

    /**
     * Injected by name and keyed by test type. getProcessService returns null for a type with no
     * entry.
     */
    @Resource
    private Map<String, TemplateProcessService> srcDstTemplateProcessServiceMap;

    /**
     * Copies the paging and sort fields, then each query parameter that is neither null nor empty.
     * For example, {name:"a", port:""} adds only name. This lets callers use putIfAbsent to fill
     * defaults for fields the user left blank.
     */
    private static Map<String, Object> createMapToJson(HttpContext context) {
        Page p = QueryUtils.getPage(context);
        Map<String, Object> param = new HashMap<>(16);
        param.put("pageNumber", p.getCurPageIndex());
        param.put("sizePerPage", p.getRecNumPerPage());
        param.put("sort", p.getSort());
        param.put("sort2", p.getSort2());
        param.put("order", p.getOrder());
        param.put("order2", p.getOrder2());
        Map<String, String> qryParaMap = p.getQryParaMap();
        for (Map.Entry<String, String> entry : qryParaMap.entrySet()) {
            String value = entry.getValue();
            if (!StringUtils.isEmpty(value)) {
                param.put(entry.getKey(), entry.getValue());
            }
        }
        return param;
    }

    /**
     * Waits up to TIMEOUT (5000 ms) for running exports to finish and then forces a stop. An
     * interrupt during the wait also forces a stop.
     */
    @PreDestroy
    public void destroy() {
        try {
            excutor.shutdown();
            if (!excutor.awaitTermination(TIMEOUT, TimeUnit.MILLISECONDS)) {
                excutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            excutor.shutdownNow();
        }
    }

    public TemplateProcessService getProcessService(String testType) {
        return srcDstTemplateProcessServiceMap.get(testType);
    }

    @Override
    public String getDstL2VPN(HttpContext context) {
        Map<String, Object> param = createMapToJson(context);
        // Because createMapToJson drops empty values, a request with pwe3ServiceName="" also gets
        // the default here. A non-empty value from the user is kept.
        param.putIfAbsent(PWE3_SERVICE_NAME, IS_NOT_NULL);
        param.putIfAbsent("ethernetPortName", IS_NOT_NULL);

        return invDao.query("inventorydata/queryTwampDstL2VPN", param);
    }

    @Override
    public String getDstL3PTNTMPLS(HttpContext context) {
        Map<String, Object> param = createMapToJson(context);
        param.putIfAbsent("ethernetPortName", IS_NOT_NULL);
        param.putIfAbsent("l3vpnServiceName", IS_NOT_NULL);

        return invDao.query("inventorydata/queryTwampDstL3PTN_TMPLS", param);
    }

    @Override
    public String getDstL3PTNTMPLSMPLSTP(HttpContext context) {
        Map<String, Object> param = createMapToJson(context);
        // Unlike the two queries above, no default filters are added.
        return invDao.query("inventorydata/queryTwampDstL3PTN_TMPLS_MPLS_TP", param);
    }

    @Override
    public String getDstNQAServer(HttpContext context) throws ServiceException {
        // DeviceUtils fills the page taken from the request, and the whole Page object is
        // serialized, with its paging fields as well as its rows.
        Page p = DeviceUtils.getDstNQAService(QueryUtils.getPage(context));

        return JsonUtil.toJson(p);
    }

    @Override
    public String getDstNodeb(HttpContext context) throws ServiceException {
        Page p = DeviceUtils.getDstNodeb(QueryUtils.getPage(context));

        return JsonUtil.toJson(p);
    }

    @Override
    public String getSrcProbeInterface(HttpContext context) throws ServiceException {
        Page p = DeviceUtils.getSrcProbe(QueryUtils.getPage(context));

        return JsonUtil.toJson(p);
    }

    @Override
    public String getNEForDstIP(HttpContext context) throws ServiceException {
        Map<String, Object> param = createMapToJson(context);
        return invDao.query("inventorydata/queryDstIPInterface", param);
    }

    /**
     * Succeeds only after progress has raised the entry to percent 100. A missing uuid, no entry,
     * any other percent or a missing file each log the cause and return without writing a
     * response.
     */
    @Override
    public void download(HttpContext context, String uuid) throws ServiceException {
        if (null == uuid) {
            LOGGER.error("export result error, the uuid is null");
            return;
        }

        List<MsgContainer.ProgressInfo> msgs = MsgContainer.INSTANCE.getMsg(
            context, uuid);
        if (CollectionUtils.isEmpty(msgs) || msgs.get(0).getPercent() != 100) {
            LOGGER.error("export result error, the msg is {}", CollectionUtils.isEmpty(msgs) ? null : msgs.get(0));
            return;
        }

        // On success the progress message holds the path of the exported file that
        // isOperateSuccess recorded.
        String downloadPath = msgs.get(0).getMsg();
        File exportFile = new File(downloadPath);
        if (!exportFile.exists()) {
            LOGGER.error("export result error, the file is not exists");
            return;
        }

        // 下载文件
        downloadFile(context, exportFile);
    }

    /**
     * Returns 0 while the background task has stored nothing, 1 once the file is ready, and -1 on
     * a null uuid or any other result.
     */
    @Override
    public Integer progress(HttpContext context, String uuid) throws ServiceException {
        if (uuid == null) {
            LOGGER.error("The uuid is null.");
            return EXPORT_ERROR_NORMAL;
        }

        List<MsgContainer.ProgressInfo> msgs = MsgContainer.INSTANCE.getMsg(
            context, uuid);
        if (CollectionUtils.isEmpty(msgs)) {
            return EXPORT_IN_PROGRESS;
        }

        MsgContainer.ProgressInfo msg = msgs.get(0);
        if (msg.getPercent() == EXPORT_FILE_READY) {
            // Records the same path again with percent 100, which is the value download requires.
            // A second poll therefore sees 100 and falls into the error branch.
            MsgContainer.INSTANCE.addMsg(100, msgs.get(0).getMsg(), uuid);
            return EXPORT_FILE_READY;
        } else {
            LOGGER.error("The msg percent is {}.", msg.getPercent());
            // Any other percent, including the 100 that isOperateSuccess stores on failure,
            // removes the uuid so later polls or downloads find nothing.
            MsgContainer.INSTANCE.removeUUID(uuid);
            return EXPORT_ERROR_NORMAL;
        }
    }

    private boolean validateTestType(String testType) {
        return EnumUtils.isValidEnum(EnumTestType.class, testType);
    }

    private boolean validateSrcDevType(String srcDevType) {
        return EnumUtils.isValidEnum(EnumProbeClass.class, srcDevType);
    }

    private boolean validateTargetDevType(String targetDevType) {
        // "NEIF" is accepted even though it is not an EnumTargetDeviceType constant. A null value
        // fails every check here.
        return "NEIF".equals(targetDevType) || EnumUtils.isValidEnum(EnumTargetDeviceType.class, targetDevType);
    }

    /**
     * Returns null when validation fails. Otherwise it returns {"uuid":"..."} before the export
     * has run, and the caller polls progress with that uuid.
     */
    public String startDownloadTask(HttpContext context, String testType,
            String srcDevType, String targetDevType) {
        if (!validateParams(testType, srcDevType, targetDevType)) {
            return null;
        }
        HttpServletRequest request = context.getHttpServletRequest();
        // For example, testType A and srcDevType B give the name "A-B-TargetDevice". The same
        // template name is used whatever the target type is.
        String templateName = testType + "-" + srcDevType + "-TargetDevice";
        String templateNamePara = request.getParameter("templateName");
        String innerTargetDevType = targetDevType;
        if (TestUtils.judgeNeOrService(templateNamePara)) {
            // 网元或业务模板：按模板名确定目标类型
            innerTargetDevType = templateNamePara.contains("IGPLink") ? "IGPLink" : "L3VPN";
        }
        LOGGER.info("templateName is {}", templateName);
        // The uuid is taken on the request thread, so the caller receives it before the task
        // starts.
        String uuid = MsgContainer.INSTANCE.getUUID(context);
        LOGGER.warn("startDownloadTask for testType:{}, srcDevType:{}, targetDevType:{}", testType, srcDevType,
            innerTargetDevType);
        // Read now so the task uses the value from the original request.
        String timeStampStr = request.getParameter("timeStamp");
        // The lambda needs an effectively final variable, but innerTargetDevType may be reassigned
        // above.
        String finalInnerTargetDevType = innerTargetDevType;
        excutor.execute(() -> {
            // 从ThreadLocal中获取的用户名,需要在新的线程中重新放入
            String userName = HttpContextUtil.getUserName(context);
            String loginAddr = HttpContextUtil.getLoginAddress(context);
            context.getHttpServletRequest().setAttribute("x-user-name", userName);
            context.getHttpServletRequest().setAttribute("x-real-client-addr",
                loginAddr);
            // The context is also put into ThreadLocalHolder for code that reads it there on the
            // worker thread.
            ThreadLocalHolder.INSTANCE.put("HttpContext", context);

            String sessionId = MsgContainer.INSTANCE.getSesseionId(context);
            // Binds this session and uuid to the worker thread before the export runs.
            MsgContainer.INSTANCE.setThreadLocal(sessionId, uuid);

            Map<String, Object> map = new HashMap<>();
            map.put("templateName", templateName);
            map.put("EnumTestType", testType);
            map.put("targetType", finalInnerTargetDevType);
            map.put("exportFileTypeStr", EnumExportFileType.SXSSF.name());
            // exportTemplate comes from TemplateProcessResource. An empty or null file name is
            // treated as a failed export.
            String fileName = exportTemplate(templateName, timeStampStr, map);
            boolean isSuccess = isOperateSuccess(uuid, fileName);

            writeLog(templateNamePara, map, userName, loginAddr, isSuccess);
        });

        // Locale.ROOT keeps the formatting the same in every locale. The uuid is inserted without
        // JSON escaping.
        return String.format(Locale.ROOT, "{\"uuid\":\"%s\"}", uuid);
    }

    /**
     * Checks test type, then source type, then target type, and logs only the first one that
     * fails.
     */
    private boolean validateParams(String testType, String srcDevType, String targetDevType) {
        if (!validateTestType(testType)) {
            LOGGER.error("invalid testType:{}", testType);
            return false;
        }

        if (!validateSrcDevType(srcDevType)) {
            LOGGER.error("invalid srcDevType:{}", srcDevType);
            return false;
        }

        if (!validateTargetDevType(targetDevType)) {
            LOGGER.error("invalid targetDevType:{}", targetDevType);
            return false;
        }
        return true;
    }

    /**
     * On failure it stores percent 100 with an error message key, and progress treats that as an
     * error. On success it stores percent 1 with the file path, and progress raises that to 100.
     */
    private boolean isOperateSuccess(String uuid, String fileName) {
        boolean isSuccess = false;
        MsgContainer.ProgressInfo info = new MsgContainer.ProgressInfo();
        if (StringUtils.isEmpty(fileName)) {
            info.setPercent(100);
            info.setMsg("com.syberel.fileprocess.ServiceTypeError");
            info.setStatus(EnumOperStatus.FAIL);
        } else {
            info.setPercent(EXPORT_FILE_READY);
            info.setMsg(fileName);
            info.setStatus(EnumOperStatus.SUCCESS);
            isSuccess = true;
        }
        MsgContainer.INSTANCE.addMsg(uuid, info);
        return isSuccess;
    }

    /**
     * By default it logs the target device info operation, with a "type:value" line whose value
     * key ends in the target type. For network element or service templates, both the operation
     * name and the detail are replaced. The detail becomes only the service type text for that
     * target type, for example a key ending in ".L3VPN".
     */
    private void writeLog(String templateNamePara, Map<String, Object> map,
            String userName, String loginAddr, boolean isSuccess) {
        String operName = ResourceUtil.getMessage("com.syberel.app.network.targetDevInfo");
        String targetDevTypeName = ResourceUtil.getMessage("com.syberel.app.network.targetType");
        String targetDevTypeValue = ResourceUtil.getMessage("com.syberel.app.network.template"
            + ".devType." + map.get("targetType"));
        StringBuilder sb = new StringBuilder(0);
        sb.append(targetDevTypeName).append(':').append(targetDevTypeValue)
            .append(System.lineSeparator());
        if (TestUtils.judgeNeOrService(templateNamePara)) {
            operName = ResourceUtil.getMessage("com.syberel.app.network.serviceInfo."
                .concat(String.valueOf(map.get("targetType"))));
            sb.delete(0, sb.length());
            sb.append(ResourceUtil.getMessage("com.syberel.app.network.serviceType."
                .concat(String.valueOf(map.get("targetType")))));
        }
        OperLogUtils.writeLog(new OperLogParams(loginAddr, userName, operName, operName,
            sb.toString()), isSuccess);
    }
}
