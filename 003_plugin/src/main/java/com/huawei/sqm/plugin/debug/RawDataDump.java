/*
 * Writes batches of IFIT raw records to HDFS as text, one comma-separated line per record, when
 * the driver context has raw data dumping switched on. dumpRawData checks that switch and hands
 * the Hadoop configuration, the records grouped by flow id and then by period, and the context's
 * timeId to dumpIfitRawDataToDFS. That method creates a new file with a random UUID name in a
 * folder named from the time by getTimeFolder and timeFormat, and writes each record as built by
 * getBytes. Flow entries are removed from the input map as they are written, so a successful dump
 * leaves the caller's map empty.
 */
package com.huawei.sqm.plugin.debug;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.DriverContext;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dump原始数据到hdfs
 *
 */
public final class RawDataDump {
    private static final Logger LOGGER = LoggerFactory.getLogger(RawDataDump.class);

    /**
     * Joins the two formatted times in the folder name.
     */
    private static final String SEPARATOR = "_";

    /**
     * UTC folder-time pattern; for example 60000 ms formats as 19700101T000100.000Z.
     */
    private static final String DATE_PATTERN = "yyyyMMdd'T'HHmmss.SSS'Z'";

    private static final String TIME_ZONE = "UTC";

    /**
     * Number of trailing resId characters kept in the short resource id column.
     */
    private static final int SHORT_RES_ID_LENGTH = 5;

    private RawDataDump() {

    }

    /**
     * Entry point from the drivers; nothing is written and HDFS is not touched unless
     * isRawDataDumpOn returns true.
     */
    public static void dumpRawData(DriverContext driverContext,
            Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        if (driverContext.isRawDataDumpOn()) {
            RawDataDump.dumpIfitRawDataToDFS(driverContext.getHadoopConf(), groupByFlowIdMap, driverContext.getTimeId());
        }
    }

    /**
     * 原始数据dump到hdfs
     *
     * @param hadoopConf       hadoop配置项
     * @param groupByFlowIdMap 待dump的原始数据
     * @param endTime          时间，用于构造目录名称
     */
    public static void dumpIfitRawDataToDFS(Map<String, String> hadoopConf,
            Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap, Long endTime) {
        // endTime is unboxed to long here, so it must not be null; a null throws
        // NullPointerException before the try block and is not logged by it.
        String timeFolder = getTimeFolder(endTime);
        // A fresh UUID per call gives each call its own file, so several writers dumping the same
        // period do not share one file in the folder.
        String uuidName = UUID.randomUUID().toString();

        final String statusPath = "/srv/bigdata/datasets/_DEFAULT/TINYF_MET_MOBILECARRIER_PTN_RAW_DATA_MIN1/time_partition/" + timeFolder;
        Path statusFile = new Path(String.format(Locale.ENGLISH, "%s/%s", statusPath, uuidName));
        // 不覆盖已有文件
        try (BufferedWriter outWriter = new BufferedWriter(new OutputStreamWriter(
                FileSystem.get(HdfsUtils.getConf(hadoopConf)).create(statusFile, false), StandardCharsets.UTF_8))) {
            // An explicit Iterator is kept because flow entries are removed during the loop, and
            // the standard maps only allow removal while iterating through the iterator itself.
            Iterator<Map.Entry<Long, Map<Long, List<StructuredRecord>>>> flowIt = groupByFlowIdMap.entrySet()
                    .iterator();
            while (flowIt.hasNext()) {
                Map.Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry = flowIt.next();
                for (Map.Entry<Long, List<StructuredRecord>> periodEntry : flowEntry.getValue().entrySet()) {
                    // A period whose record list is null is skipped, so one missing list does not
                    // fail the whole dump.
                    if (periodEntry.getValue() == null) {
                        continue;
                    }
                    // Lines follow the maps' iteration order and the file has no header, so the
                    // meaning of each column depends entirely on getBytes.
                    for (StructuredRecord record : periodEntry.getValue()) {
                        outWriter.write(getBytes(record));
                        outWriter.newLine();
                    }
                }
                // help GC
                flowIt.remove();
            }
        } catch (IOException e) {
            // Any IOException, including a failure to create the file when the path already
            // exists, is only logged; the caller carries on, and flows not yet written stay in the
            // map.
            LOGGER.error("Dump raw data failed.", e);
        }
    }

    private static String getTimeFolder(long boundary) {
        // Both halves use the same instant; for example 60000 gives
        // 19700101T000100.000Z_19700101T000100.000Z.
        return timeFormat(boundary) + SEPARATOR + timeFormat(boundary);
    }

