// Stands for the analytics engine's host side: runs one plugin on Spark in local mode.
//
//   PluginRunner <plugin class> <input file> <properties file> [<dataset folder>] [--run-dir <folder>]
//
// It creates the plugin, fills its @Port fields (a "*" MAP port gets every input, keyed by name),
// calls initializePlugin with the properties, then transform (stream or batch) or save, feeds the
// input records batch by batch, and calls close. The dataset folder is copied into the run folder
// and seen by the plugin as /srv/bigdata/datasets/_DEFAULT (Hadoop viewfs maps /srv to the run
// folder's srv, every other path to the local file system). A local Kafka broker on loopback takes
// what the plugin sends; the output records and every Kafka topic are printed at the end.
//
// Input file (JSON): {"inputs": {"<port>": {"schema": {"<field>": "STRING|INTEGER|LONG|DOUBLE|BOOLEAN", ...},
// "batches": [[{record}, ...], ...]}}, "outputs": {"<port>": {"schema": {...}}}, "batchIntervalMs": 1000}
package com.huawei.cloudsop.odaehelper.runner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.PortType;
import com.huawei.cloudsop.odaehelper.plugin.stage.analytics.ISparkBatchAnalytics;
import com.huawei.cloudsop.odaehelper.plugin.stage.analytics.ISparkStreamAnalytics;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataOutput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaStreamingContext;

public final class PluginRunner {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final long TIMEOUT_MS = 120_000L;

    /**
     * Records collected from the output ports, by run and port; filled on the driver.
     */
    private static final Map<String, Map<String, List<Map<String, Object>>>> COLLECTED = new ConcurrentHashMap<>();

    private PluginRunner() {
    }

    /**
     * What a run gave: the output records by port, in order, and the Kafka messages by topic.
     */
    public static final class Result {
        private final Map<String, List<Map<String, Object>>> outputs;

        private final Map<String, List<String>> topics;

        Result(Map<String, List<Map<String, Object>>> outputs, Map<String, List<String>> topics) {
            this.outputs = outputs;
            this.topics = topics;
        }

        public Map<String, List<Map<String, Object>>> getOutputs() {
            return outputs;
        }

        public Map<String, List<String>> getTopics() {
            return topics;
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> positional = new ArrayList<>();
        Path runDir = null;
        for (int i = 0; i < args.length; i++) {
            if ("--run-dir".equals(args[i]) && i + 1 < args.length) {
                runDir = Paths.get(args[++i]);
            } else {
                positional.add(args[i]);
            }
        }
        if (positional.size() < 3) {
            System.err.println("usage: PluginRunner <plugin class> <input file> <properties file> [<dataset folder>]"
                    + " [--run-dir <folder>]");
            System.exit(2);
        }
        if (runDir == null) {
            runDir = Files.createTempDirectory("odae-run");
        }
        Path datasets = positional.size() > 3 ? Paths.get(positional.get(3)) : null;
        Result result = run(positional.get(0), Paths.get(positional.get(1)), Paths.get(positional.get(2)), datasets,
                runDir);
        System.out.println("run folder: " + runDir.toAbsolutePath());
        result.getOutputs().forEach((port, records) -> records.forEach(
            record -> System.out.println("output " + port + ": " + toJson(record))));
        result.getTopics().forEach((topic, messages) -> {
            System.out.println("kafka topic " + topic + ": " + messages.size() + " message(s)");
            messages.forEach(message -> System.out.println("  " + message));
        });
        System.exit(0);
    }

    /**
     * Runs the plugin once, as described at the top of this file.
     */
    public static Result run(String pluginClass, Path inputFile, Path propertiesFile, Path datasets, Path runDir)
            throws Exception {
        Configurator.setRootLevel(Level.WARN);
        Path srv = runDir.toAbsolutePath().resolve("srv");
        Path datasetRoot = srv.resolve("bigdata/datasets/_DEFAULT");
        Files.createDirectories(datasetRoot);
        if (datasets != null) {
            copyTree(datasets, datasetRoot);
        }
        JsonNode spec = MAPPER.readTree(inputFile.toFile());
        Map<String, String> properties = readProperties(propertiesFile);
        Object plugin = create(pluginClass);
        Plugin annotation = plugin.getClass().getAnnotation(Plugin.class);
        if (annotation == null) {
            throw new IllegalArgumentException(pluginClass + " has no @Plugin");
        }
        long batchIntervalMs = spec.path("batchIntervalMs").asLong(1000L);
        String runId = runDir.toAbsolutePath().toString();
        COLLECTED.put(runId, new ConcurrentHashMap<>());
        try (LocalKafka kafka = new LocalKafka(runDir.toAbsolutePath().resolve("kafka"))) {
            SparkConf conf = new SparkConf().setMaster("local[2]").setAppName(annotation.name())
                    .set("spark.ui.enabled", "false")
                    .set("spark.driver.host", "127.0.0.1")
                    .set("spark.driver.bindAddress", "127.0.0.1")
                    .set("spark.local.dir", runDir.toAbsolutePath().resolve("spark").toString())
                    .set("spark.hadoop.fs.defaultFS", "viewfs://odae/")
                    .set("spark.hadoop.fs.viewfs.mounttable.odae.link./srv", srv.toUri().toString())
                    .set("spark.hadoop.fs.viewfs.mounttable.odae.linkFallback", "file:///")
                    .set("spark.hadoop.fs.viewfs.impl.disable.cache", "true")
                    .set("spark.odae.kafka.bootstrap.servers", kafka.getBootstrapServers())
                    .set("spark.odae.batchIntervalMs", String.valueOf(batchIntervalMs));
            try (JavaSparkContext jsc = new JavaSparkContext(conf)) {
                jsc.setLogLevel("WARN");
                if (annotation.engineType() == EngineType.SPARK_BATCH) {
                    runBatch((ISparkBatchAnalytics) plugin, spec, properties, jsc, runId);
                } else {
                    runStream(plugin, spec, properties, jsc, batchIntervalMs, runId);
                }
            }
            return new Result(COLLECTED.remove(runId), kafka.readAllTopics());
        }
    }

