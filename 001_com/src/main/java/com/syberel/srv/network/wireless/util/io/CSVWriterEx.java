/*
 * Writes a header row and data rows to a CSV file in RFC 4180 format with UTF-8 encoding, and
 * separately sends a file path as an event on a named file dataset connection. The two static
 * methods share no state beyond the path the caller passes, and both report failures only through
 * the log.
 */
package com.syberel.srv.network.wireless.util.io;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.conn.DatasetConnHelper;
import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.utraffic.cbb.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Common Tools: Write Data to CSV file.
 */
public final class CSVWriterEx {
    private static final Logger LOGGER = OssLogFactory.getLogger(CSVWriterEx.class);

    /**
     * Used as the policy name of every FileEvent built by uploadCSV2Odae.
     */
    private static final String TIME_FLOOR_1H = "time_floor_1H";

    /**
     * Only static methods are offered, so instances are not needed.
     */
    private CSVWriterEx() {
    }

    /**
     * Function: write collected data to file.
     *
     * @param filePath file path
     * @param header header
     * @param content content
     */
    public static void writeToCsv(String filePath, String[] header, List<List<Object>> content) {
        File file = new File(filePath);
        // The permission string uses POSIX notation: owner read-write, group read, others nothing.
        // Closing the try resources flushes the printer's buffered writer into the stream, so the
        // file is complete only after the block exits.
        try (OutputStream out = FileUtil.getSafeOutputStreamPermission(file.getCanonicalPath(), "rw-r-----");
            CSVPrinter csvPrinter = new CSVPrinter(new OutputStreamWriter(out, StandardCharsets.UTF_8), CSVFormat.RFC4180)) {
            // The header goes first so a reader that takes the first record as its header, as
            // CSVReaderEx does, gets these column names.
            csvPrinter.printRecord(Arrays.asList(header));
            // Each inner list becomes one record, in list order. The content must not be null.
            for (List<Object> record : content) {
                csvPrinter.printRecord(record);
            }
        } catch (IOException e) {
            // The error is only logged, so the caller gets no signal and the file may be left
            // partly written.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("TINYF_INV_MOBILECARRIER_SRV6_MONITOR write error!", e);
            }
        }
    }

    /**
     * Function: upload file to ODAE.
     *
     * @param filePath file path
     */
    public static void uploadCSV2Odae(String filePath) {
        try {
            Map<String, Object> parms = new HashMap<>();
            // The connection is created with an empty parameter map and the fixed dataset name.
            DatasetConnHelper helper = DatasetConnHelper.getInstance();
            String policyName = TIME_FLOOR_1H;
            FileEvent fileEvent = new FileEvent(filePath, policyName);
            IFileDatasetConn fileDataSetConn = helper.createFileConn("csv_data_res_8040_60_wire", parms);
            fileDataSetConn.sendEvent(fileEvent, false, false);
        } catch (DatasetNotFoundException | ServerException ex) {
            LOGGER.error("upload resource file[{}] failed.", filePath, ex);
            LOGGER.error("", ex);
        } catch (IOException e) {
            LOGGER.error("send file[{}] to hdfs failed, IOException", filePath, e);
        }
    }
}
