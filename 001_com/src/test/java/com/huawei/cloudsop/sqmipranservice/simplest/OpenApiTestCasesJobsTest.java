/*
 * Drives the running service over HTTP as the administrator and checks its replies. Both forward
 * endpoints are expected to end in a 403 refusal. OAM test cases of the TWAMP sender, TWAMP
 * reflector, Y.1731 and iFIT types go through create, query, start, stop and delete. Inventory
 * rows are written straight into the shared NetworkStore before the calls that read them. Changes
 * that land later are polled through status and settled, which turn each query reply into a map
 * from test case id to status text.
 */
package com.huawei.cloudsop.sqmipranservice.simplest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.syberel.sqmipranservice.RunningService;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The open-API test-case forwards (licence-gated) and the OAM test cases.
 */
class OpenApiTestCasesJobsTest {
    /**
     * One mapper serves all the tests: it parses replies, builds store rows, and turns id arrays
     * into JSON arrays.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Path prefix of every call to this service; the test-manager read in oamTwampTestCases uses
     * another service's path.
     */
    private static final String IPR = "/rest/svc/sqm_ipran/v1/";

    /** A request of the administrator (the user of the example network). */
    private static HttpResponse<String> admin(String method, String path, String body) throws Exception {
        // Every call in this class except that test-manager read goes through here, with the same
        // token and role header values.
        return RunningService.call(method, path, body, "X-Auth-Token", "u-1", "X-User-Roles", "admin");
    }

    @Test
    void testCaseForwardEndsInTheLicenceRefusal() throws Exception {
        // The url carries no scheme; the refusal is expected whatever the url and method say.
        HttpResponse<String> r = admin("POST", IPR + "openapitestcases/operateTestCases",
            "{\"format\":\"json\",\"method\":\"GET\",\"url\":\"127.0.0.1/restconf/data/huawei-nce-common-oam:testcases\"}");
        // the licence stand-in refuses every licence: the forward stops before it reads its white list
        assertEquals(403, r.statusCode(), r.body());
        // The error code in the body is checked too, so a 403 raised for another reason fails the
        // test.
        assertTrue(r.body().contains("1000004"), r.body());
    }

    @Test
    void dcTwampForwardEndsInTheLicenceRefusal() throws Exception {
        // Same body shape as the test-case forward, on the DC path; the same status and code are
        // expected.
        HttpResponse<String> r = admin("POST", IPR + "openapidctestcases/operateTestCases",
            "{\"format\":\"json\",\"method\":\"GET\",\"url\":\"127.0.0.1/restconf/data/twamp\"}");
        assertEquals(403, r.statusCode(), r.body());
        assertTrue(r.body().contains("1000004"), r.body());
    }

    private static String twampCase(String id, String senderIf, String reflectorIp, String reflectorIf) {
        return "{\"testcaseId\":\"" + id + "\",\"sender\":{\"aliasName\":\"" + id + "\",\"senderIpAddr\":\"192.168.16.1\","
            + "\"senderPort\":0,\"reflectorIpAddr\":\"" + reflectorIp + "\",\"reflectorPort\":862,"
            + "\"senderEndpoint\":{\"interfaceId\":\"" + senderIf + "\"},"
            + "\"extention\":{\"collectPeriod\":\"1min\",\"dscpValue\":0,\"packetSendInterval\":\"1s\","
            + "\"paddingLength\":128,\"timeout\":5}},"
            + "\"reflector\":{\"reflectorIpAddr\":\"" + reflectorIp + "\",\"reflectorPort\":862,"
            + "\"reflectorEndpoint\":{\"interfaceId\":\"" + reflectorIf + "\"}}}";
    }

    /**
     * Shared by both TWAMP tests, so the routers are written once per class load whichever test
     * runs first.
     */
    private static boolean twampNesAdded;

