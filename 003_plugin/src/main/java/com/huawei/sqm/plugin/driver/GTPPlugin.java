/*
 * Sink plugin that runs the GTP calculation on its single input stream, using the per-period
 * scheduling of AbsRawCalcSinkPlugin. Each time a period fires, records are keyed per partition
 * with DynamicFlowKey::fromESQM and handed to a GtpProccessor. fillContext adds five partition
 * numbers looked up in HDFS and the firstPktMaxCheck flag to the DriverContext.
 */
package com.huawei.sqm.plugin.driver;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.PartitionIterator;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.esqm.GtpProccessor;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.streaming.api.java.JavaDStream;

/**
 * GTP原始数据计算
 *
 */
@Plugin(name = "GTP", version = "1.0.0", engineType = EngineType.SPARK_STREAM, stageType = StageType.SINK)
public class GTPPlugin extends AbsRawCalcSinkPlugin<DynamicFlowKey> implements ISparkStreamSink {
    private static final long serialVersionUID = 6847354311868735282L;

    /**
     * The single input port, returned by getInput; the base class takes both the stream and its
     * Spark context from it in save.
     */
    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;

    @Override
    protected IDataInput<JavaDStream<StructuredRecord>> getInput() {
        return input;
    }

    /**
     * Called each time a period fires, so every run gets a new PartitionIterator and GtpProccessor
     * bound to that run's context.
     */
    @Override
    protected PartitionIterator<DynamicFlowKey> buildIteratorFun(final DriverContext driverContext) {
        return new PartitionIterator<DynamicFlowKey>()
                .setDriverContext(driverContext)
                .setGetKeyFunc(DynamicFlowKey::fromESQM)
                .setProcessor(new GtpProccessor());
    }

    @Override
    protected void fillContext(DriverContext driverContext, FileSystem fs,
            Map<String, String> configMapTmp) throws IOException {
        // Adds five HDFS partition numbers to the context. firstPktMaxCheck defaults to true, and
        // Boolean.valueOf gives true only for true in any letter case, so a value such as yes or 1
        // sets it to false.
        driverContext.setWireLessPartitionNumber(HdfsUtils.getMaxNumber(
                "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default", fs))
                .setRegionPartitionNumber(HdfsUtils.getMaxNumber(
                        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs))
                .setNePartitionNumber(HdfsUtils.getMaxNumber(
                        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs))
                .setIfPartitionNumber(HdfsUtils.getMaxNumber(
                        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition", fs))
                .setGtpPktLossThresholdPartitionNumber(HdfsUtils.getMaxNumber(
                        "/srv/bigdata/datasets/_DEFAULT/TINYF_ROUND_GTPFLOW_PKTLOSS_THRESHOLD/number_partition", fs))
                .setFirstPktMaxCheck(Boolean.valueOf(configMapTmp.getOrDefault("firstPktMaxCheck", "true")));
    }
}
