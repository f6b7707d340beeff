/*
 * Runs as a Spark per-partition action. It drains the partition's records into a map grouped by
 * getKeyFunc, then passes the whole map with driverContext to processor in a single call. The
 * three fields, set through the chained Lombok setters, must be in place before Spark calls call.
 * Because VoidFunction is serialized to executors, the key function and processor use the
 * serializable functional types.
 */
package com.huawei.sqm.plugin;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.spark.TaskContext;
import org.apache.spark.api.java.function.VoidFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@SuppressWarnings("squid:UselessImportCheck")
@Setter
@Accessors(chain = true)
public class PartitionIterator<K> implements VoidFunction<Iterator<StructuredRecord>> {
    private static final long serialVersionUID = -8443149497502376565L;

    private static final Logger LOGGER = LoggerFactory.getLogger(PartitionIterator.class);

    private DriverContext driverContext;
    private SerialFunction<StructuredRecord, K> getKeyFunc;
    private SerialBiConsumer<DriverContext, Map<K, List<StructuredRecord>>> processor;

    @Override
    public void call(Iterator<StructuredRecord> iterator) {
        // 先按key分组，然后交给处理器处理
        Map<K, List<StructuredRecord>> datasGroupByKey = readAndGroupByKey(iterator);
        processor.accept(driverContext, datasGroupByKey);
    }

    private Map<K, List<StructuredRecord>> readAndGroupByKey(Iterator<StructuredRecord> it) {
        long startTimeForLog = System.currentTimeMillis();
        // flowsPerPartition is only a sizing hint that avoids rehashing; it does not limit how
        // many keys the map can hold.
        Map<K, List<StructuredRecord>> rst = Maps.newHashMapWithExpectedSize(driverContext.getFlowsPerPartition());
        int count = 0;
        while (it.hasNext()) {
            StructuredRecord data = it.next();
            count++;
            // Records that share a key stay in arrival order within their list. The whole
            // partition is held in memory before the processor runs.
            rst.computeIfAbsent(this.getKeyFunc.apply(data), key -> new ArrayList<StructuredRecord>()).add(data);
        }
        if (LOGGER.isWarnEnabled()) {
            // TaskContext.get() returns a context only inside a running Spark task. data is the
            // record count, and flow is the number of distinct keys.
            LOGGER.warn("partitionId:{},readAndGroupByKey data:{},flow:{}, cost {}ms", TaskContext.get().partitionId(),
                count, rst.size(), (System.currentTimeMillis() - startTimeForLog));
        }

        return rst;
    }
}
