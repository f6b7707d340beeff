package com.syberel.app.srv6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.syberel.sqmipranservice.RunningService;

import com.syberel.app.srv6.export.fileassemblermgr.FileTypeAssembler;
import com.syberel.app.srv6.export.msgcontainer.ExportMsgContainer;
import com.syberel.ifit.task.PendingAllTask;
import com.syberel.sqmipranwebsite.model.FileInfo;
import com.syberel.sqmipranwebsite.model.FileStatus;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * SRv6 and VLL dashboards, interface drill-down, NodeB press overview, performance query and
 * export. The dashboards, the overview and the query read the history rows of the example network (its "history"),
 * the drill-down and the export its OLAP rows.
 */
class DashboardAndPerfJobsTest {
    private static final String S = "/rest/svc/sqm_ipran/v1/";

    private static final String W = "/rest/app/sqm_ipran/v1/";

    private static final long T0 = 1765929600000L;

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A request with the session cookie the dashboard asks for. */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + RunningService.get().getPort()
            + path)).header("Content-Type", "application/json").header("Cookie", "bspsession=s1");
        return HttpClient.newHttpClient().send(b.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void srv6DashboardRunsItsFiveTasksOnTheLatestCollectTime() throws Exception {
        // an unaligned start after the latest collect time: the tasks run on the collect time
        HttpResponse<String> start = call("POST", W + "srv6dashboard/dashBoardStart", "{\"startTime\":\""
            + (T0 + 100000) + "\",\"endTime\":\"" + (T0 + 900000) + "\",\"vpnType\":\"VPN\"}");
        JsonNode started = JSON.readTree(start.body());
        assertEquals(String.valueOf(T0), started.path("queryTime").asText());
        String uuid = started.path("uuid").asText();
        Map<String, JsonNode> results = new HashMap<>();
        for (int i = 0; i < 50 && results.size() < 5; i++) {
            JsonNode r = JSON.readTree(call("GET", W + "srv6dashboard/getInterfaceStatus?uuid=" + uuid, null).body());
            if ("SUCCESS".equals(r.path("taskResultType").asText())) {
                results.put(r.path("taskName").asText(), JSON.readTree(r.path("returnValue").asText()));
            } else {
                Thread.sleep(200);
            }
        }
        // the interface of vpnC is a network-side one: filtered out; vpnA 120 > default threshold 100
        assertEquals("[\"vpnB\",\"vpnA\"]", names(results.get("Top5TrafficTask")));
        assertEquals(80.0, results.get("Top5TrafficTask").get(0).path("value").asDouble());
        assertEquals("[\"vpnA\",\"vpnB\"]", names(results.get("Top5BandWidthTask")));
        assertEquals("{\"all\":2,\"toBeExpanded\":1}", results.get("ToBeExpandedTask").toString());
        assertEquals("{\"alert\":1,\"delay\":1,\"jitter\":1,\"loss\":2,\"normal\":2}",
            results.get("VpnStatisticsTask").toString());
        // the services of the inventory (other tests may add some), the monitored ones of the history rows
        List<String> amounts = new ArrayList<>();
        results.get("VpnAmountTask").forEach(a -> amounts.add(a.path("type").asText() + ":" + a.path("monitorAmount")
            + ":" + (a.path("amount").asInt() >= 1)));
        assertEquals("[L2VPN:1:true, L3VPN:1:true]", amounts.toString());
        // the results are kept under the task id, not the session
        assertTrue(PendingAllTask.getMap().containsKey(uuid + "_top5TrafficTask"), PendingAllTask.getMap().keySet()
            .toString());
        // all results taken, the id is forgotten; then a request without a VPN type
        assertTrue(call("GET", W + "srv6dashboard/getInterfaceStatus?uuid=" + uuid, null).body().contains("NoUuid"));
        assertEquals("", call("POST", W + "srv6dashboard/dashBoardStart", "{\"startTime\":\"" + T0
            + "\",\"endTime\":\"" + T0 + "\"}").body());
    }

    private static String names(JsonNode list) {
        List<String> names = new ArrayList<>();
        list.forEach(e -> names.add(e.path("vpnName").asText()));
        return JSON.valueToTree(names).toString();
    }

    @Test
    void vllDashboardCountsAndRanksTheVllServices() throws Exception {
        String q = "?startTime=" + (T0 + 30000) + "&endTime=" + (T0 + 900000) + "&vpnType=VPN";
        JsonNode stats = JSON.readTree(call("GET", S + "vlldashboard/getStatisticsInfo" + q, null).body());
        assertEquals("{\"delayCount\":0,\"lossCount\":1,\"slaBadCount\":1,\"totalCount\":2}", stats.toString());
        JsonNode band = JSON.readTree(call("GET", S + "vlldashboard/getTopNInfo" + q + "&type=bandWidth", null).body());
        assertEquals("[\"pw2\",\"pw1\"]", names(band));
        assertEquals("130.0", band.get(0).path("value").asText());
        // threshold 100 on the received CIR (10082): pw2 (130) to be expanded
        assertEquals("{\"expandCount\":1,\"totalCount\":2}",
            JSON.readTree(call("GET", S + "vlldashboard/getExpandInfo" + q, null).body()).toString());
        // a type the dashboard does not know
        assertEquals("[]", call("GET", S + "vlldashboard/getTopNInfo" + q + "&type=x", null).body());
    }

    @Test
    void perfQueryAnswersTheRowsOfTheMapperInRangeAndOrder() throws Exception {
        String body = "{\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 299999) + ",\"groupBy\":[],\"range\":"
            + "{\"start\":1,\"end\":2},\"order\":{\"type\":\"DESC\",\"column\":{\"type\":\"data\","
            + "\"name\":\"delay_over_threshold_num\"}}}";
        JsonNode rows = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=queryVpnlinkPerfData", body)
            .body()).path("result");
        assertEquals(2, rows.size());
        assertEquals(3.0, rows.get(0).path("delay_over_threshold_num").asDouble());
        assertEquals("1", rows.get(0).path("status").asText());
        // an unknown factory answers nothing
        assertEquals("", call("POST", W + "perfdataquery/doQuery?mapper=queryVpnlinkPerfData&factoryName=x", body)
            .body());
    }

    @Test
    void perfQueryReadsTheVllMonitorsEndToEndRowsAndTheSrv6VpnsOfOneMinute() throws Exception {
        long t = T0 + 21 * 86400000L;
        NetworkStore.get().add("flowPaths", (ObjectNode) JSON.readTree("{\"id\":\"e2eflow\",\"flowId\":\"e2eflow\","
            + "\"resourceType\":\"VLL_MONITOR\",\"startTime\":" + t + ",\"endTime\":" + (t + 60000) + ",\"flowPath\":"
            + "[{\"subFlowPath\":[{\"nodeId\":\"e2ene1\"},{\"nodeId\":\"e2ene2\"}]}]}"));
        // a device flow id without rows: the flow's rows of any device flow id
        String body = "{\"startTime\":" + t + ",\"endTime\":" + (t + 59999) + ",\"groupBy\":[],\"filter\":{\"invFilter\":"
            + "{\"criteria\":\"c1 and c2\",\"condList\":[{\"id\":\"c1\",\"name\":\"id\",\"operator\":\"=\",\"value\":"
            + "\"'e2eflow'\"},{\"id\":\"c2\",\"name\":\"devFlowId\",\"operator\":\"=\",\"value\":\"'78'\"}]}}}";
        JsonNode e2e = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=queryVllMonitorData"
            + "&factoryName=vllHopByHopFactory", body).body()).path("hopByHop").path("e2eflow").path("e2e").get(0);
        // a negative value of the monitor rows is no value
        assertEquals("[NE-1, e2ene1, 4.0, 0.5, 2.0, true]", List.of(e2e.path("srcNeName").asText(), e2e.path("srcNeId")
            .asText(), e2e.path("MAX_DELAY").asDouble(), e2e.path("MAX_PKT_LOSS_RATE").asDouble(), e2e.path("STATUS")
            .asDouble(), e2e.path("MAX_JITTER").isNull()).toString());
        // a range of one minute reads the VPNs of the 1-minute rows
        JsonNode vpns = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=queryVpnPerfData", "{\"startTime\":"
            + t + ",\"endTime\":" + (t + 59999) + ",\"groupBy\":[]}").body()).path("result");
        assertEquals(1, vpns.size());
        assertEquals("minvpnA:3.0", vpns.get(0).path("vpn_name").asText() + ":" + vpns.get(0).path("over_threshold_num")
            .asDouble());
    }

    @Test
    void perfQueryOfAVllMonitorWithoutRowsOfItsDeviceFlowIdReadsTheRowOfAnotherOne() throws Exception {
        long t = T0 + 21 * 86400000L;
        NetworkStore.get().add("flowPaths", (ObjectNode) JSON.readTree("{\"id\":\"altflow\",\"flowId\":\"altflow\","
            + "\"resourceType\":\"VLL_MONITOR\",\"startTime\":" + t + ",\"endTime\":" + (t + 60000) + ",\"flowPath\":"
            + "[{\"subFlowPath\":[{\"nodeId\":\"altne1\"},{\"nodeId\":\"altne2\"}]}]}"));
        // the flow has rows of two other device flow ids
        String body = "{\"startTime\":" + t + ",\"endTime\":" + (t + 59999) + ",\"groupBy\":[],\"extParam\":{},"
            + "\"filter\":{\"invFilter\":{\"criteria\":\"c1 and c2\",\"condList\":[{\"id\":\"c1\",\"name\":\"id\","
            + "\"operator\":\"=\",\"value\":\"'altflow'\"},{\"id\":\"c2\",\"name\":\"devFlowId\",\"operator\":\"=\","
            + "\"value\":\"'90'\"}]}}}";
        String got = call("POST", W + "perfdataquery/doQuery?mapper=queryVllMonitorData&factoryName=vllHopByHopFactory",
            body).body();
        JsonNode e2e = JSON.readTree(got).path("hopByHop").path("altflow").path("e2e").get(0);
        assertEquals("NE-9 6.0", e2e.path("srcNeName").asText() + " " + e2e.path("MAX_DELAY").asDouble(), got);
    }

    @Test
    void perfQueryOfAVpnsInterfacesFindsThemByLinkAndTwampTestAndFlagsTheAbnormalOnes() throws Exception {
        // interface B has CRC errors, C an optical power over its limit, A none; D is in another VPN
        long t = T0 - 14 * 86400000L;
        String body = "{\"startTime\":" + t + ",\"endTime\":" + (t + 299999) + ",\"groupBy\":[],\"filter\":{\"invFilter\":"
            + "{\"criteria\":\"c1\",\"condList\":[{\"id\":\"c1\",\"name\":\"vpn_name\",\"operator\":\"=\",\"value\":"
            + "\"ifsvpn\"}]}}}";
        JsonNode rows = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=Srv6VpnInterfaceMapper"
            + "&factoryName=vpnInterfaceFactory", body).body()).path("result");
        Map<String, Double> status = new HashMap<>();
        rows.forEach(r -> status.put(r.path("1002").asText(), r.path("status").asDouble()));
        assertEquals(Map.of("A", 0.0, "B", 1.0, "C", 1.0), status);
    }

    @Test
    void exportWritesTheQueriedRowsToAZippedFile() throws Exception {
        Files.createDirectories(Path.of(FileTypeAssembler.getExportDir()));
        // an export the data service does not know, first in the poller's turn (its hash falls in the first bin of
        // the container's map): the poller goes on with the next ones
        ExportMsgContainer.INSTANCE.addOrUpdate(unknownExport());
        for (String type : new String[] {"XLS", "CSV"}) {
            String id = JSON.readTree(call("POST", W + "perfdataquery/crtExportTask", "{\"olapExportReq\":{\"type\":"
                + "\"TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5\",\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 600000)
                + ",\"groupBy\":[],\"indicators\":[],\"properties\":[]},\"fileProperties\":{\"reportName\":"
                + "\"LINK\",\"fileType\":\"" + type + "\",\"fileTitle\":{}}}").body()).path("taskId").asText();
            for (int i = 0; i < 30 && !call("GET", W + "perfdataquery/getExportTaskStatus?exportId=" + id, null).body()
                .contains("\"exportStatus\":\"1\""); i++) {
                Thread.sleep(500);
            }
            HttpResponse<byte[]> file = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                "http://127.0.0.1:" + RunningService.get().getPort() + W + "perfdataquery/download?exportId=" + id))
                .build(), HttpResponse.BodyHandlers.ofByteArray());
            String text = unzip(file.body());
            assertTrue(text.contains("vpn-ran") && text.contains("vpn-core") && text.contains("120.5"), text);
        }
        ExportMsgContainer.INSTANCE.remove("unknown-307");
        // a report name that is not upper-case letters
        assertEquals(500, call("POST", W + "perfdataquery/crtExportTask", "{\"olapExportReq\":{\"type\":\"2080\","
            + "\"groupBy\":[],\"indicators\":[],\"properties\":[]},\"fileProperties\":{\"reportName\":\"l1\"}}")
            .statusCode());
    }

    private static FileInfo unknownExport() {
        FileStatus status = new FileStatus();
        status.setExportTaskId("unknown-307");
        status.setFileName("UNKNOWN");
        status.setExportStatus("0");
        FileInfo info = new FileInfo();
        info.setReqTime(System.currentTimeMillis());
        info.setFileStatus(status);
        return info;
    }

    /** The cells of every sheet (POI) or the text of every CSV in the zip. */
    private static String unzip(byte[] zip) throws Exception {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".csv")) {
                    text.append(new String(bytes, StandardCharsets.UTF_8));
                    continue;
                }
                try (Workbook book = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
                    DataFormatter f = new DataFormatter();
                    book.forEach(sheet -> sheet.forEach(row -> row.forEach(c -> text.append(f.formatCellValue(c))
                        .append(';'))));
                }
            }
        }
        return text.toString();
    }

    @Test
    void overviewCountsTheSampledAndPressedNodebsAndThePoorInterfacesOfTheAreas() throws Exception {
        long t = T0 + 7 * 86400000L;
        // nodeb-1 (the inventory's NodeB of the city North) poor now, nodeb-2 (not in the inventory) not; both poor an
        // hour before (the trend's hourly rows)
        String q = "?period=15&startTime=" + t + "&area2=North";
        JsonNode s = JSON.readTree(call("GET", W + "overview/getNodebStatistics" + q + "&isCity=true", null).body());
        assertEquals("[2,1,1,1]", JSON.valueToTree(List.of(s.path("sampleNodebNum"), s.path("pressNodebNum"),
            s.path("normalNodebNum"), s.path("totalNodebNum"))).toString());
        assertEquals("nodeb-1", s.path("top5Nodebs").get(0).path("res_ins_id").asText());
        assertEquals(1, s.path("top5Nodebs").size());
        assertEquals(2.0, s.path("poorNodebTrend").get(0).path("pressNodebNum").asDouble());
        assertEquals(JSON.readTree("{\"North-East\":1.0,\"North-West\":0.0}"),
            JSON.readTree(call("GET", W + "overview/getPressNodebRatio" + q, null).body()).path("areaData"));
        // interfaces by cause mask: 1 high use, 9 high use and CRC errors, 8 CRC errors, 0 none
        JsonNode c = JSON.readTree(call("GET", W + "overview/getCauseStatistics?period=15&startTime=" + t
            + "&endTime=" + (t + 899999) + "&reasonType=ALL", null).body());
        assertEquals("[{\"area\":\"North-East\",\"num\":2}]", c.path("HIGH_UTILIZATION").toString());
        assertEquals("[{\"area\":\"North-East\",\"num\":1},{\"area\":\"North-West\",\"num\":1}]",
            c.path("CRC_ERROR").toString());
        assertEquals("[{\"area\":\"North-East\",\"num\":2},{\"area\":\"North-West\",\"num\":2}]",
            c.path("NO_REASON").toString());
        assertEquals("[]", c.path("GE_IN_10GE").toString());
        // a reason the overview does not know
        assertEquals(500, call("GET", W + "overview/getCauseStatistics?period=15&startTime=" + t + "&endTime=" + t
            + "&reasonType=x", null).statusCode());
    }

    @Test
    void drillDownAnswersThePortDataAndOverThresholdFlagsByInterface() throws Exception {
        // an rmuid the inventory does not know stays as it is and finds no interface
        JsonNode r = JSON.readTree(call("POST", "/rest/sqmipranservice/v1/drill-down/if-perf-and-overthr",
            "{\"fdns\":[\"if-1\",\"if-2\",\"X1000HWz\"],\"time\":" + T0 + "}").body());
        // port rows of the interfaces' instance ids, named back by the interfaces; if-1 over its threshold of 80
        assertEquals("{\"if-1\":true,\"if-2\":false}", r.path("ifOverThresholds").toString());
        JsonNode rows = r.path("ifPerDatas").path("port").path("resultSet").get(0).path("rows");
        assertEquals("if-1", rows.get(0).path("resId").asText());
        assertEquals(95.5, rows.get(0).path("data").path("10058").asDouble());
        assertEquals("if-2", rows.get(1).path("inventory").path("1004").asText());
    }
}
