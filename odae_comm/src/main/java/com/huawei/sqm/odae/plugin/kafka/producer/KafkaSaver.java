package com.huawei.sqm.odae.plugin.kafka.producer;

import com.huawei.sqm.odae.plugin.comm.Utils;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Sends records to one Kafka topic: a String as it is, anything else as JSON, keyed by the key
 * function's result (no key without one). Closing waits until everything sent is delivered.
 */
public class KafkaSaver implements AutoCloseable {
    private final Producer<String, String> producer;

    private final String topic;

    private final Function<Object, String> keyFun;

    public KafkaSaver(Map<String, Object> kafkaConfig, String topic, Function<Object, String> keyFun) {
        this.producer = new KafkaProducer<>(kafkaConfig);
        this.topic = topic;
        this.keyFun = keyFun;
    }

    /**
     * Sends every record of the collection to the topic, without key.
     */
    public static void save(Map<String, Object> kafkaConfig, String topic, Collection<?> records) {
        try (KafkaSaver saver = new KafkaSaver(kafkaConfig, topic, null)) {
            records.forEach(saver::save);
        }
    }

    public void save(Object record) {
        String value = record instanceof String ? (String) record : Utils.toJson(record);
        String key = keyFun == null ? null : keyFun.apply(record);
        producer.send(new ProducerRecord<>(topic, key, value));
    }

    @Override
    public void close() {
        producer.flush();
        producer.close();
    }
}
