/*
 * Spark Streaming sink plugin that turns structured records into events, one pipeline per input
 * port. initializePlugin must run first: it parses the stage properties, including a JSON map of
 * EventParam keyed by resource type, periods and HDFS folder names. save then builds an EventFun
 * for each input, loads HDFS partition numbers into it, and registers a foreachRDD action. On each
 * batch that action refreshes the partition numbers in the first batch of every calculation period
 * and then runs the EventFun over each partition.
 */
package com.huawei.sqm.plugin.event;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.PortType;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.odae.plugin.kafka.KafkaUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.VoidFunction;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin(name = "EVENT", version = "1.0.0", engineType = EngineType.SPARK_STREAM, stageType = StageType.SINK)
public class EventPlugin implements ISparkStreamSink {
    private static final long serialVersionUID = -1275303655326335614L;
    private static final Logger LOGGER = LoggerFactory.getLogger(EventPlugin.class);
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
     */
    private static final long DEFAULT_RETAIN_TIME = (long) 7 * 24 * 60 * 60 * 1000;
    private static final TypeReference<Map<String, EventParam>> EVENT_PARAM_TYPE_REF
            = new TypeReference<Map<String, EventParam>>() {
    };
    /**
     * One minute in milliseconds, kept as a string because it feeds getOrDefault before parsing.
     */
    private static final String DEFAULT_CALC_PERIOD = "60000";
    private static final long SECOND_TO_MS = 1000L;
    private static final String DEFAULT_BATCH_INTERVAL = "10s";

    /**
     * Each key of this map is used as the resource type that selects an EventParam in save.
     */
    @Port(name = "*", type = PortType.MAP)
    private Map<String, IDataInput<JavaDStream<StructuredRecord>>> inputMap;
    private Map<String, EventParam> eventParams;
    private String applicationName;
    private long statusRetainMs;
    private long calcPeriodMs;
    private String eventStrategyFloder;
    private String thresholdFloder;
    private String eventStrategyFileName;
    private String thresholdFileName;
    private long batchInterval;

    @Override
    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        Map<String, String> stageProperties = iStageConfiguration.getProperties();
        eventParams = Utils.fromJson(stageProperties.get("eventParams"), EVENT_PARAM_TYPE_REF);
        applicationName = stageProperties.get("application.name");
        // Only this value is trimmed; calcPeriodMs is parsed as given, so surrounding spaces there
        // make parseLong throw.
        statusRetainMs = Long.parseLong(stageProperties.getOrDefault("statusRetainMs",
                String.valueOf(DEFAULT_RETAIN_TIME)).trim());
        calcPeriodMs = Long.parseLong(stageProperties.getOrDefault("calcPeriodMs", DEFAULT_CALC_PERIOD));
        eventStrategyFloder = stageProperties.get("eventStrategyFloder");
        thresholdFloder = stageProperties.get("thresholdFloder");
        eventStrategyFileName = stageProperties.get("eventStrategyFileName");
        thresholdFileName = stageProperties.get("thresholdFileName");
        String batchIntervalStr = stageProperties.getOrDefault("batchInterval", DEFAULT_BATCH_INTERVAL);
        // Every "s" is stripped before parsing, so the default "10s" becomes 10 * 1000 = 10000 ms;
        // any other unit suffix makes parseLong throw NumberFormatException.
        batchInterval = Long.parseLong(batchIntervalStr.replace("s", "")) * SECOND_TO_MS;
    }

    @Override
    public void save() {
        LOGGER.error("start saveIfChange EventPlugin");
        // The first input is used only to reach the Spark context's Hadoop configuration, which
        // all inputs share; with no inputs, get() throws NoSuchElementException.
        IDataInput<JavaDStream<StructuredRecord>> input = inputMap.values().stream().findFirst().get();
        Map<String, String> hadoopConf = HdfsUtils.getHadoopConf(input.getData().context()
                .sparkContext().hadoopConfiguration());
        for (Map.Entry<String, IDataInput<JavaDStream<StructuredRecord>>> entry : inputMap.entrySet()) {
            String resType = entry.getKey();
            // A port with no matching EventParam stops save with an exception before any stream
            // action for that port is registered.
            EventParam eventParam = eventParams.get(resType);
            if (eventParam == null) {
                throw new IllegalStateException("can not find EventParam for" + resType);
            }
            input = entry.getValue();
            SchemaField[] inSchemas = input.getSchema();
            EventFun eventFun = new EventFun().setEventParam(eventParam).setKafkaConfig(KafkaUtil.getKafkaConf())
                    .setInSchemas(Arrays.asList(inSchemas)).setHadoopConf(hadoopConf)
                    .setApplicationName(applicationName).setRetainTime(statusRetainMs).setResType(resType)
                    .setCalcPeriodMs(calcPeriodMs).setEventStrategyFloder(eventStrategyFloder)
                    .setEventStrategyFileName(eventStrategyFileName).setThresholdFloder(thresholdFloder)
                    .setThresholdFileName(thresholdFileName);
            // Partition numbers are loaded once here, so the first batches already have them
            // before the periodic refresh runs.
            updatePartitionNumber(hadoopConf, eventFun);
            // Copied into locals so the lambda captures the two values and not the plugin
            // instance.
            long localCalcPeriodMs = calcPeriodMs;
            long localBatchInterval = batchInterval;
            input.getData().foreachRDD((VoidFunction<JavaRDD<StructuredRecord>> & Serializable) record -> {
                // 每个计算周期的第一个批次刷新分区号
                int batch = (int) ((System.currentTimeMillis() % localCalcPeriodMs) / localBatchInterval);
                if (batch == 0) {
                    updatePartitionNumber(hadoopConf, eventFun);
                }
                // The refresh runs in the foreachRDD body before foreachPartition, so the EventFun
                // shipped with this job carries the updated partition numbers.
                record.foreachPartition(eventFun);
            });
        }
        LOGGER.error("end saveIfChange EventPlugin");
    }

    /**
     * Sets the strategy partition number from the strategy folder, and the threshold partition
     * number only when a threshold folder is configured. On IOException the error is logged and
     * any numbers set earlier are kept.
     */
    private static void updatePartitionNumber(Map<String, String> hadoopConf, EventFun eventFun) {
        try {
            FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));
            eventFun.setEventStrategyPartitionNumber(HdfsUtils.getMaxNumber(eventFun.getEventStrategyFloder(), fs));
            if (StringUtils.isNotEmpty(eventFun.getThresholdFloder())) {
                eventFun.setThresholdPartitionNumber(HdfsUtils.getMaxNumber(eventFun.getThresholdFloder(), fs));
            }
        } catch (IOException e) {
            LOGGER.error("updatePartitionNumber error", e);
        }
    }

    @Override
    public void close() {
        // Only logs; the plugin holds no resources to release here.
        LOGGER.error("EventPlugin close");
    }
}
