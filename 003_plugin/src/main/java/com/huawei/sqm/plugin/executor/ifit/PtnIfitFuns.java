/*
 * Static helpers for an iFit pipeline step. Two of them prune a caller-owned map, which holds
 * lists of records keyed by period number, in place through its entry iterator and return nothing.
 * The third loads debug switches from an HDFS properties file into the driver context.
 * filterByTimeFunc passes the context's time id and calculation period to filterByTime as the time
 * window.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.DriverContext;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PtnIfitFuns {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnIfitFuns.class);
    /**
     * Interval buckets in milliseconds. The OVER values are the thresholds that snap a derived
     * interval to 60 s, 30 s or 10 s.
     */
    private static final int IFIT_PERIOD_60S = 60000;
    private static final int IFIT_PERIOD_OVER_30S = 45000;
    private static final int IFIT_PERIOD_30S = 30000;
    private static final int IFIT_PERIOD_OVER_10S = 15000;
    private static final int IFIT_PERIOD_10S = 10000;

    private PtnIfitFuns() {
    }

    /**
     * Drops each period in which at least one record reports the first-period flag. Ingress
     * records are judged by errorInfo and egress records by hopErrorInfo, and records with any
     * other direction never cause removal.
     */
    public static void removeFirstPeriod(Map<Long, List<StructuredRecord>> groupByPeriodMap) {
        Iterator<Map.Entry<Long, List<StructuredRecord>>> periodIt = groupByPeriodMap.entrySet().iterator();
        while (periodIt.hasNext()) {
            Map.Entry<Long, List<StructuredRecord>> periodEntry = periodIt.next();
            boolean isFirstPeriod = periodEntry.getValue().stream().anyMatch(record -> {
                String direction = record.getString("direction");
                Integer errorInfo = record.getInt("errorInfo");
                Integer hopErrorInfo = record.getInt("hopErrorInfo");
                return "Direction_INGRESS".equalsIgnoreCase(direction) && ErrorInfoUtils.firstPeriod(errorInfo)
                    || "Direction_EGRESS".equalsIgnoreCase(direction) && ErrorInfoUtils.firstPeriod(hopErrorInfo);
            });
            if (isFirstPeriod) {
                // Removing through the iterator is what allows deletion while the entry set is
                // being walked.
                periodIt.remove();
            }
        }
    }

    /**
     * The window starts at the time id and spans one calculation period, with the end excluded.
     */
    public static void filterByTimeFunc(DriverContext driverContext, Map<Long, List<StructuredRecord>> groupByPeriodMap) {
        filterByTime(groupByPeriodMap, driverContext.getCalcPeriodMs(), driverContext.getTimeId(),
            driverContext.getTimeId() + driverContext.getCalcPeriodMs());
    }

    /**
     * Keeps a period only if its start time, rebuilt from the period number, falls inside
     * [startTimeMs, endTimeMs).
     */
    public static void filterByTime(Map<Long, List<StructuredRecord>> groupByPeriodMap, long calcPeriodMs,
        long startTimeMs, long endTimeMs) {
        Iterator<Map.Entry<Long, List<StructuredRecord>>> periodIt = groupByPeriodMap.entrySet().iterator();
        while (periodIt.hasNext()) {
            long periodId = periodIt.next().getKey();
            // Estimates the reporting interval from how many times the period number divides into
            // the window start.
            long tmpInterval = (startTimeMs) / periodId;
            // Periods whose estimated interval exceeds the calculation period are kept without
            // further checks.
            if (tmpInterval > calcPeriodMs) {
                continue;
            }
            // Snaps the estimate: above 45000 gives 60000, above 15000 gives 30000, and anything
            // else gives 10000.
            int rectifiedInterval = tmpInterval > IFIT_PERIOD_OVER_30S ? IFIT_PERIOD_60S
                : tmpInterval > IFIT_PERIOD_OVER_10S ? IFIT_PERIOD_30S : IFIT_PERIOD_10S;
            // The period's end minus one calculation period gives its start. For example, with
            // start 1,200,000 and calcPeriod 300,000, periodId 25 gives an estimate of 48000,
            // snapped to 60000, so timeId is 1,200,000 and the period is kept. periodId 20 gives
            // 900,000, so that period is removed.
            long timeId = (periodId * rectifiedInterval) - calcPeriodMs;
            // 只保留开始时间不小于窗口开始时间, 且小于窗口结束时间的数据
            if (timeId >= startTimeMs && timeId < endTimeMs) {
                continue;
            }
            periodIt.remove();
        }
    }

    /**
     * from ifit debug conf file read config and bind to driverContext
     *
     * @param driverContext input
     */
    public static void fillDebugProperties2Context(DriverContext driverContext) {
        // A missing directory or file is only logged, and the context is left as it was.
        String confPath = "/srv/bigdata/pipeline/ifit_debug_conf/";
        try {
            FileSystem fs = FileSystem.get(HdfsUtils.getConf(driverContext.getHadoopConf()));
            if (!fs.exists(new Path(confPath))) {
                LOGGER.info("confPath is not exists.");
                return;
            }
            String confFileName = "config.txt";
            Path confFile = new Path(String.format(Locale.ENGLISH, "%s/%s", confPath, confFileName));
            if (fs.exists(confFile)) {
                try (InputStream inputStream = new BufferedInputStream(fs.open(confFile))) {
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    setContextDebugProperties(driverContext, properties);
                }
            } else {
                LOGGER.info("ifit debug conf file {} is not exist.", confPath);
            }
        } catch (IOException ex) {
            // Read failures are logged and swallowed, so the context keeps its current debug
            // settings.
            LOGGER.info("read {} error.", confPath);
        }
    }

    /**
     * Each switch is turned on only by a case-insensitive "true". Any other value, or no value,
     * leaves the context's setting unchanged, and nothing here turns a switch off.
     */
    private static void setContextDebugProperties(DriverContext driverContext, Properties properties) {
        if (properties.getProperty("isDebug") != null && properties.getProperty("isDebug").equalsIgnoreCase("true")) {
            driverContext.setRawDataDumpOn(true);
        }
        if (properties.getProperty("ptnDataDistinctOn") != null &&
            properties.getProperty("ptnDataDistinctOn").equalsIgnoreCase("true")) {
            driverContext.setPtnDataDistinctOn(true);
        }
    }
}
