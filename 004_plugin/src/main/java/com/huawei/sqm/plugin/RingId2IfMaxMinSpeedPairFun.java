/*
 * Spark pair function that seeds the per-ring speed reduction. Each record becomes its ring ID
 * text paired with a two-field record that holds its interface speed as both the maximum and the
 * minimum, so a ring with one record has equal extremes.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.IF_SPEED_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.MAX_IF_SPEED_KEY_BY_RING_ID;
import static com.huawei.sqm.plugin.NodePressConstant.MIN_IF_SPEED_KEY_BY_RING_ID;
import static com.huawei.sqm.plugin.NodePressConstant.RING_ID_KEY;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.spark.api.java.function.PairFunction;

import scala.Tuple2;

/**
 * 以环ID为键，将接口速率作为最大值与最小值的初始值
 */
public class RingId2IfMaxMinSpeedPairFun implements PairFunction<StructuredRecord, String, StructuredRecord> {

    private static final long serialVersionUID = 8117109437684230005L;

    /**
     * Initial capacity of the two-entry speed map.
     */
    private static final int TWO = 2;

    @Override
    public Tuple2<String, StructuredRecord> call(StructuredRecord structuredRecord) throws Exception {
        SchemaField[] schema = new SchemaField[2];
        schema[0] = new SchemaField(MAX_IF_SPEED_KEY_BY_RING_ID, SchemaFieldType.INTEGER, new HashMap<>());
        schema[1] = new SchemaField(MIN_IF_SPEED_KEY_BY_RING_ID, SchemaFieldType.INTEGER, new HashMap<>());
        Map<String, Object> ringId2IfSpeedMap = new HashMap<>(TWO);
        // A null speed is stored as null in both fields, and MaxMinIfSpeedByRingIdFun replaces it
        // with its sentinels.
        ringId2IfSpeedMap.put(MAX_IF_SPEED_KEY_BY_RING_ID, structuredRecord.get(IF_SPEED_KEY));
        ringId2IfSpeedMap.put(MIN_IF_SPEED_KEY_BY_RING_ID, structuredRecord.get(IF_SPEED_KEY));
        // Objects.toString gives the same key text that CalcCauseFun uses for its broadcast
        // lookup. FilterEmptyRingIdFun runs first, so the ID is never null here.
        String ringId = Objects.toString(structuredRecord.get(RING_ID_KEY));
        return new Tuple2<>(ringId, StructuredRecord.create(schema, ringId2IfSpeedMap));
    }

}
