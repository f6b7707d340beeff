package com.huawei.sqm.plugin.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.runner.PluginRunner;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The iFIT records of one flow (head on NE 1, tail on NE 2) through the engine runner; the
 * head record of the flow picks the base-station, SRv6 VPN or VLL calculation. The records are
 * stamped a little ahead, so one calculation period of the run holds them (see GTPPluginTest).
 */
class IFITPluginTest {
    private static final String TOPIC = "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_%s_STREAM_MIN1._DEFAULT";

    /** The addresses of a flow from NodeB nb1 to its core network. */
    private static final String IPS = ", \"sourceIp\": \"10.0.0.1\", \"destinationIp\": \"10.0.0.2\", \"sourcePort\": 2152,"
            + " \"destinationPort\": 2152, \"protocol\": 17, \"sourceMask\": 32, \"destinationMask\": 32";

    private final long stamp = System.currentTimeMillis() + 12_000L;

    @TempDir
    Path dir;

    /**
     * A flow between a NodeB and its core network is a base-station flow, its result on the GTP
     * topic; with a transit record (NE 3) it is also measured hop by hop, the hops in TTL order.
     */
    @Test
    void baseStationFlowLossNodebAreasAndHops() throws Exception {
        String transit = record(7, false, 195, IPS).replace("\"ttl\": 253", "\"ttl\": 254")
                .replace("EGRESS\", \"resId\": \"2\", \"ifIndex\": 20", "TRANSIT\", \"resId\": \"3\", \"ifIndex\": 30");
        PluginRunner.Result result = new PluginRun(dir).nodebInventory()
                .port("input", Collections.nCopies(36, List.of(record(7, true, 200, IPS), transit,
                        record(7, false, 190, IPS), record(7, false, 190, IPS))))
                .run(IFITPlugin.class, "env=IP_IPRAN", "calcPeriodMs=2000", "bsEventParams={}");

        List<String> flows = result.getTopics().get(String.format(TOPIC, "GTPFLOW"));
        assertFalse(flows == null || flows.isEmpty(), "no base-station flow result");
        assertEquals("nb1", flows.get(0).substring(0, flows.get(0).indexOf(' ')));
        JsonNode rst = PluginRun.value(flows.get(0));
        // 200 packets sent at the head, 190 seen at the tail (the repeated tail counts once).
        assertEquals(10, rst.path("AVG_PKT_COUNT_LOSS").asInt(), rst.toString());
        assertEquals(5.0, rst.path("AVG_PKT_LOSS_RATE").asDouble(), 1e-9, rst.toString());
        assertEquals("ne-a", rst.path("srcAccessName").asText(), rst.toString());
        assertEquals("ne-b", rst.path("dstAccessName").asText(), rst.toString());
        assertEquals("Country", rst.path("dstAccessArea1").asText(), rst.toString());

        List<String> hops = result.getTopics().get(String.format(TOPIC, "IFIT_HOPBYHOP"));
        assertFalse(hops == null || hops.isEmpty(), "no hop-by-hop result");
        JsonNode first = PluginRun.value(hops.get(0));
        JsonNode second = PluginRun.value(hops.get(1));
        assertEquals("ttl", first.path("caculator").asText(), first.toString());
        assertEquals("1>3", first.path("srcNeId").asText() + ">" + first.path("dstNeId").asText(), first.toString());
        assertEquals(5, first.path("MAX_PKT_LOSS").asInt(), first.toString());
        assertEquals("3>2", second.path("srcNeId").asText() + ">" + second.path("dstNeId").asText(), second.toString());
        assertEquals(5 * 100.0 / 195, second.path("AVG_PKT_LOSS_RATE").asDouble(), 1e-9, second.toString());
    }

