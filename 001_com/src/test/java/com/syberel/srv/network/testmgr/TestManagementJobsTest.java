package com.syberel.srv.network.testmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.syberel.sqmipranservice.RunningService;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * TWAMP tests created from the web side, run, queried and redeployed through the service's routes.
 */
class TestManagementJobsTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String W = "/rest/app/sqm_network/v1/";

    private static final String S = "/rest/svc/sqm_network/v1/";

    private static String q(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A request of the administrator (the user of the example network), as the web pages send it. */
    private static HttpResponse<String> admin(String method, String path, String body) throws Exception {
        return RunningService.call(method, path, body, "X-Auth-Token", "u-1", "X-User-Roles", "admin");
    }

    private static JsonNode call(String method, String path, String body) throws Exception {
        HttpResponse<String> r = admin(method, path, body);
        assertEquals(200, r.statusCode(), method + " " + path + ": " + r.body());
        return r.body().isEmpty() ? JSON.nullNode() : JSON.readTree(r.body());
    }

    /** The request headers of an operator, no administrator, whose area the platform gives in giveArea. */
    private static final String[] OPERATOR = {"X-Auth-Token", "u-area", "X-User-Roles", "operator"};

    /** The platform's operator u-area and its area, which holds the probe and CSG-1 (ne-3). */
    private static void giveArea() throws Exception {
        NetworkStore store = NetworkStore.get();
        store.upsert("users", (ObjectNode) JSON.readTree(
            "{\"id\":\"u-area\",\"name\":\"area\",\"areas\":[\"area-1\"]}"));
        store.upsert("ExternalProbe", (ObjectNode) JSON.readTree(
            "{\"uuid\":\"xprobe-1\",\"dsrcResID\":\"probe-1\",\"areaID\":\"area-1\"}"));
        store.byId("NE", "ne-3").put("areaID", "area-1");
    }

    private static void takeArea() {
        NetworkStore.get().remove("ExternalProbe", r -> "xprobe-1".equals(NetworkStore.id(r)));
        NetworkStore.get().byId("NE", "ne-3").remove("areaID");
    }

    private static JsonNode operator(String method, String path, String body) throws Exception {
        HttpResponse<String> r = RunningService.call(method, path, body, OPERATOR);
        assertEquals(200, r.statusCode(), method + " " + path + ": " + r.body());
        return r.body().isEmpty() ? JSON.nullNode() : JSON.readTree(r.body());
    }

    /** A TWAMP test body from PE-B to PE-A and CSG-1 every 5 minutes; no dest when dest is false. */
    private static String twampOnNe(String name, boolean dest) {
        return "{\"src\":[{\"srcDeviceId\":\"ne-2\",\"srcDeviceIfId\":\"if-2\",\"sourceAddress\":\"192.168.1.2\","
            + "\"srcDeviceIFName\":\"GigabitEthernet0/1/1\",\"ipType\":\"IPV4\"}]"
            + (dest ? ",\"dest\":{\"nodebs\":[],\"rtns\":[],\"thirdPartys\":[],\"rawips\":[],\"atns\":["
            + "{\"targetDeviceId\":\"ne-1\",\"targetDeviceIfId\":\"if-1\",\"ipType\":\"IPV4\"},"
            + "{\"targetDeviceId\":\"ne-3\",\"targetDeviceIfId\":\"if-3\",\"ipType\":\"IPV4\"}]}" : "")
            + ",\"param\":{\"nickName\":\"" + name + "\",\"senderType\":\"CONTINUAL\",\"twampPeriod\":\"INTERVAL1S\","
            + "\"frequency\":300,\"timeout\":5,\"dataSize\":128,\"dsField\":0}}";
    }

    /** Creates the two tests of twampOnNe from the web side and gives their ids. */
    private static List<Long> createTwamp(String name) throws Exception {
        JsonNode created = call("POST", W + "twampmgr/createOnNE", twampOnNe(name, true));
        assertTrue(created.path("success").asBoolean(), created.toString());
        List<Long> ids = new ArrayList<>();
        created.path("uuids").fieldNames().forEachRemaining(id -> ids.add(Long.valueOf(id)));
        assertEquals(2, ids.size(), created.toString());
        // the answer's map does not keep the order of creation: ids rise with it (PE-A's test first)
        ids.sort(null);
        return ids;
    }

    private static JsonNode getTest(long id) throws Exception {
        return call("GET", S + "testmgr/tests/TWAMP/" + id, null);
    }

    @Test
    void createAndModifyTwampTests() throws Exception {
        List<Long> ids = createTwamp("edit");
        JsonNode first = getTest(ids.get(0));
        assertEquals("edit", first.path("nickName").asText());
        assertEquals("ne-2", first.path("srcDeviceId").asText());
        JsonNode second = getTest(ids.get(1));
        assertEquals("ne-3", second.path("targetDeviceId").asText(), second.toString());
        // a test without a reflector side is refused before anything is saved
        JsonNode refused = call("POST", W + "twampmgr/createOnNE", twampOnNe("edit-bad", false));
        assertFalse(refused.path("success").asBoolean());
        // rename both from the web side, read back from the service side
        admin("PUT", W + "testmgr/updateTestNickname?testTypeStr=TWAMP&idArray=" + q(ids.toString())
            + "&nickname=edit-renamed", null);
        assertEquals("edit-renamed", getTest(ids.get(1)).path("nickName").asText());
        // one change to both tests (the body is read again from the request): refused while they run
        String change = "{\"idArray\":" + ids + ",\"testExt\":{\"dataSize\":\"256\"}}";
        HttpResponse<String> running = admin("PUT", S + "testmgr/tests/TWAMP/batchTest", change);
        assertTrue(running.body().contains("test is running"), running.body());
        call("POST", W + "testmgr/batchStopTest?testTypeStr=TWAMP&ids=" + q(ids.toString()), null);
        HttpResponse<String> stopped = admin("PUT", S + "testmgr/tests/TWAMP/batchTest", change);
        assertEquals(200, stopped.statusCode(), stopped.body());
        assertEquals(256, getTest(ids.get(1)).path("testExt").path("dataSize").asInt());
        JsonNode bigFlow = call("GET", S + "twampdao/existBigFlowTest?srcDevIdsJson=" + q("[\"ne-2\"]"), null);
        assertTrue(bigFlow.isArray() && bigFlow.isEmpty(), bigFlow.toString());
    }

    /** An ICMP-jitter test body from the probe interface 11 to PE-B and CSG-1, repeated every frequency seconds. */
    private static String icmpFromProbe(String name, String frequency) {
        return "{\"nickName\":\"" + name + "\",\"cycTpId\":0,\"senderType\":\"CONTINUAL\",\"testExt\":{"
            + "\"icmpJitterMode\":\"ICMP_ECHO\",\"packetNum\":\"20\",\"sendInterval\":\"20\",\"timeout\":\"3\","
            + "\"dataSize\":\"64\",\"frequency\":\"" + frequency + "\"},"
            + "\"srcDevices\":[{\"srcDeviceIfId\":\"11\",\"srcDeviceType\":\"NEU200\"}],"
            + "\"targetAdds\":[{\"targetDeviceIfId\":\"if-2\",\"targetDeviceType\":\"NE\"},"
            + "{\"targetDeviceIfId\":\"if-3\",\"targetDeviceType\":\"NE\"}]}";
    }

    @Test
    void createIcmpJitterTestsFromAProbe() throws Exception {
        JsonNode created = call("POST", W + "testmgr/saveTest?testTypeStr=ICMPJITTER", icmpFromProbe("j1", "300"));
        assertTrue(created.path("success").asBoolean(), created.toString());
        String idArray = q(created.path("msg").asText().replace(" ", ""));
        Long[] ids = JSON.readValue(created.path("msg").asText(), Long[].class);
        // the probe task timer hands both to the probe manager, whose call-back has each started
        List<String> deployed = List.of("CREATE", "NOW");
        for (long id : ids) {
            assertEquals(deployed, awaitValue(deployed, () -> probeSteps("IcmpJitterTest", id)));
        }
        // a continual probe test must repeat at one of the offered periods: 120 s is none of them
        JsonNode refused = call("POST", W + "testmgr/saveTest?testTypeStr=ICMPJITTER", icmpFromProbe("j2", "120"));
        assertFalse(refused.path("success").asBoolean(), refused.toString());
        JsonNode page = call("GET", S + "testmgr/tests/ICMPJITTER?page="
            + q("{\"curPageIndex\":1,\"recNumPerPage\":100}"), null);
        List<String> targets = new ArrayList<>();
        for (JsonNode test : page.path("curPageViewList")) {
            if (!"j1".equals(test.path("nickName").asText())) {
                continue;
            }
            assertEquals("probe-1", test.path("srcDeviceId").asText());
            assertEquals("10.1.0.11", test.path("sourceAddress").asText());
            targets.add(test.path("targetDeviceId").asText());
        }
        assertEquals(List.of("ne-3", "ne-2"), targets);
        // from the web side: a stopped test takes a new packet size
        call("POST", W + "testmgr/batchStopTest?testTypeStr=ICMPJITTER&ids=" + idArray, null);
        List<String> stopped = List.of("CREATE", "NOW", "STOP");
        assertEquals(stopped, awaitValue(stopped, () -> probeSteps("IcmpJitterTest", ids[1])));
        call("PUT", W + "testmgr/batchUpdateTest?testTypeStr=ICMPJITTER&idArrayStr=" + idArray,
            "{\"testExt\":{\"dataSize\":\"128\",\"frequency\":\"300\",\"packetNum\":\"20\",\"sendInterval\":\"20\","
                + "\"timeout\":\"3\"}}");
        page = call("GET", S + "testmgr/tests/ICMPJITTER?page=" + q("{\"curPageIndex\":1,\"recNumPerPage\":100}"), null);
        for (JsonNode test : page.path("curPageViewList")) {
            if ("j1".equals(test.path("nickName").asText())) {
                assertEquals(128, test.path("dataSize").asInt(), page.toString());
            }
        }
    }

    @Test
    void icmpJitterTestToANodebWhoseAddressIsPartOfAnothers() throws Exception {
        // two NodeB records (adding NodeBs meets the refusing licence, so they are written into the NodeB table):
        // 10.70.0.12 first, then 10.70.0.1, whose address is part of the first one's
        DataSource ds = RunningService.get().getContext().getBean(DataSource.class);
        try (Connection c = ds.getConnection()) {
            c.createStatement().execute("INSERT INTO NodeB (id, name, ipAddr, twampServerPort, negotiate,"
                + " selfLearnFlag) VALUES (950001, 'nb-part-12', '10.70.0.12', 862, FALSE, 0),"
                + " (950002, 'nb-part-1', '10.70.0.1', 862, FALSE, 0)");
        }
        try {
            JsonNode created = call("POST", W + "testmgr/saveTest?testTypeStr=ICMPJITTER",
                icmpFromProbe("j-nodeb", "300").replaceAll("\"targetAdds\":\\[.*\\]",
                    "\"targetAdds\":[{\"targetDeviceId\":\"10.70.0.1\",\"targetDeviceType\":\"NODEB\"}]"));
            assertTrue(created.path("success").asBoolean(), created.toString());
            JsonNode page = call("GET", S + "testmgr/tests/ICMPJITTER?page="
                + q("{\"curPageIndex\":1,\"recNumPerPage\":100,\"qryParaMap\":{\"nickName\":\"j-nodeb\"}}"), null);
            JsonNode test = page.path("curPageViewList").path(0);
            assertEquals("nb-part-1 10.70.0.1",
                test.path("targetName").asText() + " " + test.path("targetAddress").asText(), page.toString());
        } finally {
            try (Connection c = ds.getConnection()) {
                c.createStatement().execute("DELETE FROM NodeB WHERE id IN (950001, 950002)");
            }
        }
    }

    @Test
    void operatorsIcmpJitterTestReachesOnlyTheNesOfItsArea() throws Exception {
        giveArea();
        try {
            // to CSG-1, in its area: made; to PE-B as well, outside it: refused
            String both = icmpFromProbe("j-area", "300");
            JsonNode own = operator("POST", W + "testmgr/saveTest?testTypeStr=ICMPJITTER",
                both.replace("{\"targetDeviceIfId\":\"if-2\",\"targetDeviceType\":\"NE\"},", ""));
            assertTrue(own.path("success").asBoolean(), own.toString());
            JsonNode other = operator("POST", W + "testmgr/saveTest?testTypeStr=ICMPJITTER", both);
            assertFalse(other.path("success").asBoolean(), other.toString());
        } finally {
            takeArea();
        }
    }

    @Test
    void traceTestWithASourceRowWithoutItsInterface() throws Exception {
        // one source row names its interface, the other gives its NE and address itself
        JsonNode created = call("POST", W + "testmgr/saveTest?testTypeStr=ICMPTRACE", "{\"nickName\":\"tr-rows\","
            + "\"cycTpId\":0,\"senderType\":\"CONTINUAL\",\"testExt\":{\"timeout\":\"5\",\"dataSize\":\"64\","
            + "\"traceMode\":\"ICMP\",\"frequency\":\"300\"},"
            + "\"srcDevices\":[{\"srcDeviceIfId\":\"if-1\",\"srcDeviceType\":\"NE\"},"
            + "{\"srcDeviceType\":\"NE\",\"srcDeviceId\":\"ne-2\",\"sourceAddress\":\"192.168.1.2\"}],"
            + "\"targetAdds\":[{\"targetDeviceType\":\"RAWIP\",\"targetAddress\":\"10.60.0.1\","
            + "\"targetName\":\"tr-rows\"}]}");
        assertTrue(created.path("success").asBoolean(), created.toString());
        assertEquals(2, JSON.readValue(created.path("msg").asText(), Long[].class).length, created.toString());
    }

    /** Reads until the reading is the wanted one (deployments settle in the background), at most 10 s. */
    private static <T> T awaitValue(T wanted, Callable<T> read) throws Exception {
        return awaitValue(wanted, 10, read);
    }

    private static <T> T awaitValue(T wanted, int seconds, Callable<T> read) throws Exception {
        T got = read.call();
        for (int i = 0; i < seconds * 4 && !wanted.equals(got); i++) {
            Thread.sleep(250);
            got = read.call();
        }
        return got;
    }

    private static final Pattern PROBE_STEP = Pattern.compile("\"(?:operation|startType)\":\"(\\w+)\"");

    /** What the probe manager was given for one test of a table, in order (CREATE, NOW = start, STOP, ...). */
    private static List<String> probeSteps(String table, long id) {
        List<String> steps = new ArrayList<>();
        for (JsonNode task : NetworkStore.get().commands("probemgr", "batchExecute")) {
            String deploy = task.path("body").path("originalObjs").path("deployStr").asText();
            Matcher step = PROBE_STEP.matcher(deploy);
            if (deploy.contains("{\"adminName\":\"" + table + "\",\"testName\":\"" + id + "\"}") && step.find()) {
                steps.add(step.group(1));
            }
        }
        return steps;
    }

    /** What the NE collectors were told (start, stop) for one TWAMP test of PE-B, in order. */
    private static List<String> collectorSteps(long id) {
        List<String> steps = new ArrayList<>();
        for (JsonNode command : NetworkStore.get().commands("necollector", null)) {
            JsonNode test = command.path("body");
            if (test.path("id").asLong() == id && "TWAMP".equals(test.path("testType").asText())
                && "ne-2".equals(test.path("srcDeviceId").asText())) {
                steps.add(command.path("operation").asText());
            }
        }
        return steps;
    }

    @Test
    void startStopAndDeleteTests() throws Exception {
        List<Long> ids = createTwamp("startstop");
        String idArray = q(ids.toString());
        call("POST", W + "testmgr/batchStopTest?testTypeStr=TWAMP&ids=" + idArray, null);
        assertEquals("STOPPED", getTest(ids.get(0)).path("testStatus").asText());
        call("POST", W + "testmgr/batchStartTest?testTypeStr=TWAMP&ids=" + idArray, null);
        assertEquals("RUNNING", getTest(ids.get(1)).path("testStatus").asText());
        // each accepted start and stop of the device had the NE collector start or stop collecting
        List<String> restarted = List.of("start", "stop", "start");
        assertEquals(restarted, awaitValue(restarted, () -> collectorSteps(ids.get(0))));
        // a caller that is no administrator and has no areas may not touch the tests
        HttpResponse<String> refused = RunningService.call("POST", W + "testmgr/batchStopTest?testTypeStr=TWAMP&ids="
            + idArray, null);
        assertTrue(refused.body().contains("has not right to operate test"), refused.body());
        // not forced: the rows go once the device has stopped and deleted each test
        call("DELETE", W + "testmgr/batchDeleteTest?testTypeStr=TWAMP&ids=" + idArray + "&forceDelete=false", null);
        assertTrue(awaitValue(true, () -> getTest(ids.get(0)).isNull() && getTest(ids.get(1)).isNull()));
        assertEquals(List.of("start", "stop", "start", "stop", "stop"), collectorSteps(ids.get(1)));
    }

    @Test
    void queryTests() throws Exception {
        List<Long> ids = createTwamp("qrylist");
        JsonNode all = call("GET", S + "testmgr/testids/TWAMP", null);
        assertTrue(all.toString().contains(ids.get(0) + ",") || all.toString().contains(ids.get(0) + "]"));
        JsonNode list = call("GET", S + "testmgr/testList/TWAMP?ownerId=&idArray=" + q(ids.toString()), null);
        assertEquals(2, list.size(), list.toString());
        // the test as the test manager holds it, every value a string
        JsonNode info = call("GET", S + "testmgr/getTestInfoFromMgr?testType=TWAMP&testId=" + ids.get(0), null);
        assertEquals("qrylist", info.path("nickName").asText(), info.toString());
        assertEquals(String.valueOf(ids.get(0)), info.path("id").asText());
        JsonNode byId = call("GET", S + "twampdao/selectTwampTestById?id=" + ids.get(1), null);
        assertEquals("if-3", byId.path("sinkDevIfId").asText(), byId.toString());
        JsonNode page = call("GET", S + "testmgr/tests/TWAMP?page=" + q("{\"curPageIndex\":1,\"recNumPerPage\":100}"),
            null);
        assertTrue(page.path("recordSum").asInt() >= 2, page.toString());
        // from the web side: the page of TWAMP tests, filtered by name
        JsonNode web = call("GET", W + "testmgr/getList?testType=TWAMP&nickName=qrylist", null);
        assertEquals(2, web.path("curPageViewList").size(), web.toString());
        // a threshold template applied to both, then read back per template
        admin("PUT", W + "testmgr/updateTestThresholdTemplate?testTypeStr=TWAMP&idArray=" + q(ids.toString())
            + "&thresholdTemplateId=tplquery", null);
        JsonNode applied = call("POST", S + "testmgr/batchQueryAppliedThresholds?testType=TWAMP", ids.toString());
        JsonNode tplquery = applied.path("thresholdId2TestIdStructLstMap").path("tplquery");
        assertEquals(ids.toString().replace(" ", ""), tplquery.toString(), applied.toString());
    }

    @Test
    void operatorsTestListsHoldOnlyTheTestsOfItsArea() throws Exception {
        createTwamp("arealist");
        JsonNode probeTest = call("POST", W + "twampmgr/createOnProbe", "{\"src\":[{\"srcDeviceIfId\":\"11\"}],"
            + "\"dest\":{\"atns\":[{\"targetDeviceId\":\"ne-2\",\"targetDeviceIfId\":\"if-2\",\"ipType\":\"IPV4\"}]},"
            + "\"param\":{\"nickName\":\"arealist-probe\",\"senderType\":\"CONTINUAL\",\"frequency\":300,\"timeout\":5,"
            + "\"dataSize\":128,\"dsField\":0,\"timeMode\":\"NTP\"}}");
        assertTrue(probeTest.path("success").asBoolean(), probeTest.toString());
        giveArea();
        try {
            // the two tests from PE-B are outside its area, the one from the probe inside
            JsonNode list = operator("GET", W + "testmgr/getList?testType=TWAMP&nickName=arealist", null);
            List<String> names = new ArrayList<>();
            list.path("curPageViewList").forEach(t -> names.add(t.path("nickName").asText()));
            assertEquals(List.of("arealist-probe"), names, list.toString());
            JsonNode twamp = operator("GET", W + "testmgr/getTwampList?testType=TWAMP&nickName=arealist", null);
            assertEquals("1", twamp.path("recordSum").asText(), twamp.toString());
            assertTrue(twamp.path("curPageViewList").asText().contains("arealist-probe"), twamp.toString());
        } finally {
            takeArea();
        }
    }

    @Test
    void onDemandFromPeriodicTest() throws Exception {
        List<Long> ids = createTwamp("periodic-src");
        JsonNode created = call("POST", W + "testmgr/createOndemandFromPeriodicTest?testType=TWAMP&testId=" + ids.get(0),
            null);
        long rtpId = created.get(0).asLong();
        JsonNode rtp = getTest(rtpId);
        assertEquals("ONDEMAND", rtp.path("senderType").asText(), rtp.toString());
        // the device reports two results, one of them for a test nobody asked for
        call("POST", W + "rtp/result", "{\"testType\":\"TWAMP\",\"testId\":" + rtpId + "}");
        call("POST", W + "rtp/result", "{\"testType\":\"TWAMP\",\"testId\":" + ids.get(1) + "}");
        JsonNode results = call("GET", W + "testmgr/getRtpResult?testType=TWAMP&testId=" + rtpId, null);
        assertEquals(1, results.size(), results.toString());
        assertEquals(rtpId, results.get(0).path("testId").asLong());
        assertTrue(call("GET", W + "testmgr/getRtpResult?testType=TWAMP&testId=" + ids.get(1), null).isNull());
        // the caller is done with it: the device deletes it, then its row goes
        call("DELETE", S + "testmgr/rtptest/TWAMP/" + rtpId, null);
        assertTrue(awaitValue(true, () -> getTest(rtpId).isNull()));
        assertEquals("RUNNING", getTest(ids.get(0)).path("testStatus").asText());
    }

    @Test
    void unwatchedOnDemandTestIsDeletedByTheTimer() throws Exception {
        List<Long> ids = createTwamp("unwatched");
        long rtpId = call("POST", W + "testmgr/createOndemandFromPeriodicTest?testType=TWAMP&testId=" + ids.get(0),
            null).get(0).asLong();
        assertEquals("RUNNING", getTest(rtpId).path("testStatus").asText());
        // nobody asks for its results: within a minute the on-demand clean-up timers (service start-up, web side's
        // RTP timer) have it deleted; the periodic one stays
        assertTrue(awaitValue(true, 75, () -> getTest(rtpId).isNull()));
        assertEquals("RUNNING", getTest(ids.get(0)).path("testStatus").asText());
    }

    @Test
    void redeployAndCallbacks() throws Exception {
        List<Long> ids = createTwamp("callbacks");
        String answer = "nok";
        // the inventory collector's health check calls the test manager back within 10 s of the start
        for (int i = 0; i < 30 && !"ok".equals(answer); i++) {
            Thread.sleep(500);
            answer = admin("POST", S + "testmgr/onNeCollectorStart?collectorIndex=0", null).body();
        }
        assertEquals("ok", answer);
        // a TWAMP test from the probe to PE-B: the probe comes back on line, its running test is created and started
        // on it again, each start chained from the probe manager's call-back of the create
        JsonNode probeTest = call("POST", W + "twampmgr/createOnProbe", "{\"src\":[{\"srcDeviceIfId\":\"11\"}],"
            + "\"dest\":{\"atns\":[{\"targetDeviceId\":\"ne-2\",\"targetDeviceIfId\":\"if-2\",\"ipType\":\"IPV4\"}]},"
            + "\"param\":{\"nickName\":\"callbacks-cont\",\"senderType\":\"CONTINUAL\",\"frequency\":300,\"timeout\":5,"
            + "\"dataSize\":128,\"dsField\":0,\"timeMode\":\"NTP\"}}");
        long probeTestId = JSON.readValue(probeTest.path("msg").asText(), Long[].class)[0];
        List<String> deployed = List.of("CREATE", "NOW");
        assertEquals(deployed, awaitValue(deployed, () -> probeSteps("TwampTest", probeTestId)));
        assertEquals("ok", admin("POST", S + "testmgr/probeOnLine?probeId=probe-1&probeClass=NEU200", null).body());
        List<String> redeployed = List.of("CREATE", "NOW", "CREATE", "NOW");
        assertEquals(redeployed, awaitValue(redeployed, () -> probeSteps("TwampTest", probeTestId)));
        call("POST", S + "testmgr/synall", null);
        // call-backs of tasks nobody deployed change nothing
        call("POST", S + "callback/deployOk?taskId=9999", null);
        call("POST", S + "callback/deployFail?taskId=9998&errorMsg=x", null);
        assertEquals("RUNNING", getTest(ids.get(0)).path("testStatus").asText());
        assertEquals("RUNNING", getTest(ids.get(1)).path("testStatus").asText());
        // 30 s after the collector's start its running tests are handed to it again
        List<String> recollected = List.of("start", "start");
        assertEquals(recollected, awaitValue(recollected, 40, () -> collectorSteps(ids.get(1))));
    }

    @Test
    void inventoryRecordOfATwampTestCarriesItsL3vpnName() throws Exception {
        JsonNode created = call("POST", W + "twampmgr/createOnNE",
            twampOnNe("invrec-test", true).replace("\"nickName\"", "\"l3VpnServiceName\":\"vpn-invrec\",\"nickName\""));
        assertTrue(created.path("success").asBoolean(), created.toString());
        long id = Long.parseLong(created.path("uuids").fieldNames().next());
        // the inventory record names the test's L3VPN, not the test itself
        assertEquals("vpn-invrec", awaitValue("vpn-invrec", () -> NetworkStore.get().all("TwampTest").stream()
            .filter(r -> r.path("dsrcResID").asLong() == id).map(r -> r.path("l3VpnServiceName").asText())
            .findFirst().orElse("")));
    }

    @Test
    void batchUpdateWithAnIdNoLongerStored() throws Exception {
        List<Long> ids = createTwamp("batchupd");
        call("POST", W + "testmgr/batchStopTest?testTypeStr=TWAMP&ids=" + q(ids.toString()), null);
        // the page still lists a test that someone else has deleted meanwhile: the stored ones are changed
        String change = "{\"idArray\":[" + ids.get(0) + "," + ids.get(1) + ",9223372036854775807],"
            + "\"testExt\":{\"dataSize\":\"384\"}}";
        HttpResponse<String> updated = admin("PUT", S + "testmgr/tests/TWAMP/batchTest", change);
        assertEquals(200, updated.statusCode(), updated.body());
        assertEquals(384, getTest(ids.get(0)).path("testExt").path("dataSize").asInt());
        assertEquals(384, getTest(ids.get(1)).path("testExt").path("dataSize").asInt());
    }

    @Test
    void onDemandTestWithoutAMatchingPairIsNotCreated() throws Exception {
        // source and target on different L3 links make no test, which the answer says
        JsonNode refused = call("POST", S + "testmgr/tests/ICMPJITTER", "{\"nickName\":\"j-od\","
            + "\"cycTpId\":0,\"senderType\":\"ONDEMAND\",\"testExt\":{\"icmpJitterMode\":\"ICMP_ECHO\","
            + "\"packetNum\":\"20\",\"sendInterval\":\"20\",\"timeout\":\"3\",\"dataSize\":\"64\","
            + "\"frequency\":\"300\"},\"srcDevices\":[{\"srcDeviceIfId\":\"11\",\"srcDeviceType\":\"NEU200\","
            + "\"l3LinkId\":\"l3-a\"}],\"targetAdds\":[{\"targetDeviceIfId\":\"if-2\",\"targetDeviceType\":\"NE\","
            + "\"l3LinkId\":\"l3-b\"}]}");
        assertFalse(refused.path("success").asBoolean(), refused.toString());
        assertEquals("com.syberel.app.network.createFailed", refused.path("msg").asText(), refused.toString());
    }
}
