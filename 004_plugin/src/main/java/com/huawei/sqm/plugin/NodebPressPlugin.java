/*
 * Spark batch analytics stage that adds pressure-cause fields to every input record. transform
 * first loads threshold rules from HDFS on the driver. It then derives the fastest and slowest
 * interface speed per ring through filter, mapToPair, reduceByKey and map, and collects the
 * results to the driver. A ring counts as hybrid when its fastest interface is at least five times
 * its slowest; that ring map is broadcast and handed, with the rules, to CalcCauseFun, which maps
 * the full unfiltered input into the output. The input RDD is read twice, once for the ring
 * statistics and once for the final map.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.MAX_IF_SPEED_KEY_BY_RING_ID;
import static com.huawei.sqm.plugin.NodePressConstant.MIN_IF_SPEED_KEY_BY_RING_ID;
import static com.huawei.sqm.plugin.NodePressConstant.RING_ID_KEY;

import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.analytics.ISparkBatchAnalytics;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.broadcast.Broadcast;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * 节点压力指标优化
 */
@Plugin(name = "NodebPressPlugin", version = "1.0.0",
        engineType = EngineType.SPARK_BATCH, stageType = StageType.ANALYTICS)
public class NodebPressPlugin implements ISparkBatchAnalytics {

    /**
     * Used both as the expected rule count in readRuleFun and, halved to 5, as the speed ratio in
     * judgeHybricRing.
     */
    private static final int MAX_INDICATOR_SIZE = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebPressPlugin.class);

    private static final long serialVersionUID = -2055707250246694549L;

    @Port(name = "input")
    private IDataInput<JavaRDD<StructuredRecord>> input;

    @Port(name = "output")
    private IDataOutput<JavaRDD<StructuredRecord>> output;

    /**
     * Set by each transform call or by setRules, then passed into CalcCauseFun, which carries it
     * to the executors.
     */
    private Map<String, Ruler> rules;

    /**
     * Reads the rule files matching .*.json from the threshold folder through HdfsReader, parsing
     * each stream with readRuleFun. An IOException from this block is logged and an empty map
     * returned, and an empty Optional from the reader also yields an empty map. The result is
     * logged at warn level in every case.
     */
    protected Map<String, Ruler> readRule(Map<String, String> hadoopConf) {
        Map<String, Ruler> ruleMap = Collections.<String, Ruler>emptyMap();
        try {
            FileSystem fs = FileSystem.get(HdfsUtils.getConf(hadoopConf));
            ruleMap = HdfsReader.INSTANCE.read(HdfsParam.builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/csv_threshold_alarm/number")
                    .fileName(".*.json")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(HdfsUtils.getMaxNumber("/srv/bigdata/datasets/_DEFAULT/csv_threshold_alarm/number",
                            fs))
                    .readStreamFun(NodebPressPlugin::readRuleFun)
                    .build()).orElse(Collections.<String, Ruler>emptyMap());
        } catch (IOException e) {
            LOGGER.warn("read rule error", e);
        }
        LOGGER.warn("rules:{}", ruleMap);
        return ruleMap;
    }

    /**
     * Parses one Ruler JSON object per line and keeps only rules whose ID contains r2084; a later
     * line with the same ID replaces an earlier one. try-with-resources closes the reader and the
     * stream it wraps. A read error is logged and yields an empty map, which drops any rules
     * already parsed.
     */
    private static Map<String, Ruler> readRuleFun(InputStream inputStream) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            Map<String, Ruler> rulerMap = Maps.newHashMapWithExpectedSize(MAX_INDICATOR_SIZE);
            String line;
            while ((line = reader.readLine()) != null) {
                Ruler ruler = Utils.fromJson(line, Ruler.class);
                if (ruler.getRuleId().contains("r2084")) {
                    rulerMap.put(ruler.getRuleId(), ruler);
                }
            }
            LOGGER.warn("RulerMap is: {}", rulerMap);
            return rulerMap;
        } catch (IOException e) {
            LOGGER.warn("read rule error", e);
            return Collections.<String, Ruler>emptyMap();
        }
    }

    @Override
    public void initializePlugin(IStageConfiguration iStageConfiguration) {
        LOGGER.warn("initializePlugin");
    }

    @Override
    public void transform() {
        SchemaField[] inSchemas = input.getSchema();
        SchemaField[] outSchemas = output.getSchema();
        JavaSparkContext javaSparkContext = JavaSparkContext.fromSparkContext(input.getData().context());
        DriverConf conf = new DriverConf(javaSparkContext);
        Map<String, String> hadoopConf = conf.getHadoopConf();
        // The rules are read again on the driver on each transform call.
        rules = readRule(hadoopConf);
        // 按环统计接口速率的最大值与最小值，用于判断是否为混合环
        List<Map<String, Object>> maxMinRingIfSpeedList =
                input.getData().filter(new FilterEmptyRingIdFun())
                .mapToPair(new RingId2IfMaxMinSpeedPairFun())
                .reduceByKey(new MaxMinIfSpeedByRingIdFun())
                .map((Function<Tuple2<String, StructuredRecord>, Map<String, Object>> & Serializable)
                        tuple -> {
                            // Flattens each reduced pair into a plain map holding the ring ID and
                            // its two speed extremes; the lambda is cast to Serializable so Spark
                            // can ship it to the executors.
                            Map<String, Object> map = new HashMap<>(1);
                            map.put(RING_ID_KEY, tuple._1());
                            map.put(MAX_IF_SPEED_KEY_BY_RING_ID, tuple._2().get(MAX_IF_SPEED_KEY_BY_RING_ID));
                            map.put(MIN_IF_SPEED_KEY_BY_RING_ID, tuple._2().get(MIN_IF_SPEED_KEY_BY_RING_ID));
                            return map;
                        })
                .collect();
        // An empty result gives an empty map. Otherwise each ring ID string maps to
        // judgeHybricRing's verdict, and the merge function keeps the first entry if two IDs have
        // the same text.
        Map<String, Boolean> ringId2HybricRingMap = CollectionUtil.isEmpty(maxMinRingIfSpeedList)
                ? Collections.<String, Boolean>emptyMap()
                : maxMinRingIfSpeedList.stream().collect(Collectors.toMap(
                map -> Objects.toString(map.get(RING_ID_KEY)), this::judgeHybricRing, (v1, v2) -> v1));
        LOGGER.warn("ringId2Ge10GeRingMap:{}", ringId2HybricRingMap);
        // Broadcast once, so each executor receives one read-only copy instead of one per task.
        // CalcCauseFun then maps every input record, including those the ring filter dropped.
        Broadcast<Map<String, Boolean>> ringId2Ge10GeRingBroadcast = javaSparkContext.broadcast(ringId2HybricRingMap);
        // 计算每条记录的压力原因
        output.setData(input.getData()
                .map(new CalcCauseFun(inSchemas, outSchemas, rules, ringId2Ge10GeRingBroadcast)));
    }

    /**
     * Requires both extremes to be positive and max ≥ (10 / 2) × min, that is, five times.
     * Example: max 1e10 and min 1e9 give 1e10 ≥ 5e9, so the ring is hybrid; max 2e9 and min 1e9
     * give 2e9 < 5e9, so it is not. The sentinels from MaxMinIfSpeedByRingIdFun make the max
     * negative, so the result is false.
     */
    private Boolean judgeHybricRing(Map<String, Object> map) {
        double maxRingIfSpeed = (double) map.getOrDefault(MAX_IF_SPEED_KEY_BY_RING_ID, 0);
        double minRingIfSpeed = (double) map.getOrDefault(MIN_IF_SPEED_KEY_BY_RING_ID, 0);
        return maxRingIfSpeed > 0 && minRingIfSpeed > 0 && maxRingIfSpeed >= (MAX_INDICATOR_SIZE / 2) * minRingIfSpeed;
    }

    @Override
    public void close() {
        LOGGER.warn("close");
    }

    /**
     * transform overwrites this value with freshly read rules.
     */
    @SuppressWarnings("unused")
    public void setRules(Map<String, Ruler> rules) {
        this.rules = rules;
    }
}
