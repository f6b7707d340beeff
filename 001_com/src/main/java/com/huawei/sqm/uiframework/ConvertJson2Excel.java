/*
 * Builds empty template workbooks. Each .json definition in a folder is read by
 * TemplateConfigFactory and written as a same-named .xlsx beside it, with one sheet per item made
 * by XlsSheetFactory. All sheet factories of one workbook share one validationNames map. A
 * definition that fails is logged and skipped, and the number of workbooks written is returned.
 */
package com.huawei.sqm.uiframework;

import com.huawei.sqm.uiframework.fileprocess.EnumExportFileType;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsSheetFactory;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the empty template workbooks from their JSON definitions (see
 * {@link TemplateConfigFactory}): every "name.json" in a folder gives "name.xlsx" beside it, one
 * sheet per item with its header row and value lists.
 */
public final class ConvertJson2Excel {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConvertJson2Excel.class);

    private ConvertJson2Excel() {
    }

    /**
     * Converts the definitions of a folder.
     *
     * @param dirPath folder
     * @return number of workbooks written
     */
    public static int executeConverting(String dirPath) {
        if (dirPath == null) {
            return 0;
        }
        File dir = new File(dirPath);
        // The suffix match is case-sensitive. listFiles gives null when the path is not a readable
        // folder, while a folder with no .json files gives an empty array and zero written.
        File[] defs = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (defs == null) {
            LOGGER.warn("No template definitions in {}", dirPath);
            return 0;
        }
        int written = 0;
        for (File def : defs) {
            // Strips the ".json" suffix, so "alarm.json" gives "alarm.xlsx". An existing target
            // file is overwritten.
            String base = def.getName().substring(0, def.getName().length() - ".json".length());
            File target = new File(dir, base + ".xlsx");
            try (Workbook workbook = new XSSFWorkbook()) {
                TemplateConfigFactory.Definition definition = TemplateConfigFactory.readDefinition(def);
                Map<String, String> validationNames = new HashMap<>();
                for (TemplateItem item : definition.getItems()) {
                    // A new factory is made for each item, but over the same workbook and map, so
                    // all sheets land in one file.
                    XlsSheetFactory factory = new XlsSheetFactory(workbook, EnumExportFileType.XSSF, validationNames);
                    factory.setTemplateItem(item);
                    factory.setLocale(Locale.getDefault());
                    factory.createSheet();
                }
                try (OutputStream out = Files.newOutputStream(target.toPath())) {
                    workbook.write(out);
                }
                // Counted only once the workbook has been written without an exception.
                written++;
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Cannot make template workbook of {}: {}", def.getName(), e.getMessage());
            }
        }
        LOGGER.info("{} template workbooks written in {}", written, dirPath);
        return written;
    }
}
