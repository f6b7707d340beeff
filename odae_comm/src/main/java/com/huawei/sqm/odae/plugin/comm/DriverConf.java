package com.huawei.sqm.odae.plugin.comm;

import com.huawei.sqm.odae.plugin.kafka.KafkaUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;

import scala.Tuple2;

/**
 * The settings a plugin reads on the driver from the Spark configuration: the Hadoop settings
 * (entries under "spark.hadoop."), the Kafka producer settings (see KafkaUtil) and the streaming
 * batch interval ("spark.odae.batchIntervalMs").
 */
@Getter
public class DriverConf {
    public static final String BATCH_INTERVAL_KEY = "spark.odae.batchIntervalMs";

    private static final String HADOOP_PREFIX = "spark.hadoop.";

    private final Map<String, String> hadoopConf = new HashMap<>();

    private final Map<String, Object> kafkaConf;

    private final long batchIntervalMs;

    public DriverConf(JavaSparkContext javaSparkContext) {
        SparkConf sparkConf = javaSparkContext.getConf();
        for (Tuple2<String, String> entry : sparkConf.getAllWithPrefix(HADOOP_PREFIX)) {
            hadoopConf.put(entry._1(), entry._2());
        }
        kafkaConf = KafkaUtil.getKafkaConf(sparkConf);
        batchIntervalMs = sparkConf.getLong(BATCH_INTERVAL_KEY, 0L);
    }
}
