/*
 * Writes the rows as a single-sheet XLS workbook: a title row from the header, then one sheet row
 * per data list. Numeric text is stored as numbers and other text is passed through translate. The
 * file goes to the same per-export folder the CSV assembler uses.
 */
package com.syberel.app.srv6.export.fileassemblermgr;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("XLS")
public class XlsFileTypeAssembler extends FileTypeAssembler {

    private static final Logger LOG = LoggerFactory.getLogger(XlsFileTypeAssembler.class);

    private static final String FILE_SUFFIX = ".xls";

    @Override
    public void insertContent(List<List<String>> data, List<String> header,
            Map<String, String> dbName2FileTitle, String fileName) {
        // The first value of each row is dropped in place before writing, so the caller's lists
        // change and must be mutable; an empty row makes remove throw.
        for (List<String> rowData : data) {
            rowData.remove(0);
        }
        List<String> titles = new ArrayList<String>(header.size());
        for (int i = 0; i < header.size(); i++) {
            // Unlike the CSV assembler, titles are looked up by the header name exactly as given,
            // without lower-casing; a missing title passes null as the cell text.
            titles.add(dbName2FileTitle.get(header.get(i)));
        }
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = sheet.createRow(0);
        //设置表头
        int columnNum = titles.size();
        for (int rowid = 0; rowid < columnNum; rowid++) {
            HSSFCell cellRowName = row.createCell(rowid);
            cellRowName.setCellType(CellType.STRING);
            HSSFRichTextString text = new HSSFRichTextString(titles.get(rowid));
            cellRowName.setCellValue(text);
        }
        //add data
        for (int i = 0; i < data.size(); i++) {
            List<Object> cellList = new ArrayList<>(data.get(i));
            row = sheet.createRow(i + 1);
            for (int j = 0; j < cellList.size(); j++) {
                HSSFCell cellRowName = row.createCell(j);
                Object object = cellList.get(j);
                // A null value becomes an empty string cell.
                String value = object == null ? "" : object.toString();
                //方式一：数字
                if (NumberUtils.isCreatable(value)) {
                    cellRowName.setCellType(CellType.NUMERIC);
                    cellRowName.setCellValue(NumberUtils.createNumber(value).doubleValue());
                    continue;
                }
                //方式二：字符
                cellRowName.setCellType(CellType.STRING);
                HSSFRichTextString text = new HSSFRichTextString(translate(value));
                cellRowName.setCellValue(text);
            }
        }

        // The file is fileName plus ".xls" in the export's folder of the export directory (the
        // name without its part suffix), which is zipped afterwards. An existing file is truncated.
        try (OutputStream fout = Files.newOutputStream(Files.createDirectories(Paths.get(getExportDir(),
            fileName.substring(0, fileName.length() - 2))).resolve(fileName.concat(FILE_SUFFIX)))) {
            wb.write(fout);
        } catch (FileNotFoundException exp1) {
            LOG.error("file not found", exp1);
            throw new UncheckedIOException(exp1);
        } catch (IOException exp2) {
            LOG.error("HSSFWorkbook write is error.", exp2);
            throw new UncheckedIOException(exp2);
        }
    }
}
