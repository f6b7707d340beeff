/*
 * Spark streaming analytics stage that grades each incoming record against threshold rules stored
 * in HDFS. transform wires the input stream to the output stream. For every batch the driver
 * reloads the rules through readRule, which parses each rule file with readRuleFun, and then maps
 * the batch with a new CalcFun built from those rules and the two port schemas. initializePlugin
 * and close only log.
 */
package com.huawei.sqm.plugin;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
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
import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics plugin
 *
 */
@Plugin(
        name = "ThresholdPlugin",
        version = "1.0.0",
        engineType = EngineType.SPARK_STREAM,
        stageType = StageType.ANALYTICS
)
public class ThresholdPlugin implements ISparkStreamAnalytics {
    /**
     * expected number of rules in the rule map
     */
    private static final int MAX_INDICATOR_SIZE = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdPlugin.class);

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -2055707250246694549L;

    /**
     * Bound by the port name "input"; transform reads both its schema and its stream.
     */
    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;

    @Port(name = "output")
    private IDataOutput<JavaDStream<StructuredRecord>> output;

    /**
     * read alarm rules from hdfs
     *
     * @param hadoopConf hadoop config
     * @return Map of &lt;Rule Name, Rule Content&gt;
     */
    protected static Map<String, Ruler> readRule(Map<String, String> hadoopConf) {
        // Stays empty when opening the file system or reading fails, and CalcFun then grades every
        // record NORMAL.
        Map<String, Ruler> rules = Collections.emptyMap();
        try {
            FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));
            // Reads the files matching ".*.json" in the fixed rule folder and parses each stream
            // with readRuleFun; an empty Optional becomes an empty map.
            rules = HdfsReader.INSTANCE.read(HdfsParam.builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/csv_threshold_alarm/number")
                    .fileName(".*.json")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(HdfsUtils.getMaxNumber(
                            "/srv/bigdata/datasets/_DEFAULT/csv_threshold_alarm/number", fs))
                    .readStreamFun(ThresholdPlugin::readRuleFun)
                    .build()).orElse(Collections.emptyMap());
        } catch (IOException e) {
            LOGGER.warn("read rule error", e);
        }
        // Logs the loaded rules at warn level on every batch, because transform calls this once
        // per batch.
        LOGGER.warn("rules:{}", rules);
        return rules;
    }

    /**
     * Each line must hold one JSON Ruler. Only rules whose id contains r3020 or r3050 are kept,
     * and a later line with the same id replaces an earlier one.
     */
    private static Map<String, Ruler> readRuleFun(InputStream inputStream) {
        // try-with-resources closes the reader, and with it the given stream, even when reading
        // fails.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            Map<String, Ruler> rulerMap = Maps.newHashMapWithExpectedSize(MAX_INDICATOR_SIZE);
            while ((line = reader.readLine()) != null) {
                Ruler ruler = Utils.fromJson(line, Ruler.class);
                if (ruler.getRuleId().contains("r3020") || ruler.getRuleId().contains("r3050")) {
                    rulerMap.put(ruler.getRuleId(), ruler);
                }
            }
            LOGGER.warn("RulerMap is: {}", rulerMap);
            return rulerMap;
        } catch (IOException e) {
            // A read error drops any rules already parsed from this stream and yields an empty
            // map.
            LOGGER.warn("read rule error", e);
            return Collections.emptyMap();
        }
    }

    @Override
    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        LOGGER.warn("initializePlugin");
    }

    @Override
    public void transform() {
        // The schemas and Hadoop settings are taken once on the driver and captured by the
        // per-batch closure below.
        SchemaField[] inSchemas = input.getSchema();
        SchemaField[] outSchemas = output.getSchema();
        DriverConf conf = new DriverConf(JavaSparkContext.fromSparkContext(input.getData()
                .context().sparkContext()));
        Map<String, String> hadoopConf = conf.getHadoopConf();
        // The intersection cast makes the lambda Serializable so Spark can keep it with the
        // stream. DStream.transform runs it on the driver once per batch, so rule changes in HDFS
        // take effect from the next batch.
        output.setData(input.getData().transform((Function<JavaRDD<StructuredRecord>,
                JavaRDD<StructuredRecord>> & Serializable) rdd -> {
            // read the rules from hdfs for every batch
            Map<String, Ruler> rules = readRule(hadoopConf);
            // A new CalcFun per batch binds that batch's rules, and rdd.map applies it to each
            // record.
            return rdd.map(new CalcFun(rules, inSchemas, outSchemas));
        }));
    }

    @Override
    public void close() {
        LOGGER.warn("close");
    }
}
