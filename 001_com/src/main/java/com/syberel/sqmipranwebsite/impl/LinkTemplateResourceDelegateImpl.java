/*
 * Handles link-template download, import, progress and uuid requests on top of
 * TemplateProcessResource, and overrides getProcessService to return the injected
 * linkTemplateProcessService. download and template both read the "templateName" request parameter
 * and map it through getTemplateNameKey to a message key. An unknown name stops either call. For
 * an import it also produces a failure log, a 100-percent message and a failed JSON response.
 * Import and export outcomes go to the operation log, with labels built from the action key and
 * the template key. progress converts MsgContainer entries to the web ProgressInfo model through a
 * JSON round trip.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.fileprocess.ImportResponse;
import com.huawei.sqm.uiframework.fileprocess.resource.TemplateProcessResource;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessService;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.sqmipranwebsite.delegate.LinkTemplateResourceDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.ProgressInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 链路模板接口实现
 */
@Component
public class LinkTemplateResourceDelegateImpl extends TemplateProcessResource implements LinkTemplateResourceDelegate
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LinkTemplateResourceDelegateImpl.class);
    /**
     * Failure prompts go out at 99 percent; COMPLETE_PERCENT and IMPORT_FINISH are both 100 and
     * close an import.
     */
    private static final int MSG_PERCENT = 99;
    private static final int COMPLETE_PERCENT = 100;
    private static final int IMPORT_FINISH = 100;

    @Autowired
    private TemplateProcessService linkTemplateProcessService;

    /**
     * 导出模板
     *
     * @param context context
     */
    @Override
    public void download(HttpContext context) throws ServiceException
    {
        // Stores the context in the thread-local holder under "HttpContext" before the export
        // below runs on this thread.
        ThreadLocalHolder.INSTANCE.put("HttpContext", context);
        String templateName = context.getHttpServletRequest().getParameter("templateName");
        String templateNameKey = getTemplateNameKey(templateName);
        // An unrecognized or missing template name returns without exporting and without writing
        // an operation log.
        if (StringUtils.isEmpty(templateNameKey))
        {
            LOGGER.warn(" export linkTemplate failed: templateNameKey empty");
            return;
        }

        LOGGER.warn(" export linkTemplate start.");
        // Exports with an empty parameter map. A null or empty path is logged as a failed export.
        String exFilePath = exportTemplate(context, new HashMap<>());
        if (StringUtils.isEmpty(exFilePath))
        {
            recordUserLog(false, templateNameKey, "useroperate.log.export", context);
            LOGGER.error(" export linkTemplate fail.");
            return;
        }

        // The success log joins the export label with the template's label, for example the text
        // of "useroperate.log.export" followed by that of "sqm.app.topo.linkimport.rnc" for
        // "RncLink".
        recordUserLog(true, templateNameKey, "useroperate.log.export", context);
        LOGGER.warn(" export linkTemplate success.");
    }

    /**
     * 导入模板
     *
     * @param context context
     * @param uuid uuid
     * @return String
     * @throws ServiceException ServiceException
     */
    @Override
    public String template(HttpContext context, String uuid) throws ServiceException
    {
        String templateName = context.getHttpServletRequest().getParameter("templateName");
        String templateNameKey = getTemplateNameKey(templateName);
        if (StringUtils.isEmpty(templateNameKey))
        {
            LOGGER.warn(" import linkTemplate failed: templateNameKey empty");
            // Order matters: the failure log is written, then the 100-percent message ends the
            // import for pollers, then a failed response with a fixed message is returned.
            writeImportfailedOperLog(context);
            MsgContainer.INSTANCE.addMsg(IMPORT_FINISH, StringUtils.EMPTY);
            return generateFailedResponse(uuid, "import linkTemplate failed: templateNameKey empty");
        }

        String ret;
        try
        {
            LOGGER.info(" import linkTemplate start.");
            // The uuid ties this import's progress messages to later progress calls.
            ret = importTemplateBySlice(null, uuid, context);
            LOGGER.info(" import linkTemplate success.");
        }
        catch (SqmException e)
        {
            // On SqmException the localized failure prompt goes out at 99, followed by an empty
            // 100-percent message, so pollers see the failure before completion.
            MsgToWebClientUtil.addMsg2WebClient(MSG_PERCENT, "templateProcess.promptInfo.importedDataFailure",
                    ResourceUtil.getRequestLocale());
            MsgContainer.INSTANCE.addMsg(COMPLETE_PERCENT, StringUtils.EMPTY);
            LOGGER.error(" import linkTemplate error.");
            writeImportfailedOperLog(context);
            // The response carries the exception message, while the operation log above records
            // the fixed template-file-wrong detail.
            ret = generateFailedResponse(uuid, e.getMessage());
        }

        return ret;
    }

    /**
     * Builds the failure body: status "failed", statusCode -1, the given uuid and message,
     * serialized through JsonUtil.
     */
    private String generateFailedResponse(String uuid, String errorMessage) {
        ImportResponse importResponse = new ImportResponse();
        importResponse.setStatus("failed");
        importResponse.setStatusCode(-1);
        importResponse.setUuid(uuid);
        importResponse.setMessage(errorMessage);
        return JsonUtil.toJson(importResponse);
    }

    /**
     * 获取导入导出进度
     *
     * @param context context
     * @param uuid uuid
     * @return List<ProgressInfo>
     * @throws ServiceException ServiceException
     */
    @Override
    public List<ProgressInfo> progress(HttpContext context, String uuid) throws ServiceException
    {
        List<MsgContainer.ProgressInfo> oldMsgs = MsgContainer.INSTANCE.getMsg(context, uuid);
        // No messages yields a new mutable empty list.
        if (oldMsgs.isEmpty())
        {
            return new ArrayList<>();
        }

        List<ProgressInfo> msgs = new ArrayList<>(oldMsgs.size());
        for (MsgContainer.ProgressInfo msg : oldMsgs)
        {
            // Each entry is serialized and parsed back, so fields carry over by their JSON names
            // into the web model.
            msgs.add(JsonUtil.fromJson(JsonUtil.toJson(msg), ProgressInfo.class));
        }
        return msgs;
    }

    /**
     * 生成uuid
     *
     * @param context context
     * @return String
     * @throws ServiceException ServiceException
     */
    @Override
    public String genUUID(HttpContext context) throws ServiceException
    {
        String uuid = MsgContainer.INSTANCE.getUUID(context);
        LOGGER.info(" genUUID return uuid: {} ", uuid);
        return String.format("{\"uuid\":\"%s\"}", uuid);
    }

    /**
     * Overrides the base class's service lookup and returns the injected link service.
     */
    @Override
    public TemplateProcessService getProcessService()
    {
        return linkTemplateProcessService;
    }

    /**
     * The sourceNameKey argument is the action label key. All three log fields get that label's
     * text followed by the template label's text.
     */
    private void recordUserLog(boolean isSuccess, String templateNameKey, String sourceNameKey, HttpContext context)
    {
        String sourceName = ResourceUtil.getMessage(sourceNameKey) + ResourceUtil.getMessage(templateNameKey);
        String operationName = ResourceUtil.getMessage(sourceNameKey) + ResourceUtil.getMessage(templateNameKey);
        String detailInfo = ResourceUtil.getMessage(sourceNameKey) + ResourceUtil.getMessage(templateNameKey);
        OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);
    }

    private String getTemplateNameKey(String templateName)
    {
        LOGGER.info("getTemplateNameKey templateName = {} ", templateName);
        // Matching is exact and case-sensitive across five names; for example, "NeLink" gives
        // "sqm.app.topo.linkimport.ne". Null and any other value give null, which callers treat as
        // invalid.
        if ("ProbeLink".equals(templateName))
        {
            return "sqm.app.topo.linkimport.probe";
        }
        else if ("RncLink".equals(templateName))
        {
            return "sqm.app.topo.linkimport.rnc";
        }
        else if ("NodebLink".equals(templateName))
        {
            return "sqm.app.topo.linkimport.nodeb";
        }
        else if ("NeLink".equals(templateName))
        {
            return "sqm.app.topo.linkimport.ne";
        }
        else if ("DeleteLink".equals(templateName))
        {
            return "sqm.app.topo.linkimport.delete";
        }
        else
        {
            LOGGER.info("getTemplateNameKey illegal Param templateName");
            return null;
        }
    }

    private void writeImportfailedOperLog(HttpContext context)
    {
        // Uses the request locale explicitly and fixed keys, so the entry is the same whichever
        // template was chosen, and it is always recorded as failed.
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("useroperate.log.import.link", loc);
        String srcName = ResourceUtil.getMessage("com.syberel.app.topo", loc);
        String detail = ResourceUtil.getMessage("templateProcess.promptInfo.templateFileWrong", loc);
        OperLogUtils.writeLog(context, false, operName, srcName, detail);
    }

    /**
     * Replaces the service that getProcessService returns.
     */
    public void setLinkTemplateProcessService(TemplateProcessService linkTemplateProcessService)
    {
        this.linkTemplateProcessService = linkTemplateProcessService;
    }
}
