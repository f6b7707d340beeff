/*
 * Handles rows of the DeleteLink template. It loads the existing links keyed by showName and
 * collects the dsrcResID of each row whose name matches. It deletes those IDs as both IPLink and
 * IGPLink, then reports a summary to the web client and writes a user log. Once the deletions are
 * done, it throws if any row failed.
 */
package com.syberel.app.topo.template.inprocessormgr;

import com.google.common.collect.Lists;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.SqmInvUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("DeleteLink")
public class DeleteLinkInProcessor implements InProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteLinkInProcessor.class);

    @Override
    public void process(List<ImportData> importDatas, HttpContext context) {
        LOGGER.warn("Start process DeleteLink");
        Locale locale = ResourceUtil.getRequestLocale();
        UIErrors uiErrors = new UIErrors();
        // A one-element array gives the lambdas below a counter they can increment, since captured
        // locals must be effectively final.
        Integer[] err = new Integer[] {0};
        List<String> dsrcResIds = Lists.newArrayListWithExpectedSize(10);
        List<Object[]> resInfos = Lists.newArrayListWithExpectedSize(10);

        // 如果需要导入的行数太多，则分块处理，此处是每1000行处理一次
        Map<String, Map<String, String>> linksFromDB = InProcessorUtil.qrySqmLinksFromDb();
        // The chunks are processed one after another on the same thread, so the plain lists shared
        // across the lambdas are filled in row order.
        ListUtils.partition(importDatas, 1000).stream().forEach(sub -> {
            sub.forEach(importData -> {
                // Rows that isIllegal rejects are skipped here without a not-exist error.
                if (InProcessorUtil.isIllegal(importData, err, locale)) {
                    return;
                }
                Object obj = importData.getDataMap().get("showName");
                // A row counts as found only when its showName is a key of the database map. Its
                // dsrcResID is queued for deletion and its name is kept for the user log.
                if (null != obj && linksFromDB.containsKey(obj.toString())) {
                    dsrcResIds.add(linksFromDB.get(obj.toString()).get("dsrcResID"));
                    resInfos.add(new Object[] {obj.toString()});
                    return;
                }
                // A name with no matching link gets a not-exist error against its template column
                // and row, and it adds to the error count.
                TemplateImportAndExportUtils.fillUIErrors(
                        new UIErrorParams("sqm.app.topo.template.link.showname", "sqm.app.topo.link.notExist",
                                importData.getTemplateItemName(), locale, importData.getRowNum()),
                        uiErrors);
                err[0]++;
            });
        });

        // 此时ids中存放的是删除的数据，需要删除
        if (CollectionUtils.isNotEmpty(dsrcResIds)) {
            // The same ID list is passed for both link resource types.
            SqmInvUtils.deleteGpInvForSQM("IPLink", dsrcResIds);
            SqmInvUtils.deleteGpInvForSQM("IGPLink", dsrcResIds);
        }

        // 文件处理信息发送到Web客户端
        MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.delete.summaryInfoOfTemplate", locale,
                new Object[] {ResourceUtil.getMessage("sqm.app.topo.sheet.name.link"), importDatas.size(),
                        dsrcResIds.size(), err[0]});

        // 写入用户日志
        InProcessorUtil.writeUserLog(resInfos, "useroperate.log.import.deletelink",
                "com.syberel.app.topo.importLink.deletedetail", locale, context);

        // The exception comes after the deletions and the log, so the valid rows are already
        // deleted even when other rows fail.
        if (err[0] > 0) {
            InProcessorUtil.throwSqmException();
        }
    }
}
