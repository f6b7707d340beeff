/*
 * Reduce function for reduceByKey that merges two partial per-ring records into one holding the
 * smaller minimum and the larger maximum interface speed. A null side is replaced by a sentinel,
 * Integer.MAX_VALUE for the minimum and Integer.MIN_VALUE for the maximum, so it never wins the
 * comparison. Because min and max are associative and commutative, Spark may combine partials in
 * any order.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.MAX_IF_SPEED_KEY_BY_RING_ID;
import static com.huawei.sqm.plugin.NodePressConstant.MIN_IF_SPEED_KEY_BY_RING_ID;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.spark.api.java.function.Function2;

/**
 * 按环ID合并接口速率的最大值与最小值
 */
public class MaxMinIfSpeedByRingIdFun implements Function2<StructuredRecord, StructuredRecord,
        StructuredRecord> {

    private static final long serialVersionUID = 8000109437684230005L;

    private static final int TWO = 2;

    @Override
    public StructuredRecord call(StructuredRecord i1, StructuredRecord i2) throws Exception {
        // Non-null values must be Double, because the Object is cast to double.
        double minIfSpeedKeyByRingId1 =
                !Objects.isNull(i1.get(MIN_IF_SPEED_KEY_BY_RING_ID)) ? (double) i1.get(MIN_IF_SPEED_KEY_BY_RING_ID) :
                        Integer.MAX_VALUE;
        double minIfSpeedKeyByRingId2 =
                !Objects.isNull(i2.get(MIN_IF_SPEED_KEY_BY_RING_ID)) ? (double) i2.get(MIN_IF_SPEED_KEY_BY_RING_ID) :
                        Integer.MAX_VALUE;
        Map<String, Object> map = new HashMap<>(1);
        map.put(MIN_IF_SPEED_KEY_BY_RING_ID, Math.min(minIfSpeedKeyByRingId1, minIfSpeedKeyByRingId2));

        double maxIfSpeedKeyByRingId1 =
                !Objects.isNull(i1.get(MAX_IF_SPEED_KEY_BY_RING_ID)) ? (double) i1.get(MAX_IF_SPEED_KEY_BY_RING_ID) :
                        Integer.MIN_VALUE;
        double maxIfSpeedKeyByRingId2 =
                !Objects.isNull(i2.get(MAX_IF_SPEED_KEY_BY_RING_ID)) ? (double) i2.get(MAX_IF_SPEED_KEY_BY_RING_ID) :
                        Integer.MIN_VALUE;
        // Example: max 1e9 and min 1e9 merged with max 1e10 and min 1e10 gives max 1e10 and min
        // 1e9. If both sides lack speeds the sentinels survive, and the negative maximum later
        // makes judgeHybricRing return false.
        map.put(MAX_IF_SPEED_KEY_BY_RING_ID, Math.max(maxIfSpeedKeyByRingId1, maxIfSpeedKeyByRingId2));
        SchemaField[] schema = new SchemaField[2];
        schema[0] = new SchemaField(MAX_IF_SPEED_KEY_BY_RING_ID, SchemaFieldType.INTEGER, new HashMap<>());
        schema[1] = new SchemaField(MIN_IF_SPEED_KEY_BY_RING_ID, SchemaFieldType.INTEGER, new HashMap<>());
        return StructuredRecord.create(schema, map);
    }
}