    /** Three routers of this test's own (TWAMP-A, -B, -C), an interface on each: cif-twampa, cif-twampb, cif-twampc. */
    private static synchronized void twampNes() throws Exception {
        if (twampNesAdded) {
            return;
        }
        // Set before the rows are written, so a failed write is not retried by the other TWAMP
        // test.
        twampNesAdded = true;
        for (String n : new String[] {"a", "b", "c"}) {
            int k = n.charAt(0) - 'a' + 1;
            // The nested snmpPara is itself a JSON string: each \' in the text becomes \" once
            // row() swaps quotes, so it stays escaped inside the outer value.
            row("NE", "{'uuid':'ne-twamp" + n + "','id':'ne-twamp" + n + "','commonuuid':'cne-twamp" + n + "','res_ins_id':'116" + k
                + "','showName':'TWAMP-" + n + "','name':'TWAMP-" + n + "','ipAddress':'10.0.16." + k + "','productName':'NE40E',"
                + "'productVersion':'V800R021','osVersion':'V800R021C10','dsrcID':'2','dsrcResID':'116" + k + "',"
                + "'controllerkey':'ctrl-1','status':0,'ismonitored':1,'snmpPara':'{\\'versionID\\':\\'SNMP_VERSION_V2C\\',"
                + "\\'port\\':161,\\'getCommunity\\':\\'public\\',\\'setCommunity\\':\\'private\\'}'}");
            // The interface is tied to its router through neID and devID ne-twampN; its commonuuid
            // cif-twampN is the id the test cases name.
            row("IPInterface", "{'uuid':'if-twamp" + n + "','id':'if-twamp" + n + "','commonuuid':'cif-twamp" + n + "','res_ins_id':'216"
                + k + "','showName':'GigabitEthernet0/1/0','neID':'ne-twamp" + n + "','devID':'ne-twamp" + n + "','devName':'TWAMP-"
                + n + "','productType':'NE40E','ipAddress':'192.168.16." + k + "','ifIndex':'11','dsrcID':'2',"
                + "'dsrcResID':'216" + k + "','status':0,'ismonitored':1}");
        }
    }

    /**
     * Body for query, start, stop and delete. For example, ids("ifit", "i-2") gives testcase-type
     * ifit and testcase-ids.testcaseId ["i-2"].
     */
    private static String ids(String type, String... ids) {
        return "{\"huawei-nce-common-oam-insights:input\":{\"testcase-type\":\"" + type + "\",\"testcase-ids\":"
            + "{\"testcaseId\":" + JSON.valueToTree(ids) + "}}}";
    }

    private static JsonNode status(String type, String... testcaseIds) throws Exception {
        // Any status other than 200 fails the calling test here, so callers only read statuses.
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/queryTestCases", ids(type, testcaseIds));
        assertEquals(200, r.statusCode(), r.body());
        JsonNode list = JSON.readTree(r.body()).path("huawei-nce-common-oam-insights:output").path("testcaseStatus");
        // Collects testcaseStatus entries into id to status. Collectors.toMap throws on a repeated
        // id. An id absent from the reply reads as "" through path(id).asText().
        return JSON.valueToTree(java.util.stream.StreamSupport.stream(list.spliterator(), false).collect(
            java.util.stream.Collectors.toMap(n -> n.path("testcaseId").asText(), n -> n.path("testcaseStatus").asText())));
    }

    /**
     * Re-queries while the status of id still equals from: at most 30 retries 500 ms apart, about
     * 15 s. The last reply is returned either way, so a timeout shows up as a failed status
     * assertion.
     */
    private static JsonNode settled(String type, String id, String from) throws Exception {
        JsonNode now = status(type, id);
        for (int i = 0; i < 30 && from.equals(now.path(id).asText()); i++) {
            Thread.sleep(500);
            now = status(type, id);
        }
        return now;
    }

