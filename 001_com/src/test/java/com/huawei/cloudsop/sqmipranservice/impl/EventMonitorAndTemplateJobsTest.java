/*
 * Runs these tests against the running service over HTTP. json() and bytes() call routes under NET
 * and APP, and the tests check the answers, rows read through db(), or uncleared alarms. The
 * @BeforeAll waits until the startup cleanup has passed, so the monitors created here keep their
 * tests. Results, template imports and download tasks finish asynchronously, so many checks poll
 * with short sleeps. All tests share one service and one database, so each uses its own flow view
 * ids, event names, nicknames and test ids, for example 61, ev71, c101 and 98503. Each workbook
 * test follows one order: export the template, add rows, get a uuid from genUUID, upload with that
 * uuid, then read the database and the progress for that uuid.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syberel.cbb.alarm.AlarmResponse;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.sqmipranservice.RunningService;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

/**
 * On the running service: event monitors (set up, run, view, their results), TWAMP reflectors, test
 * template workbooks (export and import), device pickers and inventory, test results and area reports.
 */
class EventMonitorAndTemplateJobsTest {
    /**
     * Base of the /rest/svc routes. The tests post results here, save monitor templates, page
     * reflectors and run inventory counts.
     */
    private static final String NET = "/rest/svc/sqm_network/v1";

    /**
     * Base of the /rest/app routes, the web routes that create, view and delete monitors, move
     * workbooks and build reports.
     */
    private static final String APP = "/rest/app/sqm_network/v1";

    /**
     * One plain mapper for the whole class. It turns answer bodies into trees, and it turns lists
     * of found values back into JSON text so they can be compared as strings.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * A minute after it starts, the service deletes the on-demand tests it finds (left from before the start), which
     * would take the monitors' tests with them; the tests here are made after that has run.
     */
    @BeforeAll
    static void afterTheStartupCleanOfOnDemandTests() throws Exception {
        // The due time is 90 000 ms after the context start. The cleanup runs a minute after the
        // start, so this leaves about 30 s of margin. If the service started more than 90 s ago,
        // the loop below does not run at all.
        long due = RunningService.get().getContext().getStartupDate() + 90_000L;
        while (System.currentTimeMillis() < due) {
            // Each sleep lasts at most 1 s and at least 1 ms, and the rest is worked out again on
            // each pass. The wait therefore ends within about a second of the due time, and a
            // negative rest never reaches sleep().
            Thread.sleep(Math.min(1000L, Math.max(1L, due - System.currentTimeMillis())));
        }
    }

    private static JsonNode json(String method, String path, String body) throws Exception {
        // RunningService.call takes the method name as text, so "DELETE" and "GET" go through the
        // same helper.
        HttpResponse<String> r = RunningService.call(method, path, body);
        // Every route used through json() must answer 200. The body is the assertion message, so a
        // failing call shows the service's own error text.
        assertEquals(200, r.statusCode(), r.body());
        // An empty body gives null, not an empty node. A caller that chains get() on such an
        // answer fails with a NullPointerException instead of an assertion.
        return r.body().isEmpty() ? null : JSON.readTree(r.body());
    }

    private static JdbcTemplate db() throws Exception {
        // A new JdbcTemplate is built on the service's own DataSource bean each time. Queries
        // therefore read the same tables the service writes the imported tests into.
        return new JdbcTemplate(RunningService.get().getContext().getBean(DataSource.class));
    }

