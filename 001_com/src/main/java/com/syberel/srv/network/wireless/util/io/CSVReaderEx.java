package com.syberel.srv.network.wireless.util.io;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * fc mdm common encapsulates CSV Reader.
 */
public final class CSVReaderEx {
    private static final Logger LOGGER = LoggerFactory.getLogger(CSVReaderEx.class);

    /**
     * Whether CSV file has first header line.
     */
    private boolean contansHead = true;

    /**
     * Index information collection.
     */
    private final Map<String, Integer> indexIDMap = new LinkedHashMap<>();

    /**
     * List saves all csv file information.
     */
    private final List<String[]> allData = new ArrayList<>(0);

    /**
     * reader csv's constuction method.
     *
     * @param file file
     */
    public CSVReaderEx(File file) {
        // Reads the file with its first row taken as the header and builds the header-name index
        // from it.
        this(file, true);
    }

    /**
     * reader csv's constuction method.
     *
     * @param file file
     * @param contansHead contansHead Whether it contains header
     */
    private CSVReaderEx(File file, boolean contansHead) {
        // This must be set before initCSVData runs, because initCSVData decides from it whether to
        // build the header index and check field counts.
        this.contansHead = contansHead;
        initCSVData(file);
    }

    /**
     * reader csv's constuction method.
     *
     * @param file file
     * @param head head list
     */
    public CSVReaderEx(File file, String[] head) {
        // contansHead keeps its default of true, so the header index is always built here. The
        // requested names are then looked up in it.
        initCSVData(file, head);
    }

    /**
     * Get coordinates for Header.
     *
     * @return Header Index
     */
    public Map<String, Integer> getHeader() {
        // Returns the internal map itself, so any change the caller makes shows up in this reader.
        return indexIDMap;
    }

    /**
     * Get coordinates for Header.
     *
     * @return Header
     */
    private String[] getHeader(CSVParser csvParser) {
        // withFirstRecordAsHeader consumes the first record as the header, so the record iterator
        // starts at the first data row.
        return csvParser.getHeaderNames().toArray(new String[0]);
    }

    /**
     * Returns all CSV file contents.
     *
     * @return all CSV FileData
     */
    public List<String[]> readAll() {
        return allData;
    }

    /**
     * Read a line of data.
     *
     * @param csvIterator csvIterator
     * @return line data
     */
    private List<String> getLine(Iterator<CSVRecord> csvIterator) {
        // Returns null when no record is left, and a null line ends the read loops.
        return hasNextLine(csvIterator) ? Lists.newArrayList(csvIterator.next().iterator()) : null;
    }

    /**
     * Return true indicates that there is another line and false indicates that there is no other line.
     *
     * @param csvIterator csvIterator
     * @return whether there is another line
     */
    private boolean hasNextLine(Iterator<CSVRecord> csvIterator) {
        // A null iterator is treated as having no further lines.
        return csvIterator != null && csvIterator.hasNext();
    }

    /**
     * obtainCSVData.
     *
     * @param lineData lineData
     * @param errLines errLines
     * @param csvIterator csvIterator
     */
    private void obtainCSVData(List<String> lineData, List<Integer> errLines, Iterator<CSVRecord> csvIterator) {
        List<String> line = lineData;
        // cnt numbers data rows from 1, counting from the first row after the header.
        int cnt = 1;
        while (line != null) {
            String[] lineText = new String[line.size()];
            for (int i = 0; i < line.size(); i++) {
                String value = line.get(i);
                // Null fields are stored as empty strings, so stored rows never hold null.
                lineText[i] = value == null ? "" : value;
            }
            // With a header, a row whose field count differs from the header count is only
            // recorded in errLines and left out of allData. For example, a 4-field row under a
            // 3-name header is dropped.
            if (contansHead && lineText.length != indexIDMap.size()) {
                errLines.add(cnt);
            } else {
                allData.add(lineText);
            }
            if (!csvIterator.hasNext()) {
                break;
            }
            line = Lists.newArrayList(csvIterator.next().iterator());
            cnt++;
        }
    }

