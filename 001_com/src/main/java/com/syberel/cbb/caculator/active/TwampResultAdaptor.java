package com.syberel.cbb.caculator.active;

import com.huawei.sqm.network.result.TwampTestResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns TWAMP results into Avro records (binary encoding, one byte array a result) for the
 * analytics engine. A record carries the test id and type, the time of the result, its numeric
 * indicators by property name and its other properties as text.
 */
public class TwampResultAdaptor {
    /**
     * Schema of the records sent.
     */
    public static final Schema SCHEMA = SchemaBuilder.record("TwampTestResult")
        .namespace("com.syberel.cbb.caculator.active")
        .fields()
        .requiredLong("testId")
        .requiredString("testType")
        .requiredLong("time")
        .name("indicators").type().map().values().doubleType().noDefault()
        .name("properties").type().map().values().stringType().noDefault()
        .endRecord();

    static final String TEST_ID = "testId";

    static final String TEST_TYPE = "testType";

    private static final String TIME = "time";

    private static final String DEFAULT_TEST_TYPE = "TWAMP";

    private static final Logger LOGGER = LoggerFactory.getLogger(TwampResultAdaptor.class);

    private final DatumWriter<GenericRecord> writer = new GenericDatumWriter<>(SCHEMA);

    /**
     * Encodes the results; a result that cannot be encoded is left out.
     *
     * @param results results
     * @return one Avro binary record per result
     */
    public List<byte[]> pareAvro(List<TwampTestResult> results) {
        List<byte[]> avros = new ArrayList<>();
        if (results == null) {
            return avros;
        }
        long now = System.currentTimeMillis();
        for (TwampTestResult result : results) {
            if (result == null) {
                continue;
            }
            Map<String, Object> values = toValues(result);
            if (toDouble(values.get(TEST_ID)) == null) {
                LOGGER.warn("twamp result without testId, not sent");
                continue;
            }
            try {
                avros.add(encode(toRecord(values, now)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("encode twamp result failed", e);
            }
        }
        return avros;
    }

    /**
     * The properties of a result by their JSON names.
     *
     * @param result result
     * @return properties, empty when there are none
     */
    static Map<String, Object> toValues(Object result) {
        Map<String, Object> values = JsonUtil.fromJson(JsonUtil.toJson(result), Map.class);
        return values == null ? new HashMap<>() : values;
    }

    /**
     * A number as double, null when the value is no number.
     *
     * @param value value
     * @return number
     */
    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private GenericRecord toRecord(Map<String, Object> values, long now) {
        GenericRecord record = new GenericData.Record(SCHEMA);
        Double testId = toDouble(values.get(TEST_ID));
        Double time = toDouble(values.get(TIME));
        Object testType = values.get(TEST_TYPE);
        record.put(TEST_ID, testId.longValue());
        record.put(TEST_TYPE, testType == null ? DEFAULT_TEST_TYPE : String.valueOf(testType));
        record.put(TIME, time == null ? now : time.longValue());
        Map<String, Double> indicators = new HashMap<>();
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || TEST_ID.equals(key) || TEST_TYPE.equals(key) || TIME.equals(key)) {
                continue;
            }
            if (value instanceof Number) {
                indicators.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Map || value instanceof List) {
                properties.put(key, JsonUtil.toJson(value));
            } else {
                properties.put(key, String.valueOf(value));
            }
        }
        record.put("indicators", indicators);
        record.put("properties", properties);
        return record;
    }

    private byte[] encode(GenericRecord record) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        writer.write(record, encoder);
        encoder.flush();
        return out.toByteArray();
    }
}
