/*
 * A Spark Streaming sink stage that hands every micro-batch of structured records to an AggFun run
 * once per partition. initializePlugin must run before save, because save copies the stored
 * application name into the AggFun it builds. save builds Hadoop and Kafka settings on the driver
 * from the input stream's Spark context, attaches them to one AggFun, and registers it as the
 * stream's output action. close only logs.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;
import com.huawei.sqm.odae.plugin.comm.DriverConf;

import java.util.Map;

import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin(name = "VllE2EAgg", version = "1.0.0", engineType = EngineType.SPARK_STREAM,
        stageType = StageType.SINK)
public class VllE2EAggPlugin implements ISparkStreamSink {
    private static final long serialVersionUID = -8953708582683242454L;

    private static final Logger LOGGER = LoggerFactory.getLogger(VllE2EAggPlugin.class);

    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;

    /**
     * Read from the stage properties in initializePlugin and passed on to AggFun in save.
     */
    private String applicationName;

    @Override
    public void initializePlugin(IStageConfiguration configuration) {
        applicationName = configuration.getProperties().get("application.name");
        LOGGER.warn("VllE2EAggPlugin initializePlugin");
    }

    @Override
    public void save() {
        // Runs on the driver, so the Hadoop and Kafka maps are gathered once and reach executors
        // only as part of aggFun.
        DriverConf conf = new DriverConf(JavaSparkContext.fromSparkContext(
                input.getData().context().sparkContext()));
        Map<String, String> hadoopConf = conf.getHadoopConf();
        Map<String, Object> kafkaConf = conf.getKafkaConf();
        LOGGER.warn("Start VllE2EAggPlugin.save.");
        AggFun aggFun = new AggFun()
                .setHadoopConf(hadoopConf)
                .setKafkaConfig(kafkaConf)
                .setApplicationName(applicationName);
        // The lambda captures aggFun, so Spark serializes it with its settings to the executors,
        // and it must stay serializable; each partition of each batch gets one call to it.
        input.getData().foreachRDD(rdd -> rdd.foreachPartition(aggFun));
    }

    @Override
    public void close() {
        LOGGER.warn("VllE2EAggPlugin close");
    }
}