    /**
     * Read the CSV file.
     *
     * @param file file
     */
    private void initCSVData(File file) {
        // A missing path or a directory leaves the header index and data empty and throws nothing.
        if (!file.isFile() || !file.exists()) {
            return;
        }
        try (CSVParser csvParser = CSVFormat.RFC4180.withFirstRecordAsHeader()
                .parse(Files.newBufferedReader(file.toPath()))) {
            Iterator<CSVRecord> csvIterator = csvParser.iterator();
            // Header names are trimmed before use. If two names trim to the same text, the later
            // column index replaces the earlier one.
            if (contansHead) {
                // First row as a header.
                String[] header = getHeader(csvParser);
                for (int indexID = 0; indexID < header.length; indexID++) {
                    if (null == header[indexID]) {
                        continue;
                    }
                    indexIDMap.put(header[indexID].trim(), indexID);
                }
            }
            List<String> line = getLine(csvIterator);
            List<Integer> errLines = new ArrayList<>();
            obtainCSVData(line, errLines, csvIterator);
            // Only the file path is logged, not which rows were dropped.
            if (!errLines.isEmpty()) {
                LOGGER.warn("Maybe Read Error Line, need to check manually,, file.getName:{}",
                        file.getCanonicalPath());
            }
        } catch (IOException e) {
            // The failure is only logged, and the constructor returns normally with whatever rows
            // were stored before it.
            LOGGER.error("parse the csv exception! ");
        }
    }

    /**
     * Read the CSV file.
     *
     * @param file file
     * @param headArray headArray
     */
    private void initCSVData(File file, String[] headArray) {
        if (!file.isFile() || !file.exists()) {
            return;
        }
        try (CSVParser csvParser = CSVFormat.RFC4180.withFirstRecordAsHeader()
                .parse(Files.newBufferedReader(file.toPath()))) {
            Iterator<CSVRecord> csvIterator = csvParser.iterator();
            if (contansHead) {
                // Take the first row as the header.
                String[] header = getHeader(csvParser);
                for (int indexID = 0; indexID < header.length; indexID++) {
                    if (null == header[indexID]) {
                        continue;
                    }
                    indexIDMap.put(header[indexID].trim(), indexID);
                }
            }
            List<String> line = getLine(csvIterator);
            List<Integer> errLines = new ArrayList<>();
            obtainCSVDataByHeader(line, errLines, csvIterator, headArray);
            if (!errLines.isEmpty()) {
                LOGGER.warn("Maybe Read Error Line, need to check manually,, file.getName:{}",
                        file.getCanonicalPath());
            }
        } catch (IOException e) {
            LOGGER.error("parse the csv exception! ");
        }
    }

    /**
     * getIndexByHeader.
     *
     * @param header header
     * @return list
     */
    private List<Integer> getIndexByHeader(String[] header) {
        // The result follows the order of the requested names, so output columns follow that order
        // and not the file's. Requested names are matched as given against the trimmed file header
        // names.
        List<Integer> indexValues = new ArrayList<>(header.length);
        for (String s : header) {
            Integer indexValue = indexIDMap.get(s);
            indexValues.add(indexValue);
        }
        return indexValues;
    }

    /**
     * Read all rows of data according to the header information.
     *
     * @param lineData lineData
     * @param errLines errLines
     * @param csvIterator csvIterator
     * @param header header
     */
    private void obtainCSVDataByHeader(List<String> lineData, List<Integer> errLines, Iterator<CSVRecord> csvIterator,
        String[] header) {
        List<String> line = lineData;
        // Rows are counted from 1 after the header, the same as in obtainCSVData.
        int cnt = 1;
        List<Integer> indexValues = getIndexByHeader(header);
        while (line != null) {
            // With an empty request array, every row is skipped silently and nothing is recorded
            // as an error.
            if (CollectionUtils.isNotEmpty(indexValues)) {
                // If the row has fewer fields than the requested headers, or a requested column is
                // missing from the header or the row, it is recorded as an error line.
                if (line.size() < indexValues.size() || indexValues.contains(null)
                        || line.size() <= Collections.max(indexValues)) {
                    errLines.add(cnt);
                } else {
                    String[] lineText;
                    lineText = new String[indexValues.size()];
                    // Picks the requested columns in request order. For example, file header
                    // "a,b,c" with request {"c","a"} gives indexes [2,0], and row "1,2,3" becomes
                    // {"3","1"}.
                    for (int i = 0; i < indexValues.size(); i++) {
                        int index = indexValues.get(i);
                        String value = line.get(index);
                        lineText[i] = value == null ? "" : value;
                    }
                    allData.add(lineText);
                }
            }
            // Stops when getLine returns null at the end of the records.
            line = getLine(csvIterator);
            cnt++;
        }
    }
}