    /** A flow whose head names a locator is an SRv6 VPN flow, matched to its SRv6 monitor. */
    @Test
    void srv6VpnFlowMatchedToItsMonitor() throws Exception {
        String[] monitor = new String[40];
        Arrays.fill(monitor, "");
        monitor[0] = "vpn-s";
        monitor[3] = "L3VPN";
        monitor[4] = "1";
        monitor[12] = "10";
        monitor[16] = "2";
        monitor[30] = "2001:db8::";
        monitor[33] = "mon1";
        monitor[34] = "vrfA";
        monitor[35] = "vpn1";
        String vpn = ", \"locatorPrefix\": \"2001:db8::\", \"vpnName\": \"vrfA\"";
        PluginRunner.Result result = new PluginRun(dir)
                .dataset("TINYF_INV_MOBILECARRIER_SRV6_MONITOR/default/1/monitor.csv", String.join(",", monitor))
                .port("input", batches(record(8, true, 1000, vpn), record(8, false, 990, vpn)))
                .run(IFITPlugin.class, "env=IP_IPRAN", "calcPeriodMs=2000", "bsEventParams={}");

        List<String> monitors = result.getTopics().get(String.format(TOPIC, "SRV6_MONITOR"));
        assertFalse(monitors == null || monitors.isEmpty(), "no SRv6 monitor result");
        assertEquals("vpn1", monitors.get(0).substring(0, monitors.get(0).indexOf(' ')));
        JsonNode rst = PluginRun.value(monitors.get(0));
        assertEquals("mon1", rst.path("id").asText(), rst.toString());
        assertEquals("vpn-s", rst.path("VPN_NAME").asText(), rst.toString());
        assertEquals(10, rst.path("SUM_PKT_LOSS").asInt(), rst.toString());
        assertEquals(1.0, rst.path("AVG_PKT_LOSS_RATE").asDouble(), 1e-9, rst.toString());
    }

    /** In a PTN network a flow whose head has no source IP is a VLL flow, matched to its VLL monitor. */
    @Test
    void vllFlowMatchedToItsMonitorByTheSourceInterface() throws Exception {
        String[] intf = new String[17];
        Arrays.fill(intf, "");
        intf[0] = "if1";
        intf[7] = "GE0/0/1";
        intf[10] = "1";
        intf[14] = "10";
        intf[15] = "ifrss1";
        String[] monitor = new String[17];
        Arrays.fill(monitor, "");
        monitor[0] = "pw1";
        monitor[4] = "1";
        monitor[8] = "ifrss1";
        monitor[16] = "vll-a";
        PluginRunner.Result result = new PluginRun(dir)
                .dataset("TINYF_INV_MOBILECARRIER_INTERFACE/number_partition/1/if.csv", String.join(",", intf))
                .dataset("TINYF_INV_MOBILECARRIER_VLL_MONITOR/default/1/monitor.csv", String.join(",", monitor))
                // The head goes through tunnel 0x1b (SRTP inventory) and 0x1a (MPLS inventory), both in partition 1.
                .dataset("TINYF_INV_MOBILECARRIER_TUNNEL/number_partition/1/srtp.csv", "srtp-27,,,,1,,27")
                .dataset("csv_inventory_res_5009/default/1/mpls.csv", ",1,,,,mpls-26,,26")
                .port("input", batches(record(9, true, 400, ", \"tnlifindex\": \"1a,1b\""), record(9, false, 300, "")))
                .run(IFITPlugin.class, "env=IP_PTN", "calcPeriodMs=2000", "bsEventParams={}");

        List<String> vlls = result.getTopics().get(String.format(TOPIC, "VLL_MONITOR"));
        assertFalse(vlls == null || vlls.isEmpty(), "no VLL monitor result");
        assertEquals("vll-a", vlls.get(0).substring(0, vlls.get(0).indexOf(' ')));
        JsonNode rst = PluginRun.value(vlls.get(0));
        assertEquals("pw1", rst.path("VPN_ID").asText(), rst.toString());
        assertEquals(100, rst.path("SUM_PKT_LOSS").asInt(), rst.toString());
        assertEquals(25.0, rst.path("AVG_PKT_LOSS_RATE").asDouble(), 1e-9, rst.toString());
        assertTrue(rst.path("interfaces").asText().contains("1,mpls-26,1,if1,MPLS"), rst.toString());
    }

    /** The same records in every batch, the tail twice; only the batch acting on their period keeps them. */
    private static List<List<String>> batches(String head, String tail) {
        return Collections.nCopies(36, List.of(head, tail, tail));
    }

    /** A head (NE 1, interface 10, TTL 255) or tail (NE 2, interface 20, TTL 253) record of a flow in period 1. */
    private String record(long flowId, boolean head, long packets, String more) {
        return "{\"direction\": \"Direction_" + (head ? "INGRESS\", \"resId\": \"1\", \"ifIndex\": 10, \"packetCount\": "
                : "EGRESS\", \"resId\": \"2\", \"ifIndex\": 20, \"hopPacketCount\": ") + packets
                + (head ? ", \"byteCount\": " : ", \"hopByteCount\": ") + packets * 100
                + (head ? ", \"errorInfo\": 0, \"ttl\": 255" : ", \"hopErrorInfo\": 0, \"ttl\": 253") + ", \"flowId\": " + flowId
                + ", \"periodId\": 1, \"interval\": 1, \"kafkaTime\": " + stamp
                + ", \"timestampSecond\": 100, \"timestampNanosecond\": 0" + more + "}";
    }
}
