/*
 * Feeds iFIT VPN monitor messages for vpn1 to VpnPlugin through PluginRun with a 2000 ms
 * calculation period, then checks the five-minute link and VPN topics. The same four messages go
 * in as 30 identical batches: SRV6 A-to-B, B-to-A and A-to-C, plus a TWAMP A-to-B message carrying
 * MAX_DELAY. Results are picked out of the link topic by id, because more than one link is written
 * there.
 */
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
 * The iFIT VPN monitor results of one VPN through the engine runner, aggregated per link (both
 * directions of a node pair, one-minute and five-minute results merged) and per VPN.
 */
class VpnPluginTest {
    @TempDir
    Path dir;

    @Test
    void linksAndVpnAggregatedFromTheMonitorResults() throws Exception {
        // Results of the previous calculation period are aggregated; these fall in one a few seconds on.
        long timeId = System.currentTimeMillis() / 2000 * 2000 + 8000;
        String ab = monitor("SRV6", "A", "B", 100.0, 0.0, 0, 0, timeId);
        String ba = monitor("SRV6", "B", "A", 80.0, 3.0, 1, 1, timeId);
        // Appending works only because monitor's JSON has a single closing brace, at its end.
        // MAX_DELAY 7.5 is added to the TWAMP message only.
        String abDelay = monitor("TWAMP", "A", "B", 50.0, 0.0, 0, 0, timeId).replace("}", ", \"MAX_DELAY\": 7.5}");
        String ac = monitor("SRV6", "A", "C", 10.0, 0.0, 0, 0, timeId);
        PluginRunner.Result result = new PluginRun(dir)
                .port("input", Collections.nCopies(30, List.of(ab, ba, abDelay, ac)))
                .run(VpnPlugin.class, "calcPeriodMs=2000", "application.name=vpn");

        List<String> links = result.getTopics().get("ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_LINK_STREAM_MIN5._DEFAULT");
        assertFalse(links == null || links.isEmpty(), "no link result");
        JsonNode link = null;
        // Keeps the first message whose id is vpn1_A_B. If none matches, link stays null and the
        // next assertion fails, printing all the links.
        for (String message : links) {
            if ("vpn1_A_B".equals(PluginRun.value(message).path("id").asText())) {
                link = PluginRun.value(message);
                break;
            }
        }
        assertFalse(link == null, links.toString());
        // SD and DS rates come from the SRV6 directions (100.0 and 80.0), the loss rate 3.0 from
        // B-to-A, and the delay 7.5 from the TWAMP result. So both test types of one node pair end
        // up in one link.
        assertEquals(100.0, link.path("SD_TRAFFIC_RATE").asDouble(), 1e-9, link.toString());
        assertEquals(80.0, link.path("DS_TRAFFIC_RATE").asDouble(), 1e-9, link.toString());
        assertEquals(3.0, link.path("MAX_PKT_LOSS_RATE").asDouble(), 1e-9, link.toString());
        assertEquals(7.5, link.path("MAX_DELAY").asDouble(), 1e-9, link.toString());
        assertEquals(1, link.path("STATUS").asInt(), link.toString());

        List<String> vpns = result.getTopics().get("ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_VPN_STREAM_MIN5._DEFAULT");
        assertFalse(vpns == null || vpns.isEmpty(), "no VPN result");
        JsonNode vpn = PluginRun.value(vpns.get(0));
        assertEquals("vpn1", vpn.path("id").asText(), vpn.toString());
        // There are two links (A-B and A-C) and three nodes (A, B, C). One link is poor and one
        // count is over threshold, both from the B-to-A result with indiSta 1.
        assertEquals(2, vpn.path("LINK_SIZE").asInt(), vpn.toString());
        assertEquals(3, vpn.path("NE_SIZE").asInt(), vpn.toString());
        assertEquals(1, vpn.path("POOR_QUALITY_SIZE").asInt(), vpn.toString());
        assertEquals(1, vpn.path("OVER_THRESHOLD_NUM").asInt(), vpn.toString());
        // The earliest abnormal time is the timeId of the poor B-to-A result.
        assertEquals(timeId, vpn.path("EARLIEST_ABNORMAL_TIME").asLong(), vpn.toString());
    }

    /** One monitor result of VPN vpn1 from one node to another. */
    private static String monitor(String testType, String src, String dst, double trafficRate, double lossRate,
            int status, int indiSta, long timeId) {
        // Built by plain concatenation, without escaping. The VPN id and name are fixed, so every
        // message belongs to vpn1.
        return "{\"TEST_TYPE\": \"" + testType + "\", \"time_id\": " + timeId + ", \"VPN_ID\": \"vpn1\","
                + " \"VPN_NAME\": \"vpn-one\", \"SRC_NODE_ID\": \"" + src + "\", \"SRC_NODE_NAME\": \"" + src + "\","
                + " \"DST_NODE_ID\": \"" + dst + "\", \"DST_NODE_NAME\": \"" + dst + "\", \"MAX_TRAFFIC_RATE\": "
                + trafficRate + ", \"MAX_PKT_LOSS_RATE\": " + lossRate + ", \"STATUS\": " + status + ", \"indiSta\": "
                + indiSta + "}";
    }
}
