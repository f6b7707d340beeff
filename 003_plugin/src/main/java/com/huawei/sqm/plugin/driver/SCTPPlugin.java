/*
 * Spark streaming sink that computes SCTP metrics from raw ESQM records. Records in a partition
 * are grouped by a DynamicFlowKey built from the five-tuple and handed to an SctpProccessor.
 * Before that, fillContext loads four partition counts from fixed HDFS inventory datasets into the
 * driver context.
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
import com.huawei.sqm.plugin.executor.esqm.SctpProccessor;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.streaming.api.java.JavaDStream;

/**
 * SCTP 指标计算: 按 ESQM 五元组生成流 key, 从原始数据计算指标
 */
@Plugin(name = "SCTP", version = "1.0.0",
        engineType = EngineType.SPARK_STREAM, stageType = StageType.SINK)
public class SCTPPlugin
        extends AbsRawCalcSinkPlugin<DynamicFlowKey>
        implements ISparkStreamSink {
    private static final long serialVersionUID = 4281429971006379211L;

    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;

    @Override
    protected IDataInput<JavaDStream<StructuredRecord>> getInput() {
        return input;
    }

    @Override
    protected PartitionIterator<DynamicFlowKey> buildIteratorFun(DriverContext driverContext) {
        // fromESQM hashes source and destination IP, ports and protocol into the key id, and keys
        // compare by that id alone.
        return new PartitionIterator<DynamicFlowKey>()
                .setDriverContext(driverContext)
                .setGetKeyFunc(DynamicFlowKey::fromESQM)
                .setProcessor(new SctpProccessor());
    }

    @Override
    protected void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMapTmp) throws IOException {
        // Each partition count is the largest number HdfsUtils finds under a fixed dataset path:
        // wireless, NE, region and interface. The setters chain, so each one returns the same
        // context, and an IOException from any read stops the setup.
        driverContext.setWireLessPartitionNumber(HdfsUtils.getMaxNumber("/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default", fs))
                .setNePartitionNumber(HdfsUtils.getMaxNumber("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs))
                .setRegionPartitionNumber(HdfsUtils.getMaxNumber("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs))
                .setIfPartitionNumber(HdfsUtils.getMaxNumber("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition", fs));
    }

}
