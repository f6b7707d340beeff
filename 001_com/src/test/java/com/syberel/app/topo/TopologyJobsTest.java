/*
 * Runs the topology jobs of the started service end to end over HTTP and checks their answers,
 * playing the devices and the element manager where the jobs wait on them. Each test seeds
 * inventory through the shared NetworkStore or the service's own database, then calls a route with
 * RunningService.call. Long jobs answer a uuid at once; the test then posts the device results to
 * the result callbacks and polls the route's progress messages until one reaches 100 percent. The
 * store and database are shared by all tests, so lookups take the newest row or command and the
 * assertions allow for entries that other tests made.
 */
package com.syberel.app.topo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.syberel.sqmipranservice.RunningService;
import com.syberel.sqmipranwebsite.impl.LocatorSearchServiceDelegateImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The topology jobs of the started service: SRv6 locators, reroute, paths and their result callbacks, indicators,
 * the NodeB press topology and the link templates, on NEs, VPNs, tunnels and analytics-model entities of the example
 * network.
 */
class TopologyJobsTest {
    /**
     * Prefix of the app routes; each call appends a route such as "path/calcPath" or
     * "indicator/getLink".
     */
    private static final String W = "/rest/app/sqm_ipran/v1/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Looks a bean up by type in the started service's context, so the test reaches the same
     * DataSource and delegate instances that the routes use.
     */
    private static <T> T bean(Class<T> type) throws Exception {
        return RunningService.get().getContext().getBean(type);
    }

