package com.utraffic.cbb.calculation.sdk.util;

import com.huawei.cloudsop.odaehelper.api.conn.stream.StreamEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the stream datasets of the analytics engine: each dataset is a Kafka topic of the same name. The broker is
 * the setting {@code sqm.kafka.bootstrapServers} (default 127.0.0.1:9092), the consumer group
 * {@code sqm.kafka.groupId} (default sqmipranservice). Not thread safe: one instance per reading thread.
 */
public class ODAEKafkaConsumer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ODAEKafkaConsumer.class);

    private static final Duration POLL_TIMEOUT = Duration.ofSeconds(1);

    private KafkaConsumer<String, String> consumer;

    /**
     * subscribes to datasets
     *
     * @param datasets dataset (topic) names
     * @return true when subscribed
     */
    public boolean regSubscribe(Set<String> datasets) {
        try {
            consumer().subscribe(datasets);
            return true;
        } catch (KafkaException | IllegalArgumentException | IllegalStateException e) {
            LOGGER.error("subscribe {} failed: {}", datasets, e.getMessage());
            return false;
        }
    }

    /**
     * the records that arrived on the subscribed datasets since the last poll (waits up to a second)
     *
     * @param datasets dataset names, subscribed first when not yet
     * @return key and value of each record, empty when none arrived or the broker can not be read
     */
    public List<StreamEvent<Object, Object>> pollOriginPerfData(Set<String> datasets) {
        List<StreamEvent<Object, Object>> events = new ArrayList<>();
        try {
            KafkaConsumer<String, String> kafka = consumer();
            if (!kafka.subscription().containsAll(datasets)) {
                kafka.subscribe(datasets);
            }
            for (ConsumerRecord<String, String> record : kafka.poll(POLL_TIMEOUT)) {
                events.add(new StreamEvent<>(record.key(), record.value()));
            }
            kafka.commitSync();
        } catch (KafkaException | IllegalStateException e) {
            LOGGER.error("poll {} failed: {}", datasets, e.getMessage());
        }
        return events;
    }

    private KafkaConsumer<String, String> consumer() {
        if (consumer == null) {
            Properties props = new Properties();
            props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG,
                System.getProperty("sqm.kafka.bootstrapServers", "127.0.0.1:9092"));
            props.put(ConsumerConfig.GROUP_ID_CONFIG, System.getProperty("sqm.kafka.groupId", "sqmipranservice"));
            props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
            props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
            props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
            props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
            consumer = new KafkaConsumer<>(props);
        }
        return consumer;
    }
}
