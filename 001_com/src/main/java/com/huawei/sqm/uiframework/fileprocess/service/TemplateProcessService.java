package com.huawei.sqm.uiframework.fileprocess.service;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Imports and exports the workbooks of a service's templates.
 */
public interface TemplateProcessService {
    /**
     * Writes a template workbook, filled as the template's items fill it.
     *
     * @param templateName template name
     * @param timeStamp time stamp of the file name (now when null)
     * @param paraMap export parameters
     * @param locale client's language
     * @return path of the written file
     */
    String exportTemplate(String templateName, String timeStamp, Map<String, Object> paraMap, Locale locale);

    /**
     * Reads a filled template workbook and hands its rows to
     * {@link #extendProcessImportData(Map, Locale, HttpContext)}.
     *
     * @param file workbook
     * @param templateName template name (null: the sheets are matched with all templates)
     * @param locale client's language
     * @param context request
     */
    void importTemplate(File file, String templateName, Locale locale, HttpContext context);

    /**
     * Processes the imported rows of each sheet.
     *
     * @param resultDataMap rows by sheet
     * @param locale client's language
     * @param context request
     */
    void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale,
        HttpContext context);
}
