/*
 * Fallback handler for a flow-type group that has no registered processor: it ignores the grouped
 * records and only logs a warning.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyProcessor implements SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> {
    private static final long serialVersionUID = -7860231511559903842L;

    private static final Logger LOGGER = LoggerFactory.getLogger(EmptyProcessor.class);

    @Override
    public void accept(DriverContext driverContext, Map<Long, Map<Long, List<StructuredRecord>>> datasGroupByFlowId) {
        // The map argument is never read, so records routed here produce no output.
        LOGGER.warn("EmptyProcessor.accept");
    }
}
