/*
 * Spark pair function that keys each record by its ring ID value and keeps the whole record as the
 * value.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.RING_ID_KEY;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import org.apache.spark.api.java.function.PairFunction;

import scala.Tuple2;

/**
 * 以环ID为键转换为键值对
 */
public class MapToPairFun implements PairFunction<StructuredRecord, String, StructuredRecord> {

    private static final long serialVersionUID = 8117109437684230004L;

    @Override
    public Tuple2<String, StructuredRecord> call(StructuredRecord structuredRecord) throws Exception {
        // The key is the stored ring ID value, not converted, whereas RingId2IfMaxMinSpeedPairFun
        // converts it with Objects.toString.
        return new Tuple2<>(structuredRecord.get(RING_ID_KEY), structuredRecord);
    }

}
