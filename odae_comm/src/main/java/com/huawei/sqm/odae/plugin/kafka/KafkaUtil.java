package com.huawei.sqm.odae.plugin.kafka;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.spark.SparkConf;
import org.apache.spark.SparkEnv;

import scala.Tuple2;

/**
 * Kafka producer settings, taken from the Spark configuration: every entry under
 * "spark.odae.kafka." (for example spark.odae.kafka.bootstrap.servers) without that prefix.
 */
public final class KafkaUtil {
    public static final String PREFIX = "spark.odae.kafka.";

    private KafkaUtil() {
    }

    /**
     * The settings of the running Spark application.
     *
     * @return producer settings
     */
    public static Map<String, Object> getKafkaConf() {
        return getKafkaConf(SparkEnv.get().conf());
    }

    public static Map<String, Object> getKafkaConf(SparkConf sparkConf) {
        Map<String, Object> conf = new HashMap<>();
        conf.put("key.serializer", StringSerializer.class.getName());
        conf.put("value.serializer", StringSerializer.class.getName());
        for (Tuple2<String, String> entry : sparkConf.getAllWithPrefix(PREFIX)) {
            conf.put(entry._1(), entry._2());
        }
        return conf;
    }
}
