/*
 * Writes one-row inventory CSVs for the NODE and INTERFACE datasets, then runs IdMapPlugin in
 * batch mode with column maps for the ne and interface ids. It checks that only the record whose
 * ne fdn is found survives, with both inventory ids filled.
 */
package com.huawei.sqm.plugin.idmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Native ne and interface ids mapped to inventory ids from the NODE and INTERFACE datasets
 * (both in partition 1), through the engine runner; unmatched records are dropped.
 */
class IdMapPluginTest {
    @TempDir
    Path dir;

    /**
     * Writes a single newline-terminated row to inv.csv in partition 1 of the named dataset under
     * ds.
     */
    private void csv(String dataset, String row) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("ds").resolve(dataset).resolve("number_partition/1"));
        Files.writeString(folder.resolve("inv.csv"), row + "\n", StandardCharsets.UTF_8);
    }

    @Test
    void idsAreMappedFromTheirOwnDataset() throws Exception {
        // NODE rows: id in column 0, fdn in column 11; INTERFACE rows: id in column 0, fdn in column 16.
        csv("TINYF_INV_MOBILECARRIER_NODE", "ne-lj-1," + String.join(",", Collections.nCopies(10, "x"))
                + ",NE=1,y,y,y,y");
        // Column 0 holds if-lj-11, columns 1 to 15 hold fillers, and column 16 holds IF=11.
        csv("TINYF_INV_MOBILECARRIER_INTERFACE", "if-lj-11," + String.join(",", Collections.nCopies(15, "x"))
                + ",IF=11");
        String schema = "{\"neFdn\": \"STRING\", \"ifFdn\": \"STRING\", \"neId\": \"STRING\", \"ifId\": \"STRING\"}";
        // The second record has a known interface fdn but an ne fdn, NE=9, with no NODE row. The
        // single expected output row shows it is dropped.
        Files.writeString(dir.resolve("input.json"), "{\"inputs\": {\"input\": {\"schema\": " + schema + ","
                + "\"batches\": [[{\"neFdn\": \"NE=1\", \"ifFdn\": \"IF=11\"}, {\"neFdn\": \"NE=9\", \"ifFdn\": \"IF=11\"}]]}},"
                + "\"outputs\": {\"output\": {\"schema\": " + schema + "}}}", StandardCharsets.UTF_8);
        // Each map names the column holding the native id and the columns to fill with the mapped
        // id.
        Files.writeString(dir.resolve("plugin.properties"), "neColMap={\"nativeIdCol\":\"neFdn\",\"ljIdCols\":[\"neId\"]}\n"
                + "ifColMap={\"nativeIdCol\":\"ifFdn\",\"ljIdCols\":[\"ifId\"]}\n", StandardCharsets.UTF_8);

        PluginRunner.Result result = PluginRunner.run(IdMapPlugin.class.getName(), dir.resolve("input.json"),
                dir.resolve("plugin.properties"), dir.resolve("ds"), dir.resolve("run"));

        List<Map<String, Object>> out = result.getOutputs().get("output");
        assertEquals(1, out.size());
        // Values are compared in schema order: the two fdns as given, then the ids taken from
        // column 0 of the matching rows.
        assertEquals(List.of("NE=1", "IF=11", "ne-lj-1", "if-lj-11"), List.copyOf(out.get(0).values()));
    }
}
