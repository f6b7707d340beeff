package com.huawei.sqm.plugin.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GTP records of one flow (head on NE 1, tail on NE 2) through the engine runner; the flow
 * result on the GTP topic carries the loss, the NodeB matched from the wireless inventory and the
 * areas from the REGION inventory.
 */
class GTPPluginTest {
    @TempDir
    Path dir;

    @Test
    void lossNodebAndAreasComeFromTheRecordsAndDatasets() throws Exception {
        // The records are stamped a little ahead, so one calculation period of the run holds them;
        // every batch carries them, and only the batch that acts on that period keeps them.
        long stamp = System.currentTimeMillis() + 12_000L;
        String head = record("1", 10, "INGRESS", 100, 0, stamp);
        String tail = record("2", 20, "EGRESS", 90, 2_000_000, stamp);
        PluginRunner.Result result = new PluginRun(dir)
                .nodebInventory()
                .port("input", Collections.nCopies(36, List.of(head, head, tail)))
                .run(GTPPlugin.class, "calcPeriodMs=2000", "bsEventParams={}");

        List<String> flows = result.getTopics().get("ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_GTPFLOW_STREAM_MIN1._DEFAULT");
        assertFalse(flows == null || flows.isEmpty(), "no GTP flow result");
        // Each message is printed as "<key> <value>"; the key is the NodeB name.
        assertEquals("nb1", flows.get(0).substring(0, flows.get(0).indexOf(' ')));
        JsonNode flow = PluginRun.value(flows.get(0));
        // 100 packets sent at the head (the repeated head record counts once), 90 seen at the tail.
        assertEquals(10, flow.path("AVG_PKT_COUNT_LOSS").asInt(), flow.toString());
        assertEquals(10.0, flow.path("AVG_PKT_LOSS_RATE").asDouble(), 1e-9, flow.toString());
        assertEquals("ne-a", flow.path("srcAccessName").asText(), flow.toString());
        assertEquals("City", flow.path("srcAccessArea3").asText(), flow.toString());
        assertEquals("Country", flow.path("srcAccessArea1").asText(), flow.toString());
    }

    private static String record(String neId, long ifIndex, String direction, long packets, long nanos, long stamp) {
        return "{\"srcIpAddr\": \"10.0.0.1\", \"dstIpAddr\": \"10.0.0.2\", \"srcPort\": 2152, \"dstPort\": 2152,"
                + " \"protocol\": 17, \"currIpId\": 5, \"lastIpId\": 4, \"label\": 0, \"resId\": \"" + neId + "\","
                + " \"portIfIndex\": " + ifIndex + ", \"vpnName\": \"vpnA\", \"flowDirection\": \"" + direction + "\","
                + " \"kafkaTime\": " + stamp + ", \"heartbeatTimestampSecond\": 100,"
                + " \"heartbeatTimestampNanosecond\": " + nanos + ", \"packetNum\": " + packets + ","
                + " \"packetBytes\": " + packets * 100 + "}";
    }
}