    private static void runBatch(ISparkBatchAnalytics plugin, JsonNode spec, Map<String, String> properties,
            JavaSparkContext jsc, String runId) throws IllegalAccessException {
        Map<String, RunnerPorts.Input<JavaRDD<StructuredRecord>>> inputs = new LinkedHashMap<>();
        Map<String, List<List<StructuredRecord>>> batches = readInputs(spec, inputs);
        Map<String, RunnerPorts.Output<JavaRDD<StructuredRecord>>> outputs = readOutputs(spec);
        fillPorts(plugin, inputs, outputs);
        plugin.initializePlugin(new RunnerPorts.Configuration(properties));
        int count = batches.values().stream().mapToInt(List::size).max().orElse(0);
        for (int i = 0; i < count; i++) {
            for (Map.Entry<String, RunnerPorts.Input<JavaRDD<StructuredRecord>>> input : inputs.entrySet()) {
                List<List<StructuredRecord>> portBatches = batches.get(input.getKey());
                List<StructuredRecord> records = i < portBatches.size() ? portBatches.get(i) : new ArrayList<>();
                input.getValue().setData(jsc.parallelize(records, 1));
            }
            plugin.transform();
            for (Map.Entry<String, RunnerPorts.Output<JavaRDD<StructuredRecord>>> output : outputs.entrySet()) {
                if (output.getValue().getData() != null) {
                    output.getValue().getData().collect().forEach(record -> collect(runId, output.getKey(), record));
                }
            }
        }
        plugin.close();
    }

    private static void runStream(Object plugin, JsonNode spec, Map<String, String> properties, JavaSparkContext jsc,
            long batchIntervalMs, String runId) throws InterruptedException, IllegalAccessException {
        JavaStreamingContext ssc = new JavaStreamingContext(jsc, Durations.milliseconds(batchIntervalMs));
        Map<String, RunnerPorts.Input<JavaDStream<StructuredRecord>>> inputs = new LinkedHashMap<>();
        Map<String, List<List<StructuredRecord>>> batches = readInputs(spec, inputs);
        Map<String, RunnerPorts.Output<JavaDStream<StructuredRecord>>> outputs = readOutputs(spec);
        int count = batches.values().stream().mapToInt(List::size).max().orElse(0);
        for (Map.Entry<String, RunnerPorts.Input<JavaDStream<StructuredRecord>>> input : inputs.entrySet()) {
            Queue<JavaRDD<StructuredRecord>> queue = new LinkedList<>();
            List<List<StructuredRecord>> portBatches = batches.get(input.getKey());
            for (int i = 0; i < count; i++) {
                queue.add(jsc.parallelize(i < portBatches.size() ? portBatches.get(i) : new ArrayList<>(), 1));
            }
            input.getValue().setData(ssc.queueStream(queue, true));
        }
        fillPorts(plugin, inputs, outputs);
        if (plugin instanceof ISparkStreamSink) {
            ((ISparkStreamSink) plugin).initializePlugin(new RunnerPorts.Configuration(properties));
            ((ISparkStreamSink) plugin).save();
        } else {
            ((ISparkStreamAnalytics) plugin).initializePlugin(new RunnerPorts.Configuration(properties));
            ((ISparkStreamAnalytics) plugin).transform();
        }
        for (Map.Entry<String, RunnerPorts.Output<JavaDStream<StructuredRecord>>> output : outputs.entrySet()) {
            String port = output.getKey();
            if (output.getValue().getData() != null) {
                output.getValue().getData().foreachRDD(rdd -> rdd.collect().forEach(record -> collect(runId, port, record)));
            }
        }
        // Output operations of a batch run one after the other in the order they were set, so
        // this one counts the batches whose plugin work is done.
        AtomicInteger done = new AtomicInteger();
        inputs.values().iterator().next().getData().foreachRDD(rdd -> {
            done.incrementAndGet();
        });
        ssc.start();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS + count * batchIntervalMs;
        while (done.get() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(100L);
        }
        ssc.stop(false, true);
        if (plugin instanceof ISparkStreamSink) {
            ((ISparkStreamSink) plugin).close();
        } else {
            ((ISparkStreamAnalytics) plugin).close();
        }
        if (done.get() < count) {
            throw new IllegalStateException("only " + done.get() + " of " + count + " batches ran");
        }
    }

