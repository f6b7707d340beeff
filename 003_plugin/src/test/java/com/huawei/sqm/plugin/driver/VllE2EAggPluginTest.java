/*
 * Feeds hand-built VLL monitor messages to VllE2EAggPlugin through PluginRun and the engine
 * runner, then checks what the plugin writes to its link, VPN and service topics. The monitor
 * helper builds each message as a JSON string with time_id fixed at 60000 and the service name set
 * to "svc-" plus the VPN id. Each test pushes one batch on the "input" port and finds its results
 * by the topic names formed from TOPIC.
 */
package com.huawei.sqm.plugin.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.runner.PluginRunner;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg.VllE2EAggPlugin;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VLL monitor results of both directions of one PTN pseudo-wire through the engine
 * runner, aggregated into its link, its VPN and its service; a result of another domain is left
 * out.
 */
class VllE2EAggPluginTest {
    /**
     * Format string for the result topic names: %s becomes SRV6_LINK, SRV6_VPN or VLL_SERVICE,
     * giving the keys looked up in result.getTopics().
     */
    private static final String TOPIC = "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_%s_STREAM_MIN1._DEFAULT";

    /**
     * JUnit gives each test a fresh temporary folder, which is handed to PluginRun.
     */
    @TempDir
    Path dir;

    @Test
    void linkVpnAndServiceAggregatedFromBothDirections() throws Exception {
        // ab and ba are the two directions of pw1 in domain ptn. Only ba carries status 1 and
        // indiSta 1. The third message, ip, is pw2 in domain ip, and the single expected link
        // shows it is left out.
        String ab = monitor("pw1", "ptn", "A", "B", 100.0, 4, 0, 0);
        String ba = monitor("pw1", "ptn", "B", "A", 60.0, 6, 1, 1);
        String ip = monitor("pw2", "ip", "A", "B", 10.0, 0, 0, 0);
        PluginRunner.Result result = new PluginRun(dir).port("input", List.of(List.of(ab, ba, ip)))
                .run(VllE2EAggPlugin.class, "application.name=vll");

        List<String> links = result.getTopics().get(String.format(TOPIC, "SRV6_LINK"));
        // A null list is counted as size 0, so a missing topic fails with the list in the message
        // instead of throwing a NullPointerException.
        assertEquals(1, links == null ? 0 : links.size(), String.valueOf(links));
        JsonNode link = PluginRun.value(links.get(0));
        // The id joins the VPN id with the source and destination of the A-to-B result.
        // SD_TRAFFIC_RATE takes that direction's 100.0 and DS_TRAFFIC_RATE takes B-to-A's 60.0.
        assertEquals("pw1_A_B", link.path("id").asText(), link.toString());
        assertEquals(100.0, link.path("SD_TRAFFIC_RATE").asDouble(), 1e-9, link.toString());
        assertEquals(60.0, link.path("DS_TRAFFIC_RATE").asDouble(), 1e-9, link.toString());
        // Only ba has indiSta 1, so one count is over threshold, and STATUS 1 is the value
        // EnumSrvStatus gives POOR_QUALITY.
        assertEquals(1, link.path("PKT_LOSS_RATE_OVER_THRESHOLD_NUM").asInt(), link.toString());
        assertEquals(1, link.path("STATUS").asInt(), link.toString());

        List<String> vpns = result.getTopics().get(String.format(TOPIC, "SRV6_VPN"));
        assertFalse(vpns == null || vpns.isEmpty(), "no VPN result");
        JsonNode vpn = PluginRun.value(vpns.get(0));
        // NE_SIZE 2 counts nodes A and B, POOR_QUALITY_SIZE 1 counts the one poor link, and the
        // earliest abnormal time is the shared time_id of 60000.
        assertEquals(2, vpn.path("NE_SIZE").asInt(), vpn.toString());
        assertEquals(1, vpn.path("POOR_QUALITY_SIZE").asInt(), vpn.toString());
        assertEquals(60000L, vpn.path("EARLIEST_ABNORMAL_TIME").asLong(), vpn.toString());

        List<String> services = result.getTopics().get(String.format(TOPIC, "VLL_SERVICE"));
        assertFalse(services == null || services.isEmpty(), "no service result");
        JsonNode service = PluginRun.value(services.get(0));
        assertEquals("pw1", service.path("id").asText(), service.toString());
        assertEquals("svc-pw1", service.path("SERVICE_NAME").asText(), service.toString());
        // Packet loss is kept per direction: 4 comes from A-to-B and 6 from B-to-A.
        assertEquals(4, service.path("SUM_PKT_LOSS").asInt(), service.toString());
        assertEquals(6, service.path("DS_SUM_PKT_LOSS").asInt(), service.toString());
        assertEquals(1, service.path("STATUS").asInt(), service.toString());
    }

    /** One VLL monitor result of a pseudo-wire from one node to another. */
    private static String monitor(String vpnId, String domain, String src, String dst, double rate, long loss,
            int status, int indiSta) {
        // Values are joined in without escaping, so ids and names must not contain quotes. The
        // double rate is printed by Double.toString, so 60.0 appears as "60.0"; the second test
        // relies on that exact text.
        return "{\"time_id\": 60000, \"VPN_ID\": \"" + vpnId + "\", \"SERVICE_NAME\": \"svc-" + vpnId + "\","
                + " \"domainType\": \"" + domain + "\", \"SRC_NODE_ID\": \"" + src + "\", \"SRC_NODE_NAME\": \"" + src
                + "\", \"DST_NODE_ID\": \"" + dst + "\", \"DST_NODE_NAME\": \"" + dst + "\", \"MAX_TRAFFIC_RATE_L1\": "
                + rate + ", \"SUM_PKT_LOSS\": " + loss + ", \"STATUS\": " + status + ", \"indiSta\": " + indiSta
                + ", \"srcAccessArea1\": \"Country\"}";
    }

    @Test
    void linkAggregatedWhenOneDirectionHasNoL1Rate() throws Exception {
        String ab = monitor("pw1", "ptn", "A", "B", 100.0, 4, 0, 0);
        // Removes the L1 rate from the B-to-A message by matching its exact text. If monitor
        // changes field order or number format, the replace silently does nothing and the test
        // would no longer cover a missing rate.
        String ba = monitor("pw1", "ptn", "B", "A", 60.0, 6, 0, 0).replace(", \"MAX_TRAFFIC_RATE_L1\": 60.0", "");
        PluginRunner.Result result = new PluginRun(dir).port("input", List.of(List.of(ab, ba)))
                .run(VllE2EAggPlugin.class, "application.name=vll");

        List<String> links = result.getTopics().get(String.format(TOPIC, "SRV6_LINK"));
        assertEquals(1, links == null ? 0 : links.size(), String.valueOf(links));
        JsonNode link = PluginRun.value(links.get(0));
        assertEquals(100.0, link.path("SD_TRAFFIC_RATE").asDouble(), 1e-9, link.toString());
        // Either an absent field or a JSON null is accepted for the direction that had no rate.
        assertTrue(link.path("DS_TRAFFIC_RATE").isMissingNode() || link.path("DS_TRAFFIC_RATE").isNull(),
                link.toString());
    }
}
