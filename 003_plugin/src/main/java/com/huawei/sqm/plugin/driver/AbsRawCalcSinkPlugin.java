/*
 * Base for Spark Streaming sink plugins that compute on raw records once per calculation period
 * instead of on every batch. initializePlugin stores the stage properties, and save registers a
 * per-batch action that works out the batch's position within calcPeriodMs. Only on the configured
 * delayBatch does that action build a DriverContext for the previous period and run the subclass's
 * PartitionIterator over each partition. Subclasses supply the input stream, the iterator and
 * extra context fields through getInput, buildIteratorFun and fillContext. initializePlugin must
 * run before save, because save reads configMap.
 */
package com.huawei.sqm.plugin.driver;

import com.huawei.cloudsop.odae.common.util.Assert;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.sqm.odae.plugin.comm.DriverConf;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.PartitionIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.Time;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象原始数据，计算插件
 *
 */
public abstract class AbsRawCalcSinkPlugin<K> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbsRawCalcSinkPlugin.class);

    /**
     * Default calculation period: one minute in milliseconds.
     */
    private static final String DEFAULT_CALC_PERIOD = "60000";

    private static final String DEFAULT_FLOWS_PER_PARTITION = "10000";

    private static final String DEFAULT_BATCH = "1";

    /**
     * 当前插件配置信息
     */
    protected Map<String, String> configMap;

    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        LOGGER.warn("{} initializePlugin", this.getClass().getSimpleName());
        configMap = iStageConfiguration.getProperties();
    }

    public void save() {
        // Kafka, Hadoop and batch-interval settings are read once here, on the driver, from the
        // Spark context of the input stream.
        DriverConf conf = new DriverConf(JavaSparkContext.fromSparkContext(getInput().getData().context().sparkContext()));
        Map<String, Object> kafkaConfig = conf.getKafkaConf();
        final Map<String, String> hadoopConf = conf.getHadoopConf();
        Map<String, String> configMapTmp = configMap;
        final long batchIntervalMs = conf.getBatchIntervalMs();
        // The batch interval is the divisor that turns a time offset into a batch index, so zero
        // or negative values are rejected up front.
        Assert.isTrue(batchIntervalMs > 0, "invalid batch interval");

        // 原始数据流
        getInput().getData().foreachRDD((rddObj, timeObj) -> {
            JavaRDD<StructuredRecord> rddIt = rddObj;
            Time time = timeObj;
            // The config is re-read on every batch. A calcPeriodMs of 0 makes the modulo below
            // throw ArithmeticException before the assertion in buildContext is reached.
            long calcPeriodMs = Long.parseLong(configMapTmp.getOrDefault("calcPeriodMs", DEFAULT_CALC_PERIOD));
            // 0->1->2->3->0->1->2->3
            long batch = time.milliseconds() % calcPeriodMs / batchIntervalMs;
            // 只在周期内指定的延迟批次处理上一周期的数据
            if (batch == Integer.parseInt(configMapTmp.getOrDefault("delayBatch", DEFAULT_BATCH))) {
                // Example: with calcPeriodMs 60000, a batch interval of 15000 and delayBatch 1,
                // the batch at 135000 ms gives 135000 % 60000 / 15000 = 1 and runs, while the
                // batches at 120000, 150000 and 165000 give 0, 2 and 3 and are skipped. Each run
                // builds a new context and iterator.
                rddIt.foreachPartition(buildIteratorFun(buildContext(kafkaConfig, hadoopConf, configMapTmp, time)));
            }
        });
    }

    /**
     * 获取输入
     *
     * @return 输入
     */
    protected abstract IDataInput<JavaDStream<StructuredRecord>> getInput();

    /**
     * 构造迭代器
     *
     * @param driverContext 上下文
     * @return 迭代器
     */
    protected abstract PartitionIterator<K> buildIteratorFun(DriverContext driverContext);

    private DriverContext buildContext(Map<String, Object> kafkaConfig, Map<String, String> hadoopConf,
            Map<String, String> configMapTmp,
            Time time) throws IOException {
        // Parsed as int here but as long in save, so a value beyond the int range fails with
        // NumberFormatException; non-positive values fail the assertion.
        int calcPeriodMs = Integer.parseInt(configMapTmp.getOrDefault("calcPeriodMs", DEFAULT_CALC_PERIOD));
        Assert.isTrue(calcPeriodMs > 0, "invalid calcPeriodMs");
        // 计算的是上一个周期的值
        long timeId = (time.milliseconds() / calcPeriodMs) * calcPeriodMs - calcPeriodMs;

        // This file system is used only for partition-number lookups, here and in fillContext.
        FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));

        // timeId example: time 135000 with calcPeriodMs 60000 gives 120000 - 60000 = 60000, the
        // start of the period before the current one.
        DriverContext driverContext = new DriverContext().setHadoopConf(hadoopConf)
                .setKafkaConfig(kafkaConfig)
                .setTimeId(timeId)
                .setCalcPeriodMs(calcPeriodMs)
                .setApplicationName(configMapTmp.get("application.name"))
                .setFlowsPerPartition(Integer.parseInt(configMapTmp.getOrDefault("flowsPerPartition",
                        DEFAULT_FLOWS_PER_PARTITION)))
                .setEventParams(getEventParams(configMapTmp))
                .setThresholdPartitionNumber(HdfsUtils.getMaxNumber(
                        "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number", fs));

        // Runs after the common fields are set, so subclasses add to a context that is already
        // filled.
        fillContext(driverContext, fs, configMapTmp);

        return driverContext;
    }

    /**
     * Puts bsEventCommAttrs in place of every &(commAttrs) in bsEventParams; for example
     * a=1,&(commAttrs) with b=2 gives a=1,b=2. An escaped &&(commAttrs) stays as the literal
     * &(commAttrs), and a missing bsEventParams gives null.
     */
    private String getEventParams(Map<String, String> configMapTmp) {
        Map<String, Object> bsEventCommAttrs = new HashMap<>();
        // A missing bsEventCommAttrs becomes an empty string, so the placeholder is removed rather
        // than left in place.
        bsEventCommAttrs.put("commAttrs",
                configMapTmp.getOrDefault("bsEventCommAttrs", ""));

        StringSubstitutor commAttrsSubstitutor = new StringSubstitutor(bsEventCommAttrs, "&(", ")", '&');
        return commAttrsSubstitutor.replace(configMapTmp.get("bsEventParams"));
    }

    /**
     * 填充context
     *
     * @param driverContext driverContext
     * @param fs            文件系统
     * @param configMapTmp  配置
     */
    protected abstract void fillContext(DriverContext driverContext, FileSystem fs,
            Map<String, String> configMapTmp) throws IOException;

    public void close() {
        LOGGER.warn("{} close", this.getClass().getSimpleName());
    }
}
