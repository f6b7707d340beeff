/*
 * Spark streaming analytics stage that rewrites native ne and interface ids in each streamed
 * record to longjing ids. initializePlugin must run first: it parses the two ColMap settings, the
 * filter flag and an optional super-monitor folder from the stage properties. On each batch,
 * transform opens the Hadoop file system on the driver and asks HdfsUtils for a number for each
 * inventory folder. It passes those numbers and the settings to a fresh PartitionMapper, which is
 * applied to every RDD partition. When filtering is on, records the mapper turned into null are
 * dropped before the stream goes to the output port.
 */
package com.huawei.sqm.plugin.idmap;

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
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IdMapPlugin
 * Replaces native ne and interface ids of the streamed records with longjing ids.
 *
 */
@Plugin(
        name = "IdMapPlugin",
        version = "1.0.0",
        engineType = EngineType.SPARK_STREAM,
        stageType = StageType.ANALYTICS)
public class IdMapPlugin implements ISparkStreamAnalytics {
    private static final Logger LOGGER = LoggerFactory.getLogger(IdMapPlugin.class);
    private static final long serialVersionUID = -6132594272088811031L;
    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;
    @Port(name = "output")
    private IDataOutput<JavaDStream<StructuredRecord>> output;
    /**
     * Null when the neColMap property is absent or empty, which makes PartitionMapper skip ne
     * replacement entirely; the same holds for ifColMap below.
     */
    private ColMap neColMap;
    private ColMap ifColMap;
    private boolean filterIfNotMatch;
    private String superMonitorFolder;

    /**
     * reads the column mappings, the filter flag and the super monitor dataset from the stage properties
     *
     * @param conf conf
     */
    public void initializePlugin(IStageConfiguration conf) {
        String neColMapParam = conf.getProperties().get("neColMap");
        if (StringUtils.isNotEmpty(neColMapParam)) {
            neColMap = Utils.fromJson(neColMapParam, ColMap.class);
        }
        String ifColMapParam = conf.getProperties().get("ifColMap");
        if (StringUtils.isNotEmpty(ifColMapParam)) {
            ifColMap = Utils.fromJson(ifColMapParam, ColMap.class);
        }
        // Defaults to true, but Boolean.valueOf yields true only for "true" in any letter case, so
        // any other value, for example "yes", disables filtering.
        filterIfNotMatch = Boolean.valueOf(conf.getProperties().getOrDefault("filterIfNotMatch", "true"));
        String superMonitorDataset = conf.getProperties().get("super_monitor");
        if (StringUtils.isNotEmpty(superMonitorDataset)) {
            // Only the dataset name is configurable and is placed into a fixed folder path; the
            // field stays null when the property is empty, which turns the super-monitor check
            // off.
            superMonitorFolder = String.format(Locale.ENGLISH,
                    "/srv/bigdata/datasets/_DEFAULT/%s/default", superMonitorDataset);
        }
        LOGGER.warn("IdMapPlugin initializePlugin");
    }

    /**
     * close
     */
    public void close() {
        LOGGER.warn("IdMapPlugin close");
    }

    /**
     * maps each batch through a PartitionMapper and drops unmatched (null) records when filtering is on
     */
    public void transform() {
        DriverConf conf = new DriverConf(JavaSparkContext.fromSparkContext(input.getData().context()
                .sparkContext()));
        Map<String, String> hadoopConf = conf.getHadoopConf();
        // Copying the fields into locals lets the serializable lambdas capture only these values
        // rather than the plugin instance itself.
        final ColMap neColMapTmp = neColMap;
        final ColMap ifColMapTmp = ifColMap;
        final boolean filterIfNotMatchTmp = filterIfNotMatch;
        final String superMonitorFolderTmp = superMonitorFolder;
        JavaDStream<StructuredRecord> rst =
                input.getData().transform((Function<JavaRDD<StructuredRecord>, JavaRDD<StructuredRecord>>
                & Serializable) rdd -> {
                    // The transform function runs on the driver once per batch, so the file system
                    // and the numbers below are looked up again for every batch.
                    FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));

                    PartitionMapper partitionMapper = new PartitionMapper()
                            .setHadoopConf(hadoopConf)
                            .setNePartitionNumber(HdfsUtils.getMaxNumber(NeCache.INV_FOLDER, fs))
                            .setIfPartitionNumber(HdfsUtils.getMaxNumber(IfCache.INV_FOLDER, fs))
                            .setNeColMap(neColMapTmp)
                            .setIfColMap(ifColMapTmp)
                            .setFilterIfNotMatch(filterIfNotMatchTmp);
                    // Without a super-monitor folder the mapper keeps a super-monitor partition
                    // number of 0, which it treats as an empty set of monitored ids.
                    if (StringUtils.isNotEmpty(superMonitorFolderTmp)) {
                        partitionMapper.setSuperMonitorPartitionNumber(HdfsUtils.getMaxNumber(superMonitorFolderTmp,
                                fs))
                                .setSuperMonitorFolder(superMonitorFolderTmp);
                    }
                    return rdd.mapPartitions(partitionMapper);
                });
        if (filterIfNotMatchTmp) {
            // Needed because PartitionMapper emits null in place of each rejected record when
            // filtering is enabled; without filtering it returns rejected records unchanged, so no
            // nulls appear.
            rst = rst.filter((Function<StructuredRecord, Boolean> & Serializable) record -> record != null);
        }
        output.setData(rst);
    }
}
