/*
 * Imports topology links from templates. At startup it converts export templates found under the
 * application install root. At import time it requires every parsed sheet to have rows, gathers
 * the rows of Link sheets, and hands them to a processor. The processor comes from
 * InProcessorFactory, keyed by the templateName request parameter. Empty input stops the import
 * with an SqmException, and most of those paths first send a prompt message to the web client.
 */
package com.syberel.app.topo.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.ConvertJson2Excel;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;
import com.syberel.app.topo.template.inprocessormgr.InProcessorFactory;
import com.syberel.app.topo.util.FilePathCleanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Link模板Import
 */
public class LinkTemplateProcessServiceImpl extends TemplateProcessServiceImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(LinkTemplateProcessServiceImpl.class);

    private static final String LINK_ITEM_NAME = "Link";

    /**
     * Reachable only through the getter and setter; the import logic here never reads it.
     */
    private TemplateConfigFactory templateConfigFactory;

    @Autowired
    private InProcessorFactory inProcessorFactory;

    /**
     * Runs once after injection, so the templates are converted before any import request.
     */
    @PostConstruct
    public void init() {
        // Builds the path by mixing File.separatorChar with literal '/' segments. The checked path
        // returned by FilePathCleanUtil is what gets converted.
        String outputPath = DefaultEnvUtil.getOssRoot() + File.separatorChar + "apps" + File.separatorChar + DefaultEnvUtil.getAppName() + "/module/sqm_app_topo/com.syberel.app.topo/config/exportTemplate";

        //校验并清理导出模板路径
        String cleanPath = FilePathCleanUtil.checkFileInput(outputPath);
        ConvertJson2Excel.executeConverting(cleanPath);
    }

    @Override
    public void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale, HttpContext context) {
        if (CollectionUtils.isEmpty(resultDataMap)) {
            MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataIsEmptyOfTemplate", locale);
            LOGGER.error("extendProcessImportData result is empty");
            throw new SqmException("extendProcessImportData result is empty.");
        }

        final List<ImportData> linkInfoList = new ArrayList<>();
        // Each sheet must have rows. The first empty one sends a data-empty message and a
        // zero-count summary, then throws. The two branches differ only in exception text,
        // depending on whether other sheets exist.
        for (Map.Entry<TemplateItem, List<ImportData>> mapEntry : resultDataMap.entrySet()) {
            final TemplateItem templateItem = mapEntry.getKey();
            final List<ImportData> dataList = mapEntry.getValue();

            if (dataList.isEmpty()) {
                MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataIsEmptyOfTemplate", locale, templateItem.getItemMsgValue(locale));
                MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", locale, templateItem.getItemMsgValue(locale), 0, 0, 0);

                if (resultDataMap.size() > 1) {
                    LOGGER.error("extendProcessImportData one sheet dataList is empty");
                    throw new SqmException("resultDataMap.size() >1.");
                } else {
                    throw new SqmException("extendProcessImportData only one sheet dataList is empty, import failed.");
                }
            }

            // Only sheets named exactly Link feed the processor. Other sheets must still be
            // non-empty, but their rows are dropped.
            if (LINK_ITEM_NAME.equals(templateItem.getItemName())) {
                linkInfoList.addAll(dataList);
            }
        }

        final String templateName = context.getHttpServletRequest().getParameter("templateName");

        if (linkInfoList.isEmpty()) {
            LOGGER.error("linkInfoList of import is empty! Oper name is {} !", templateName);
            throw new SqmException("linkInfoList of import is empty!");
        }

        // Runs only when at least one Link row exists. Passing the request context lets the chosen
        // processor read the same request.
        inProcessorFactory.get(templateName).process(linkInfoList, context);

        LOGGER.warn("Finish Import Topo Links, Oper name is {}.", templateName);

    }

    public TemplateConfigFactory getTemplateConfigFactory() {
        return templateConfigFactory;
    }

    public void setTemplateConfigFactory(TemplateConfigFactory templateConfigFactory) {
        this.templateConfigFactory = templateConfigFactory;
    }
}