    private static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            return String.valueOf(value);
        }
    }

    private static void collect(String runId, String port, StructuredRecord record) {
        COLLECTED.get(runId).computeIfAbsent(port, key -> new ArrayList<>()).add(new LinkedHashMap<>(record.asMap()));
    }

    private static Object create(String pluginClass) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName(pluginClass).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Sets every @Port field of the plugin and its super classes.
     */
    private static void fillPorts(Object plugin, Map<String, ? extends IDataInput<?>> inputs,
            Map<String, ? extends IDataOutput<?>> outputs) throws IllegalAccessException {
        for (Class<?> type = plugin.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Port port = field.getAnnotation(Port.class);
                if (port == null) {
                    continue;
                }
                field.setAccessible(true);
                if (port.type() == PortType.MAP) {
                    field.set(plugin, "*".equals(port.name()) ? new LinkedHashMap<>(inputs)
                            : new LinkedHashMap<>(Map.of(port.name(), required(inputs, port.name()))));
                } else if (IDataOutput.class.isAssignableFrom(field.getType())) {
                    field.set(plugin, required(outputs, port.name()));
                } else {
                    field.set(plugin, required(inputs, port.name()));
                }
            }
        }
    }

    private static <T> T required(Map<String, ? extends T> ports, String name) {
        T port = ports.get(name);
        if (port == null) {
            throw new IllegalArgumentException("the input file names no port " + name);
        }
        return port;
    }

    private static <T> Map<String, List<List<StructuredRecord>>> readInputs(JsonNode spec,
            Map<String, RunnerPorts.Input<T>> inputs) {
        Map<String, List<List<StructuredRecord>>> batches = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = spec.path("inputs").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> port = it.next();
            SchemaField[] schema = readSchema(port.getValue().path("schema"));
            inputs.put(port.getKey(), new RunnerPorts.Input<>(schema));
            List<List<StructuredRecord>> portBatches = new ArrayList<>();
            for (JsonNode batch : port.getValue().path("batches")) {
                List<StructuredRecord> records = new ArrayList<>();
                for (JsonNode record : batch) {
                    records.add(toRecord(schema, record));
                }
                portBatches.add(records);
            }
            batches.put(port.getKey(), portBatches);
        }
        if (inputs.isEmpty()) {
            throw new IllegalArgumentException("the input file names no input");
        }
        return batches;
    }

    private static <T> Map<String, RunnerPorts.Output<T>> readOutputs(JsonNode spec) {
        Map<String, RunnerPorts.Output<T>> outputs = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = spec.path("outputs").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> port = it.next();
            outputs.put(port.getKey(), new RunnerPorts.Output<>(readSchema(port.getValue().path("schema"))));
        }
        return outputs;
    }

    private static SchemaField[] readSchema(JsonNode schema) {
        List<SchemaField> fields = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = schema.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            fields.add(new SchemaField(field.getKey(), SchemaFieldType.valueOf(field.getValue().asText()),
                    new HashMap<>()));
        }
        return fields.toArray(new SchemaField[0]);
    }

    private static StructuredRecord toRecord(SchemaField[] schema, JsonNode record) {
        Map<String, Object> values = new HashMap<>();
        for (SchemaField field : schema) {
            JsonNode value = record.get(field.getName());
            if (value == null || value.isNull()) {
                continue;
            }
            switch (field.getType()) {
                case INTEGER:
                    values.put(field.getName(), value.asInt());
                    break;
                case LONG:
                    values.put(field.getName(), value.asLong());
                    break;
                case DOUBLE:
                    values.put(field.getName(), value.asDouble());
                    break;
                case BOOLEAN:
                    values.put(field.getName(), value.asBoolean());
                    break;
                default:
                    values.put(field.getName(), value.asText());
            }
        }
        return StructuredRecord.create(schema, values);
    }

    private static Map<String, String> readProperties(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> map = new HashMap<>();
        properties.stringPropertyNames().forEach(name -> map.put(name, properties.getProperty(name)));
        return map;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }
}
