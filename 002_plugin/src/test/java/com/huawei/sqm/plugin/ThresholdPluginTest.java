/*
 * Checks, through the engine runner, that the threshold plugin turns record values into output
 * fields using the rules in the dataset folder. Each test writes rules.json under the threshold
 * folder, an input.json holding the input schema and batches plus the output schema, and an empty
 * properties file. It then runs the plugin over the temporary folder and compares each output row,
 * value by value, in output schema order.
 */
package com.huawei.sqm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TWAMP records checked against the threshold rules of the dataset folder, through the engine
 * runner.
 */
class ThresholdPluginTest {
    /**
     * JUnit gives each test a fresh folder, so both tests can write the same ds paths without
     * seeing each other's files.
     */
    @TempDir
    Path dir;

    @Test
    void statusesComeFromTheRules() throws Exception {
        // The dataset root passed to the runner is dir/ds, so the rules must sit below it at this
        // relative path.
        Path rules = Files.createDirectories(dir.resolve("ds/csv_threshold_alarm/number/1"));
        // Each line of rules.json is one rule; "value / 1000" scales the delay, so 150 becomes
        // 0.15, inside [0.1, ), while 5 becomes 0.005, outside it.
        Files.writeString(rules.resolve("rules.json"), String.join("\n",
                "{\"ruleId\":\"r3020_i10007_rule\",\"groups\":[{\"thresholds\":[{\"level\":\"1\",\"formula\":\"value\","
                        + "\"condition\":\"[50, )\"},{\"level\":\"2\",\"formula\":\"value\",\"condition\":\"[10, 50)\"}]}]}",
                "{\"ruleId\":\"r3020_i10008_rule\",\"groups\":[{\"thresholds\":[{\"level\":\"2\","
                        + "\"formula\":\"value / 1000\",\"condition\":\"[0.1, )\"}]}]}"), StandardCharsets.UTF_8);
        // Loss 60 reaches level 1 (shut down); loss 20 and delay 150 / 1000 reach level 2 (poor).
        Files.writeString(dir.resolve("input.json"), "{\"inputs\": {\"input\": {"
                + "\"schema\": {\"r3020_p1004\": \"STRING\", \"r3020_p1230\": \"STRING\", \"r3020_i10007\": \"DOUBLE\","
                + " \"r3020_i10008\": \"DOUBLE\"},"
                + "\"batches\": [[{\"r3020_p1004\": \"a\", \"r3020_p1230\": \"VPN_Analysis\", \"r3020_i10007\": 60,"
                + " \"r3020_i10008\": 5}],"
                + " [{\"r3020_p1004\": \"b\", \"r3020_p1230\": \"VPN_Analysis\", \"r3020_i10007\": 20,"
                + " \"r3020_i10008\": 150}]]}},"
                + "\"outputs\": {\"output\": {\"schema\": {\"r3020_p1004\": \"STRING\", \"r3020_i10055\": \"INTEGER\","
                + " \"indiSta\": \"LONG\", \"r3020_i10056\": \"INTEGER\", \"r3020_i10058\": \"INTEGER\"}}}}",
                StandardCharsets.UTF_8);
        // An empty file runs the plugin with no properties set.
        Files.writeString(dir.resolve("plugin.properties"), "", StandardCharsets.UTF_8);

        // Arguments in order: plugin class name, input file, properties file, dataset root, run
        // folder.
        PluginRunner.Result result = PluginRunner.run(ThresholdPlugin.class.getName(), dir.resolve("input.json"),
                dir.resolve("plugin.properties"), dir.resolve("ds"), dir.resolve("run"));

        List<Map<String, Object>> out = result.getOutputs().get("output");
        assertEquals(2, out.size());
        // Rows are compared as ordered value lists, so this relies on each row keeping the output
        // schema order; 2 and 2L differ because the schema declares INTEGER and LONG.
        assertEquals(List.of("a", 2, 2L, 0, 1), List.copyOf(out.get(0).values()));
        assertEquals(List.of("b", 1, 5L, 1, 1), List.copyOf(out.get(1).values()));
    }

    @Test
    void y1731RecordWithoutVpnTypeUsesTheNonEvpnLossRule() throws Exception {
        Path rules = Files.createDirectories(dir.resolve("ds/csv_threshold_alarm/number/1"));
        // Only the non-EVPN loss rule exists here, so a match can only come from it.
        Files.writeString(rules.resolve("rules.json"), "{\"ruleId\":\"r3050_i10024_rule\",\"groups\":[{\"thresholds\":"
                + "[{\"level\":\"1\",\"formula\":\"value\",\"condition\":\"[50, )\"}]}]}", StandardCharsets.UTF_8);
        // The record has no VPN type field (r3050_p1020); loss 60 reaches level 1 of the non-EVPN rule.
        Files.writeString(dir.resolve("input.json"), "{\"inputs\": {\"input\": {"
                + "\"schema\": {\"r3050_p1004\": \"STRING\", \"r3050_p1038\": \"STRING\", \"r3050_i10024\": \"DOUBLE\"},"
                + "\"batches\": [[{\"r3050_p1004\": \"y\", \"r3050_p1038\": \"VPN_Analysis\", \"r3050_i10024\": 60}]]}},"
                + "\"outputs\": {\"output\": {\"schema\": {\"r3050_p1004\": \"STRING\", \"r3050_i10046\": \"INTEGER\","
                + " \"indiSta\": \"LONG\", \"r3050_i10045\": \"INTEGER\"}}}}", StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("plugin.properties"), "", StandardCharsets.UTF_8);

        PluginRunner.Result result = PluginRunner.run(ThresholdPlugin.class.getName(), dir.resolve("input.json"),
                dir.resolve("plugin.properties"), dir.resolve("ds"), dir.resolve("run"));

        List<Map<String, Object>> out = result.getOutputs().get("output");
        assertEquals(1, out.size());
        // Four values for the four output schema fields.
        assertEquals(List.of("y", 2, 2L, 1), List.copyOf(out.get(0).values()));
    }
}
