/*
 * Writes a threshold rule, one input batch of three port records and an output schema into the
 * temporary folder. It then runs NodebPressPlugin in batch mode through PluginRunner.run and
 * compares the three output rows value by value, in order.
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
 * Cause masks of pressed NodeBs from ring speeds and over-threshold indicators, a batch run
 * through the engine runner.
 */
class NodebPressPluginTest {
    @TempDir
    Path dir;

    @Test
    void causesComeFromRingsAndRules() throws Exception {
        // The rule goes into partition 1 of the csv_threshold_alarm dataset under ds. Its id pairs
        // the input field r2084_i10007 with "_rule", and its condition starts at 80, so the NNI
        // port's 90 reaches it and the UNI port's 10 does not.
        Path rules = Files.createDirectories(dir.resolve("ds/csv_threshold_alarm/number/1"));
        Files.writeString(rules.resolve("rules.json"), "{\"ruleId\":\"r2084_i10007_rule\",\"groups\":[{\"thresholds\":"
                + "[{\"level\":\"1\",\"formula\":\"value\",\"condition\":\"[80, )\"}]}]}", StandardCharsets.UTF_8);
        // Ring 7 runs 10G and 500M (a hybrid ring); its NNI port is over the utilisation rule, its
        // 500M GE port is limited below 1G. Ring 9 has one port and no cause.
        Files.writeString(dir.resolve("input.json"), "{\"inputs\": {\"input\": {\"schema\": {\"r2084_p1032\": \"STRING\","
                + " \"r2084_p1010\": \"DOUBLE\", \"r2084_p1002\": \"STRING\", \"r2084_p1007\": \"STRING\","
                + " \"r2084_i10007\": \"DOUBLE\"}, \"batches\": [["
                + "{\"r2084_p1032\": \"7\", \"r2084_p1010\": 10000000000, \"r2084_p1002\": \"GigabitEthernet0/1\","
                + " \"r2084_p1007\": \"NNI\", \"r2084_i10007\": 90},"
                + "{\"r2084_p1032\": \"7\", \"r2084_p1010\": 500000000, \"r2084_p1002\": \"GigabitEthernet0/2\","
                + " \"r2084_p1007\": \"UNI\", \"r2084_i10007\": 10},"
                + "{\"r2084_p1032\": \"9\", \"r2084_p1010\": 1000000000, \"r2084_p1002\": \"XGE0/1\","
                + " \"r2084_p1007\": \"NNI\"}]]}},"
                + "\"outputs\": {\"output\": {\"schema\": {\"r2084_p1032\": \"STRING\", \"r2084_i10138\": \"DOUBLE\","
                + " \"r2084_i10141\": \"DOUBLE\", \"r2084_i10142\": \"DOUBLE\"}}}}", StandardCharsets.UTF_8);
        // An empty properties file, so the plugin runs without any extra setting.
        Files.writeString(dir.resolve("plugin.properties"), "", StandardCharsets.UTF_8);

        PluginRunner.Result result = PluginRunner.run(NodebPressPlugin.class.getName(), dir.resolve("input.json"),
                dir.resolve("plugin.properties"), dir.resolve("ds"), dir.resolve("run"));

        // One output row per input record, in input order: two rows for ring 7, then one for ring
        // 9.
        List<Map<String, Object>> out = result.getOutputs().get("output");
        assertEquals(3, out.size());
        // Values are compared in the output schema order. List.copyOf depends on each row map
        // keeping that order.
        assertEquals(List.of("7", 3.0, 1.0, 5.0), List.copyOf(out.get(0).values()));
        assertEquals(List.of("7", 4.0, 4.0, 8.0), List.copyOf(out.get(1).values()));
        // Ring 9's single port has no cause, so each of its masks is 0.0.
        assertEquals(List.of("9", 0.0, 0.0, 0.0), List.copyOf(out.get(2).values()));
    }
}