    private static String enc(String s) {
        // Encodes JSON that goes into a query string. For example, {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** An on-demand TWAMP test from PE-A to PE-B and PE-C, in the event monitor of a flow view. */
    private static String monitorVo(String sender, String eventName, long flowViewId, long start) {
        return "{\"nickName\":\"em\",\"senderType\":\"" + sender + "\",\"testExt\":{\"twampPeriod\":\"INTERVAL1S\"},"
            + "\"srcDevices\":[{\"srcDeviceType\":\"NE\",\"srcDeviceId\":\"ne-1\",\"srcDeviceName\":\"PE-A\","
            + "\"srcDeviceIP\":\"10.0.0.1\",\"sourceAddress\":\"10.0.0.1\"}],\"targetAdds\":["
            + "{\"targetAddress\":\"10.0.0.2\",\"targetName\":\"PE-B\",\"targetDeviceType\":\"NE\"},"
            + "{\"targetAddress\":\"10.0.0.3\",\"targetName\":\"PE-C\",\"targetDeviceType\":\"NE\"}],"
            + "\"monitorParams\":{\"eventName\":\"" + eventName + "\",\"startTime\":\"" + start + "\",\"endTime\":\""
            + (start + 3600000L) + "\",\"flowViewID\":\"" + flowViewId + "\",\"sceneType\":\"1\",\"delay\":\"20\","
            + "\"jitter\":\"5\",\"packetLossRatio\":\"1.5\"}}";
    }

    /** Creates an event monitor through the web route and answers its view id. */
    private static long createMonitor(String eventName, long flowViewId) throws Exception {
        // The start is one second in the past, so the monitor is set up at once. With a start in
        // the future it would wait for the poller, and getViewIdByFlow would still answer -1.
        JsonNode created = json("POST", APP + "/eventmonitor/createTest?testType=TWAMP",
            monitorVo("ONDEMAND", eventName, flowViewId, System.currentTimeMillis() - 1000));
        // createTest answers 200 even when it refuses, so success must be checked separately.
        assertTrue(created.get("success").asBoolean(), created.toString());
        // The view id is found by the flow view id, because createTest does not return it. The
        // answer is -1 when the flow has no view.
        return json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=" + flowViewId, null).asLong();
    }

    @Test
    void eventMonitorIsCreatedStartedStoppedAndDeleted() throws Exception {
        // A CONTINUAL sender is refused with a message in msg, not with an HTTP error status.
        JsonNode refused = json("POST", APP + "/eventmonitor/createTest?testType=TWAMP",
            monitorVo("CONTINUAL", "ev61", 61, System.currentTimeMillis() - 1000));
        assertEquals("the eventmonitor test must be ONDEMAND", refused.get("msg").asText());
        long viewId = createMonitor("ev61", 61);
        // Two target addresses in monitorVo give exactly two TWAMP test ids in the view.
        assertEquals(2, json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + viewId, null).get("TWAMP").size());
        JsonNode thresholds = json("GET", APP + "/eventmonitor/getThresholds?viewId=" + viewId, null);
        // The value 20.0 is the delay sent by monitorVo, and 1.5 below is its packetLossRatio.
        assertEquals(20.0, thresholds.get("10002").asDouble());
        assertEquals(1.5, thresholds.get("10001").asDouble());
        json("POST", APP + "/eventmonitor/startView?viewId=" + viewId, "{}");
        // A running view has endtime 0. Stopping it sets a positive endtime, as the next check
        // shows.
        assertEquals(0L, json("GET", APP + "/eventmonitor/getViewById?viewId=" + viewId, null).get("endtime").asLong());
        json("POST", APP + "/eventmonitor/stopView?viewId=" + viewId, "{}");
        assertTrue(json("GET", APP + "/eventmonitor/getViewById?viewId=" + viewId, null).get("endtime").asLong() > 0);
        json("DELETE", APP + "/eventmonitor/delView?viewId=" + viewId, null);
        // After the delete, flow 61 has no view any more, so the lookup answers -1.
        assertEquals(-1L, json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=61", null).asLong());
    }

    /** An imported monitor: the saved template's entries all get the thresholds of the import request. */
    @Test
    void importedMonitorTakesTheTemplateAndTheThresholds() throws Exception {
        long now = System.currentTimeMillis();
        // An import for an event name with no saved template fails, so success is false.
        assertFalse(json("POST", APP + "/eventmonitor/createImportTest?testType=TWAMP",
            monitorVo("ONDEMAND", "nosuch", 63, now - 1000)).get("success").asBoolean());
        // One entry is built with flow view 0 and start now, and it is saved twice under ev62. The
        // flow view of the import request, 62, is what the view is found by.
        String entry = monitorVo("ONDEMAND", "x", 0, now);
        json("POST", NET + "/eventmonitor/iemtemplate/save/ev62", "[" + entry + "," + entry + "]");
        assertTrue(json("GET", APP + "/eventmonitor/queryImportIem?eventName=ev62", null).get("isExists").asBoolean());
        // The import request carries the thresholds the imported tests must get, and flow view 62
        // for the lookup below.
        json("POST", APP + "/eventmonitor/createImportTest?testType=TWAMP", monitorVo("ONDEMAND", "ev62", 62, now - 1000));
        long viewId = json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=62", null).asLong();
        JsonNode ids = json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + viewId, null).get("TWAMP");
        // Four tests come from the two saved entries, each with two targets.
        assertEquals(4, ids.size());
        for (JsonNode id : ids) {
            // Each test is read alone through the /rest/svc route. The answer is an array, and its
            // first element is the test.
            JsonNode link = json("GET", NET + "/eventmonitor/getEventmonitorTest?testType=TWAMP&testId=" + id.asLong(),
                null).get(0);
            assertEquals(20.0, link.get("delay").asDouble(), link.toString());
            assertEquals(1.5, link.get("packetLossRatio").asDouble(), link.toString());
        }
        // Once the import has used the template, the template is no longer there.
        assertFalse(json("GET", APP + "/eventmonitor/queryImportIem?eventName=ev62", null).get("isExists").asBoolean());
    }

    /** A monitor that starts later is kept in a file until the poller sets it up. */
    @Test
    void monitorStartingLaterIsSetUpByThePoller() throws Exception {
        // The start is 2 s ahead, so createTest keeps the monitor for the poller instead of
        // setting it up.
        long start = System.currentTimeMillis() + 2000;
        JsonNode later = json("POST", APP + "/eventmonitor/createTest?testType=TWAMP",
            monitorVo("ONDEMAND", "ev64", 64, start));
        assertTrue(later.get("success").asBoolean());
        // Right after creation no view exists yet, which shows the monitor was only stored.
        assertEquals(-1L, json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=64", null).asLong());
        long viewId = -1;
        // Polls every 2 s, at most 50 times (about 100 s), and stops as soon as a view id appears.
        for (int i = 0; i < 50 && viewId < 0; i++) {
            Thread.sleep(2000);
            viewId = json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=64", null).asLong();
        }
        assertTrue(viewId > 0);
        assertEquals(2, json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + viewId, null).get("TWAMP").size());
    }

