package com.huawei.cloudsop.sqmipranservice.simplest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syberel.sqmipranservice.RunningService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Jobs S10-S12: the open-API test-case forwards (licence-gated) and the OAM test cases.
 */
class OpenApiTestCasesJobsTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String IPR = "/rest/svc/sqm_ipran/v1/";

    /** A request of the administrator (the user of the example network). */
    private static HttpResponse<String> admin(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + RunningService.get().getPort() + path))
            .header("Content-Type", "application/json").header("X-Auth-Token", "u-1").header("X-User-Roles", "admin")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void s10TestCaseForwardEndsInTheLicenceRefusal() throws Exception {
        HttpResponse<String> r = admin("POST", IPR + "openapitestcases/operateTestCases",
            "{\"format\":\"json\",\"method\":\"GET\",\"url\":\"127.0.0.1/restconf/data/huawei-nce-common-oam:testcases\"}");
        // the licence stand-in refuses every licence: the forward stops before it reads its white list
        assertEquals(403, r.statusCode(), r.body());
        assertTrue(r.body().contains("1000004"), r.body());
    }

    @Test
    void s11DcTwampForwardEndsInTheLicenceRefusal() throws Exception {
        HttpResponse<String> r = admin("POST", IPR + "openapidctestcases/operateTestCases",
            "{\"format\":\"json\",\"method\":\"GET\",\"url\":\"127.0.0.1/restconf/data/twamp\"}");
        assertEquals(403, r.statusCode(), r.body());
        assertTrue(r.body().contains("1000004"), r.body());
    }

    private static String twampCase(String id, String senderIf, String reflectorIf) {
        return "{\"testcaseId\":\"" + id + "\",\"sender\":{\"aliasName\":\"" + id + "\",\"senderIpAddr\":\"192.168.1.1\","
            + "\"senderPort\":0,\"reflectorIpAddr\":\"192.168.1.2\",\"reflectorPort\":862,"
            + "\"senderEndpoint\":{\"interfaceId\":\"" + senderIf + "\"},"
            + "\"extention\":{\"collectPeriod\":\"1min\",\"dscpValue\":0,\"packetSendInterval\":\"1s\","
            + "\"paddingLength\":128,\"timeout\":5}},"
            + "\"reflector\":{\"reflectorIpAddr\":\"192.168.1.2\",\"reflectorPort\":862,"
            + "\"reflectorEndpoint\":{\"interfaceId\":\"" + reflectorIf + "\"}}}";
    }

    private static String ids(String type, String... ids) {
        return "{\"huawei-nce-common-oam-insights:input\":{\"testcase-type\":\"" + type + "\",\"testcase-ids\":"
            + "{\"testcaseId\":" + JSON.valueToTree(ids) + "}}}";
    }

    private static JsonNode status(String type, String... testcaseIds) throws Exception {
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/queryTestCases", ids(type, testcaseIds));
        assertEquals(200, r.statusCode(), r.body());
        JsonNode list = JSON.readTree(r.body()).path("huawei-nce-common-oam-insights:output").path("testcaseStatus");
        return JSON.valueToTree(java.util.stream.StreamSupport.stream(list.spliterator(), false).collect(
            java.util.stream.Collectors.toMap(n -> n.path("testcaseId").asText(), n -> n.path("testcaseStatus").asText())));
    }

    private static JsonNode settled(String type, String id, String from) throws Exception {
        JsonNode now = status(type, id);
        for (int i = 0; i < 30 && from.equals(now.path(id).asText()); i++) {
            Thread.sleep(500);
            now = status(type, id);
        }
        return now;
    }

    @Test
    void s12OamTwampTestCases() throws Exception {
        HttpResponse<String> r = admin("POST", IPR + "openapioamtestcases/createTwampTestCases",
            "{\"huawei-nce-common-oam-insights:input\":{\"twamp-test-cases\":[" + twampCase("tc-1", "cif-1", "cif-2")
                + "," + twampCase("tc-2", "cif-1", "cif-3") + "]}}");
        assertEquals(200, r.statusCode(), r.body());
        JsonNode now = status("twampsender", "tc-1", "tc-2", "tc-x");
        assertEquals("running", now.path("tc-1").asText(), now.toString());
        assertEquals("running", now.path("tc-2").asText(), now.toString());
        // an id nobody created is reported, not refused
        assertEquals("notfound", now.path("tc-x").asText(), now.toString());
        admin("POST", IPR + "openapioamtestcases/stopTestCases", ids("twampsender", "tc-1", "tc-2"));
        assertEquals("stopped", settled("twampsender", "tc-2", "running").path("tc-2").asText());
        admin("POST", IPR + "openapioamtestcases/startTestCases", ids("twampsender", "tc-2"));
        assertEquals("running", settled("twampsender", "tc-2", "stopped").path("tc-2").asText());
        // the test cases read back from the tests they made
        JsonNode tests = JSON.readTree(RunningService.call("GET", "/rest/svc/sqm_network/v1/testmgr/tests/TWAMP?page="
            + java.net.URLEncoder.encode("{\"curPageIndex\":1,\"recNumPerPage\":100}", "UTF-8"), null).body());
        assertTrue(tests.toString().contains("\"nickName\":\"tc-2\""), tests.toString());
    }
}