    /**
     * Builds one CSV line per record: ingress rows get 30 columns and rows of any other direction
     * get 21, in the order below.
     */
    private static String getBytes(StructuredRecord record) {
        StringJoiner stringJoiner = new StringJoiner(",");
        // The first seven columns are written for every direction. A missing value comes back null
        // from getString, and StringJoiner writes it as the text null.
        stringJoiner.add(getString(record.get(IfitRawDataFields.TIMEID)))
                .add(getString(record.get(IfitRawDataFields.FLOWID)))
                .add(getString(record.get(IfitRawDataFields.INTERVAL)))
                .add(getString(record.get(IfitRawDataFields.PERIODID)))
                .add(getString(record.get(IfitRawDataFields.DIRECTION)))
                .add(getString(record.get(IfitRawDataFields.TIMESTAMPSECOND)))
                .add(getString(record.get(IfitRawDataFields.TIMESTAMPNANOSECOND)));

        // Only the exact string Direction_INGRESS selects the head layout; any other value,
        // including a missing direction, uses the hop counters and leaves out the addressing
        // columns.
        boolean isHead = "Direction_INGRESS".equals(getString(record.get(IfitRawDataFields.DIRECTION)));
        if (isHead) {
            stringJoiner.add(getString(record.get(IfitRawDataFields.PACKETCOUNT)))
                    .add(getString(record.get(IfitRawDataFields.BYTECOUNT)))
                    .add(getString(record.get(IfitRawDataFields.ERRORINFO)));
        } else {
            stringJoiner.add(getString(record.get(IfitRawDataFields.HOPPACKETCOUNT)))
                    .add(getString(record.get(IfitRawDataFields.HOPBYTECOUNT)))
                    .add(getString(record.get(IfitRawDataFields.HOPERRORINFO)));
        }
        stringJoiner.add(getString(record.get(IfitRawDataFields.MAXIMUM_DELAY)))
                .add(getString(record.get(IfitRawDataFields.MINIMUM_DELAY)))
                .add(getString(record.get(IfitRawDataFields.TOTAL_DELAY)))
                .add(getString(record.get(IfitRawDataFields.TOTAL_COUNT)))
                .add(getString(record.get(IfitRawDataFields.MEASURE_MODE)));
        String resId = getString(record.get(IfitRawDataFields.RESID));
        // Keeps the last five characters at most, so 1234567 gives 34567 and abc stays abc; an
        // empty or null resId gives an empty column, while the resId column itself shows null in
        // the null case.
        String shortResId = StringUtils.isEmpty(resId) ? StringUtils.EMPTY
                : resId.substring(resId.length() - Math.min(resId.length(), SHORT_RES_ID_LENGTH));
        stringJoiner.add(resId)
                .add(shortResId)
                .add(getString(record.get(IfitRawDataFields.IFINDEX)))
                .add(getString(record.get(IfitRawDataFields.TTL)))
                .add(getString(record.get(IfitRawDataFields.TNLIFINDEX)))
                .add(getString(record.get(IfitRawDataFields.PERIOD)));
        // The nine addressing columns are appended only for head rows, which is why ingress lines
        // are longer than the others.
        if (isHead) {
            stringJoiner.add(getString(record.get(IfitRawDataFields.ADDRESSFAMILY)))
                    .add(getString(record.get(IfitRawDataFields.SOURCEIP)))
                    .add(getString(record.get(IfitRawDataFields.DESTINATIONIP)))
                    .add(getString(record.get(IfitRawDataFields.SOURCEMASK)))
                    .add(getString(record.get(IfitRawDataFields.DESTINATIONMASK)))
                    .add(getString(record.get(IfitRawDataFields.SOURCEPORT)))
                    .add(getString(record.get(IfitRawDataFields.DESTINATIONPORT)))
                    .add(getString(record.get(IfitRawDataFields.PROTOCOL)))
                    .add(getString(record.get(IfitRawDataFields.VPNNAME)));
        }
        return stringJoiner.toString();
    }

    /**
     * 时间转换，用于构造目录名称
     *
     * @param time 时间，毫秒时间戳
     * @return 时间字符串 yyyyMMdd'T'HHmmss.SSS'Z'
     */
    private static String timeFormat(long time) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe, so no
        // instance is shared between concurrent callers.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        // Fixing the zone to UTC makes folder names independent of the host's default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        return dateFormat.format(new Date(time));
    }

    private static String getString(Object object) {
        // Keeps null as null rather than turning it into a string; the null text then comes from
        // StringJoiner.
        return object == null ? null : object.toString();
    }

}
