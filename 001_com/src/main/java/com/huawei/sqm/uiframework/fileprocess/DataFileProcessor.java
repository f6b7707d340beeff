package com.huawei.sqm.uiframework.fileprocess;

import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsSheetFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Fills the sheet of one template item on export. This base class writes the rows
 * {@link #initTemplateData()} gives (none: the header only); subclasses give the rows or
 * write the sheet themselves.
 */
public class DataFileProcessor {
    private static final int MAX_ROWS_PER_SHEET = 60000;

    /**
     * The item of the sheet.
     */
    protected TemplateItem templateItem;

    /**
     * The export's parameters.
     */
    protected Map<String, Object> paraMap = new HashMap<>();

    /**
     * The client's language.
     */
    protected Locale locale = Locale.getDefault();

    public TemplateItem getTemplateItem() {
        return templateItem;
    }

    public void setTemplateItem(TemplateItem templateItem) {
        this.templateItem = templateItem;
    }

    public Map<String, Object> getParaMap() {
        return paraMap;
    }

    public void setParaMap(Map<String, Object> paraMap) {
        this.paraMap = paraMap == null ? new HashMap<>() : paraMap;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Prepares the item before its sheet is written; nothing to do here.
     */
    protected void initTemplateItem() {
    }

    /**
     * The rows of the sheet, each the cells in column order.
     *
     * @return rows
     */
    public List<Object[]> initTemplateData() {
        return new ArrayList<>();
    }

    /**
     * A sheet writer for this processor's workbook.
     *
     * @param workbook workbook
     * @param workbookVersion workbook format
     * @param validationDataNameMap names of the value lists written so far
     * @return writer
     */
    protected XlsSheetFactory getXlsSheetFactory(Workbook workbook, EnumExportFileType workbookVersion,
        Map<String, String> validationDataNameMap) {
        return new XlsSheetFactory(workbook, workbookVersion, validationDataNameMap);
    }

    /**
     * Writes the item's sheet.
     *
     * @param workbook workbook
     * @param workbookVersion workbook format
     * @param validationDataNameMap names of the value lists written so far
     */
    public void createXlsDataFile(Workbook workbook, EnumExportFileType workbookVersion,
        Map<String, String> validationDataNameMap) {
        initTemplateItem();
        XlsSheetFactory factory = getXlsSheetFactory(workbook, workbookVersion, validationDataNameMap);
        factory.setProcessor(this);
        factory.setTemplateItem(templateItem);
        factory.setParaMap(paraMap);
        factory.setLocale(locale);
        List<Object[]> rows = initTemplateData();
        if (rows == null || rows.isEmpty()) {
            factory.createSheet();
            return;
        }
        factory.writeXlsx(Collections.singletonList(rows).iterator(), templateItem.getItemMsgValue(locale) + "_",
            MAX_ROWS_PER_SHEET);
    }
}
