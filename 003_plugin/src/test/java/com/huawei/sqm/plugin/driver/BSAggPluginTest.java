package com.huawei.sqm.plugin.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GTP and SCTP flow results of one NodeB through the engine runner, joined into one NodeB
 * record with its access NEs named from the NODE inventory and its areas from the REGION one.
 */
class BSAggPluginTest {
    @TempDir
    Path dir;

    @Test
    void gtpAndSctpFlowsJoinedPerNodeb() throws Exception {
        PluginRunner.Result result = new PluginRun(dir)
                .nodebInventory()
                // The second GTP flow is poor in packet loss (state 1).
                .port("gtp", List.of(List.of(flow(10, 5.0, 0, ""), flow(20, 10.0, 1, ""))))
                .port("sctp", List.of(List.of(flow(0, 0.0, 0, ", \"MAX_RESTRAN_RADIO\": 0.025, \"SHUTDOWN_COUNT\": 1"))))
                .output("out", Map.of("name", "STRING", "nodebAccessName", "STRING", "epcAccessName", "STRING",
                        "area1", "STRING", "APP_SD_LOSS_COUNT_AVG", "LONG", "APP_SD_LOSS_RATIO_MAX", "DOUBLE",
                        "APP_PACKET_LOSS_OVER_THRESHOLD_NUM", "LONG", "SIGNAL_RETRY_SD_MAX", "DOUBLE",
                        "SIGNAL_SD_INT_COUNT", "INTEGER", "STATUS", "INTEGER"))
                .run(BSAggPlugin.class, "domainType=ip");

        List<Map<String, Object>> nodebs = result.getOutputs().get("out");
        assertEquals(1, nodebs == null ? 0 : nodebs.size(), String.valueOf(nodebs));
        Map<String, Object> nodeb = nodebs.get(0);
        assertEquals("nb1", nodeb.get("name"), nodeb.toString());
        assertEquals("ne-a", nodeb.get("nodebAccessName"), nodeb.toString());
        assertEquals("ne-b", nodeb.get("epcAccessName"), nodeb.toString());
        assertEquals("Country", nodeb.get("area1"), nodeb.toString());
        assertEquals(15L, nodeb.get("APP_SD_LOSS_COUNT_AVG"), nodeb.toString());
        assertEquals(10.0, nodeb.get("APP_SD_LOSS_RATIO_MAX"), nodeb.toString());
        assertEquals(1L, nodeb.get("APP_PACKET_LOSS_OVER_THRESHOLD_NUM"), nodeb.toString());
        assertEquals(0.025, nodeb.get("SIGNAL_RETRY_SD_MAX"), nodeb.toString());
        assertEquals(1, nodeb.get("SIGNAL_SD_INT_COUNT"), nodeb.toString());
        assertEquals(1, nodeb.get("STATUS"), nodeb.toString());
    }

    /** A flow result of NodeB nb1 (on NE 1) towards its core network (on NE 2). */
    private static String flow(long loss, double lossRate, int status, String more) {
        return "{\"nodebName\": \"nb1\", \"direction\": \"SD\", \"srcAccessId\": \"1\", \"srcAccessRssUuid\": \"rss1\","
                + " \"dstAccessId\": \"2\", \"dstAccessRssUuid\": \"rss2\", \"srcNodeIp\": \"10.0.0.1\", \"srcRegionId\":"
                + " \"r3\", \"time_id\": 60000, \"AVG_PKT_COUNT_LOSS\": " + loss + ", \"MAX_PKT_COUNT_LOSS\": " + loss
                + ", \"AVG_PKT_LOSS_RATE\": " + lossRate + ", \"MAX_PKT_LOSS_RATE\": " + lossRate + ", \"STATUS\": "
                + status + more + "}";
    }
}
