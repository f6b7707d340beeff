/*
 * Sheets are written from the template item held by the factory: each new sheet gets a header row
 * of the titles' localized texts and, for titles with a validation class, a drop-down list
 * constraint on that column. The item must therefore be set before createSheet or writeXlsx is
 * called. Value lists go into a hidden sheet, one column and one workbook name per list. Their
 * names are recorded in the validation-name map by column name, so later sheets of any factory
 * sharing the map reuse a list instead of writing it again. writeXlsx splits rows over numbered
 * sheets, each starting with its own header.
 */
package com.huawei.sqm.uiframework.fileprocess.xmlfile;

import com.huawei.sqm.uiframework.fileprocess.DataFileProcessor;
import com.huawei.sqm.uiframework.fileprocess.EnumExportFileType;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.validate.ValidationData;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.WorkbookUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the sheets of one template item into a workbook: a header row of the column titles,
 * the data rows, and for columns with a validation class a list of the values a cell may take
 * (kept in a hidden sheet, one named range per column, shared by the sheets of a workbook
 * through the validation name map).
 */
public class XlsSheetFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(XlsSheetFactory.class);

    /**
     * All value lists share this one hidden sheet, each list in its own column.
     */
    private static final String VALIDATION_SHEET = "validationData";

    private final Workbook workbook;

    private final EnumExportFileType fileType;

    /**
     * Keyed by column name, not by item, so items with a column of the same name point to the same
     * list.
     */
    private final Map<String, String> validationDataNameMap;

    private DataFileProcessor processor;

    private TemplateItem templateItem;

    private Map<String, Object> paraMap;

    /**
     * The JVM default is used until a locale is set; setting null restores it.
     */
    private Locale locale = Locale.getDefault();

    /**
     * A factory writing into a workbook.
     *
     * @param workbook workbook
     * @param fileType workbook format
     * @param validationDataNameMap column name to the name of its value list, filled as lists
     *     are written
     */
    public XlsSheetFactory(Workbook workbook, EnumExportFileType fileType, Map<String, String> validationDataNameMap) {
        this.workbook = workbook;
        this.fileType = fileType;
        // A null map is replaced so lists are still reused across the sheets this factory writes.
        this.validationDataNameMap = validationDataNameMap == null ? new HashMap<>() : validationDataNameMap;
    }

    public void setProcessor(DataFileProcessor processor) {
        this.processor = processor;
    }

    public void setTemplateItem(TemplateItem templateItem) {
        this.templateItem = templateItem;
    }

    public void setParaMap(Map<String, Object> paraMap) {
        this.paraMap = paraMap;
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public DataFileProcessor getProcessor() {
        return processor;
    }

    public Map<String, Object> getParaMap() {
        return paraMap;
    }

    /**
     * Writes the item's sheet with its header row only.
     *
     * @return the sheet
     */
    public Sheet createSheet() {
        // The sheet is named after the item's text in the current locale.
        return newSheet(templateItem.getItemMsgValue(locale));
    }

    /**
     * Writes the item's rows page by page, starting a new sheet (prefix + number from 1) when a
     * sheet holds the maximum number of rows.
     *
     * @param pages pages of rows, each row the cells in column order
     * @param sheetNamePrefix prefix of the sheet names
     * @param maxRowsPerSheet data rows per sheet
     */
    public void writeXlsx(Iterator<List<Object[]>> pages, String sheetNamePrefix, int maxRowsPerSheet) {
        // The limit is kept between 1 and the xlsx row count less the header row. For example, 0
        // becomes 1 and 5,000,000 becomes 1,048,575.
        int limit = Math.min(Math.max(maxRowsPerSheet, 1),
            SpreadsheetVersion.EXCEL2007.getMaxRows() - 1);
        int sheetNo = 1;
        // The first sheet is created before any page is read, so even an empty iterator leaves one
        // sheet with its header.
        Sheet sheet = newSheet(sheetNamePrefix + sheetNo);
        int rowNum = 1;
        while (pages.hasNext()) {
            List<Object[]> page = pages.next();
            // A null page counts as a page with no rows.
            for (Object[] cells : page == null ? Collections.<Object[]>emptyList() : page) {
                // With a limit of 2, rows one and two go to "p1" and the third row starts "p2" at
                // row 1.
                if (rowNum > limit) {
                    sheetNo++;
                    sheet = newSheet(sheetNamePrefix + sheetNo);
                    rowNum = 1;
                }
                // Row 0 holds the header, so data always starts at row 1.
                Row row = sheet.createRow(rowNum++);
                for (int i = 0; i < cells.length; i++) {
                    // Cells are placed by array position; values past the last title fall in
                    // columns with no header.
                    setCell(row.createCell(i), cells[i]);
                }
            }
        }
    }

    private Sheet newSheet(String name) {
        // POI replaces characters not allowed in sheet names and truncates the name to 31
        // characters.
        String safe = WorkbookUtil.createSafeSheetName(name);
        String unique = safe;
        // Taken names get "(2)", "(3)" and so on, with the base cut so the total stays within 31
        // characters. For i = 2, the suffix "(2)" is 3 characters, so 28 are kept.
        for (int i = 2; workbook.getSheet(unique) != null; i++) {
            unique = StringUtils.left(safe, 31 - String.valueOf(i).length() - 2) + "(" + i + ")";
        }
        Sheet sheet = workbook.createSheet(unique);
        Row header = sheet.createRow(0);
        List<TemplateTitle> titles = templateItem.getTitles();
        for (int i = 0; i < titles.size(); i++) {
            header.createCell(i).setCellValue(titles.get(i).getTitleMsgValue(locale));
            addValidation(sheet, i, titles.get(i));
        }
        return sheet;
    }

    private void addValidation(Sheet sheet, int column, TemplateTitle title) {
        // Columns without a validation class accept any value.
        if (StringUtils.isBlank(title.getValidationClass())) {
            return;
        }
        // A name already in the map means the list is in the hidden sheet, so only the constraint
        // is added.
        String rangeName = validationDataNameMap == null ? null : validationDataNameMap.get(title.getName());
        if (rangeName == null) {
            rangeName = writeValidationList(title);
            // On a bad class or an empty list, nothing is recorded, so the next sheet with this
            // column tries again.
            if (rangeName == null) {
                return;
            }
            if (validationDataNameMap != null) {
                validationDataNameMap.put(title.getName(), rangeName);
            }
        }
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createFormulaListConstraint(rangeName);
        // The list applies from the first data row to the format's last row: index 65535 for HSSF
        // and 1048575 otherwise.
        int lastRow = fileType == EnumExportFileType.HSSF ? SpreadsheetVersion.EXCEL97.getLastRowIndex()
            : SpreadsheetVersion.EXCEL2007.getLastRowIndex();
        DataValidation validation = helper.createValidation(constraint,
            new CellRangeAddressList(1, lastRow, column, column));
        // The error box rejects typed values that are not in the list.
        validation.setShowErrorBox(true);
        sheet.addValidationData(validation);
    }

    private String writeValidationList(TemplateTitle title) {
        ValidationData data;
        try {
            // The class is built through its no-argument constructor. A class that is not an
            // XlsValidationDataFactory is logged and the column stays unrestricted.
            Object factory = Class.forName(title.getValidationClass()).getDeclaredConstructor().newInstance();
            data = ((XlsValidationDataFactory) factory).getValidationData(title);
        } catch (ReflectiveOperationException | ClassCastException e) {
            LOGGER.error("Bad validation class {} of {}", title.getValidationClass(), title.getName());
            return null;
        }
        if (data == null || data.getDataItemList().isEmpty()) {
            return null;
        }
        Sheet hidden = workbook.getSheet(VALIDATION_SHEET);
        if (hidden == null) {
            hidden = workbook.createSheet(VALIDATION_SHEET);
            workbook.setSheetHidden(workbook.getSheetIndex(hidden), true);
        }
        // Row 0's last cell number is one past its last column, so each new list takes the next
        // free column. Lists of different lengths share the same rows.
        int column = hidden.getRow(0) == null ? 0 : hidden.getRow(0).getLastCellNum();
        List<ValidationData.DataItem> items = data.getDataItemList();
        for (int i = 0; i < items.size(); i++) {
            Row row = hidden.getRow(i) == null ? hidden.createRow(i) : hidden.getRow(i);
            row.createCell(column).setCellValue(items.get(i).getName());
        }
        String colName = org.apache.poi.ss.util.CellReference.convertNumToColString(column);
        Name name = workbook.createName();
        // Characters other than letters, digits and "_" become "_"; for example, column "site
        // type" gives "list_site_type".
        String rangeName = "list_" + title.getName().replaceAll("[^A-Za-z0-9_]", "_");
        name.setNameName(rangeName);
        // For example, column index 2 holding 3 values refers to validationData!$C$1:$C$3.
        name.setRefersToFormula(VALIDATION_SHEET + "!$" + colName + "$1:$" + colName + "$" + items.size());
        return rangeName;
    }

    private static void setCell(Cell cell, Object value) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            // Every Number type is stored as a double.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else {
            // Anything else is written as text through String.valueOf.
            cell.setCellValue(String.valueOf(value));
        }
    }
}
