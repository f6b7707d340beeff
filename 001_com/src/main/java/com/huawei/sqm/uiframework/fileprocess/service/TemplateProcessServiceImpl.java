/*
 * Export resolves the template's items, chooses the workbook format from the parameters, and
 * builds the file name from the sanitized template name and a stamp. It then gives each item a new
 * DataFileProcessor configured with that item, the parameters and the locale. Every processor
 * writes into the same workbook and receives the same validation-name map. Import opens the
 * workbook read-only and finds a sheet for each candidate item. Each sheet is read into ImportData
 * rows, optionally converted to the item's class, and the whole map, in item order, goes to
 * extendProcessImportData, which subclasses override. validateImportData is a check that
 * subclasses can call on each row.
 */
package com.huawei.sqm.uiframework.fileprocess.service;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.fileprocess.DataFileProcessor;
import com.huawei.sqm.uiframework.fileprocess.EnumExportFileType;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;
import com.huawei.sqm.util.JsonUtil;
import com.huawei.sqm.util.SqmFileUtils;
import com.huawei.sqm.util.SqmPropertyUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the template services. Export writes one sheet per template item (filled by the
 * item's processor class) into a file of the export folder (setting "exportDir", else
 * "sqm/export" in the temporary folder). Import reads each sheet whose name is an item's name
 * (or its text in the client's language): the header row names the columns (title name or text),
 * each further non-empty row becomes an ImportData (an empty cell of a column as null);
 * subclasses process them in {@link #extendProcessImportData(Map, Locale, HttpContext)}.
 */
public class TemplateProcessServiceImpl implements TemplateProcessService {
    /**
     * Export parameter naming the workbook format (an EnumExportFileType name).
     */
    public static final String EXPORT_FILE_TYPE = "exportFileTypeStr";

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateProcessServiceImpl.class);

    /**
     * Used when the "maxImportNum" setting is absent.
     */
    private static final int DEFAULT_MAX_IMPORT_NUM = 10000;

    /**
     * Most rows a sheet may import (setting "maxImportNum").
     */
    protected int maxImportNum = SqmPropertyUtils.getIntProp("maxImportNum", DEFAULT_MAX_IMPORT_NUM);

    /**
     * When this is unset, export and import throw before touching any file, and validateImportData
     * skips the required-column checks.
     */
    private TemplateConfigFactory templateConfigFactory;

    public int getMaxImportNum() {
        return maxImportNum;
    }

    public void setMaxImportNum(int maxImportNum) {
        this.maxImportNum = maxImportNum;
    }

    public TemplateConfigFactory getTemplateConfigFactory() {
        return templateConfigFactory;
    }

    public void setTemplateConfigFactory(TemplateConfigFactory templateConfigFactory) {
        this.templateConfigFactory = templateConfigFactory;
    }

    @Override
    public String exportTemplate(String templateName, String timeStamp, Map<String, Object> paraMap, Locale locale) {
        List<TemplateItem> items = templateItems(templateName);
        // The factory returns an empty list for an unknown name, so an unknown template fails
        // here, before any folder or file is made.
        if (items.isEmpty()) {
            throw new SqmException("Unknown template " + templateName);
        }
        // A null map is replaced so processors never get null. A given map is passed on as it is,
        // so every processor sees the caller's own map.
        Map<String, Object> params = paraMap == null ? new HashMap<>() : paraMap;
        EnumExportFileType type = EnumExportFileType.XSSF;
        Object typeName = params.get(EXPORT_FILE_TYPE);
        if (typeName != null) {
            // valueOf accepts only an exact constant name such as "HSSF" and throws
            // IllegalArgumentException for anything else. With no parameter, the format stays
            // XSSF.
            type = EnumExportFileType.valueOf(String.valueOf(typeName));
        }
        File dir = exportDir();
        // The folder is created readable, writable and listable by its owner only. If that fails,
        // export stops before any file is opened.
        if (!SqmFileUtils.createDirsWithPermissions(dir, "rwx------")) {
            throw new SqmException("Cannot create export folder " + dir);
        }
        // A caller's stamp is used only if it is non-blank and made only of letters, digits, "_"
        // and "-". For example, "../x" contains "." and "/", so it is replaced by the current time
        // to the millisecond.
        String stamp = StringUtils.isNotBlank(timeStamp) && timeStamp.matches("[0-9A-Za-z_-]+") ? timeStamp
            : new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date());
        // For example, template "a b" with stamp "v1" gives "a_b_v1." followed by the format's
        // extension.
        File file = new File(dir, safeName(templateName) + "_" + stamp + "." + type.getExtension());
        // Both the workbook and the stream are closed on every path. An IOException while writing
        // is rethrown as SqmException naming the file.
        try (Workbook workbook = newWorkbook(type); OutputStream out = Files.newOutputStream(file.toPath())) {
            // A single map is handed to every item's processor, so value lists recorded by one
            // item's sheets are visible to the next.
            Map<String, String> validationNames = new HashMap<>();
            for (TemplateItem item : items) {
                // A fresh processor per item keeps one item's settings from reaching another;
                // items are written in the order the factory lists them.
                DataFileProcessor processor = newProcessor(item);
                processor.setTemplateItem(item);
                processor.setParaMap(params);
                processor.setLocale(locale);
                processor.createXlsDataFile(workbook, type, validationNames);
            }
            workbook.write(out);
            // SXSSF streams rows to temporary files; dispose removes them once the workbook has
            // been written out.
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workbook).dispose();
            }
        } catch (IOException e) {
            throw new SqmException("Cannot write " + file.getName(), e);
        }
        LOGGER.info("Template {} exported to {}", templateName, file);
        return file.getAbsolutePath();
    }

    @Override
    public void importTemplate(File file, String templateName, Locale locale, HttpContext context) {
        Map<TemplateItem, List<ImportData>> result = new LinkedHashMap<>();
        // The workbook is opened read-only with no password; POI detects the format from the file
        // content, not its extension.
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            // Cells are read as the text they display in the client's language, or in the JVM
            // default when the locale is null.
            DataFormatter formatter = new DataFormatter(locale == null ? Locale.getDefault() : locale);
            // With a null template name, every item of every template is tried, so a sheet can be
            // read once for each item that matches it.
            for (TemplateItem item : candidateItems(templateName)) {
                Sheet sheet = findSheet(workbook, item, locale);
                if (sheet != null) {
                    // LinkedHashMap keeps the candidate order; items without a sheet are left out
                    // of the map rather than mapped to an empty list.
                    result.put(item, readSheet(sheet, item, formatter, locale));
                }
            }
        } catch (IOException e) {
            throw new SqmException("Cannot read the imported workbook", e);
        }
        // The processing hook is never called when no sheet matched.
        if (result.isEmpty()) {
            throw new SqmException("The workbook has no sheet of template " + templateName);
        }
        extendProcessImportData(result, locale, context);
    }

    @Override
    public void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale,
        HttpContext context) {
        // The base implementation only logs; imported rows are dropped unless a subclass overrides
        // this.
        LOGGER.warn("{} does not process imported rows", getClass().getName());
    }

    /**
     * Checks an imported row: it was read into its item's class, and it has a value for every
     * required column. A failed row is reported to the client's progress messages.
     *
     * @param data row
     * @param dataObj the row read into the item's class
     * @param locale client's language
     * @return true for a valid row
     */
    protected boolean validateImportData(ImportData data, Object dataObj, Locale locale) {
        // Collects a label for each required column whose value is null or only whitespace.
        List<String> missing = new ArrayList<>();
        TemplateConfigFactory factory = getTemplateConfigFactory();
        if (factory != null) {
            // Every template is searched for items with the row's item name. An item name used in
            // several templates therefore adds its required columns once per template.
            for (List<TemplateItem> items : factory.getTemplates().values()) {
                for (TemplateItem item : items) {
                    if (!item.getItemName().equals(data.getTemplateItemName())) {
                        continue;
                    }
                    for (TemplateTitle title : item.getTitles()) {
                        if (title.isRequired() && StringUtils.isBlank(
                            Objects.toString(data.getDataMap().get(title.getName()), ""))) {
                            missing.add(locale == null ? title.getName() : title.getTitleMsgValue(locale));
                        }
                    }
                }
            }
        }
        if (dataObj != null && missing.isEmpty()) {
            return true;
        }
        // A row that could not be converted is reported as unreadable, even if columns are also
        // missing. Otherwise, item "devices", row 5, missing Name and IP gives "devices, 5: Name,
        // IP".
        String text = dataObj == null ? String.format(Locale.ROOT, "%s, %d: %s", data.getTemplateItemName(),
            data.getRowNum(), "the row cannot be read") : String.format(Locale.ROOT, "%s, %d: %s",
            data.getTemplateItemName(), data.getRowNum(), String.join(", ", missing));
        MsgContainer.INSTANCE.addMsg(0, text);
        LOGGER.warn("Invalid import row: {}", text);
        return false;
    }

    private List<TemplateItem> templateItems(String templateName) {
        TemplateConfigFactory factory = getTemplateConfigFactory();
        if (factory == null) {
            throw new SqmException(getClass().getSimpleName() + " has no template configuration");
        }
        return factory.getTemplateItems(templateName);
    }

    /**
     * A null name concatenates the items of all templates, template by template, in the factory's
     * map order.
     */
    private List<TemplateItem> candidateItems(String templateName) {
        if (templateName != null) {
            return templateItems(templateName);
        }
        TemplateConfigFactory factory = getTemplateConfigFactory();
        if (factory == null) {
            throw new SqmException(getClass().getSimpleName() + " has no template configuration");
        }
        List<TemplateItem> all = new ArrayList<>();
        factory.getTemplates().values().forEach(all::addAll);
        return all;
    }

    /**
     * The sheet is looked up by the item's name first; its localized text is tried only when a
     * locale is given.
     */
    private static Sheet findSheet(Workbook workbook, TemplateItem item, Locale locale) {
        Sheet sheet = workbook.getSheet(item.getItemName());
        if (sheet == null && locale != null) {
            sheet = workbook.getSheet(item.getItemMsgValue(locale));
        }
        return sheet;
    }

    private List<ImportData> readSheet(Sheet sheet, TemplateItem item, DataFormatter formatter,
        Locale locale) {
        List<ImportData> rows = new ArrayList<>();
        // The first physical row is the header. An empty sheet has no header and yields no rows.
        Row header = sheet.getRow(sheet.getFirstRowNum());
        if (header == null) {
            return rows;
        }
        Map<Integer, String> columns = new HashMap<>();
        // Iterating a Row skips undefined cells. A header text that matches no title's name or
        // localized text leaves its column unread.
        for (Cell cell : header) {
            String text = formatter.formatCellValue(cell).trim();
            for (TemplateTitle title : item.getTitles()) {
                if (text.equals(title.getName()) || (locale != null && text.equals(title.getTitleMsgValue(locale)))) {
                    columns.put(cell.getColumnIndex(), title.getName());
                }
            }
        }
        Class<?> itemClass = itemClass(item);
        // ImportData keeps the 1-based number that spreadsheet programs display; for example,
        // index r = 4 is stored as row 5.
        for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            ImportData data = new ImportData();
            data.setRowNum(r + 1);
            data.setTemplateItemName(item.getItemName());
            boolean empty = true;
            for (Map.Entry<Integer, String> col : columns.entrySet()) {
                Cell cell = row.getCell(col.getKey());
                String value = cell == null ? "" : formatter.formatCellValue(cell).trim();
                // A row counts as empty only if every mapped column is blank. With no mapped
                // columns at all, every row is skipped.
                empty &= value.isEmpty();
                // Blank cells are stored as null, never as "", so required checks and conversion
                // see a missing value.
                data.getDataMap().put(col.getValue(), value.isEmpty() ? null : value);
            }
            if (empty) {
                continue;
            }
            // The count covers non-empty rows only. With a limit of 10000, the 10001st such row
            // throws and the whole import fails; nothing is handed on.
            if (rows.size() >= maxImportNum) {
                throw new SqmException("Sheet " + item.getItemName() + " has more than " + maxImportNum + " rows");
            }
            if (itemClass != null) {
                try {
                    // Jackson maps the column-name map onto the item class's properties. On
                    // failure, the row is still kept, with only its map and no data object.
                    data.setDataObj(JsonUtil.getMapper().convertValue(data.getDataMap(), itemClass));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Row {} of {} does not fit {}: {}", r + 1, item.getItemName(), itemClass.getName(),
                        e.getMessage());
                }
            }
            rows.add(data);
        }
        return rows;
    }

    /**
     * Without an item class, rows carry only their map. An item class that cannot be loaded aborts
     * the import.
     */
    private static Class<?> itemClass(TemplateItem item) {
        if (!item.haveItemClass()) {
            return null;
        }
        try {
            return Class.forName(item.getItemClass());
        } catch (ClassNotFoundException e) {
            throw new SqmException("Unknown item class " + item.getItemClass());
        }
    }

    /**
     * A blank processor class uses the base DataFileProcessor. Otherwise the class is built
     * through its no-argument constructor, and a class that is not a DataFileProcessor fails as a
     * bad processor.
     */
    private static DataFileProcessor newProcessor(TemplateItem item) {
        if (StringUtils.isBlank(item.getProcessorClass())) {
            return new DataFileProcessor();
        }
        try {
            return (DataFileProcessor) Class.forName(item.getProcessorClass()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new SqmException("Bad processor class " + item.getProcessorClass());
        }
    }

    private static Workbook newWorkbook(EnumExportFileType type) {
        switch (type) {
            case HSSF:
                return new HSSFWorkbook();
            case SXSSF:
                return new SXSSFWorkbook();
            // XSSF and any type without its own case both get an in-memory XSSFWorkbook.
            default:
                return new XSSFWorkbook();
        }
    }

    private static File exportDir() {
        String dir = SqmPropertyUtils.getProp("exportDir");
        // A blank "exportDir" setting falls back to "sqm/export" under java.io.tmpdir.
        return StringUtils.isBlank(dir) ? new File(System.getProperty("java.io.tmpdir"), "sqm/export") : new File(dir);
    }

    private static String safeName(String name) {
        // Each character other than letters, digits, "_", "." and "-" becomes "_", so "a/b c"
        // gives "a_b_c"; a null name gives "null".
        return String.valueOf(name).replaceAll("[^0-9A-Za-z_.-]", "_");
    }
}
