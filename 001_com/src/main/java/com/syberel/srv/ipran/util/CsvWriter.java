/*
 * Writes map-shaped rows into a series of UTF-8 CSV files in one directory, starting a new
 * numbered file once the data-row count reaches the per-file limit. setHeaders or the first addRow
 * opens the first file, and every file begins with the same header record. createWriterIfReachMax
 * is the only place files are rolled: it closes the previous printer, opens the next file and
 * records it in resultFiles. Callers must call close after the last row so buffered output reaches
 * disk.
 */
package com.syberel.srv.ipran.util;

import com.google.common.collect.Lists;
import com.huawei.bsp.as.util.IOUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.ApplicationAssert;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;

public class CsvWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CsvWriter.class);

    private static final int MAX_LINE_PER_FILE = 100000;
    private static final int MAX_WRITE_BYTE_ONCE = 2097152;
    private int maxLinePerFile;
    private CSVPrinter writer;
    private List<String> headers;
    /**
     * Counts data rows only, not header records, and drives file rolling in needCreateNewFile.
     */
    private int totalLine;

    private final List<File> resultFiles;
    private final String fileNamePrefix;
    private final String parentDirPath;

    public CsvWriter(File parentDirPath, String fileNamePrefix) throws AnlyServiceException {
        this.maxLinePerFile = MAX_LINE_PER_FILE;
        Validate.notEmpty(fileNamePrefix);
        Validate.notNull(parentDirPath);
        // The directory must exist or be creatable, otherwise construction fails.
        ApplicationAssert.isTrue(parentDirPath.exists() || parentDirPath.mkdirs(), null, "create parentDirPath failed={}", new Object[]{parentDirPath.getPath()});
        this.fileNamePrefix = this.normalize(fileNamePrefix);
        this.parentDirPath = parentDirPath.getPath();
        this.resultFiles = Lists.newArrayList();
    }

    /**
     * Normalizes with NFKC before the check, so compatibility characters that fold to dots are
     * caught as "..", keeping the prefix from climbing out of the directory.
     */
    private String normalize(String filePath) throws AnlyServiceException {
        String fileName = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        ApplicationAssert.isTrue(!fileName.contains(".."), null, "invalid fileNamePrefix={}", new Object[]{filePath});
        return fileName;
    }

    /**
     * Opens the first file immediately when no rows were written yet, printing these headers; with
     * null headers an empty header list is used.
     */
    public void setHeaders(List<String> headers) throws AnlyServiceException {
        this.headers = headers;

        try {
            this.createWriterIfReachMax(null);
        } catch (IOException e) {
            throw new AnlyServiceException(e);
        }
    }

    /**
     * Column order follows headers; values missing from the map are written as null.
     */
    public void addRow(Map<String, Object> rowDataMap) throws IOException {
        this.createWriterIfReachMax(rowDataMap);
        List<Object> row = new ArrayList<>(this.headers.size());

        for (String header : this.headers) {
            row.add(this.getValue(header, rowDataMap));
        }

        this.writer.printRecord(row);
        ++this.totalLine;
    }

    /**
     * Tries the exact key, then upper case, then lower case; for header "Name" it looks up "Name",
     * "NAME" and "name" in that order.
     */
    private Object getValue(String header, Map<String, Object> rowDataMap) {
        Object value = rowDataMap.get(header);
        if (value != null) {
            return value;
        } else {
            value = rowDataMap.get(header.toUpperCase(Locale.ROOT));
            return value != null ? value : rowDataMap.get(header.toLowerCase(Locale.ROOT));
        }
    }

    private void createWriterIfReachMax(Map<String, Object> rowDataMap) throws IOException {
        if (this.needCreateNewFile()) {
            // Closing first flushes the finished file before the writer field is replaced.
            this.close();
            File file = new File(this.genNewCsvFilePath());
            FileOutputStream fout = null;
            OutputStreamWriter osw = null;
            BufferedWriter bufferWriter = null;
            boolean isSucess = false;

            try {
                // Opens in append mode, so an existing file with the same generated name is
                // extended rather than overwritten.
                fout = FileUtils.openOutputStream(file, true);
                osw = new OutputStreamWriter(fout, "UTF-8");
                bufferWriter = new BufferedWriter(osw, MAX_WRITE_BYTE_ONCE);
                this.writer = new CSVPrinter(bufferWriter, CSVFormat.DEFAULT.withSkipHeaderRecord());
                isSucess = true;
            } catch (IOException e) {
                LOGGER.error("create writer ex.", new Object[0]);
                throw e;
            } finally {
                if (!isSucess) {
                    IOUtil.closeIgnoringException(osw);
                    IOUtil.closeIgnoringException(bufferWriter);
                    IOUtil.closeIgnoringException(fout);
                }

            }

            // When addRow opens the first file without prior setHeaders, the row's key set becomes
            // the header list for all later files.
            this.initHeaderIfNull(rowDataMap);
            this.writer.printRecord(this.headers);
            this.resultFiles.add(file);
        }
    }

    /**
     * The suffix is the count of files created so far, giving prefix_0.csv, prefix_1.csv and so
     * on.
     */
    private String genNewCsvFilePath() {
        return this.parentDirPath + File.separator + this.fileNamePrefix + "_" + this.resultFiles.size() + ".csv";
    }

    private void initHeaderIfNull(Map<String, Object> rowDataMap) {
        if (null != this.headers) {
            return;
        }

        if (null == rowDataMap) {
            this.headers = Lists.newArrayList();
        } else {
            this.headers = Lists.newArrayList(rowDataMap.keySet());
        }

    }

    /**
     * With the limit 100000: at 0 rows and 0 files, 0/100000 == 0 opens file 0; at 100000 rows and
     * 1 file, 1 == 1 opens file 1; at 99999 rows the division gives 0, which differs from 1, so no
     * new file.
     */
    private boolean needCreateNewFile() {
        return this.totalLine / this.maxLinePerFile == this.resultFiles.size();
    }

    /**
     * Does nothing if no file was opened; flush and close failures are logged, not thrown.
     */
    public void close() {
        if (null == this.writer) {
            return;
        } else {
            try {
                this.writer.flush();
            } catch (IOException e) {
                LOGGER.error("flush file ex.{}", new Object[]{this.parentDirPath});
            }

            try {
                this.writer.close();
            } catch (IOException e) {
                LOGGER.error("close file ex.{}", new Object[]{this.parentDirPath});
            }

        }
    }

    @Override
    public String toString() {
        return (new StringJoiner(", ", CsvWriter.class.getSimpleName() + "[", "]")).add("totalLine=" + this.totalLine).add("fileNamePrefix='" + this.fileNamePrefix + "'").add("parentDirPath='" + this.parentDirPath + "'").toString();
    }

    void setMaxLinePerFile(int maxLinePerFile) {
        this.maxLinePerFile = maxLinePerFile;
    }

    /**
     * Returns the live internal list, which grows as files roll.
     */
    public List<File> getResultFiles() {
        return this.resultFiles;
    }
}
