/*
 * Reads the first sheet of an Excel workbook into nested maps keyed by row index and then column
 * index. getExcel chooses the POI workbook class from the file extension. getExcelContent walks
 * the rows after the header rows. getCellFormatValue converts each cell to a Date, a whole-number
 * string, text, or an empty string.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class ExcelReadUtil {
    private ExcelReadUtil() {
    }

    public static Workbook getExcel(String filepath) throws ServiceException {
        // The extension starts at the last dot and is compared case-sensitively, so "a.XLSX"
        // yields null. A path with no dot makes substring receive -1 and throw.
        String ext = filepath.substring(filepath.lastIndexOf('.'));
        Workbook wb = null;
        try (InputStream is = FileUtils.openInputStream(FileUtils.getFile(filepath))) {
            if (".xls".equals(ext)) {
                wb = new HSSFWorkbook(is);
            } else if (".xlsx".equals(ext)) {
                wb = new XSSFWorkbook(is);
            } else {
                wb = null;
            }
        } catch (IOException e) {
            // Any IOException while opening or parsing the file is reported with this same
            // message.
            throw new ServiceException("File is not exist!");
        }
        return wb;
    }

    public static Map<Integer, Map<Integer, Object>> getExcelContent(String filepath, int headRowNums)
            throws ServiceException {
        Workbook wb = getExcel(filepath);
        if (wb == null) {
            throw new ServiceException("WorkBook is null!");
        }
        Map<Integer, Map<Integer, Object>> content = new HashMap<>();
        Sheet sheet = wb.getSheetAt(0);
        int rowNum = sheet.getLastRowNum();
        Row row = sheet.getRow(0);
        // The column count comes from row 0 alone, so row 0 must exist. Only columns 0 to that
        // count minus one are read on every row.
        int colNum = row.getPhysicalNumberOfCells();
        // Data starts at index headRowNums, so 1 skips one header row, and runs through
        // getLastRowNum inclusive. Keys keep the sheet's 0-based row index.
        for (int i = headRowNums; i <= rowNum; i++) {
            row = sheet.getRow(i);
            Map<Integer, Object> cellValue = new HashMap<>();
            for (int j = 0; j < colNum; j++) {
                // A blank row that the sheet does not hold reads as empty cells.
                Object obj = getCellFormatValue(row == null ? null : row.getCell(j));
                cellValue.put(j, obj);
            }
            content.put(i, cellValue);
        }
        return content;
    }

    private static Object getCellFormatValue(Cell cell) {
        Object cellvalue = "";
        if (cell != null) {
            // A formula cell is read by the type of its cached result.
            switch (cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
                case NUMERIC:
                case FORMULA:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        cellvalue = cell.getDateCellValue();
                    } else {
                        // Non-date numbers are truncated toward zero as a long, so 12.7 becomes
                        // "12" and -3.9 becomes "-3".
                        cellvalue = String.valueOf((long) cell.getNumericCellValue());
                    }
                    break;
                case STRING:
                    cellvalue = cell.getRichStringCellValue().getString();
                    break;
                // Blank, boolean and error cells, including formulas with such results, read as
                // empty strings.
                default:
                    cellvalue = "";
            }
        }
        return cellvalue;
    }
}
