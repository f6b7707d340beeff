/*
 * Builds a CSV export in memory and writes it to disk. insertContent first adds a quoted header
 * line, turning each column name into a title through the map. For the SAP list files with more
 * than eleven titles, it then rewrites the columns from index eight on as two-decimal numbers.
 * Next it appends the rows with CSV quoting and hands the text to writeToCsv. writeToCsv writes
 * it, after a UTF-8 byte order mark, into a folder under the shared export directory, and narrows
 * the file's permissions afterwards.
 */
package com.syberel.app.srv6.export.fileassemblermgr;

import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("CSV")
public class CsvFileTypeAssembler extends FileTypeAssembler {

    private static final Logger LOG = LoggerFactory.getLogger(CsvFileTypeAssembler.class);

    private static final String COMMA = ",";

    private static final String NEW_LINE = "\n";

    private static final String DOUBLE_QUOTE = "\"";

    private static final String FILE_SUFFIX = ".csv";

    private static final int PERFINDEX = 8;

    private static final String FILENAME_ZH = "业务接入点列表";

    private static final String FILENAME_EN = "SAP List";

    private static final String FORMAT = "0.00";

    private static final String NULL = "null";

    private static final int IPRAN_TBL_SAP_SIZE = 11;

    /**
     * Order matters: the header goes into the builder before any row, and the number step must run
     * before fillData because fillData reads the rewritten values. Every argument, including all
     * row data, is logged at warn level.
     */
    @Override
    public void insertContent(List<List<String>> data, List<String> header,
            Map<String, String> dbName2FileTitle, String fileName) {
        StringBuilder content = new StringBuilder();
        fillFileTitle(header, dbName2FileTitle, content);
        LOG.warn("header is {}", JsonUtil.toJson(header));
        LOG.warn("data is {}", JsonUtil.toJson(data));
        LOG.warn("dbName2FileTitle is {}", JsonUtil.toJson(dbName2FileTitle));
        LOG.warn("fileName is {}", fileName);

        // The number step runs only when the name contains FILENAME_ZH or FILENAME_EN and the
        // title map holds at least twelve entries; the name check is case-sensitive.
        if ((fileName.contains(FILENAME_ZH) || fileName.contains(FILENAME_EN))
                && dbName2FileTitle.size() > IPRAN_TBL_SAP_SIZE) {
            processDataSAPList(data);
        }

        fillData(data, content);
        writeToCsv(content.toString(), fileName);
    }

    /**
     * fileName must have at least two characters or substring throws. For example, fileName SAP
     * List_1 gives the folder SAP List and the file SAP List/SAP List_1.csv under the export
     * directory.
     */
    private void writeToCsv(String content, String fileName) {
        String filePathTemp = getExportDir();
        String filePath = filePathTemp.concat(File.separator)
                .concat(fileName.substring(0, fileName.length() - 2));
        try {
            File fileStream = new File(filePath);
            if (!fileStream.exists()) {
                // mkdir creates only the last folder level. When it fails, the method returns
                // without writing and without throwing, so the caller gets neither a file nor an
                // error.
                boolean dirStatus = fileStream.mkdir();
                if (!dirStatus) {
                    LOG.info("dirStatus is created false");
                    return;
                }
            }
            String singleFilePath = filePath.concat(File.separator).concat(fileName)
                    .concat(FILE_SUFFIX);
            File singleFile = new File(singleFilePath);
            // An existing file is reused, and Files.newOutputStream below truncates it before
            // writing.
            if (!singleFile.exists()) {
                boolean status = singleFile.createNewFile();
                if (!status) {
                    LOG.info("file is created false");
                    return;
                }
            }
            // The file is opened to its owner so it can be written. After writing, permissions are
            // narrowed to rw-r-----.
            singleFile.setReadable(true, true);
            boolean writeStatus = singleFile.setWritable(true, true);
            if (!writeStatus) {
                LOG.error("user does not have permission to change the access permissions of this file");
                return;
            }
            if (null == Paths.get(singleFilePath)) {
                LOG.error("path is null.");
                return;
            }
            try (OutputStream fos = Files.newOutputStream(Paths.get(singleFile.getCanonicalPath()))) {
                // These three bytes are the UTF-8 byte order mark, written ahead of the content.
                fos.write(0xEF);
                fos.write(0xBB);
                fos.write(0xBF);
                fos.write(content.getBytes(StandardCharsets.UTF_8));
                LOG.error(
                        "[writeToCsv] : write file successfully. File name is {}. time is {}",
                        singleFile.getName(),
                        System.currentTimeMillis());
            }
            Path oPath = singleFile.toPath();
            Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rw-r-----");
            Files.setPosixFilePermissions(oPath, perms);
        } catch (IOException e) {
            LOG.error("write file IOEx.", e);
            throw new UncheckedIOException(e);
        }

    }

    /**
     * Each non-empty value is wrapped in double quotes with its inner quotes doubled, so a"b
     * becomes "a""b". An empty value, or null in any letter case, becomes an empty field. A comma
     * follows each value except the row's last, which gets a newline, so a row with no values adds
     * nothing.
     */
    private void fillData(List<List<String>> data, StringBuilder content) {
        for (int i = 0; i < data.size(); i++) {
            List<String> row = data.get(i);
            for (int j = 0; j < row.size(); j++) {
                String addition = COMMA;
                if (j == (row.size() - 1)) {
                    addition = NEW_LINE;
                }
                if (StringUtils.isEmpty(row.get(j)) || ((NULL).equalsIgnoreCase(row.get(j)))) {
                    content.append("").append(addition);
                    continue;
                }
                String temp = row.get(j);
                temp = temp.replaceAll("\"", "\"\"");
                temp = DOUBLE_QUOTE.concat(temp).concat(DOUBLE_QUOTE);

                content.append(temp).append(addition);
            }
        }
    }

    /**
     * Titles are looked up by the header name in lower case with the English locale, so the map
     * keys must be lower case. A header without a title is written as "null", since StringBuilder
     * appends a null String that way. An empty header list adds no header line.
     */
    private void fillFileTitle(List<String> header, Map<String, String> dbName2FileTitle,
            StringBuilder content) {
        for (int i = 0; i < header.size(); i++) {
            String addition = COMMA;
            if (i == (header.size() - 1)) {
                addition = NEW_LINE;
            }
            String head = header.get(i);
            String title = dbName2FileTitle.get(head.toLowerCase(Locale.ENGLISH));
            content.append(DOUBLE_QUOTE).append(title).append(DOUBLE_QUOTE).append(addition);
        }
    }

    /**
     * From column PERFINDEX (index eight) to the end of the row, each value is parsed as
     * BigDecimal and formatted with two decimals: 5 becomes 5.00 and 1.236 becomes 1.24. Blank
     * values and exactly the lowercase string null are left as they are. Any other non-numeric
     * text makes BigDecimal throw NumberFormatException. The row lists must be mutable.
     */
    private void processDataSAPList(List<List<String>> data) {
        DecimalFormat format = new DecimalFormat("0.00");
        for (List<String> tempList : data) {
            for (int index = PERFINDEX; index < tempList.size(); index++) {
                String temp = tempList.get(index);
                if (temp.equals(NULL)) {
                    continue;
                }
                if (StringUtils.isBlank(temp)) {
                    continue;
                }
                tempList.set(index, format.format(new BigDecimal(temp)));
            }
        }
        LOG.warn("[processDataSAPList]  new data is {}", JsonUtil.toJson(data));
    }
}
