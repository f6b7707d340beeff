package com.huawei.sqm.plugin.driver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The files of one run in the engine runner, in a test's folder: the datasets, the input (the
 * schema of a port is taken from its records: text STRING, whole numbers LONG, others DOUBLE) and
 * the properties.
 */
final class PluginRun {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Path dir;

    private final ObjectNode input = MAPPER.createObjectNode().put("batchIntervalMs", 500);

    PluginRun(Path dir) {
        this.dir = dir;
    }

    /** Writes a dataset file (rows without header) under the dataset folder. */
    PluginRun dataset(String path, String... rows) throws Exception {
        Path file = dir.resolve("ds").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, String.join("\n", rows) + "\n", StandardCharsets.UTF_8);
        return this;
    }

    /**
     * The inventory of a NodeB flow: NodeB nb1 (10.0.0.1) and its core network epc1 (10.0.0.2), NE 1
     * "ne-a" and NE 2 "ne-b" in region City of Province of Country. A NODE row: id, -, region id, -,
     * -, -, region name, type, name, rss uuid, ip, fdn, IPLJ id, sub type, detail and real product
     * version.
     */
    PluginRun nodebInventory() throws Exception {
        return dataset("csv_inventory_res_rncif_nodeb/default/1/nodeb.csv", "10.0.0.1,nb1,NODEB,x", "10.0.0.2,epc1,EPC,x")
                .dataset("TINYF_INV_MOBILECARRIER_NODE/number_partition/1/ne.csv",
                        "1,,r3,,,,,NE,ne-a,rss1,10.1.1.1,fdn1,,,,", "2,,r3,,,,,NE,ne-b,rss2,10.1.1.2,fdn2,,,,")
                .dataset("TINYF_INV_MOBILECARRIER_REGION/number_partition/1/region.csv", "r3,City,r2", "r2,Province,r1",
                        "r1,Country,");
    }

    /** Gives an input port its batches, each a list of JSON records. */
    PluginRun port(String port, List<List<String>> batches) throws Exception {
        ObjectNode schema = MAPPER.createObjectNode();
        List<List<JsonNode>> records = new ArrayList<>();
        for (List<String> batch : batches) {
            List<JsonNode> nodes = new ArrayList<>();
            for (String text : batch) {
                JsonNode record = MAPPER.readTree(text);
                record.fields().forEachRemaining(field -> schema.put(field.getKey(), field.getValue().isTextual()
                        ? "STRING" : field.getValue().isIntegralNumber() ? "LONG" : "DOUBLE"));
                nodes.add(record);
            }
            records.add(nodes);
        }
        input.with("inputs").putObject(port).<ObjectNode>set("schema", schema).set("batches", MAPPER.valueToTree(records));
        return this;
    }

    /** Names an output port, with its fields and their types. */
    PluginRun output(String port, Map<String, String> schema) {
        input.with("outputs").putObject(port).set("schema", MAPPER.valueToTree(schema));
        return this;
    }

    PluginRunner.Result run(Class<?> plugin, String... properties) throws Exception {
        Files.writeString(dir.resolve("input.json"), MAPPER.writeValueAsString(input), StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("plugin.properties"), String.join("\n", properties) + "\n",
                StandardCharsets.UTF_8);
        Files.createDirectories(dir.resolve("ds"));
        return PluginRunner.run(plugin.getName(), dir.resolve("input.json"), dir.resolve("plugin.properties"),
                dir.resolve("ds"), dir.resolve("run"));
    }

    /** The value of a Kafka message printed as "key value". */
    static JsonNode value(String message) throws Exception {
        return MAPPER.readTree(message.substring(message.indexOf(' ') + 1));
    }
}