    @Test
    void eventMonitorsAreViewed() throws Exception {
        long viewId = createMonitor("ev71", 71);
        createMonitor("ev72", 72);
        // At least two, not exactly two, because the other tests' monitors are in the same
        // service.
        assertTrue(json("GET", APP + "/eventmonitor/getEventMonitors", null).size() >= 2);
        assertTrue(json("GET", APP + "/eventmonitor/getEventMonitorByName?eventName=ev71", null).get("isExists")
            .asBoolean());
        assertFalse(json("GET", APP + "/eventmonitor/getEventMonitorByName?eventName=none", null).get("isExists")
            .asBoolean());
        assertEquals("ev71", json("GET", APP + "/eventmonitor/getViewById?viewId=" + viewId, null).get("viewName")
            .asText());
        JsonNode names = json("GET", APP + "/eventmonitor/getUuidsByName?viewId=" + viewId, null);
        // getUuidsByName is expected to give three entries for a monitor with one source and two
        // targets.
        assertEquals(3, names.size(), names.toString());
        JsonNode ids = json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + viewId, null).get("TWAMP");
        long now = System.currentTimeMillis();
        // Delay 31 for the first test and 12 for the second. Both are over or under the threshold,
        // but only the top-N order matters here.
        postResult(ids.get(0).asLong(), 31.0);
        postResult(ids.get(1).asLong(), 12.0);
        JsonNode top = null;
        // Polls every 100 ms, at most 50 times (about 5 s), until both posted results appear in
        // indiData. The window asked for is now ± 60 s.
        for (int i = 0; i < 50 && (top == null || top.path("indiData").size() < 2); i++) {
            Thread.sleep(100);
            top = json("GET", NET + "/eventmonitor/queryQualityTopNIndicatorInfo?flowViewId=71&indicatorId=10002"
                + "&startTime=" + (now - 60000) + "&endTime=" + (now + 60000), null);
        }
        // The entries are ranked highest delay first, so entry 0 is the 31.0 result, and it is
        // shown by the target name PE-B.
        assertEquals("31.0", top.get("indiData").get(0).get("value").asText(), top.toString());
        assertEquals("PE-B", top.get("indiData").get(0).get("showname").asText(), top.toString());
        // The threshold row repeats the monitor's delay threshold of 20 as text.
        assertEquals("20.0", top.get("throldValue").get(0).get("gStr").asText(), top.toString());
        // the test of a monitor that goes to the address of a NodeB of the inventory, with its last result
        json("POST", APP + "/eventmonitor/createTest?testType=TWAMP", monitorVo("ONDEMAND", "ev73", 73,
            System.currentTimeMillis() - 1000).replace("10.0.0.3", "172.16.0.11"));
        long nbView = json("GET", APP + "/eventmonitor/getViewIdByFlow?flowViewID=73", null).asLong();
        for (JsonNode id : json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + nbView, null).get("TWAMP")) {
            // Both tests of the view get delay 8, but only the one to the NodeB address counts
            // below.
            postResult(id.asLong(), 8.0);
        }
        JsonNode attached = null;
        // Polls every 100 ms, at most 50 times, until at least one attached test is listed.
        for (int i = 0; i < 50 && (attached == null || attached.size() == 0); i++) {
            Thread.sleep(100);
            attached = json("GET", APP + "/eventmonitor/getNodebAttachedTests?viewId=73&nodebInvId=nodeb-1", null);
        }
        // Only one of the two tests goes to the NodeB address, so exactly one is attached.
        assertEquals(1, attached.size(), attached.toString());
        // delayStr shows the last delay with two decimals, then a slash and the threshold: 8
        // becomes "8.00/20.0".
        assertEquals("172.16.0.11 8.00/20.0", attached.get(0).get("testDstIP").asText() + " " + attached.get(0)
            .get("delayStr").asText(), attached.toString());
    }

    /** A TWAMP result as the devices post it, which the service sends on to the analytics engine. */
    private static void postResult(long testId, double delay) throws Exception {
        // Builds the body a device would post. The @class field names the result type, and testId
        // ties the result to a test the service already knows.
        json("POST", NET + "/eventmonitorresult/result", "{\"@class\":\"com.huawei.sqm.network.result."
            + "TwampTestResult\",\"testType\":\"TWAMP\",\"testId\":" + testId + ",\"delay\":" + delay + "}");
    }

    @Test
    void resultAboveTheMonitorThresholdRaisesAnAlarm() throws Exception {
        long viewId = createMonitor("ev81", 81);
        JsonNode ids = json("GET", APP + "/eventmonitor/getTestIdsByView?viewId=" + viewId, null).get("TWAMP");
        String result = "{\"@class\":\"com.huawei.sqm.network.result.TwampTestResult\",\"testType\":\"TWAMP\",";
        // Delay 50 is over the monitor threshold of 20, delay 10 is under it, and 99999 is a test
        // id that no monitor owns.
        json("POST", NET + "/eventmonitorresult/result", result + "\"testId\":" + ids.get(0).asLong() + ",\"delay\":50}");
        json("POST", NET + "/eventmonitorresult/result", result + "\"testId\":" + ids.get(1).asLong() + ",\"delay\":10}");
        json("POST", NET + "/eventmonitorresult/result", result + "\"testId\":99999,\"delay\":50}");
        // Reads the uncleared alarms of the four alarm codes the checks below search through.
        List<AlarmResponse> alarms = AlarmUtils.getUnclearedAlarms(Arrays.asList(660101, 660102, 660103, 660104));
        // An alarm is matched by "TestId=<id>," with the trailing comma, so a test id 12 cannot
        // match the alarm of test 123.
        assertTrue(alarms.stream().anyMatch(a -> a.getObjectInstance().contains("TestId=" + ids.get(0).asLong() + ",")));
        assertFalse(alarms.stream().anyMatch(a -> a.getObjectInstance().contains("TestId=" + ids.get(1).asLong() + ",")));
        // A result for an unknown test raises no alarm, even over the threshold.
        assertFalse(alarms.stream().anyMatch(a -> a.getObjectInstance().contains("TestId=99999,")));
        // the monitor's timer counts its alarmed tests once a minute
        String count = "";
        // Polls each second, at most 75 times, which is longer than the one-minute timer, until
        // the count reads "1".
        for (int i = 0; i < 75 && !"1".equals(count); i++) {
            Thread.sleep(1000L);
            count = json("GET", APP + "/eventmonitor/getViewById?viewId=" + viewId, null).path("nonAlarmResCount").asText();
        }
        assertEquals("1", count);
    }

    @Test
    void reflectorIsCreatedOnTheNamedDevice() throws Exception {
        // A reflector request with %s for localName. It is formatted once with a known NE name and
        // once with an unknown one.
        String reflector = "{\"localName\":\"%s\",\"localIp\":\"10.0.0.2\",\"localPort\":862,\"remoteIp\":\"10.0.0.1\","
            + "\"remotePort\":862,\"antiLoop\":0,\"id\":0,\"ifIndex\":11,\"responderId\":1,\"controlSessionTime\":900,"
            + "\"testSessionTime\":900}";
        assertTrue(json("POST", APP + "/twampreflectormgr/createReflectorOnPtn?targetDeviceType=NE",
            String.format(reflector, "PE-B")).get("success").asBoolean());
        // A device name that is not in the inventory is refused with success false, not with an
        // HTTP error.
        assertFalse(json("POST", APP + "/twampreflectormgr/createReflectorOnPtn?targetDeviceType=NE",
            String.format(reflector, "NoSuchNE")).get("success").asBoolean());
        // The page query is itself JSON, so it is URL-encoded with enc().
        JsonNode page = json("GET", NET + "/twampcrosstestreflector?page="
            + enc("{\"curPageIndex\":1,\"recNumPerPage\":10}"), null);
        assertTrue(page.get("recordSum").asInt() >= 1, page.toString());
        // The created reflector is listed under the device id ne-2.
        assertTrue(page.get("curPageViewList").toString().contains("\"ne-2\""), page.toString());
        // Monitor ev91 targets the cross reflectors R_North_1 and R_South_2. Replacing the device
        // type string changes both targets to NE_CROSS.
        String cross = monitorVo("ONDEMAND", "ev91", 91, System.currentTimeMillis() - 1000).replace("PE-B", "R_North_1")
            .replace("PE-C", "R_South_2").replace("\"targetDeviceType\":\"NE\"", "\"targetDeviceType\":\"NE_CROSS\"");
        assertTrue(json("POST", APP + "/eventmonitor/createTest?testType=TWAMP", cross).get("success").asBoolean());
        JsonNode cities = json("GET", NET + "/twampdao/getReflectorCity", null);
        // Two cities are expected, one for each cross reflector name.
        assertEquals(2, cities.size(), cities.toString());
        JsonNode north = json("GET", NET + "/twampdao/exportReflector?targetDeviceType=NE_CROSS&city=North", null);
        assertEquals("[[\"R_North_1\",\"10.0.0.2\",null,null,null]]", north.toString());
    }

    /**
     * With a body, the request is built by RunningService.upload and method is not used. Without a
     * body, a bare request is sent with the given method to the local port. The answer is read as
     * raw bytes because exports are workbooks.
     */
    private static byte[] bytes(String method, String path, byte[] body) throws Exception {
        // a body is a workbook, uploaded as a browser does
        HttpResponse<byte[]> r = HttpClient.newHttpClient().send((body != null ? RunningService.upload(path, body)
            : HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + RunningService.get().getPort() + path))
            .method(method, HttpRequest.BodyPublishers.noBody())).build(), HttpResponse.BodyHandlers.ofByteArray());
        // On a non-200 answer, the bytes are shown as UTF-8 text so the service's error message is
        // readable.
        assertEquals(200, r.statusCode(), new String(r.body(), StandardCharsets.UTF_8));
        return r.body();
    }

    private static void addRow(Sheet sheet, Object... values) {
        // Each call adds one row below the current last row, so rows keep the order of the calls.
        Row row = sheet.createRow(sheet.getLastRowNum() + 1);
        for (int c = 0; c < values.length; c++) {
            // Every value is written through String.valueOf as a text cell. Numbers therefore
            // arrive as text, and a null value would become the text "null".
            row.createCell(c).setCellValue(String.valueOf(values[c]));
        }
    }

    /** The TWAMP NE-to-NE workbook is exported, filled with three tests (one from an unknown NE) and imported. */
    @Test
    void testTemplateIsExportedAndImported() throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        // The workbook is the one the service exports, so the added rows follow its own sheet
        // names and columns.
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt
            + "exTemplate?testType=TWAMP&srcDevType=NE&targetDevType=NE", null)))) {
            Sheet params = book.getSheet("parameterTemplate");
            // Row 0 is the header, and its first column is paramTempName.
            assertEquals("paramTempName", params.getRow(0).getCell(0).getStringCellValue());
            addRow(params, "p101", "300", "", "1S", "0", "3", "64");
            Sheet cases = book.getSheet("testcaseTemplate");
            // The case rows c101 and c102 start on the known NE CSG-1. Row c103 starts on NoSuchNE
            // and is the one that must fail.
            addRow(cases, "c101", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-A", "GigabitEthernet0/1/0", "1", "862", "p101");
            addRow(cases, "c102", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-B", "GigabitEthernet0/1/1", "1", "862", "p101");
            addRow(cases, "c103", "NoSuchNE", "GigabitEthernet0/1/0", "1", "PE-B", "GigabitEthernet0/1/1", "1", "862",
                "p101");
            book.write(filled);
        }
        // genUUID comes before the upload. The same uuid names the import and is later used to
        // read its progress.
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        JsonNode done = JSON.readTree(bytes("POST", tt + "template?uuid=" + uuid + "&testType=TWAMP&srcDevType=NE"
            + "&targetDevType=NE&templateName=TWAMP-NE-NE", filled.toByteArray()));
        assertEquals("success", done.get("status").asText(), done.toString());
        assertEquals(Arrays.asList("192.168.1.1", "192.168.1.2"), db().queryForList("SELECT targetAddress FROM TwampTest"
            + " WHERE nickName IN ('c101', 'c102') ORDER BY nickName", String.class));
        assertEquals(0, db().queryForObject("SELECT COUNT(*) FROM TwampTest WHERE nickName = 'c103'", Integer.class));
        JsonNode progress = json("GET", tt + "progress?uuid=" + uuid, null);
        // The triple "3","2","1" matches three rows read, two saved and one failed.
        assertTrue(progress.toString().contains("\"3\",\"2\",\"1\""), progress.toString());
    }

    /**
     * A parameter template with a text timeout or data size fails the tests that use it, and so does an empty or text
     * target port or a text target address type; the other tests are still imported.
     */
    @Test
    void textValuesFailOnlyTheirTests() throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt
            + "exTemplate?testType=TWAMP&srcDevType=NE&targetDevType=NE", null)))) {
            Sheet params = book.getSheet("parameterTemplate");
            addRow(params, "p111", "300", "", "1S", "0", "3", "64");
            // Parameter row p112 has text ("three") where p111 has a number, and p113 has "sixty".
            // These are the text timeout and the text data size.
            addRow(params, "p112", "300", "", "1S", "0", "three", "64");
            addRow(params, "p113", "300", "", "1S", "0", "3", "sixty");
            Sheet cases = book.getSheet("testcaseTemplate");
            // Row c111 is the only fully valid row. Its port is 863, different from the other
            // rows.
            addRow(cases, "c111", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-B", "GigabitEthernet0/1/1", "1", "863", "p111");
            addRow(cases, "c112", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-A", "GigabitEthernet0/1/0", "1", "864", "p112");
            // Row c113 has an empty target port, and c114 below has the text "port".
            addRow(cases, "c113", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-A", "GigabitEthernet0/1/0", "1", "", "p111");
            addRow(cases, "c114", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-A", "GigabitEthernet0/1/0", "1", "port",
                "p111");
            addRow(cases, "c115", "CSG-1", "GigabitEthernet0/2/0", "1", "PE-B", "GigabitEthernet0/1/1", "1", "4002",
                "p113");
            // Row c116 gives "IPv4" as text in both address type columns, where the valid rows
            // have 1.
            addRow(cases, "c116", "CSG-1", "GigabitEthernet0/2/0", "IPv4", "PE-B", "GigabitEthernet0/1/1", "IPv4", "4003",
                "p111");
            book.write(filled);
        }
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        JsonNode done = JSON.readTree(bytes("POST", tt + "template?uuid=" + uuid + "&testType=TWAMP&srcDevType=NE"
            + "&targetDevType=NE&templateName=TWAMP-NE-NE", filled.toByteArray()));
        // The import as a whole still reports success even though five rows fail.
        assertEquals("success", done.get("status").asText(), done.toString());
        assertEquals(Arrays.asList("c111"), db().queryForList("SELECT nickName FROM TwampTest WHERE nickName IN ('c111',"
            + " 'c112', 'c113', 'c114', 'c115', 'c116')", String.class));
        JsonNode progress = json("GET", tt + "progress?uuid=" + uuid, null);
        // "6","1","5" matches six rows read, one saved and five failed.
        assertTrue(progress.toString().contains("\"6\",\"1\",\"5\""), progress.toString());
    }

    /**
     * The L3VPN service workbook, exported by its name, is imported: a test between two interfaces of a VPN (the
     * interfaces of the inventory data).
     */
    @Test
    void serviceTemplateIsExportedAndImported() throws Exception {
        importL3vpnTest("v301", "GigabitEthernet0/1/0");
        assertEquals("CSG-1 192.168.2.3 192.168.1.1 863", db().queryForObject("SELECT CONCAT_WS(' ', t.srcDeviceName,"
            + " t.sourceAddress, t.targetAddress, e.reflectorPort) FROM TwampTest t JOIN TwampTestExt e ON e.id = t.id"
            + " WHERE t.nickName = 'v301'", String.class));
    }

    /** An L3VPN test whose target interface is not in the inventory is a row error, and it is not saved. */
    @Test
    void serviceTestWithAnUnknownTargetIsARowError() throws Exception {
        // GigabitEthernet0/9/9 is not an interface of PE-A in the inventory.
        String uuid = importL3vpnTest("v311", "GigabitEthernet0/9/9");
        assertEquals(0, db().queryForObject("SELECT COUNT(*) FROM TwampTest WHERE nickName = 'v311'", Integer.class));
        JsonNode progress = json("GET", APP + "/twamptesttemplateprocessmgr/progress?uuid=" + uuid, null);
        // The row error is reported by its message key in the progress.
        assertTrue(progress.toString().contains("template.target.dev.error"), progress.toString());
    }

    /**
     * Exports the L3VPN service workbook by its name, fills in one test from CSG-1 to the given interface of PE-A
     * (and a parameter template of its own) and imports it; returns the import's uuid.
     */
    private String importL3vpnTest(String nickName, String targetIf) throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        // The same query string is used for export and import, so both use the TWAMP-L3VPN
        // template name.
        String kind = "testType=TWAMP&srcDevType=NE&targetDevType=NE&templateName=TWAMP-L3VPN";
        String param = "p" + nickName;
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt + "exTemplate?" + kind,
            null)))) {
            // This parameter template has an eighth column, 863, which the plain NE-to-NE rows do
            // not have.
            addRow(book.getSheet("parameterTemplate"), param, "300", "", "1S", "0", "3", "64", "863");
            // In this layout, the service name RAN-L3VPN comes before the source and target
            // devices and their interfaces.
            addRow(book.getSheet("testcaseTemplate"), nickName, "RAN-L3VPN", "CSG-1", "GigabitEthernet0/2/0", "PE-A",
                targetIf, "1", "863", param);
            book.write(filled);
        }
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        JsonNode done = JSON.readTree(bytes("POST", tt + "template?uuid=" + uuid + "&" + kind, filled.toByteArray()));
        // The status is success even when rows fail, so callers check rows through the database or
        // the progress.
        assertEquals("success", done.get("status").asText(), done.toString());
        return uuid;
    }

    /** The ICMP-jitter workbook comes the same from both export routes; its import stops at a wrong target address. */
    @Test
    void icmpJitterTemplateIsExportedAndImported() throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        // The exTemplatecross route takes no target device type.
        byte[] cross = bytes("GET", tt + "exTemplatecross?testType=ICMPJITTER&srcDevType=NEU200", null);
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt
            + "exTemplate?testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP", null)));
            Workbook other = new XSSFWorkbook(new ByteArrayInputStream(cross))) {
            // The fourth header cell of the case sheet is the same in both exports. In the cross
            // export, that sheet is read by index 1.
            assertEquals(other.getSheetAt(1).getRow(0).getCell(3).getStringCellValue(),
                book.getSheet("testcaseTemplate").getRow(0).getCell(3).getStringCellValue());
            addRow(book.getSheet("parameterTemplate"), "p201", "false", "60", "2", "64", "10", "100", "0");
            Sheet cases = book.getSheet("testcaseTemplate");
            addRow(cases, "i201", "Probe-1", "eth1", "10.0.0.2", "PE-B", "p201");
            addRow(cases, "i202", "Probe-1", "eth1", "10.0.0.3", "CSG-1", "p201");
            addRow(cases, "i203", "Probe-1", "eth1", "10.0.0.300", "bad", "p201");
            book.write(filled);
        }
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        bytes("POST", tt + "template?uuid=" + uuid + "&testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP"
            + "&templateName=IcmpJitterTest-Probe", filled.toByteArray());
        // Ordered by address, only i201 and i202 are saved. The invalid row i203 is not.
        assertEquals(Arrays.asList("10.0.0.2", "10.0.0.3"), db().queryForList("SELECT targetAddress FROM IcmpJitterTest"
            + " WHERE nickName IN ('i201', 'i202', 'i203') ORDER BY targetAddress", String.class));
    }

    /** An ICMP-jitter import goes on after a wrong row: the valid rows below it are saved too. */
    @Test
    void icmpJitterImportSavesRowsAfterAWrongOne() throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt
            + "exTemplate?testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP", null)))) {
            addRow(book.getSheet("parameterTemplate"), "p211", "false", "60", "2", "64", "10", "100", "0");
            Sheet cases = book.getSheet("testcaseTemplate");
            // The wrong row comes first here, so the check below shows the import goes on past it.
            addRow(cases, "i211", "Probe-1", "eth1", "10.0.0.300", "bad", "p211");
            addRow(cases, "i212", "Probe-1", "eth1", "10.0.0.12", "PE-B", "p211");
            book.write(filled);
        }
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        bytes("POST", tt + "template?uuid=" + uuid + "&testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP"
            + "&templateName=IcmpJitterTest-Probe", filled.toByteArray());
        assertEquals(Arrays.asList("10.0.0.12"), db().queryForList("SELECT targetAddress FROM IcmpJitterTest"
            + " WHERE nickName IN ('i211', 'i212')", String.class));
    }

    /** An ICMP-jitter parameter template with a decimal cycle or timeout is a row error, not a failed import. */
    @Test
    void icmpJitterDecimalCycleOrTimeoutIsARowError() throws Exception {
        String tt = APP + "/twamptesttemplateprocessmgr/";
        ByteArrayOutputStream filled = new ByteArrayOutputStream();
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", tt
            + "exTemplate?testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP", null)))) {
            Sheet params = book.getSheet("parameterTemplate");
            // Cycle 1.5 in p221 and timeout 2.5 in p222 are decimals where whole numbers are
            // expected.
            addRow(params, "p221", "true", "1.5", "2", "64", "10", "100", "0");
            addRow(params, "p222", "false", "60", "2.5", "64", "10", "100", "0");
            Sheet cases = book.getSheet("testcaseTemplate");
            addRow(cases, "i221", "Probe-1", "eth1", "10.0.0.21", "PE-B", "p221");
            addRow(cases, "i222", "Probe-1", "eth1", "10.0.0.22", "PE-B", "p222");
            book.write(filled);
        }
        String uuid = json("POST", tt + "genUUID", null).get("uuid").asText();
        bytes("POST", tt + "template?uuid=" + uuid + "&testType=ICMPJITTER&srcDevType=NEU200&targetDevType=RAWIP"
            + "&templateName=IcmpJitterTest-Probe", filled.toByteArray());
        // Neither row is saved, but the import itself is not rejected.
        assertEquals(0, db().queryForObject("SELECT COUNT(*) FROM IcmpJitterTest WHERE nickName IN ('i221', 'i222')",
            Integer.class));
        String progress = json("GET", tt + "progress?uuid=" + uuid, null).toString();
        // Both message keys must appear, one for the cycle and one for the integer check.
        assertTrue(progress.contains("cycleContinueErr") && progress.contains("icmp.integerCheck"), progress);
    }

    /** The target devices of TWAMP tests from NEs are written to a workbook in the background, then downloaded. */
    @Test
    void targetDeviceWorkbookIsDownloaded() throws Exception {
        String sd = APP + "/srvdstdevice/";
        // An unknown target device type starts no task. The answer is 200 with an empty body.
        assertTrue(bytes("POST", sd + "startDownloadTask?testType=TWAMP&srcDevType=NE&targetDevType=NOSUCH", null)
            .length == 0);
        String uuid = json("POST", sd + "startDownloadTask?testType=TWAMP&srcDevType=NE&targetDevType=NE", null)
            .get("uuid").asText();
        int state = 0;
        // Polls every 200 ms, at most 50 times, while the state is 0. The state 1 is expected once
        // the workbook is ready.
        for (int i = 0; i < 50 && state == 0; i++) {
            Thread.sleep(200);
            state = json("GET", sd + "progress?uuid=" + uuid, null).asInt();
        }
        assertEquals(1, state);
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(bytes("GET", sd + "download?uuid=" + uuid,
            null)))) {
            assertEquals(13, book.getNumberOfSheets());
            Sheet ne = book.getSheet("NE_1");
            assertEquals("devName", ne.getRow(0).getCell(0).getStringCellValue());
            List<String> ips = new java.util.ArrayList<>();
            // The header row is iterated too, and it passes because its first cell is "devName".
            for (Row row : ne) {
                // every row is an interface of an NE (no NEs, links, subnets or NodeBs of the inventory)
                String devName = row.getCell(0) == null ? "" : row.getCell(0).getStringCellValue();
                assertFalse(devName.isEmpty(), "row " + row.getRowNum() + " has no NE");
                if ("PE-A".equals(devName)) {
                    // The third column holds the interface address, and only PE-A's rows are
                    // collected.
                    ips.add(row.getCell(2).getStringCellValue());
                }
            }
            // PE-A has exactly one interface in the workbook, with address 192.168.1.1.
            assertEquals(Arrays.asList("192.168.1.1"), ips);
        }
    }

    @Test
    void devicesAndInventoryArePicked() throws Exception {
        assertEquals("10.0.0.2", json("GET", APP + "/srvdstdevice/getDstNQAServer", null).get("curPageViewList").get(0)
            .get("ip").asText());
        assertEquals("eth1", json("GET", APP + "/srvdstdevice/getSrcProbeInterface", null).get("curPageViewList").get(0)
            .get("name").asText());
        // filterMap is a JSON string inside the JSON body, so its inner quotes are escaped. The %s
        // is filled with that inner JSON.
        String query = "{\"dsrcIDList\":[\"2\"],\"propertyList\":[\"name\",\"ipAddress\"],\"pageNumber\":1,"
            + "\"sizePerPage\":10,\"filterMap\":\"%s\",\"mapper\":\"queryInventories\",\"resSpecName\":\"NE\"}";
        JsonNode all = json("POST", APP + "/inventory/queryInventories", String.format(query, "{}"));
        assertTrue(all.get("recordSum").asInt() >= 2, all.toString());
        // In Java, \\\" becomes \" in the body, which becomes " inside the filterMap string.
        JsonNode one = json("POST", APP + "/inventory/queryInventories",
            String.format(query, "{\\\"name\\\":\\\"PE-B\\\"}"));
        assertEquals("10.0.0.2", one.get("curPageViewList").get(0).get("ipAddress").asText(), one.toString());
        // The data source id "2;x" finds no records, so recordSum is 0.
        assertEquals(0, json("POST", APP + "/inventory/queryInventories",
            "{\"dsrcIDList\":[\"2;x\"],\"propertyList\":[]}").get("recordSum").asInt());
        // the devices with an interface in the service (the filter's serviceID is no property of an NE)
        JsonNode devs = json("POST", APP + "/inventory/queryDevInfo",
            String.format(query, "{\\\"serviceID\\\":\\\"vpn-ran\\\"}"));
        assertEquals("[\"10.0.0.2\"]", JSON.valueToTree(devs.path("curPageViewList").findValuesAsText("ipAddress"))
            .toString(), devs.toString());
        JsonNode dst = json("GET", APP + "/srvdstdevice/getNEForDstIP?curPageIndex=1&recNumPerPage=10&qryParaMap="
            + enc("{\"ipAddress\":\"192.168.1.\"}"), null);
        // The address prefix 192.168.1. matches the interfaces if-1 and if-2, in that order.
        assertEquals("[\"if-1\",\"if-2\"]", JSON.valueToTree(dst.path("data").findValuesAsText("uuid")).toString());
        JsonNode ifs = json("POST", APP + "/inventory/queryInterfaceInfo",
            "{\"pageNumber\":1,\"sizePerPage\":10,\"filterMap\":\"{\\\"uuid\\\":\\\"ne-1\\\","
                + "\\\"serviceName\\\":\\\"RAN-L3VPN\\\"}\"}");
        // Device ne-1 has one interface in the service RAN-L3VPN, and it is GigabitEthernet0/1/0.
        assertEquals(1, ifs.get("totalRecord").asInt(), ifs.toString());
        assertEquals("GigabitEthernet0/1/0", ifs.get("curViewList").get(0).get("showName").asText(), ifs.toString());
        // With an empty filter, two IGP links are counted.
        assertEquals(2, json("GET", NET + "/invquery/queryIGPLinkInvCount?resSpecName=IGPLink&filterMapper="
            + enc("{}"), null).get("totalNum").asInt());
    }

    @Test
    void resultsAndAreaReportsAreRead() throws Exception {
        // The fixed time t and t + 60 000 ms bound the report window over the stored history.
        long t = 1700000000000L;
        // the results a test took; the area report reads the history of the example network
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Three results with delays 10, 11 and 12 for test 98503. The 2 ms sleeps keep them
            // from sharing a millisecond.
            postResult(98503, 10.0 + i);
            Thread.sleep(2);
        }
        JsonNode page = null;
        // Polls every 100 ms, at most 50 times, until all three results are counted.
        for (int i = 0; i < 50 && (page == null || page.get("recordSum").asInt() < 3); i++) {
            Thread.sleep(100);
            page = json("GET", APP + "/testresultmgr/getTestResults?rstIndex=3020&testId=98503&fields=10002"
                + "&curPageIndex=1&recNumPerPage=2&beginTime=" + (now - 60000) + "&endTime=" + (now + 60000), null);
        }
        assertEquals(3, page.get("recordSum").asInt(), page.toString());
        // recordSum counts all three results, but a page of 2 holds only two of them.
        assertEquals(2, page.get("curPageViewList").size(), page.toString());
        // area1 is left empty for all areas or set to North. The mapper is put in by name, so the
        // last call can name a class that is not a mapper.
        String report = "{\"filterMap\":\"{\\\"mapper\\\":\\\"%s\\\",\\\"area1\\\":\\\"%s\\\"}\",\"resType\":\"TWAMP\","
            + "\"recNumTopN\":5,\"resInsId\":0,\"period\":0,\"indicator\":\"10002\",\"sort\":\"10002\","
            + "\"startTime\":" + t + ",\"endTime\":" + (t + 60000) + "}";
        JsonNode ranked = json("POST", APP + "/report/createReport", String.format(report, "AreaReportMapper", ""));
        // The top row of the whole ranking is resource 98502.
        assertEquals("98502", ranked.get("resultSet").get(0).get("rows").get(0).get("resId").asText(), ranked.toString());
        JsonNode north = json("POST", APP + "/report/createReport", String.format(report, "AreaReportMapper", "North"));
        assertEquals(1, north.get("total").asInt(), north.toString());
        // The North area has one row, and its value for 10002 is 15.5.
        assertEquals(15.5, north.get("resultSet").get(0).get("rows").get(0).get("data").get("10002").asDouble());
        // Naming java.lang.String as the mapper gives an empty body, which json() turns into null.
        assertEquals(null, json("POST", APP + "/report/createReport", String.format(report, "java.lang.String", "")));
    }

    @Test
    void resultsArePagedByThePageSize() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Test 98504 is not used by the other result test, so the three results counted here
            // are only these.
            postResult(98504, 20.0 + i);
            Thread.sleep(2);
        }
        String query = APP + "/testresultmgr/getTestResults?rstIndex=3020&testId=98504&fields=10002&recNumPerPage=2"
            + "&beginTime=" + (now - 60000) + "&endTime=" + (now + 60000) + "&curPageIndex=";
        JsonNode first = null;
        // Polls page 1 until all three results are counted, so page 2 is read only after that.
        for (int i = 0; i < 50 && (first == null || first.get("recordSum").asInt() < 3); i++) {
            Thread.sleep(100);
            first = json("GET", query + 1, null);
        }
        assertEquals(3, first.get("recordSum").asInt(), first.toString());
        // page 2 of 2 rows a page is the third row alone
        JsonNode second = json("GET", query + 2, null);
        // With two rows a page and three rows in all, page 2 holds only the third row.
        assertEquals(1, second.get("curPageViewList").size(), second.toString());
        // The row on page 2 must not also be on page 1, so the pages do not overlap.
        assertFalse(first.get("curPageViewList").toString()
            .contains(second.get("curPageViewList").get(0).toString()), second.toString());
    }
}
