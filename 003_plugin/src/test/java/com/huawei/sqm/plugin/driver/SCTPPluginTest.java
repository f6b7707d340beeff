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
 * SCTP records of one flow through the engine runner; the flow result on the SCTP topic
 * carries the highest retransmission ratio and the shutdowns of the busiest port, the record sent
 * twice counted once.
 */
class SCTPPluginTest {
    @TempDir
    Path dir;

    @Test
    void retransmissionAndShutdownsComeFromTheRecords() throws Exception {
        long stamp = System.currentTimeMillis();
        String head = record("1", 10, "INGRESS", 1000, "AgeType_NORMAL", stamp);
        String tail = record("2", 20, "EGRESS", 2500, "AgeType_SCTPX_ABORT", stamp);
        PluginRunner.Result result = new PluginRun(dir)
                .nodebInventory()
                .port("input", Collections.nCopies(8, List.of(head, tail, tail)))
                .run(SCTPPlugin.class, "calcPeriodMs=2000", "bsEventParams={}");

        List<String> flows = result.getTopics().get("ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SCTPFLOW_STREAM_MIN1._DEFAULT");
        assertFalse(flows == null || flows.isEmpty(), "no SCTP flow result");
        // Each message is printed as "<key> <value>"; the key is the NodeB name.
        String message = flows.get(0);
        assertEquals("nb1", message.substring(0, message.indexOf(' ')));
        JsonNode flow = PluginRun.value(message);
        assertEquals(0.025, flow.path("MAX_RESTRAN_RADIO").asDouble(), 1e-9, flow.toString());
        assertEquals(1, flow.path("SHUTDOWN_COUNT").asInt(), flow.toString());
    }

    private static String record(String neId, long ifIndex, String direction, long restran, String ageType,
            long stamp) {
        return "{\"srcIpAddr\": \"10.0.0.1\", \"dstIpAddr\": \"10.0.0.2\", \"srcPort\": 36412, \"dstPort\": 36412,"
                + " \"protocol\": 132, \"label\": 0, \"restranRadio\": " + restran + ", \"ageType\": \"" + ageType + "\","
                + " \"resId\": \"" + neId + "\", \"portIfIndex\": " + ifIndex + ", \"vpnName\": \"vpnA\","
                + " \"flowDirection\": \"" + direction + "\", \"kafkaTime\": " + stamp + "}";
    }
}
