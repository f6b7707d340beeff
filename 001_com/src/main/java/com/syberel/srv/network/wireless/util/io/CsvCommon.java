package com.syberel.srv.network.wireless.util.io;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Common CSV read function.
 */
public class CsvCommon {
    private static final Logger LOGGER = OssLogFactory.getLogger(CsvCommon.class);

    /**
     * Encapsulate the CSV Reader, The default format is first row as the head.
     *
     * @param path path.
     * @param header header Analysis the need for column information.
     * @return List<String[]> Return data.
     */
    public List<String[]> analysisCsv(String path, String[] header) {
        // path must be a directory. Each file in it is read with the requested header columns and
        // then deleted.
        File file = new File(path);
        List<String[]> result = new ArrayList<>();
        if (!file.exists()) {
            LOGGER.error("file is not exists");
            return result;
        }
        // listFiles returns null when the path is not a directory or cannot be listed.
        File[] files = file.listFiles();
        if (files == null) {
            LOGGER.error("file is null");
            return result;
        }
        for (File f : files) {
            // A single entry that is not a regular file stops the whole scan. Rows read so far are
            // returned, and the remaining files stay unread and undeleted.
            if (!f.isFile()) {
                LOGGER.error("It is not file");
                return result;
            }
            CSVReaderEx reader = new CSVReaderEx(f, header);
            result.addAll(reader.readAll());
            // The file is deleted even when no rows were read from it, because CSVReaderEx logs
            // read failures instead of throwing.
            boolean temp = f.delete();
            if (!temp) {
                LOGGER.error("delete the file error");
            }
        }
        return result;
    }

    /**
     * parse to start time.
     *
     * @param timeString time string to parse
     * @return parsed time in milliseconds
     * @throws ParseException parse failed
     */
    public long parseToStartTime(String timeString) throws ParseException {
        // Time format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The pattern gives minute precision in the JVM default time zone. A new formatter is
        // built on each call because SimpleDateFormat is not thread-safe.
        Date date = sdf.parse(timeString);
        return date.getTime();
    }
}
