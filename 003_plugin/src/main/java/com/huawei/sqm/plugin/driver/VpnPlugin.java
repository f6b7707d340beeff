/*
 * Spark streaming sink for VPN aggregation. initializePlugin reads the application name and
 * calculation period from the stage properties. save then reads Hadoop and Kafka settings once on
 * the driver. For each batch it builds an AggFun stamped with the previous period's start time and
 * runs it over every partition of that batch.
 */
package com.huawei.sqm.plugin.driver;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;
import com.huawei.sqm.odae.plugin.comm.DriverConf;
import com.huawei.sqm.plugin.executor.ifit.vpn.agg.AggFun;

import java.io.Serializable;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.VoidFunction2;
import org.apache.spark.streaming.Time;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin(name = "VpnPlugin", version = "1.0.0",
    engineType = EngineType.SPARK_STREAM, stageType = StageType.SINK)
public class VpnPlugin implements ISparkStreamSink {
    private static final long serialVersionUID = -6743018997828848808L;
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnPlugin.class);

    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;

    /**
     * Read from the "application.name" property; null if the property is absent.
     */
    private String applicationName;
    /**
     * Length of one calculation period in milliseconds.
     */
    private long calcPeriodMs;

    @Override
    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        applicationName = iStageConfiguration.getProperties().get("application.name");
        // Defaults to 300000 ms (five minutes); a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        String calcPeriodMsTmp = iStageConfiguration.getProperties().getOrDefault("calcPeriodMs", "300000");
        calcPeriodMs = Long.parseLong(calcPeriodMsTmp);
        LOGGER.warn("VpnPlugin initializePlugin");
    }

    @Override
    public void save() {
        // Configuration is read once here on the driver from the stream's Spark context, and the
        // resulting maps are captured by the batch lambda.
        DriverConf conf = new DriverConf(JavaSparkContext.fromSparkContext(input.getData().context().sparkContext()));
        Map<String, String> hadoopConf = conf.getHadoopConf();;
        Map<String, Object> kafkaConf = conf.getKafkaConf();;
        // The fields are copied into locals so the serialized lambda captures plain values rather
        // than the plugin instance.
        String applicationNameTmp = applicationName;
        long calcPeriodMsTmp = calcPeriodMs;
        // The intersection cast makes the lambda Serializable, which Spark needs to ship it.
        input.getData().foreachRDD((VoidFunction2<JavaRDD<StructuredRecord>, Time> & Serializable) (rawRdd, time) -> {
            JavaRDD rdd = rawRdd;
            // 时间对齐到计算周期, 取上一个周期
            AggFun aggFun = new AggFun()
                    .setHadoopConf(hadoopConf)
                    .setKafkaConfig(kafkaConf)
                    .setApplicationName(applicationNameTmp)
                    .setTimeId((time.milliseconds() / calcPeriodMsTmp) * calcPeriodMsTmp - calcPeriodMsTmp)
                    .setCalcPeriodMs(calcPeriodMsTmp);
            // One AggFun per batch is applied to each partition of that batch's RDD.
            rdd.foreachPartition(aggFun);
        });

    }

    @Override
    public void close() {
        LOGGER.warn("VpnPlugin close");
    }

}
