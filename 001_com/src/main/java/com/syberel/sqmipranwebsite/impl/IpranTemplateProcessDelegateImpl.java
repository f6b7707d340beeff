/*
 * Exposes IPRAN template import, export, progress polling and uuid generation by extending
 * TemplateProcessResource. After injection, init points that base class's import and export logic
 * at the qualified ipranTemplateProcessService. A client takes a uuid from genUUID, imports under
 * it with template, and polls progress. progress copies the MsgContainer entries into the web
 * ProgressInfo model. A failed import yields a failed ImportResponse as JSON, a 99-percent failure
 * prompt, a closing 100-percent message and an operation-log entry. Export logs success or failure
 * depending on whether a file name came back.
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
import com.syberel.sqmipranwebsite.delegate.IpranTemplateProcessDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.ProgressInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Class ipran模板Delegate实现
 *
 */
@Component
public class IpranTemplateProcessDelegateImpl extends TemplateProcessResource implements IpranTemplateProcessDelegate
{
    private static final Logger LOGGER = LoggerFactory.getLogger(IpranTemplateProcessDelegateImpl.class);

    /**
     * The failure prompt goes out at 99 percent so that the empty 100-percent message after it is
     * the last one a poller sees.
     */
    private static final int CLINT_PERCENT = 99;

    @Autowired
    @Qualifier("ipranTemplateProcessService")
    private TemplateProcessService ipranTemplateProcessService;

    @PostConstruct
    public void init()
    {
        // Runs after the qualified service has been autowired, so the inherited import and export
        // calls use the IPRAN service from then on.
        setTemplateProcessService(ipranTemplateProcessService);
    }

    /**
     * 导入模板内容到web页面展现
     *
     * @param context O&M提供对象，记录用户会话信息
     * @param uuid web页面产生的唯一标识id
     * @return 导入内容结果消息
     * @throws ServiceException ServiceException
     */
    @Override
    public String template(HttpContext context, String uuid) throws ServiceException
    {
        String ret;
        try
        {
            // The uuid ties this import's progress messages to what progress later returns for the
            // same uuid.
            ret = importTemplateBySlice(null, uuid, context);
        }
        catch (SqmException e)
        {
            // The localized failure prompt is sent first, and the empty 100-percent message then
            // marks the import as ended for the polling page.
            MsgToWebClientUtil.addMsg2WebClient(CLINT_PERCENT, "templateProcess.promptInfo.importedDataFailure",
                    ResourceUtil.getRequestLocale());
            MsgContainer.INSTANCE.addMsg(100, StringUtils.EMPTY);
            LOGGER.error("import Ipran template fail", e);
            ImportResponse importResponse = new ImportResponse();
            // A failure gives status "failed", statusCode -1, the caller's uuid and the exception
            // message, serialized as the return value.
            importResponse.setStatus("failed");
            importResponse.setStatusCode(-1);
            importResponse.setUuid(uuid);
            importResponse.setMessage(e.getMessage());
            ret = JsonUtil.toJson(importResponse);
            // The operation, source and detail fields all get the same text: the import label
            // followed by the IPRAN template label.
            String operationName = ResourceUtil.getMessage("useroperate.log.import")
                    + ResourceUtil.getMessage("ipran.ipranTest.template");
            String sourceName = ResourceUtil.getMessage("useroperate.log.import")
                    + ResourceUtil.getMessage("ipran.ipranTest.template");
            String detailInfo = ResourceUtil.getMessage("useroperate.log.import")
                    + ResourceUtil.getMessage("ipran.ipranTest.template");
            OperLogUtils.writeLog(context, false, operationName, sourceName, detailInfo);
        }
        return ret;
    }

    /**
     * 导出模板到web页面展现
     *
     * @param context O&M提供对象，记录用户会话信息
     * @throws ServiceException ServiceException
     */
    @Override
    public void exportTemplate(HttpContext context) throws ServiceException
    {
        boolean isSuccess = true;
        // Puts the context into the thread-local holder under "HttpContext" before the export runs
        // on this same thread.
        ThreadLocalHolder.INSTANCE.put("HttpContext", context);
        Map<String, Object> paraMap = new HashMap<>();
        // Calls the inherited export with an empty parameter map. A null or empty file name counts
        // as failure.
        String fileName = exportTemplate(context, paraMap);
        if (StringUtils.isEmpty(fileName))
        {
            isSuccess = false;
            LOGGER.error("the fileName is empty when exportTemplate.");
        }

        String sourceName = ResourceUtil.getMessage("useroperate.log.export")
                + ResourceUtil.getMessage("ipran.ipranTest.template");
        String operationName = ResourceUtil.getMessage("useroperate.log.export")
                + ResourceUtil.getMessage("ipran.ipranTest.template");
        String detailInfo = ResourceUtil.getMessage("useroperate.log.export")
                + ResourceUtil.getMessage("ipran.ipranTest.template");
        // The log entry is written on both outcomes, carrying the export label plus the template
        // label in each field.
        OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);

        LOGGER.info("exportTemplate {}.", isSuccess);
    }

    /**
     * 查询导入进度
     *
     * @param context O&M提供对象，记录用户会话信息
     * @param uuid web页面产生的唯一标识id
     * @return 进度信息列表
     * @throws ServiceException ServiceException
     */
    @Override
    public List<ProgressInfo> progress(HttpContext context, String uuid) throws ServiceException
    {
        List<ProgressInfo> yamlInfoList = new ArrayList<>(10);
        try
        {
            // If the lookup throws SqmException, it is logged and the empty list is returned
            // instead of an error.
            List<MsgContainer.ProgressInfo> infoList = MsgContainer.INSTANCE.getMsg(context, uuid);
            for (MsgContainer.ProgressInfo progressInfo : infoList)
            {
                ProgressInfo yamlProgressInfo = new ProgressInfo();
                // Spring copies each property whose name and type match on both classes; any other
                // target property keeps its default.
                BeanUtils.copyProperties(progressInfo, yamlProgressInfo);
                yamlInfoList.add(yamlProgressInfo);
            }
        }
        catch (SqmException e)
        {
            LOGGER.info("cannot find uuid from msgMap");
        }

        return yamlInfoList;
    }

    /**
     * 生成uuid
     *
     * @param context O&M提供对象，记录用户会话信息
     * @return uuid
     * @throws ServiceException ServiceException
     */
    @Override
    public String genUUID(HttpContext context) throws ServiceException
    {
        // Wraps the uuid taken from the request context as {"uuid":"..."} via String.format, with
        // no JSON escaping.
        String uuid = MsgContainer.INSTANCE.getUUID(context);
        return String.format("{\"uuid\":\"%s\"}", uuid);
    }
}
