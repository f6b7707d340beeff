package com.syberel.app.srv6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * S19-S21, W9-W11, B16: SRv6 and VLL dashboards, interface drill-down, performance query and export. The history
 * rows the dashboards and the query read are put into the history tables here; the drill-down and the export read
 * the OLAP rows of the example network.
 */
class DashboardAndPerfJobsTest {
    private static final String S = "/rest/svc/sqm_ipran/v1/";

    private static final String W = "/rest/app/sqm_ipran/v1/";

    private static final long T0 = 1765929600000L;

    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void history() throws Exception {
        JdbcTemplate db = new JdbcTemplate(RunningService.get().getContext().getBean(DataSource.class));
        String link = "TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5";
        perf(db, link, 300, "l1", T0, links(2, 0, 1),
            Map.of("vpn_name", "vpnA", "vpn_type", "L3VPN", "status", "0"));
        perf(db, link, 300, "l2", T0, links(0, 3, 0),
            Map.of("vpn_name", "vpnA", "vpn_type", "L3VPN", "status", "1"));
        perf(db, link, 300, "l3", T0, links(1, 0, 0),
            Map.of("vpn_name", "vpnB", "vpn_type", "L2EVPN", "status", "0"));
        perf(db, "2080", 300, "ifA", T0, Map.of("value", 50.0, "10078", 120.0, "10077", 30.0),
            Map.of("1038", "vpnA", "1022", "ne-1", "1002", "GE0/1", "1024", "L3VPN", "1007", "UNI", "1005", "1"));
        perf(db, "2080", 300, "ifB", T0, Map.of("value", 80.0, "10078", 20.0, "10077", 90.0),
            Map.of("1038", "vpnB", "1022", "ne-2", "1002", "GE0/2", "1024", "L2EVPN", "1007", "UNI", "1005", "1"));
        perf(db, "2080", 300, "ifC", T0, Map.of("value", 999.0, "10078", 500.0),
            Map.of("1038", "vpnC", "1022", "ne-3", "1002", "GE0/3", "1024", "L3VPN", "1007", "NNI", "1005", "1"));
        String vll = "TINYF_OLAP_MOBILECARRIER_VLL_MIN1";
        perf(db, vll, 60, "v1", T0, Map.of("lossnum", 2.0, "delaynum", 0.0, "statusnum", 1.0), Map.of("vpn_name", "pw1"));
        perf(db, vll, 60, "v2", T0, Map.of("lossnum", 0.0, "delaynum", 0.0, "statusnum", 0.0), Map.of("vpn_name", "pw2"));
        perf(db, "5010", 900, "uA", T0, Map.of("avgin", 40.0, "avgout", 70.0, "10082", 95.0, "10081", 10.0),
            Map.of("1019", "pw1", "1017", "ne-1", "1002", "GE0/4", "1213", "PWE3-1", "1005", "1"));
        perf(db, "5010", 900, "uB", T0, Map.of("avgin", 90.0, "10082", 130.0, "10081", 60.0),
            Map.of("1019", "pw2", "1017", "ne-2", "1002", "GE0/5", "1213", "PWE3-2", "1005", "1"));
    }

    private static Map<String, Double> links(double loss, double delay, double jitter) {
        return Map.of("pkt_loss_rate_over_threshold_num", loss, "delay_over_threshold_num", delay,
            "jitter_over_threshold_num", jitter);
    }

    private static void perf(JdbcTemplate db, String type, int period, String resId, long time, Map<String, Double> data,
        Map<String, String> props) {
        data.forEach((k, v) -> db.update("INSERT INTO TBL_PERF_DATA VALUES (?, ?, ?, ?, ?, ?)", type, period, resId,
            time, k, v));
        props.forEach((k, v) -> db.update("MERGE INTO TBL_PERF_RESOURCE VALUES (?, ?, ?, ?)", type, resId, k, v));
    }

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
        assertEquals("[{\"amount\":1,\"monitorAmount\":1,\"type\":\"L2VPN\"},{\"amount\":1,\"monitorAmount\":1,"
            + "\"type\":\"L3VPN\"}]", results.get("VpnAmountTask").toString());
        // the results are kept under the task id, not the session
        assertTrue(PendingAllTask.getMap().containsKey(uuid + "_top5TrafficTask"), PendingAllTask.getMap().keySet()
            .toString());
        // no more results, then an unknown id, then a request without a VPN type
        assertTrue(call("GET", W + "srv6dashboard/getInterfaceStatus?uuid=" + uuid, null).body().contains("NoTask"));
        assertTrue(call("GET", W + "srv6dashboard/getInterfaceStatus?uuid=x", null).body().contains("NoUuid"));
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
