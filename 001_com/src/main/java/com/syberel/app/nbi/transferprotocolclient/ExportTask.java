/*
 * Exports one slice [startIndex, endIndex) of a shared test-id list to a part CSV. call validates
 * the inputs, groups the ids into quoted, comma-joined batches, and runs exportData once per
 * batch. exportData queries history data through the DAO with the query name
 * "query<type>HistoryData" and appends each returned row to the part file named after the slice.
 * The total number of rows written is returned. Every batch of one task appends to that same part
 * file, which DownLoadReqMgr later merges.
 */
package com.syberel.app.nbi.transferprotocolclient;

import com.huawei.sqm.network.vo.ExportResultVo;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTask implements Callable<Long> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportTask.class);

    private static final String ENCODING = "UTF-8";

    private static final String NEWLINE = "\r\n";

    private static final String QUOTE = "\"";

    private static final String DELIMITER = ",";

    /**
     * Written for a missing inventory value and for a missing or negative data value.
     */
    private static final String NULLVALUE = "--";
    
    /**
     * Together these build an id list such as '7','9','12' that is passed as the testIds
     * parameter.
     */
    private static final String SQL_IN_QUOTE = "\'";
    private static final String SQL_IN_DELIMITER = ",";
    
    /**
     * A single DAO instance is shared by every task, including tasks running in parallel.
     */
    private static final ProxyDao DATA_DAO = new HistoryDataDao();
    
    /**
     * Column codes per test type, in CSV output order. Keep them in step with the header text
     * under com.syberel.app.nbi.download.title.<type>.
     */
    private static final Map<String, String[]> INV_COLUMNS = new HashMap<>();
    /**
     * A row is laid out as the inventory codes, then the formatted time, then the data codes.
     * TwampTest gives 8 + 1 + 29 = 38 columns and IcmpJitterTest gives 7 + 1 + 17 = 25. The keys
     * must be the same types that validate accepts.
     */
    private static final Map<String, String[]> DATA_COLUMNS = new HashMap<>();
    static {
        INV_COLUMNS.put("TwampTest", new String[] { "1222", "1213", "1020", "1006", "1011", "1007", "1008", "1002" });
        DATA_COLUMNS.put("TwampTest", new String[] { "10002", "10008", "10015", "10038", "10042", "10043",
                "10003", "10009", "10016", "10039", "10040", "10041", "10032", "10034", "10035", "10033", "10036",
                "10037", "10013", "10001", "10006", "10004", "10005", "10026", "10027", "10028", "10029", "10030",
                "10031" });
        INV_COLUMNS.put("IcmpJitterTest", new String[]{"1213", "1020", "1006", "1011", "1007", "1008", "1002"});
        DATA_COLUMNS.put("IcmpJitterTest", new String[]{"10001", "10015", "10016", "10017", "10002", "10018",
                "10019", "10020", "10021", "10022", "10023", "10024", "10025", "10026", "10027", "10028", "10004"});
    }

    /**
     * Batches break at absolute list indices that are multiples of 1000, not after every 1000 ids
     * of a slice.
     */
    private static final int QUERY_RESULT_STEP = 1000;

    private final ExportResultVo exportRstVo;

    private final List<Long> testIds;

    private final int startIndex;

    private final int endIndex;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each task holds its own formatter because SimpleDateFormat is not thread-safe; times are
     * formatted in the JVM default time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT,
            Locale.getDefault(Locale.Category.FORMAT));

    /**
     * Keeps a reference to the whole list; only the indices from startIndex up to endIndex - 1 are
     * read.
     */
    public ExportTask(ExportResultVo exportRstVo, List<Long> testIds, int startIndex, int endIndex) {
        this.exportRstVo = exportRstVo;
        this.testIds = testIds;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Rejects the task before any query or file is touched: both times must be positive with begin
     * no later than end, the type must have column mappings, and the slice must be non-empty.
     */
    private boolean validate() {
        if (null == exportRstVo) {
            LOGGER.error("exportRstVo is null");
            return false;
        }

        if (exportRstVo.getBeginTime() <= 0 || exportRstVo.getEndTime() <= 0 ||
                exportRstVo.getBeginTime() > exportRstVo.getEndTime()) {
            LOGGER.error("beginTime or endTime is invalid, [{}, {}]", exportRstVo.getBeginTime(), exportRstVo.getEndTime());
            return false;
        }

        String testType = exportRstVo.getTestType();
        if (StringUtils.isEmpty(testType) || !testType.matches("(TwampTest|IcmpJitterTest)")) {
            LOGGER.error("testType is invalid, {}", testType);
            return false;
        }

        if (CollectionUtils.isEmpty(testIds)) {
            LOGGER.error("testIds is empty");
            return false;
        }

        if (endIndex <= startIndex) {
            LOGGER.error("startIndex or endIndex is invalid, [{}, {}]", startIndex, endIndex);
            return false;
        }

        return true;
    }

    /**
     * Runs one query for the current testIds batch and appends the result to the slice's part
     * file. The file is opened in append mode, so later batches add to it; an empty result still
     * creates the file, with no lines in it.
     */
    private long exportData(Map<String, Object> params) {
        LOGGER.info("exprtData params: {}", params);
        long total = 0;
        List<Result> resultSet = queryResult(params);
        String csvFilePath = ExportUtils.getCsvFilePath(exportRstVo, startIndex, endIndex);
        try (BufferedWriter writer =
                new BufferedWriter(new FileWriterWithEncoding(csvFilePath, ENCODING, true))) {
            for (Result rst : resultSet) {
                for (Row row : rst.getRows()) {
                    StringBuilder lineSb = new StringBuilder();
                    Map<String, String> inventory = row.getInventory();
                    for (String column : INV_COLUMNS.get(exportRstVo.getTestType())) {
                        lineSb.append(QUOTE);
                        Object value = inventory.get(column);
                        lineSb.append(value == null ? NULLVALUE : value);
                        lineSb.append(QUOTE).append(DELIMITER);
                    }
                    // The time comes from the Result rather than the Row, so all rows of one
                    // Result share a timestamp.
                    String time = timeFormat.format(rst.getTime());
                    lineSb.append(QUOTE).append(time).append(QUOTE).append(DELIMITER);

                    Map<String, Double> data = row.getData();
                    for (String column : DATA_COLUMNS.get(exportRstVo.getTestType())) {
                        lineSb.append(QUOTE);
                        Double value = data.get(column);
                        // A negative value is written as missing, the same as an absent one.
                        if (null == value || value < 0) {
                            lineSb.append(NULLVALUE);
                        } else {
                            lineSb.append(String.valueOf(value));
                        }

                        lineSb.append(QUOTE).append(DELIMITER);
                    }

                    // Removes the trailing delimiter before the row is written.
                    if (lineSb.length() > 0) {
                        lineSb.deleteCharAt(lineSb.length() - 1);
                        writer.write(lineSb.toString());
                        writer.write(NEWLINE);
                    }

                    total++;
                }
            }
        } catch (IOException e) {
            LOGGER.error("write csv failed, csvFilePath: {}", csvFilePath);
            // The rethrow makes the Future fail with ExecutionException; DownLoadReqMgr logs this
            // and adds nothing for this task to its total.
            throw new UncheckedIOException("write csv failed, csvFilePath: " + csvFilePath, e);
        }

        return total;
    }

    /**
     * An empty response, an unparsed body, a zero total or an empty result set all give an empty
     * list. An IllegalArgumentException is logged and treated the same way.
     */
    private List<Result> queryResult(Map<String, Object> params) {
        try {
            String respJson = DATA_DAO.query("query" + exportRstVo.getTestType() + "HistoryData", params);
            if (!StringUtils.isEmpty(respJson)) {
                PerfDataResponse perfDataResponse = JsonUtil.fromJson(respJson, PerfDataResponse.class);
                if (null != perfDataResponse && perfDataResponse.getTotal() > 0 && perfDataResponse.getResultSet().size() > 0) {
                    LOGGER.info("query result total: {}, params: {}", perfDataResponse.getTotal(), params);
                    return perfDataResponse.getResultSet();
                }
            }
        } catch (IllegalArgumentException e) {
            LOGGER.error("queryResult failed: {}", params);
        }

        return Collections.emptyList();
    }

    @Override
    public Long call() throws Exception {
        if (!validate()) {
            return Long.valueOf(0);
        }

        Map<String, Object> params = new HashMap<>(3);
        params.put("startTime", exportRstVo.getBeginTime());
        params.put("endTime", exportRstVo.getEndTime());
        long total = 0;
        StringBuilder sbTestIds = new StringBuilder();
        for (int i = startIndex; i < endIndex; i++) {
            sbTestIds.append(SQL_IN_QUOTE);
            sbTestIds.append(testIds.get(i));
            sbTestIds.append(SQL_IN_QUOTE);
            sbTestIds.append(SQL_IN_DELIMITER);
            // For the slice [0,2500), batches flush at i=1000 with 1001 ids and at i=2000 with
            // 1000 ids, and the remaining 499 ids go in the final flush below. For the slice
            // [400,1500), the first batch holds 601 ids.
            if (i > 0 && i % QUERY_RESULT_STEP == 0) {
                sbTestIds.deleteCharAt(sbTestIds.length() - 1);
                params.put("testIds", sbTestIds.toString());
                long count = exportData(params);
                total += count;
                sbTestIds = new StringBuilder();
            }
        }

        // Sends the ids left after the last 1000 boundary, or the whole slice if it crosses none.
        if (sbTestIds.length() > 0) {
            sbTestIds.deleteCharAt(sbTestIds.length() - 1);
            params.put("testIds", sbTestIds.toString());
            long count = exportData(params);
            total += count;
        }

        return total;
    }
}
