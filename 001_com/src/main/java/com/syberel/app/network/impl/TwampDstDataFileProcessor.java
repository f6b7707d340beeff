/*
 * Writes the export worksheet for one template item. When the item's name equals the targetType
 * request parameter, a TargetDevProcess is chosen for that item, and its records are fetched page
 * by page through ListIterator and passed to the sheet factory's writeXlsx. Any other item gets
 * only factory.createSheet(). The template item, request parameters and locale come from the
 * inherited DataFileProcessor state.
 */
package com.syberel.app.network.impl;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.uiframework.fileprocess.DataFileProcessor;
import com.huawei.sqm.uiframework.fileprocess.EnumExportFileType;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsSheetFactory;
import com.huawei.sqm.util.JsonUtil;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.app.network.template.service.process.IGPLinkProcessor;
import com.syberel.app.network.template.service.process.L3vpnProcessor;
import com.syberel.app.network.template.targetdev.process.TargetDevProcess;
import com.syberel.app.network.template.targetdev.process.TargetNEIFProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwampDstDataFileProcessor extends DataFileProcessor {
  private static final Logger LOGGER = LoggerFactory
      .getLogger(TwampDstDataFileProcessor.class);

  private static final int INIT_PAGE_NUMBER = 1;

  private static final int REC_NUM_PER_PAGE = 60000;

  /**
   * NEIF, IGPLink and L3VPN get fixed processors. Any other name is resolved through the Spring
   * bean's map, which may return null or throw on a name that is not an EnumTargetDeviceType.
   */
  private TargetDevProcess getTargetDevProcess(String itemName) {
    if ("NEIF".equals(itemName)) {
      return new TargetNEIFProcess();
    } else if ("IGPLink".equals(itemName)) {
      return new IGPLinkProcessor();
    } else if ("L3VPN".equals(itemName)) {
      return new L3vpnProcessor();
    } else {
      TwampSrcDstTemplateProcessServiceImpl twampSrcDstTemplateProcessServiceImpl = (TwampSrcDstTemplateProcessServiceImpl) SpringUtils
          .getBean("twampSrcDstTemplateProcessServiceImpl");
      return twampSrcDstTemplateProcessServiceImpl.getTargetDevProcess(itemName);
    }
  }


  public void createXlsDataFile(Workbook workbook, EnumExportFileType workbookVersion,
      Map<String, String> validationDataNameMap) {
    // The item name is read before initTemplateItem() runs, and that name decides both the branch
    // and the processor.
    String itemName = templateItem.getItemName();
    XlsSheetFactory factory = getXlsSheetFactory(workbook, workbookVersion,
        validationDataNameMap);
    // 重新初始化模板项
    initTemplateItem();
    factory.setProcessor(this);
    factory.setTemplateItem(templateItem);
    factory.setParaMap(paraMap);
    factory.setLocale(locale);
    if (showCurItem(itemName)) {
      TargetDevProcess targetDevProcess = getTargetDevProcess(itemName);
      // With no processor for the item, nothing is written, not even an empty sheet.
      if (Objects.isNull(targetDevProcess)) {
        LOGGER.warn("{} TargetDevProcess is null!", itemName);
        return;
      }
      final String sheetNamePrefix = templateItem.getItemMsgValue(getLocale()) + "_";
      // The processor's own page size drives the queries, while REC_NUM_PER_PAGE is passed to
      // writeXlsx separately.
      final int recNumPerPage = targetDevProcess.getRecNumPerPage();
      factory.writeXlsx(new ListIterator(itemName, recNumPerPage, targetDevProcess),
          sheetNamePrefix, REC_NUM_PER_PAGE);
    } else {
      factory.createSheet();
    }
  }

  private boolean showCurItem(String itemName) {
    return itemName.equals(paraMap.get("targetType"));
  }


  private static class ListIterator implements Iterator<List<Object[]>> {
    private final String itemName;
    private final int recNumPerPage;
    private final TargetDevProcess targetDevProcess;
    private int curPageIndex;
    private int curPageRcdCount;

    ListIterator(String itemName, int recNumPerPage, TargetDevProcess targetDevProcess) {
      this.itemName = itemName;
      this.recNumPerPage = recNumPerPage;
      this.targetDevProcess = targetDevProcess;
      this.curPageRcdCount = -1;
    }

    @Override
    public boolean hasNext() throws NoSuchElementException {
      LOGGER.warn("initTemplateData for item: {} ,curPageCount:{},recNumPerPage:{}",
          itemName, curPageRcdCount, recNumPerPage);
      // curPageRcdCount starts at -1, so the first page is fetched whenever recNumPerPage is
      // positive; after that, paging continues only while the last page was full. With 100 per
      // page and 250 records, pages of 100, 100 and 50 are read; with exactly 200 records, a
      // third, empty page is still fetched before stopping.
      return recNumPerPage > 0 && (curPageRcdCount == -1 //NOSONAR
          || curPageRcdCount >= recNumPerPage);
    }

    @Override
    public List<Object[]> next() throws UnsupportedOperationException,
        IllegalStateException {
      // Page numbers start at 1, so curPageIndex 0 requests page 1.
      Page page = new Page(INIT_PAGE_NUMBER + curPageIndex, recNumPerPage);
      List<Object[]> list = targetDevProcess.genTargetTemplateInfo(page);
      curPageRcdCount = list.size();
      LOGGER.warn("initTemplateData for item: {}, query:{}, get {} records",
          itemName, JsonUtil.toJson(page), list.size());

      List<Object[]> devs = new ArrayList<>(recNumPerPage);
      devs.addAll(list);
      curPageIndex++;
      return devs;
    }

  }
}
