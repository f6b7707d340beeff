/*
 * Handles one Spark partition of records that are grouped by flow id. It first classifies each
 * flow with EnumFlowType and regroups the records by type, then by flow id, then by period id.
 * Each type group is then passed to the processor registered for it, or to EmptyProcessor. The
 * base-station processor, if registered, runs on every partition, with an empty map when no
 * base-station flow is present. setProcessors must be called before accept, because accept reads
 * the processors map without a null check.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.spark.TaskContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IfitProccessor implements SerialBiConsumer<DriverContext, Map<Long, List<StructuredRecord>>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitProccessor.class);
    private static final long serialVersionUID = -4841663332587326339L;
    private static final EmptyProcessor EMPTRY_PROCESSOR = new EmptyProcessor();

    /**
     * Injected through setProcessors; a type with no entry falls back to EMPTRY_PROCESSOR.
     */
    private Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>> processors;

    @Override
    public void accept(DriverContext driverContext, Map<Long, List<StructuredRecord>> datasGroupByFlowId) {
        long startTime = System.currentTimeMillis();
        Map<EnumFlowType, Map<Long, Map<Long, List<StructuredRecord>>>> groupByFlowType =
            groupByFlowType(driverContext, datasGroupByFlowId);
        boolean hasBsFlow = false;
        Iterator<Entry<EnumFlowType, Map<Long, Map<Long, List<StructuredRecord>>>>> flowTypeIt =
            groupByFlowType.entrySet().iterator();
        while (flowTypeIt.hasNext()) {
            Entry<EnumFlowType, Map<Long, Map<Long, List<StructuredRecord>>>> flowTypeEntry = flowTypeIt.next();
            SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> processor =
                processors.getOrDefault(flowTypeEntry.getKey(), EMPTRY_PROCESSOR);
            // Each group's entry is removed right after its processor returns, so its records can
            // be freed before the next type is processed.
            processor.accept(driverContext, flowTypeEntry.getValue());
            // 立即释放内存
            flowTypeIt.remove();
            if (!hasBsFlow && flowTypeEntry.getKey() == EnumFlowType.BASE_STATION) {
                hasBsFlow = true;
            }
        }
        SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> bsProcessor =
            processors.get(EnumFlowType.BASE_STATION);
        // This call covers partitions whose flows are all of other types, so the base-station
        // processor still runs once per partition.
        if (!hasBsFlow && bsProcessor != null) {
            bsProcessor.accept(driverContext, Collections.emptyMap());
        }
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("partitionId:{},cost {}ms", TaskContext.get().partitionId(),
                System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Consumes the input map: each classified flow's entry is removed from it, and only UNKOWN
     * flows stay behind. The context for flow type calculation is built once and shared by all
     * flows in the partition.
     */
    private Map<EnumFlowType, Map<Long, Map<Long, List<StructuredRecord>>>>
        groupByFlowType(DriverContext driverContext, Map<Long, List<StructuredRecord>> datasGroupByFlowId) {
        Map<EnumFlowType, Map<Long, Map<Long, List<StructuredRecord>>>> groupByFlowType =
            Maps.newHashMapWithExpectedSize(EnumFlowType.values().length);
        CalcFlowTypeContext calcFlowTypeContext = driverContext.getEnv().createFlowTypeParam(driverContext);

        Iterator<Entry<Long, List<StructuredRecord>>> flowIt = datasGroupByFlowId.entrySet().iterator();
        while (flowIt.hasNext()) {
            Entry<Long, List<StructuredRecord>> datasGroupByFlowIdEntry = flowIt.next();
            // The first record whose direction is Direction_INGRESS counts as the flow head. If
            // there is none, the type comes from the per-flow-id cache only.
            Optional<StructuredRecord> headOp = datasGroupByFlowIdEntry.getValue().stream()
                .filter(record -> "Direction_INGRESS".equals(record.getString("direction")))
                .findFirst();
            EnumFlowType flowType = EnumFlowType.getEnumFlowType(driverContext.getEnv(), calcFlowTypeContext, headOp,
                datasGroupByFlowIdEntry.getKey());
            if (flowType == EnumFlowType.UNKOWN) {
                continue;
            }
            Map<Long, List<StructuredRecord>> groupByPeriod =
                datasGroupByFlowIdEntry.getValue().stream().collect(Collectors.groupingBy(record -> record.getLong("periodId")));
            groupByFlowType
                .computeIfAbsent(flowType, key -> Maps.newHashMapWithExpectedSize(driverContext.getFlowsPerPartition()))
                .put(datasGroupByFlowIdEntry.getKey(), groupByPeriod);
            // 立即释放内存
            flowIt.remove();
        }
        return groupByFlowType;
    }

    public void setProcessors(
        Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>> processors) {
        this.processors = processors;
    }

}