    @Test
    void oamTwampTestCases() throws Exception {
        // Must precede the create, because both cases name cif-twampa, cif-twampb and cif-twampc.
        twampNes();
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/createTwampTestCases",
            "{\"huawei-nce-common-oam-insights:input\":{\"twamp-test-cases\":[" + twampCase("tc-1", "cif-twampa",
                "192.168.16.2", "cif-twampb") + "," + twampCase("tc-2", "cif-twampa", "192.168.16.3", "cif-twampc") + "]}}");
        assertEquals(200, r.statusCode(), r.body());
        // tc-x was never created; it is queried alongside the real ids.
        JsonNode now = status("twampsender", "tc-1", "tc-2", "tc-x");
        assertEquals("running", now.path("tc-1").asText(), now.toString());
        assertEquals("running", now.path("tc-2").asText(), now.toString());
        // an id nobody created is reported, not refused
        assertEquals("notfound", now.path("tc-x").asText(), now.toString());
        // The stop covers both cases, but only tc-2 is awaited; its reply is not checked.
        admin("POST", IPR + "openapioamtestcases/stopTestCases", ids("twampsender", "tc-1", "tc-2"));
        assertEquals("stopped", settled("twampsender", "tc-2", "running").path("tc-2").asText());
        // Only tc-2 is restarted, so the later checks concern that one case.
        admin("POST", IPR + "openapioamtestcases/startTestCases", ids("twampsender", "tc-2"));
        assertEquals("running", settled("twampsender", "tc-2", "stopped").path("tc-2").asText());
        // collecting the results of the started test is handed to the NE collector of its source NE
        assertTrue(NetworkStore.get().commands("necollector", "start").stream()
            .anyMatch(c -> "ne-twampa".equals(c.path("target").asText())));
        // the test cases read back from the tests they made
        JsonNode tests = JSON.readTree(RunningService.call("GET", "/rest/svc/sqm_network/v1/testmgr/tests/TWAMP?page="
            + java.net.URLEncoder.encode("{\"curPageIndex\":1,\"recNumPerPage\":100}", "UTF-8"), null).body());
        // This read goes to the network service path with no extra headers and matches the raw
        // text for tc-2's nickName.
        assertTrue(tests.toString().contains("\"nickName\":\"tc-2\""), tests.toString());
    }

    @Test
    void oamTwampReflectorTestCases() throws Exception {
        // Safe to call again: the flag makes it return at once after the first run.
        twampNes();
        // test cases without a sender: a reflector on the NE of each reflector interface
        String reflector = "{\"testcaseId\":\"%s\",\"reflector\":{\"reflectorIpAddr\":\"%s\",\"reflectorPort\":863,"
            + "\"reflectorEndpoint\":{\"interfaceId\":\"%s\"}}}";
        // Reflector-only cases with port 863. Each is placed on the router of the interface it
        // names: rf-1 on c, rf-2 on b.
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/createTwampTestCases",
            "{\"huawei-nce-common-oam-insights:input\":{\"twamp-test-cases\":[" + String.format(reflector, "rf-1",
                "192.168.16.13", "cif-twampc") + "," + String.format(reflector, "rf-2", "192.168.16.12", "cif-twampb") + "]}}");
        assertEquals(200, r.statusCode(), r.body());
        JsonNode now = status("twampreflector", "rf-1", "rf-2");
        assertEquals("running", now.path("rf-1").asText(), now.toString());
        assertEquals("running", now.path("rf-2").asText(), now.toString());
        // After rf-1 is deleted it must settle from running to notfound, while rf-2 still reports
        // running.
        admin("POST", IPR + "openapioamtestcases/deleteTestCases", ids("twampreflector", "rf-1"));
        now = settled("twampreflector", "rf-1", "running");
        assertEquals("notfound", now.path("rf-1").asText(), now.toString());
        assertEquals("running", status("twampreflector", "rf-2").path("rf-2").asText());
    }

    /**
     * Single quotes are swapped for double quotes, so a row value cannot hold an apostrophe. Text
     * that is not a JSON object fails the cast.
     */
    private static void row(String collection, String row) throws Exception {
        NetworkStore.get().upsert(collection, (ObjectNode) JSON.readTree(row.replace('\'', '"')));
    }

    @Test
    void oamY1731TestCases() throws Exception {
        // two PTN NEs of the element manager, an interface of the EVI evi-y1731 on each, and the EVPN service
        for (String n : new String[] {"9161", "9162"}) {
            row("NE", "{'uuid':'" + n + "','commonuuid':'cne-" + n + "','showName':'PTN-" + n + "','ipAddress':'10.0.9."
                + n.substring(2) + "','productName':'PTN 960','productVersion':'V100R010','osVersion':'V100R010C10',"
                + "'dsrcID':'2','dsrcResID':'NE=" + n + "','controllerkey':'ctrl-1','status':0,'ismonitored':0,"
                + "'snmpPara':'{\\'versionID\\':\\'SNMP_VERSION_V2C\\',\\'port\\':161,\\'getCommunity\\':\\'public\\'}'}");
            // Repeats n, NE=n and cne-n from the NE row under the keys shown, in collection 1010.
            row("1010", "{'uuid':'" + n + "','1004':'" + n + "','1001':'NE=" + n + "','1902':'cne-" + n + "','status':0}");
            // eviName evi-y1731 matches the showName of the EVI row written next, on the same
            // devID.
            row("IPInterface", "{'uuid':'if-" + n + "','commonuuid':'cif-" + n + "','showName':'GigabitEthernet0/3/1',"
                + "'devID':'" + n + "','neID':'" + n + "','devName':'PTN-" + n + "','eviName':'evi-y1731','dsrcID':'2',"
                + "'dsrcResID':'NE=" + n + ",CTP=3.1'}");
            // The EVI uuid prefixes n with 8, for example 89161.
            row("EVI", "{'uuid':'8" + n + "','res_ins_id':'8" + n + "','dsrcResID':'NE=" + n + ",EVI=1','devID':'" + n
                + "','showName':'evi-y1731','dsrcID':'2'}");
        }
        // %1$s reuses the id for aliasName; the following plain %s still start at the second
        // argument, so the order is id, service type, source, sink.
        String testcase = "{\"testcaseId\":\"%s\",\"aliasName\":\"%1$s\",\"serviceOamParam\":{\"serviceType\":\"%s\","
            + "\"serviceId\":\"csvc-y1731\"},\"sourceEndpoint1731\":{\"interfaceId\":\"%s\"},"
            + "\"sinkEndpoint1731\":{\"interfaceId\":\"%s\"}}";
        // y-3 names a service type the processor does not create
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/createY1731TestCases",
            "{\"huawei-nce-common-oam-insights:input\":{\"y1731-testcases\":["
                + String.format(testcase, "y-1", "EVPNService", "cif-9161", "cif-9162") + ","
                + String.format(testcase, "y-2", "EVPNService", "cif-9162", "cif-9161") + ","
                + String.format(testcase, "y-3", "VplsService", "cif-9161", "cif-9162") + "]}}");
        // The request as a whole succeeds although y-3 is not created.
        assertEquals(200, r.statusCode(), r.body());
        JsonNode now = status("y1731", "y-1", "y-2", "y-3");
        assertEquals("running", now.path("y-1").asText(), now.toString());
        assertEquals("running", now.path("y-2").asText(), now.toString());
        assertEquals("notfound", now.path("y-3").asText(), now.toString());
        // stopped once deployed (a stop reaches only deployed tests)
        for (int i = 0; i < 30 && !"stopped".equals(now.path("y-1").asText()); i++) {
            // The stop is re-sent each round because it reaches only deployed tests. That is up to
            // 30 rounds, each waiting up to about 15 s in settled.
            admin("POST", IPR + "openapioamtestcases/stopTestCases", ids("y1731", "y-1"));
            now = settled("y1731", "y-1", "running");
        }
        assertEquals("stopped", now.path("y-1").asText(), now.toString());
        admin("POST", IPR + "openapioamtestcases/deleteTestCases", ids("y1731", "y-2"));
        // Queried without settling, so the delete of y-2 is expected to show at once, and the
        // stopped y-1 to stay stopped.
        now = status("y1731", "y-1", "y-2");
        assertEquals("notfound", now.path("y-2").asText(), now.toString());
        assertEquals("stopped", now.path("y-1").asText(), now.toString());
    }

    @Test
    void oamIfitTestCases() throws Exception {
        // iFIT is switched on for the two PTN nodes (as the global enable job does), then test cases on an interface of
        // each; i-3 names an interface the inventory does not hold
        HttpResponse<String> r = admin("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"5GIDN\","
            + "\"solution\":\"MobileCarrier\",\"domainType\":\"ptn\",\"action\":\"DO\","
            + "\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\",\"measureableType\":\"Node\",\"cfgType\":0,"
            + "\"configItems\":[{\"id\":\"pn-9171\"},{\"id\":\"pn-9172\"}]}");
        // The enable job is accepted with 200, and the nodes are switched on later in the task
        // pool.
        assertEquals(200, r.statusCode(), r.body());
        // iFIT cases name only a source interface and a service id.
        String testcase = "{\"testcaseId\":\"%s\",\"aliasName\":\"%1$s\",\"serviceOamParam\":{\"serviceId\":\"csvc-ifit\"},"
            + "\"sourceEndpointIfit\":{\"interfaceId\":\"%s\"}}";
        // Built once and posted again on each round of the loop below.
        String create = "{\"huawei-nce-common-oam-insights:input\":{\"ifit-testcases\":[" + String.format(testcase, "i-1",
            "pifrss-9171") + "," + String.format(testcase, "i-2", "pifrss-9172") + ","
            + String.format(testcase, "i-3", "pifrss-x") + "]}}";
        // Queried before any create, so the loop runs at least one round unless these ids already
        // run.
        JsonNode now = status("ifit", "i-1", "i-2", "i-3");
        // the enable runs in the task pool: a node not yet enabled is left out, and a later create adds it
        for (int i = 0; i < 30 && !now.toString().matches(".*(\"running\".*){2}"); i++) {
            // The loop ends once "running" appears at least twice in the map text, i.e. when i-1
            // and i-2 both run. That is at most 30 rounds with 300 ms pauses.
            assertEquals(200, admin("POST", IPR + "openapioamtestcases/createIfitTestCase", create).statusCode());
            now = status("ifit", "i-1", "i-2", "i-3");
            Thread.sleep(300);
        }
        assertEquals("running", now.path("i-1").asText(), now.toString());
        assertEquals("running", now.path("i-2").asText(), now.toString());
        assertEquals("notfound", now.path("i-3").asText(), now.toString());
        // a start leaves a running test case running; a stop takes its monitoring down, a delete too
        admin("POST", IPR + "openapioamtestcases/startTestCases", ids("ifit", "i-2"));
        // Checked at once without settling: a start of a running case changes nothing.
        assertEquals("running", status("ifit", "i-2").path("i-2").asText());
        admin("POST", IPR + "openapioamtestcases/stopTestCases", ids("ifit", "i-1"));
        // A stopped iFIT case reads as notfound, unlike the stopped state of TWAMP and Y.1731
        // cases.
        assertEquals("notfound", settled("ifit", "i-1", "running").path("i-1").asText());
        admin("POST", IPR + "openapioamtestcases/deleteTestCases", ids("ifit", "i-2"));
        // A delete gives the same notfound as a stop, reached by settling from running.
        assertEquals("notfound", settled("ifit", "i-2", "running").path("i-2").asText());
    }
}
