/*
 * Uploads a text payload as one named file into an ODAE file dataset, either once on the caller's
 * thread or in a background task that retries until it succeeds. Both public entry points go
 * through sendData. sendData encodes the string as UTF-8 and opens a file connection from the
 * DatasetConnHelper singleton. It then sends a single FileEvent whose partition policy depends on
 * the suffix, and counts a returned state of 0 as success. The static map pairs two strategy keys
 * with dataset names, and getMonitorStrategyDatasetMap returns that same map instance.
 */
package com.syberel.ifit.config.util;

import com.huawei.cloudsop.odaehelper.api.conn.DatasetConnHelper;
import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ODAE工具类
 *
 */
public class IfitStrategyToOdae {
    /** 监控策略数据集 */
    private static final Map<String, String> MONITOR_STRATEGY_DATASET_MAP = new HashMap<>(2);

    private static final Logger LOGGER = LoggerFactory.getLogger(IfitStrategyToOdae.class);


    private static final String ENCODING = "UTF-8";
    public static final String CSV_FILE_TYPE = "csv";
    public static final String JSON_FILE_TYPE = "json";
    private static final String CSV_PARTITION_POLICY = "number";
    private static final String JSON_PARTITION_POLICY = "number_partition";
    /**
     * Pause in milliseconds between retries in the async loop, so a failing send is retried once a
     * minute.
     */
    private static final int SLEEP_TIME = 60000;


    static {
        MONITOR_STRATEGY_DATASET_MAP.put("ifitMonitorStrategy", "IFIT_MONITOR_STRATEGY");
        MONITOR_STRATEGY_DATASET_MAP.put("srv6MonitorStrategy", "SRV6_MONITOR_STRATEGY");
    }

    public static Map<String, String> getMonitorStrategyDatasetMap() {
        return MONITOR_STRATEGY_DATASET_MAP;
    }

    /**
     * 异步修改数据集数据
     *
     * @param datasetName 数据集名称
     * @param valueStr 数据值
     * @param suffix 文件后缀
     */
    public static void asynUpdateIfitStrategy(String datasetName, String valueStr, String suffix) {
        LOGGER.warn("Start async ifit strategy data to ODAE");
        // The task calls sendData again and again until it returns true. An interrupt during the
        // sleep is logged, and the loop goes on to the next attempt.
        Runnable runnable = () -> {
            while (!sendData(datasetName, valueStr, suffix)) {
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    LOGGER.error("async ifit strategy data to ODAE failed");
                }
            }
        };
        // Each call makes its own single-thread executor. Calling shutdown right after execute
        // still lets the submitted loop run to the end, but the executor takes no further tasks,
        // so its thread ends once a send succeeds.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    /**
     * 同步修改数据集数据
     *
     * @param datasetName 数据集名称
     * @param valueStr 数据值
     * @param suffix 文件后缀
     */
    public static void syncUpdateIfitStrategy(String datasetName, String valueStr, String suffix) {
        LOGGER.warn("Start syncWireLessDevIfChange ifit strategy data to ODAE");
        // Makes one attempt only. A failure is logged and is not reported back to the caller.
        if (!sendData(datasetName, valueStr, suffix)) {
            LOGGER.error("syncWireLessDevIfChange ifit strategy data to ODAE failed");
        }
    }

    private static boolean sendData(String datasetName, String valueStr, String suffix) {
        LOGGER.warn("send {} to ODAE start", datasetName);
        // For example, dataset "IFIT_MONITOR_STRATEGY" with suffix "json" gives the file name
        // "IFIT_MONITOR_STRATEGY.json".
        String fileName = String.format("%s.%s", datasetName, suffix);
        DatasetConnHelper helper = DatasetConnHelper.getInstance();
        IFileDatasetConn fileDataSetConn = null;
        Map<String, Object> params = new HashMap<>();
        try {
            InputStream inputStream = new ByteArrayInputStream(valueStr.getBytes(ENCODING));
            fileDataSetConn = helper.createFileConn(datasetName, params);
            // Only the exact suffix "csv" selects the CSV policy. "json" and any other suffix get
            // the JSON partition policy.
            String policyName = CSV_FILE_TYPE.equals(suffix) ? CSV_PARTITION_POLICY : JSON_PARTITION_POLICY;
            FileEvent fileEvent = new FileEvent(inputStream, fileName, policyName);
            int state = fileDataSetConn.sendEvent(fileEvent);
            LOGGER.warn("send {} to ODAE end,state is {}, zero is success", datasetName, state);
            // A non-zero state is a failure; in the async path that triggers another attempt.
            return state == 0;
        } catch (IOException | DatasetNotFoundException | ServerException e) {
            LOGGER.error("send data failed, datasetName is : {}", datasetName, e);
            return false;
        } finally {
            // The connection is closed in every case: success, a non-zero state, or one of the
            // caught exceptions. It is still null when getBytes or createFileConn threw, so the
            // check is needed.
            if (fileDataSetConn != null) {
                fileDataSetConn.close();
            }
        }
    }
}
