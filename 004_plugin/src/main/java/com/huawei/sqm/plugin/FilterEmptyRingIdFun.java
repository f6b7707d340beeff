/*
 * Spark filter that keeps only records whose ring ID is present and parses as a long greater than
 * zero, before rings are grouped.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.RING_ID_KEY;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.Objects;

import org.apache.spark.api.java.function.Function;

/**
 * 过滤掉环ID为空的数据
 */
public class FilterEmptyRingIdFun implements Function<StructuredRecord, Boolean> {

    private static final long serialVersionUID = 8117109437684230002L;

    @Override
    public Boolean call(StructuredRecord v1) throws Exception {
        // A non-numeric ring ID makes Long.parseLong throw NumberFormatException, which fails the
        // task.
        return !Objects.isNull(v1.get(RING_ID_KEY)) && Long.parseLong(Objects.toString(v1.get(RING_ID_KEY), "0")) > 0;
    }
}