    /**
     * URL-encodes a JSON parameter in UTF-8; its braces and quotes are not legal in a URI query,
     * so qryParam values must pass through here.
     */
    private static String q(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Polls a progress route until a message of 100 percent arrives; returns all messages. */
    private static JsonNode progress(String route, String uuid) throws Exception {
        // Uses 60 tries, which at 500 ms a try waits about 30 seconds.
        return progress(route, uuid, 60);
    }

    /**
     * Each try reads the whole message list again, and a single message of 100 percent ends the
     * wait; after the last try the latest list is returned anyway, so the caller's assertion
     * prints what did arrive, and zero tries give null.
     */
    private static JsonNode progress(String route, String uuid, int tries) throws Exception {
        JsonNode msgs = null;
        for (int i = 0; i < tries; i++) {
            // The progress route answers a JSON array of messages for the uuid, each with its own
            // percent.
            msgs = MAPPER.readTree(RunningService.call("GET", W + route + "/progress?uuid=" + uuid, null).body());
            for (JsonNode m : msgs) {
                if (m.path("percent").asInt() == 100) {
                    return msgs;
                }
            }
            Thread.sleep(500);
        }
        return msgs;
    }

    /**
     * A body without a uuid field gives an empty string, not an error, because path and asText
     * stand in for missing nodes.
     */
    private static String uuidOf(HttpResponse<String> r) throws Exception {
        return MAPPER.readTree(r.body()).path("uuid").asText();
    }

    /**
     * Both NEs are looked up in one request; the answer holds one entry per NE with its locators.
     */
    @Test
    void locatorsOfTheNesOfAService() throws Exception {
        HttpResponse<String> r = RunningService.call("POST", W + "locatorsearch/getLocator",
            "{\"neIds\":[\"ne-1\",\"ne-2\"]}");
        assertEquals(200, r.statusCode(), r.body());
        JsonNode nes = MAPPER.readTree(r.body()).path("neWithLocator");
        assertEquals(2, nes.size(), r.body());
        for (JsonNode ne : nes) {
            // Only ne-1 maps to loc-a, so any other NE id in the answer is checked against loc-b.
            String want = "ne-1".equals(ne.path("neId").asText()) ? "loc-a" : "loc-b";
            assertEquals(want, ne.path("locators").get(0).path("locatorName").asText(), r.body());
        }
        // an NE id over 255 characters is refused
        assertEquals(400, RunningService.call("POST", W + "locatorsearch/getLocator",
            "{\"neIds\":[\"" + "x".repeat(256) + "\"]}").statusCode());
    }

    /**
     * Calls the joining step directly, because a single running service answers as one owner only.
     */
    @Test
    void locatorAnswersOfSeveralOwnersAreJoined() throws Exception {
        // in the super scene each owner answers for its own NEs; every NE keeps its locators
        Method join = LocatorSearchServiceDelegateImpl.class.getDeclaredMethod("constructResult", List.class);
        // The method is found with getDeclaredMethod, so it may be non-public; setAccessible lets
        // the test invoke it regardless.
        join.setAccessible(true);
        // One owner's answer, with the NE id filled in through %s and an empty locator list; two
        // of them stand for two owners.
        String one = "{\"huawei-nce-segment-routing-ipv6:output\":{\"ne-locators\":{\"ne-locator\":"
            + "[{\"ne-id\":\"%s\",\"locators\":{\"locators\":[]}}]}}}";
        // The raw Map cast is unchecked and only walks the nested output, ne-locators and
        // ne-locator keys; two answers of one NE each must give a list of two.
        Map<String, Map<String, Map<String, List<?>>>> joined = (Map) join.invoke(
            bean(LocatorSearchServiceDelegateImpl.class), Arrays.asList(String.format(one, "ne-1"),
                String.format(one, "ne-2")));
        assertEquals(2, joined.get("huawei-nce-segment-routing-ipv6:output").get("ne-locators").get("ne-locator")
            .size());
    }

    @Test
    void rerouteSendsAMaintenancePolicyForTheVpnTunnels() throws Exception {
        // Two entries of one VPN: a NODE entry with its source and destination, and a BOTH entry
        // naming only the node.
        String body = "[{\"vpnName\":\"RAN-L3VPN\",\"srcNodeId\":\"ne-1\",\"dstNodeId\":\"ne-2\",\"faultNodeId\":\"ne-2\","
            + "\"interfaceId\":\"\",\"type\":\"NODE\"},{\"vpnName\":\"RAN-L3VPN\",\"faultNodeId\":\"ne-1\","
            + "\"interfaceId\":\"\",\"type\":\"BOTH\"}]";
        HttpResponse<String> r = RunningService.call("POST", W + "reroute", body);
        assertEquals(200, r.statusCode(), r.body());
        assertTrue(r.body().contains("success"), r.body());
        // NetworkStore records the commands sent to the pceoptimize service; the last one is taken
        // as this request's, since other tests may send reroutes as well.
        List<ObjectNode> sent = NetworkStore.get().commands("pceoptimize", "individualdown");
        JsonNode policy = sent.get(sent.size() - 1).path("body");
        // The VPN's tunnel in the inventory is trail-1, so its OID is the one the policy must
        // carry.
        assertEquals("trail-1", policy.path("tunnelList").get(0).path("tunnelOid").asText(), policy.toString());
        JsonNode objs = policy.path("maintainList");
        // One maintain object per request entry, in the request's order.
        assertEquals(2, objs.size(), policy.toString());
        assertEquals("ne-2", objs.get(0).path("nodeId").asText());
        // a node-only entry names no LTP (not the text "null"); an unknown type falls back to NODE
        assertTrue(objs.get(0).path("ltpId").isMissingNode() || objs.get(0).path("ltpId").isNull(), policy.toString());
        // The BOTH entry is the one expected to come out as NODE.
        assertEquals("NODE", objs.get(1).path("type").asText());
        // a VPN name the inventory does not know gives nothing
        assertEquals("", RunningService.call("POST", W + "reroute", body.replace("RAN-L3VPN", "NO-SUCH")).body());
    }

    /** Starts a path whose hops come from a trace the test answers as the device; gives the request's uuid. */
    private static String tracedPath(String param, String... hops) throws Exception {
        // Starts the path job first; the job creates a trace test whose row appears in the
        // database a little later.
        String uuid = uuidOf(RunningService.call("POST", W + "path/calcPath?qryParam=" + q(param), null));
        JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
        Long testId = null;
        for (int i = 0; i < 40 && testId == null; i++) {
            Thread.sleep(250);
            // Newest row first, since other tests may trace to the same target address.
            List<Long> ids = db.queryForList("SELECT id FROM TraceTest WHERE targetAddress = ? ORDER BY id DESC",
                Long.class, MAPPER.readTree(param).path("targetDevIp").asText());
            // With no row after 40 tries of 250 ms, about 10 seconds, testId stays null.
            testId = ids.isEmpty() ? null : ids.get(0);
        }
        // One hop of a trace result; the @class field names the result type the callback reads,
        // and %d, %d, %s, %s take the test id, hop count, address and finished flag.
        String hop = "{\"@class\":\"com.huawei.sqm.network.result.TraceTestResultDetail\",\"testType\":\"ICMPTRACE\","
            + "\"testId\":%d,\"curHopCount\":%d,\"address\":\"%s\",\"testFinished\":\"%s\"}";
        for (int i = 0; i < hops.length; i++) {
            RunningService.call("POST", "/rest/app/sqm_topo/v1/rtp/result", String.format(hop, testId, i + 1, hops[i],
                i == hops.length - 1 ? "FINISH" : "UNFINISHED"));
        }
        // The caller polls the path progress with this uuid to read the result.
        return uuid;
    }

    @Test
    void nativeIpPathFromTheHopsOfATrace() throws Exception {
        // NATIVEIP makes the path come from the trace alone.
        String p = "{\"srcDevId\":\"ne-1\",\"srcDeviceType\":\"NE\",\"sourceAddress\":\"192.168.1.1\","
            + "\"targetDevIp\":\"192.168.2.3\",\"targetDevId\":\"ne-3\",\"networkType\":\"NATIVEIP\"}";
        // the device answers hop by hop through the result callback
        String uuid = tracedPath(p, "192.168.1.2", "192.168.2.3");
        // The hop addresses resolve to ne-2 and ne-3, which the success message must name.
        JsonNode msgs = progress("path", uuid);
        String all = msgs.toString();
        assertTrue(all.contains("calcPathSuccess"), all);
        assertTrue(all.contains("ne-2") && all.contains("ne-3"), all);

        // the inventory uuid of a NodeB by its data-source id; other resource types are not looked up
        NetworkStore.get().byId("Nodeb", "nodeb-1").put("dsrcResID", "5001");
        // The dsrcResID set on nodeb-1 just above is what the lookup finds.
        assertEquals("{\"uuid\":\"nodeb-1\"}", RunningService.call("GET", W
            + "path/getUUIDbyDsrcResID?dsrcResID=5001&resType=Nodeb", null).body());
        // An NE type answers an empty object even for an id that exists.
        assertEquals("{}", RunningService.call("GET", W + "path/getUUIDbyDsrcResID?dsrcResID=1001&resType=NE", null).body());

        // without a target address nothing is calculated
        String bad = uuidOf(RunningService.call("POST", W + "path/calcPath?qryParam="
            + q(p.replace("192.168.2.3", "")), null));
        // The job still answers a uuid; the refusal arrives as a progress message rather than as
        // an HTTP error.
        assertTrue(progress("path", bad).toString().contains("calcPathFail"));
    }

    @Test
    void indicatorOfAPathFromAnOnDemandPing() throws Exception {
        // A probe as source with ICMPJITTER makes the job run an on-demand jitter test instead of
        // a trace.
        String p = "{\"srcDevId\":\"probe-1\",\"srcDeviceType\":\"NEU200\",\"sourceAddress\":\"10.1.0.10\","
            + "\"targetDevIp\":\"192.168.2.3\",\"targetDevId\":\"ne-3\",\"testType\":\"ICMPJITTER\"}";
        // The indicator route answers a uuid at once and reports the result through its progress
        // messages.
        String uuid = uuidOf(RunningService.call("GET", W + "indicator/getIndicator?qryParam=" + q(p), null));
        JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
        Long testId = null;
        // Waits up to 40 tries of 250 ms for the jitter test row towards the target address,
        // newest first.
        for (int i = 0; i < 40 && testId == null; i++) {
            Thread.sleep(250);
            List<Long> ids = db.queryForList("SELECT id FROM IcmpJitterTest WHERE targetAddress = ? ORDER BY id DESC",
                Long.class, "192.168.2.3");
            testId = ids.isEmpty() ? null : ids.get(0);
        }
        // Posts the device's jitter result for that test id; the callback must accept it with 200.
        assertEquals(200, RunningService.call("POST", "/rest/app/sqm_topo/v1/rtp/result",
            "{\"@class\":\"com.huawei.sqm.network.result.IcmpJitterTestResult\",\"testType\":\"ICMPJITTER\",\"testId\":"
                + testId + ",\"delay\":3.5,\"jitter\":0.25,\"packetLossRatio\":1.5}").statusCode());
        String all = progress("indicator", uuid).toString();
        assertTrue(all.contains("ICMPJITTER") && all.contains(String.valueOf(testId)), all);
        // The result sits inside the messages as an escaped JSON string, so its quotes appear as
        // \" in the text; dropping the backslashes lets the plain substring match.
        String flat = all.replace("\\", "");
        assertTrue(flat.contains("\"delay\":3.5,\"jitter\":0.25,\"packetLossRatio\":1.5"), all);
        // the IGP links along the devices of a path
        HttpResponse<String> links = RunningService.call("POST", W + "indicator/getUuids?resType=2011",
            "{\"devs\":[{\"uuid\":\"ne-1\",\"outPortName\":\"GigabitEthernet0/1/0\"},{\"uuid\":\"ne-2\","
                + "\"inPortName\":\"GigabitEthernet0/1/1\",\"outPortName\":\"GigabitEthernet0/1/1\"},"
                + "{\"uuid\":\"ne-3\",\"inPortName\":\"GigabitEthernet0/2/0\"}]}");
        // Consecutive devices pair an out port with the next in port: ne-1 to ne-2 gives link-1
        // and ne-2 to ne-3 gives link-2.
        assertEquals("[\"link-1\",\"link-2\"]", links.body());
        // the indicators of an IGP link along the path, from its history
        NetworkStore.get().add("performance", (ObjectNode) MAPPER.readTree("{\"type\":\"2011\",\"resId\":\"link-1\",\"time\":"
            + (System.currentTimeMillis() - 60000) + ",\"inventory\":{\"res_ins_id\":\"link-1\"},"
            + "\"data\":{\"10009\":3.456,\"10010\":0.5}}"));
        // A history row of link-1 from one minute ago with two counters; time=0 is passed to the
        // route, and the link comes from the IGPLINK out link of ne-1.
        String got = RunningService.call("POST", W + "indicator/getLink?time=0", "{\"devs\":[{\"uuid\":\"ne-1\","
            + "\"outPortName\":\"GigabitEthernet0/1/0\",\"outLinkType\":\"IGPLINK\"},{\"uuid\":\"ne-2\","
            + "\"inPortName\":\"GigabitEthernet0/1/1\"}]}").body();
        JsonNode link = MAPPER.readTree(got).get(0);
        assertEquals("ne-2", link.path("toDevId").asText(), got);
        assertEquals(2, link.path("indicators").size(), got);
        // Two indicators come back for the two counters, and the second carries 0.5, the value
        // under 10010.
        assertEquals(0.5, link.path("indicators").get(1).path("value").asDouble(), got);
    }

    @Test
    void indicatorsOfARadioLinkCarryTheRadioType() throws Exception {
        // A radio link between the out port of ne-2 and the in port of ne-3, the pair the request
        // below names.
        NetworkStore.get().add("RadioLink", (ObjectNode) MAPPER.readTree("{\"uuid\":\"radio-1\",\"aEndDeviceID\":"
            + "\"ne-2\",\"zEndDeviceID\":\"ne-3\",\"aEndInterfaceName\":\"GigabitEthernet0/1/1\","
            + "\"zEndInterfaceName\":\"GigabitEthernet0/2/0\"}"));
        // History of type 6007 for the radio link with one counter, 10080.
        NetworkStore.get().add("performance", (ObjectNode) MAPPER.readTree("{\"type\":\"6007\",\"resId\":\"radio-1\","
            + "\"time\":" + (System.currentTimeMillis() - 60000) + ",\"inventory\":{\"res_ins_id\":\"radio-1\"},"
            + "\"data\":{\"10080\":2.0}}"));
        String got = RunningService.call("POST", W + "indicator/getLink?time=0", "{\"devs\":[{\"uuid\":\"ne-2\","
            + "\"outPortName\":\"GigabitEthernet0/1/1\",\"outLinkType\":\"RADIOLINK\"},{\"uuid\":\"ne-3\","
            + "\"inPortName\":\"GigabitEthernet0/2/0\"}]}").body();
        // The link's first indicator must carry both the counter id and the resource type of the
        // radio row.
        JsonNode indicator = MAPPER.readTree(got).get(0).path("indicators").get(0);
        assertEquals(10080, indicator.path("indicatorId").asInt(), got);
        assertEquals(6007, indicator.path("resType").asInt(), got);
    }

    @Test
    void neLinksImportedFromTheTemplateWorkbook() throws Exception {
        // the workbook made at start from its JSON definition
        HttpResponse<byte[]> got = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
            "http://127.0.0.1:" + RunningService.get().getPort() + W + "linktemplate/download?templateName=NeLink"))
            .build(), HttpResponse.BodyHandlers.ofByteArray());
        // The template must exist at start; the download fails otherwise.
        assertEquals(200, got.statusCode());
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(got.body()))) {
            Sheet sheet = book.getSheetAt(0);
            // One good row, one row naming an NE the inventory lacks and one without a destination
            // interface.
            String[][] rows = {{"PE-A", "GigabitEthernet0/1/0", "CSG-1", "GigabitEthernet0/2/0"},
                {"NO-SUCH-NE", "GigabitEthernet0/1/0", "CSG-1", "GigabitEthernet0/2/0"},
                {"PE-A", "GigabitEthernet0/1/0", "CSG-1", ""}};
            for (String[] values : rows) {
                // Appends below whatever rows the template already has, so its header rows stay in
                // place.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                for (int c = 0; c < values.length; c++) {
                    row.createCell(c).setCellValue(values[c]);
                }
            }
            book.write(filled);
        }
        // The uuid under which the import reports its progress.
        String uuid = uuidOf(RunningService.call("POST", W + "linktemplate/genUUID", null));
        HttpResponse<String> r = HttpClient.newHttpClient().send(RunningService.upload(W
            + "linktemplate/template?templateName=NeLink&uuid=" + uuid, filled.toByteArray()).build(),
            HttpResponse.BodyHandlers.ofString());
        // rows naming an unknown NE or no destination interface count as errors; the good row is still added
        assertTrue(r.body().contains("failed"), r.body());
        JsonNode msgs = progress("linktemplate", uuid);
        // The sheet message carries the counts for the three rows, one added and two refused.
        assertTrue(msgs.toString().contains("[\"sqm.app.topo.sheet.name.link\",\"3\",\"1\",\"2\"]"), msgs.toString());
        // Only the good row may have made a link from PE-A to CSG-1.
        List<ObjectNode> added = NetworkStore.get().find("IPLink", l -> "PE-A".equals(l.path("aEndDeviceName").asText())
            && "CSG-1".equals(l.path("zEndDeviceName").asText()));
        assertEquals(1, added.size());
        // The destination interface name of CSG-1 is resolved to its inventory id.
        assertEquals("if-3", added.get(0).path("zEndInterfaceID").asText());
        // The import also made IGP links marked with source SQM; removing them keeps the shared
        // store as the other tests expect, and the assertion requires that at least one was there.
        assertTrue(NetworkStore.get().remove("IGPLink", l -> "SQM".equals(l.path("dsrcID").asText())));
    }

    /**
     * A termination point as the element manager reports it; neID 0 with empty names stands for an
     * open end.
     */
    private static String tp(int neId, String dev, String port) {
        return "{\"oBaseInfo\":{\"iNodeType\":0,\"neID\":" + neId + ",\"strDevName\":\"" + dev + "\",\"strIfName\":\""
            + port + "\"}}";
    }

    /** Starts an HVPN (ATN_CX) path; gives its uuid and the element manager's notification ("%d" open sessions). */
    private static String[] hvpnDiscovery() throws Exception {
        // ATN_CX makes the path job ask the element manager to discover the path.
        String p = "{\"srcDevId\":\"ne-1\",\"srcDeviceType\":\"NE\",\"sourceAddress\":\"192.168.1.1\","
            + "\"targetDevIp\":\"192.168.2.3\",\"targetDevId\":\"ne-3\",\"networkType\":\"ATN_CX\"}";
        // Counts earlier discovery commands so the wait below notices the one this call sends.
        int before = NetworkStore.get().commands("ems", "start_discover_ippath").size();
        String uuid = uuidOf(RunningService.call("POST", W + "path/calcPath?qryParam=" + q(p), null));
        List<ObjectNode> started = NetworkStore.get().commands("ems", "start_discover_ippath");
        for (int i = 0; i < 40 && started.size() == before; i++) {
            Thread.sleep(250);
            started = NetworkStore.get().commands("ems", "start_discover_ippath");
        }
        // The newest discovery command is this path's.
        ObjectNode discovery = started.get(started.size() - 1);
        // the element manager is sent the path request itself
        assertFalse(discovery.path("body").has("present"), discovery.toString());
        // The command id is the session id that the notification must echo in strSessionID.
        String session = discovery.path("id").asText();
        // Four links in flow order: an open end to PE-A, PE-A to PE-B, PE-B to CSG-1 and CSG-1 to
        // an open end, with neIDs 1001 to 1003.
        String links = "[" + String.join(",",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(0, "", "") + ",\"oDestTP\":" + tp(1001, "PE-A", "GigabitEthernet0/1/0") + "}",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(1001, "PE-A", "GigabitEthernet0/1/0") + ",\"oDestTP\":"
                + tp(1002, "PE-B", "GigabitEthernet0/1/1") + "}",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(1002, "PE-B", "GigabitEthernet0/1/1") + ",\"oDestTP\":"
                + tp(1003, "CSG-1", "GigabitEthernet0/2/0") + "}",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(1003, "CSG-1", "GigabitEthernet0/2/0") + ",\"oDestTP\":" + tp(0, "", "") + "}")
            + "]";
        // iSessionCnt is left as %d so each caller fills in how many sessions are still open.
        return new String[] {uuid, "{\"data\":{\"strSessionID\":\"" + session + "\",\"iSessionCnt\":%d,"
            + "\"mIPPath\":{\"polstUpFlowLink\":" + links + "}}}"};
    }

    @Test
    void hvpnPathFromTheElementManagersDiscovery() throws Exception {
        String[] started = hvpnDiscovery();
        String note = started[1];
        // a notification with sessions still open is not the final one and is dropped
        assertEquals(200, RunningService.call("POST", W + "pathrecovery/receivePathResult",
            "[" + String.format(note, 1) + "]").statusCode());
        // With zero sessions open the notification is final and finishes the path.
        RunningService.call("POST", W + "pathrecovery/receivePathResult", "[" + String.format(note, 0) + "]");
        String all = progress("path", started[0]).toString();
        assertTrue(all.contains("calcPathSuccess"), all);
        // The NEs appear as JSON strings inside the escaped message text; their first occurrences
        // must follow the order of the links.
        assertTrue(all.indexOf("\\\"ne-1\\\"") < all.indexOf("\\\"ne-2\\\"")
            && all.indexOf("\\\"ne-2\\\"") < all.indexOf("\\\"ne-3\\\""), all);
    }

    @Test
    void hvpnPathFromTheChangeRecordsThePullerFetches() throws Exception {
        // the element manager keeps the final notification among its change records; the puller (each second from 100 s
        // after the start) fetches it while the path waits (up to 2 minutes) and hands it to the HVPN listener
        String[] started = hvpnDiscovery();
        // The final notification, zero sessions open, is placed where the puller reads change
        // records instead of being posted.
        NetworkStore.get().add("changeRecords", (ObjectNode) MAPPER.readTree(String.format(started[1], 0)));
        // 260 tries of 500 ms, about 130 seconds, cover the puller's delayed start and its first
        // fetches.
        String all = progress("path", started[0], 260).toString();
        assertTrue(all.contains("calcPathSuccess"), all);
        // The fetched record is taken out of the store, leaving none behind.
        assertTrue(NetworkStore.get().all("changeRecords").isEmpty());
    }

    @Test
    void nodebPressTopologyQueries() throws Exception {
        // a NodeB without TWAMP tests towards it has no topology to sync
        assertEquals("fail", RunningService.call("POST", W + "nodebpresstopo/synTopo?nodebId=nodeb-1&nodebIp=172.16.0.99",
            null).body());
        // port indicators: only the listed periods are taken, an empty one is refused like any other
        assertEquals("{}", RunningService.call("POST", W + "nodebpresstopo/portIndicator?period=60&beginTime=0&endTime=1",
            "[\"if-1\",\"if-2\"]").body());
        // An empty period is answered with 200 and an empty body, as the test comment above says
        // of any unlisted period.
        HttpResponse<String> noPeriod = RunningService.call("POST", W + "nodebpresstopo/portIndicator?period=&beginTime=0",
            "[\"if-1\"]");
        assertEquals(200, noPeriod.statusCode(), noPeriod.body());
        assertEquals("", noPeriod.body());
        // quality indicators of the NEs of a topology in a time window, keyed by NE; TWAMP tests towards the ports
        // (other tests may have made some) have no results in this window; a topology without NEs gives nothing
        HttpResponse<String> quality = RunningService.call("POST", W
            + "nodebpresstopo/queryQualityIndicator?startTime=0&endTime=1&period=60",
            "{\"devs\":[{\"invid\":\"ne-1\",\"id\":\"ne-1\",\"ordinal\":0,\"outPortId\":\"if-1\"},"
                + "{\"invid\":\"ne-2\",\"id\":\"ne-2\",\"ordinal\":1,\"inPortId\":\"if-2\"}]}");
        // Only the NE given an inPortId, ne-2, appears in the answer, and it holds no values for
        // this window.
        assertEquals("{\"ne-2\":{}}", quality.body());
        // Without devices the route answers 200 with an empty body.
        HttpResponse<String> empty = RunningService.call("POST", W + "nodebpresstopo/queryQualityIndicator", "{\"devs\":[]}");
        assertEquals(200, empty.statusCode(), empty.body());
        assertEquals("", empty.body());
    }

    @Test
    void nodebPressTopologySyncedFromTwampTest() throws Exception {
        // a NodeB row written as a fixture (adding NodeBs meets the licence refusal), its address made from its id
        long id = 950_000 + System.nanoTime() % 10_000;
        // Builds a 10.95.x.y address from the id: for id 950123, 950123 / 256 % 256 is 127 and
        // 950123 % 256 is 107, giving 10.95.127.107.
        String ip = "10.95." + id / 256 % 256 + "." + id % 256;
        // TWAMP port 862, no negotiation and self-learn flag 0 are the fixed values of this
        // fixture row.
        new JdbcTemplate(bean(javax.sql.DataSource.class)).update("INSERT INTO NodeB (id, name, ipAddr, twampServerPort,"
            + " negotiate, selfLearnFlag) VALUES (?, ?, ?, 862, FALSE, 0)", id, "press-" + id, ip);
        // a TWAMP test from PE-A towards the NodeB, made from the website side
        HttpResponse<String> created = RunningService.call("POST", "/rest/app/sqm_network/v1/twampmgr/createOnNE",
            "{\"src\":[{\"srcDeviceId\":\"ne-1\",\"srcDeviceIfId\":\"if-1\",\"sourceAddress\":\"192.168.1.1\","
                + "\"srcDeviceIFName\":\"GigabitEthernet0/1/0\",\"ipType\":\"IPV4\"}],\"dest\":{\"atns\":[],\"rtns\":[],"
                + "\"thirdPartys\":[],\"rawips\":[],\"nodebs\":[{\"targetDeviceId\":\"" + id + "\"}]},\"param\":{"
                + "\"nickName\":\"press\",\"senderType\":\"CONTINUAL\",\"twampPeriod\":\"INTERVAL1S\",\"timeout\":5,"
                + "\"dataSize\":128,\"dsField\":0}}");
        // The website side answers success as a boolean field, which must be true before the sync
        // can find the test.
        assertTrue(MAPPER.readTree(created.body()).path("success").asBoolean(), created.body());
        // the sync traces towards the NodeB and waits: the test answers the trace hop by hop as the devices
        java.util.concurrent.CompletableFuture<HttpResponse<String>> sync = java.util.concurrent.CompletableFuture
            .supplyAsync(() -> {
                // The sync call blocks until the trace finishes, so it runs on another thread
                // while this one answers the hops.
                try {
                    return RunningService.call("POST", W + "nodebpresstopo/synTopo?nodebId=" + id + "&nodebIp=" + ip, null);
                } catch (Exception e) {
                    // Wrapped because a Supplier cannot throw a checked exception; get below
                    // rethrows it.
                    throw new IllegalStateException(e);
                }
            });
        JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
        List<Long> trace = List.of();
        // Waits up to 80 tries of 250 ms for the sync's trace to the NodeB's address.
        for (int i = 0; i < 80 && trace.isEmpty(); i++) {
            Thread.sleep(250);
            trace = db.queryForList("SELECT id FROM TraceTest WHERE targetAddress = ?", Long.class, ip);
        }
        // The address is new to this run, so exactly one trace may target it.
        assertEquals(1, trace.size());
        String hop = "{\"@class\":\"com.huawei.sqm.network.result.TraceTestResultDetail\",\"testType\":\"ICMPTRACE\","
            + "\"testId\":%d,\"curHopCount\":%d,\"address\":\"%s\",\"testFinished\":\"%s\"}";
        // Two NE hops, then the NodeB's own address as the last, finished hop.
        String[] hops = {"192.168.1.2", "192.168.2.3", ip};
        for (int i = 0; i < hops.length; i++) {
            RunningService.call("POST", "/rest/app/sqm_topo/v1/rtp/result", String.format(hop, trace.get(0), i + 1, hops[i],
                i == hops.length - 1 ? "FINISH" : "UNFINISHED"));
        }
        // The sync must finish within 60 seconds once the last hop is in.
        assertEquals("success", sync.get(60, java.util.concurrent.TimeUnit.SECONDS).body());
        // the stored topology, read back: the traced NEs in order up to the NodeB, joined by their links
        JsonNode topo = MAPPER.readTree(RunningService.call("GET", W + "nodebpresstopo/getCrossdominTopo?nodebId=" + id
            + "&nodebIp=" + ip, null).body());
        // One topology for the NodeB, with status 0.
        assertEquals(1, topo.size(), topo.toString());
        assertEquals(0, topo.get(0).path("status").asInt(), topo.toString());
        assertEquals(String.valueOf(id), topo.get(0).path("id").asText());
        StringBuilder devs = new StringBuilder();
        topo.get(0).path("devs").forEach(d -> devs.append(d.path("invid").asText()).append(' '));
        assertEquals("ne-1 ne-2 ne-3 " + id + " ", devs.toString());
        StringBuilder links = new StringBuilder();
        topo.get(0).path("links").forEach(l -> links.append(l.path("invid").asText()).append(' '));
        // Three NEs and the NodeB are joined by two links, between the NE pairs only.
        assertEquals("link-1 link-2 ", links.toString());
    }

    @Test
    void nodebTopoWorkbookImportedAndExported() throws Exception {
        // the workbook made at start from nodebTopo.json
        RunningService.get();
        // The template folder under the deployment root and app name, where the workbook is
        // written at start.
        java.nio.file.Path made = java.nio.file.Paths.get(com.huawei.bsp.deploy.util.DefaultEnvUtil.getOssRoot(), "apps",
            com.huawei.bsp.deploy.util.DefaultEnvUtil.getAppName(), "module/sqm_app_topo/com.syberel.app.topo/config/exportTemplate");
        // listFiles gives null when the folder does not exist, which the assertion below covers.
        java.io.File[] books = made.toFile().listFiles((dir, name) -> name.equals("nodebTopo.xlsx"));
        assertTrue(books != null && books.length == 1, made.toString());
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(books[0])) {
            Sheet sheet = book.getSheetAt(0);
            // One address of a NodeB in the inventory and one that no NodeB has.
            for (String ip : new String[] {"172.16.0.11", "10.9.9.9"}) {
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                // The address goes in column 0 and a name in column 1.
                row.createCell(0).setCellValue(ip);
                row.createCell(1).setCellValue("nb");
            }
            book.write(filled);
        }
        // The link template route hands out the uuid that this import reports its progress under.
        String uuid = uuidOf(RunningService.call("POST", W + "linktemplate/genUUID", null));
        HttpResponse<String> r = HttpClient.newHttpClient().send(RunningService.upload(W
            + "nodebpresstopo/exportTopo?period=3600&uuid=" + uuid, filled.toByteArray()).build(),
            HttpResponse.BodyHandlers.ofString());
        assertTrue(r.body().contains("success"), r.body());
        // an address no NodeB has is reported
        String msgs = RunningService.call("GET", W + "linktemplate/progress?uuid=" + uuid, null).body();
        // The unknown address is named in the progress messages.
        assertTrue(msgs.contains("notFoundNodebIp") && msgs.contains("10.9.9.9"), msgs);
        HttpResponse<byte[]> got = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
            "http://127.0.0.1:" + RunningService.get().getPort() + W + "nodebpresstopo/downloadTopo")).build(),
            HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, got.statusCode());
        try (Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(new ByteArrayInputStream(got.body()))) {
            Sheet sheet = book.getSheetAt(0);
            // Last row index 1 means a header and one data row, so only the known NodeB was
            // exported.
            assertEquals(1, sheet.getLastRowNum());
            // The name comes from the inventory, not the "nb" given in the upload.
            assertEquals("NodeB-0001", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("172.16.0.11", sheet.getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    void l3vpnPathAlongTheTunnelsOfTheVpn() throws Exception {
        NetworkStore store = NetworkStore.get();
        // The VPN's commonuuid is what the tunnels below refer to through vpnId.
        store.upsert("L3VPNService", (ObjectNode) MAPPER.readTree(
            "{\"id\":\"l3-1\",\"uuid\":\"l3-1\",\"commonuuid\":\"cl3-1\",\"res_ins_id\":\"3001\"}"));
        // A tunnel of that VPN from cif-1 to cif-3.
        store.upsert("tunnels", (ObjectNode) MAPPER.readTree("{\"id\":\"trail-13\",\"vpnId\":\"cl3-1\","
            + "\"ingressLtpId\":\"cif-1\",\"egressLtpId\":\"cif-3\"}"));
        // Relates the trail to tnl-13, whose path history follows.
        store.upsert("TrailUsesLTP", (ObjectNode) MAPPER.readTree(
            "{\"id\":\"rel-13\",\"source_Instance_Id\":\"trail-13\",\"target_Instance_Id\":\"tnl-13\"}"));
        // One recorded path at time 0 with hops over if-1, if-2 and if-3.
        store.upsert("tunnelPathHistory", (ObjectNode) MAPPER.readTree("{\"id\":\"tph-13\",\"tunnelId\":\"tnl-13\","
            + "\"time\":0,\"tunnelPaths\":[{\"tunnelPathId\":\"p1\",\"tunnelhops\":[{\"hopIndex\":1,\"outPortId\":\"if-1\"},"
            + "{\"hopIndex\":2,\"inPortId\":\"if-2\"},{\"hopIndex\":3,\"inPortId\":\"if-3\"}]}]}"));
        // L3VPN makes the path follow the tunnels of the named service; time is 1.
        String p = "{\"srcDevId\":\"ne-1\",\"srcDeviceType\":\"NE\",\"sourceAddress\":\"192.168.1.1\",\"l3VpnServiceID\":\"l3-1\","
            + "\"targetDevIp\":\"192.168.2.3\",\"targetDevId\":\"ne-3\",\"networkType\":\"L3VPN\",\"time\":1}";
        String all = progress("path", uuidOf(RunningService.call("POST", W + "path/calcPath?qryParam=" + q(p), null)))
            .toString();
        // The path must run PE-A, PE-B, CSG-1, checked by the first occurrence of each name.
        assertTrue(all.contains("calcPathSuccess"), all);
        assertTrue(all.indexOf("PE-A") < all.indexOf("PE-B") && all.indexOf("PE-B") < all.indexOf("CSG-1"), all);
        // the tunnels of the VPN in both directions between the two interfaces
        assertEquals("[{\"tunnelIds\":[\"trail-13\"]},{\"tunnelIds\":null}]",
            RunningService.call("GET", W + "path/getL3VPNTnList?qryParam=" + q(p), null).body());
        // a VPN the inventory does not know has no tunnels to follow
        assertTrue(progress("path", uuidOf(RunningService.call("POST", W + "path/calcPath?qryParam="
            + q(p.replace("l3-1", "l3-404")), null))).toString().contains("calcPathFail"));
    }

    @Test
    void rtnPathBeyondTheLastTracedCx() throws Exception {
        // the trace ends at PE-B; the HVPN leg reaches it, the RTN target behind it is added after
        String p = "{\"srcDevId\":\"ne-1\",\"srcDeviceType\":\"NE\",\"sourceAddress\":\"192.168.1.1\",\"targetDevIp\":\"192.168.2.30\","
            + "\"targetDevId\":\"ne-3\",\"targetDevType\":\"RTN\",\"targetDeviceIfName\":\"GigabitEthernet0/2/0\",\"networkType\":\"RTN_CX\"}";
        // Counts earlier discovery commands; the RTN case also starts one.
        int before = NetworkStore.get().commands("ems", "start_discover_ippath").size();
        // The trace gives only the first hop, reaching PE-B.
        String uuid = tracedPath(p, "192.168.1.2");
        List<ObjectNode> started = NetworkStore.get().commands("ems", "start_discover_ippath");
        for (int i = 0; i < 40 && started.size() == before; i++) {
            Thread.sleep(250);
            started = NetworkStore.get().commands("ems", "start_discover_ippath");
        }
        // The discovery reaches PE-B and ends there with an open end.
        String links = "[" + String.join(",",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(0, "", "") + ",\"oDestTP\":" + tp(1001, "PE-A", "GigabitEthernet0/1/0") + "}",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(1001, "PE-A", "GigabitEthernet0/1/0") + ",\"oDestTP\":"
                + tp(1002, "PE-B", "GigabitEthernet0/1/1") + "}",
            "{\"iLinkType\":0,\"oSrcTP\":" + tp(1002, "PE-B", "GigabitEthernet0/1/1") + ",\"oDestTP\":" + tp(0, "", "") + "}") + "]";
        // A final notification, zero sessions open, for the newest discovery session.
        RunningService.call("POST", W + "pathrecovery/receivePathResult", "[{\"data\":{\"strSessionID\":\""
            + started.get(started.size() - 1).path("id").asText() + "\",\"iSessionCnt\":0,\"mIPPath\":{\"polstUpFlowLink\":"
            + links + "}}}]");
        String all = progress("path", uuid).toString();
        assertTrue(all.contains("calcPathSuccess"), all);
        // CSG-1 is expected after PE-B, added after the discovered part.
        assertTrue(all.indexOf("PE-A") < all.indexOf("PE-B") && all.indexOf("PE-B") < all.indexOf("CSG-1"), all);
    }

    @Test
    void ptnPathFromATraceToAnL2Ptn() throws Exception {
        // no PW trail reaches the L2 PTN, so the path ends with the last L3 hop and the target's port
        String p = "{\"srcDevId\":\"ne-1\",\"srcDeviceType\":\"NE\",\"sourceAddress\":\"192.168.1.1\",\"targetDevIp\":\"192.168.2.31\","
            + "\"targetDevId\":\"ne-3\",\"targetDevType\":\"L2PTN\",\"targetDeviceIfName\":\"GigabitEthernet0/2/0\",\"networkType\":\"PTN\"}";
        // The trace reaches ne-3's address; the target is of type L2PTN.
        String all = progress("path", tracedPath(p, "192.168.1.2", "192.168.2.3")).toString();
        assertTrue(all.contains("calcPathSuccess"), all);
        assertTrue(all.indexOf("PE-B") >= 0 && all.indexOf("PE-B") < all.indexOf("CSG-1"), all);
    }

    @Test
    void locatorsOfAServiceTheInventoryDoesNotHold() throws Exception {
        // no service names the locators to keep, so each NE keeps all of its own
        HttpResponse<String> r = RunningService.call("POST", W + "locatorsearch/getLocator",
            "{\"neIds\":[\"ne-1\",\"ne-2\"],\"serviceId\":\"svc-404\"}");
        // An unknown service id still answers 200 for both NEs.
        assertEquals(200, r.statusCode(), r.body());
        assertEquals(2, MAPPER.readTree(r.body()).path("neWithLocator").size(), r.body());
    }

    @Test
    void rerouteAroundAFaultNodeTheInventoryDoesNotHold() throws Exception {
        HttpResponse<String> r = RunningService.call("POST", W + "reroute", "[{\"vpnName\":\"RAN-L3VPN\","
            + "\"srcNodeId\":\"ne-1\",\"dstNodeId\":\"ne-2\",\"faultNodeId\":\"ne-404\",\"interfaceId\":\"\","
            + "\"type\":\"NODE\"}]");
        // The unknown node is still answered with success.
        assertEquals(200, r.statusCode(), r.body());
        assertTrue(r.body().contains("success"), r.body());
    }
}
