/*
 * Joins two Spark streams, of gtp and sctp records, into one output stream of per-key results. On
 * each batch, each input RDD is turned into key-to-BsFlowRst pairs by GroupByNodebNameFun. That
 * function receives the matching calculation (calcGtp or calcSctp), the Hadoop configuration and
 * two partition numbers looked up in HDFS. The two pair streams are then full-outer-joined by key,
 * and Join2NodebFun maps each joined pair to a record using the output schema and domainType.
 * initializePlugin must run before transform so that domainType is set.
 */
package com.huawei.sqm.plugin.driver;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.analytics.ISparkStreamAnalytics;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataOutput;
import com.huawei.sqm.odae.plugin.comm.DriverConf;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.executor.bs.agg.BsFlowRst;
import com.huawei.sqm.plugin.executor.bs.agg.GroupByNodebNameFun;
import com.huawei.sqm.plugin.executor.bs.agg.Join2NodebFun;

import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * gtp + sctp
 *
 */
@Plugin(name = "Nodeb", version = "1.0.0", engineType = EngineType.SPARK_STREAM, stageType = StageType.ANALYTICS)
public class BSAggPlugin implements ISparkStreamAnalytics {
    private static final long serialVersionUID = 2205986663620512083L;

    private static final Logger LOGGER = LoggerFactory.getLogger(BSAggPlugin.class);

    /**
     * Input of gtp records, computed with BsFlowRst::calcGtp.
     */
    @Port(name = "gtp")
    private IDataInput<JavaDStream<StructuredRecord>> gtp;

    /**
     * Input of sctp records, computed with BsFlowRst::calcSctp.
     */
    @Port(name = "sctp")
    private IDataInput<JavaDStream<StructuredRecord>> sctp;

    /**
     * Receives the joined stream set at the end of transform.
     */
    @Port(name = "out")
    private IDataOutput<JavaDStream<StructuredRecord>> out;

    /**
     * Set from the domainType property in initializePlugin and passed to Join2NodebFun; it is null
     * when that property is absent.
     */
    private String domainType;

    @Override
    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        LOGGER.error("NodebPlugin initializePlugin");
        domainType = iStageConfiguration.getProperties().get("domainType");
    }

    @Override
    public void transform() {
        // Hadoop settings are taken once on the driver from the gtp stream's Spark context, and
        // both lambdas share them.
        DriverConf conf = new DriverConf(
                JavaSparkContext.fromSparkContext(gtp.getData().context().sparkContext()));
        final Map<String, String> hadoopConf = conf.getHadoopConf();

        JavaPairDStream<String, BsFlowRst> gtpPair =
                gtp.getData().transformToPair((Function<JavaRDD<StructuredRecord>, JavaPairRDD<String, BsFlowRst>>) rdd -> {
                    // transformToPair runs this function on the driver for every batch, so the
                    // partition numbers are looked up again each batch and the current HDFS values
                    // go to the executors.
                    FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));

                    // Each partition is grouped by GroupByNodebNameFun with BsFlowRst::calcGtp;
                    // only the calculation differs from the sctp branch.
                    return rdd.mapPartitionsToPair(new GroupByNodebNameFun(BsFlowRst::calcGtp, hadoopConf,
                            HdfsUtils.getMaxNumber(
                                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs),
                            HdfsUtils.getMaxNumber(
                                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs)));
                });

        JavaPairDStream<String, BsFlowRst> sctpPair =
                sctp.getData().transformToPair((Function<JavaRDD<StructuredRecord>, JavaPairRDD<String, BsFlowRst>>) rdd -> {
                    FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));

                    // Same grouping and partition lookups as the gtp branch but with
                    // BsFlowRst::calcSctp, so both sides are keyed the same way for the join.
                    return rdd.mapPartitionsToPair(new GroupByNodebNameFun(BsFlowRst::calcSctp, hadoopConf,
                            HdfsUtils.getMaxNumber(
                                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs),
                            HdfsUtils.getMaxNumber(
                                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs)));
                });

        // fullOuterJoin keeps keys seen in only one stream and gives an absent Optional for the
        // other side, so Join2NodebFun receives pairs with either the gtp or the sctp result
        // missing.
        out.setData(gtpPair.fullOuterJoin(sctpPair)
                .map(new Join2NodebFun(out.getSchema(), domainType)));
    }

    @Override
    public void close() {
        LOGGER.error("NodebPlugin close");
    }
}
