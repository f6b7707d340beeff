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

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * S19-S21, W8-W11, B16: SRv6 and VLL dashboards, interface drill-down, NodeB press overview, performance query and
 * export. The history rows the dashboards, the overview and the query read are put into the history tables here; the
 * drill-down and the export read the OLAP rows of the example network.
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
        // the services of the inventory (other tests may add some), the monitored ones of the history rows
        List<String> amounts = new ArrayList<>();
        results.get("VpnAmountTask").forEach(a -> amounts.add(a.path("type").asText() + ":" + a.path("monitorAmount")
            + ":" + (a.path("amount").asInt() >= 1)));
        assertEquals("[L2VPN:1:true, L3VPN:1:true]", amounts.toString());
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
    void perfQueryReadsTheVllMonitorsEndToEndRowsAndTheSrv6VpnsOfOneMinute() throws Exception {
        JdbcTemplate db = new JdbcTemplate(RunningService.get().getContext().getBean(DataSource.class));
        long t = T0 + 21 * 86400000L;
        perf(db, "TINYF_OLAP_MOBILECARRIER_VLL_MONITOR_MIN1", 60, "r8m1", t, Map.of("MAX_DELAY", 4.0,
            "MAX_DELAY_JITTER", -1.0, "MAX_PKT_LOSS_RATE", 0.5, "STATUS", 2.0), Map.of("id", "r8flow", "devFlowId", "77",
            "SRC_NODE_ID", "r8ne1", "SRC_NODE_NAME", "NE-1"));
        NetworkStore.get().add("flowPaths", (ObjectNode) JSON.readTree("{\"id\":\"r8flow\",\"flowId\":\"r8flow\","
            + "\"resourceType\":\"VLL_MONITOR\",\"startTime\":" + t + ",\"endTime\":" + (t + 60000) + ",\"flowPath\":"
            + "[{\"subFlowPath\":[{\"nodeId\":\"r8ne1\"},{\"nodeId\":\"r8ne2\"}]}]}"));
        // a device flow id without rows: the flow's rows of any device flow id
        String body = "{\"startTime\":" + t + ",\"endTime\":" + (t + 59999) + ",\"groupBy\":[],\"filter\":{\"invFilter\":"
            + "{\"criteria\":\"c1 and c2\",\"condList\":[{\"id\":\"c1\",\"name\":\"id\",\"operator\":\"=\",\"value\":"
            + "\"'r8flow'\"},{\"id\":\"c2\",\"name\":\"devFlowId\",\"operator\":\"=\",\"value\":\"'78'\"}]}}}";
        JsonNode e2e = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=queryVllMonitorData"
            + "&factoryName=vllHopByHopFactory", body).body()).path("hopByHop").path("r8flow").path("e2e").get(0);
        // a negative value of the monitor rows is no value
        assertEquals("[NE-1, r8ne1, 4.0, 0.5, 2.0, true]", List.of(e2e.path("srcNeName").asText(), e2e.path("srcNeId")
            .asText(), e2e.path("MAX_DELAY").asDouble(), e2e.path("MAX_PKT_LOSS_RATE").asDouble(), e2e.path("STATUS")
            .asDouble(), e2e.path("MAX_JITTER").isNull()).toString());
        // a range of one minute reads the VPNs of the 1-minute rows
        perf(db, "TINYF_OLAP_MOBILECARRIER_SRV6_VPN_MIN1", 60, "r8vpn", t, Map.of("over_threshold_num", 3.0),
            Map.of("vpn_name", "r8vpnA", "status", "1"));
        perf(db, "TINYF_OLAP_MOBILECARRIER_SRV6_VPN_MIN5", 300, "r8vpn", t, Map.of("over_threshold_num", 7.0),
            Map.of("vpn_name", "r8vpnA", "status", "1"));
        JsonNode vpns = JSON.readTree(call("POST", W + "perfdataquery/doQuery?mapper=queryVpnPerfData", "{\"startTime\":"
            + t + ",\"endTime\":" + (t + 59999) + ",\"groupBy\":[]}").body()).path("result");
        assertEquals(1, vpns.size());
        assertEquals("r8vpnA:3.0", vpns.get(0).path("vpn_name").asText() + ":" + vpns.get(0).path("over_threshold_num")
            .asDouble());
    }

    @Test
    void perfQueryOfAVpnsInterfacesFindsThemByLinkAndTwampTestAndFlagsTheAbnormalOnes() throws Exception {
        JdbcTemplate db = new JdbcTemplate(RunningService.get().getContext().getBean(DataSource.class));
        long t = T0 - 14 * 86400000L;
        String link = "TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5";
        perf(db, link, 300, "h18l1", t, links(0, 0, 0), Map.of("vpn_name", "h18vpn", "src_if_id", "h18ifA"));
        perf(db, link, 300, "h18l2", t, links(0, 0, 0), Map.of("vpn_name", "h18vpn", "src_if_id", "h18ifB"));
        perf(db, link, 300, "h18l3", t, links(0, 0, 0), Map.of("vpn_name", "other", "src_if_id", "h18ifD"));
        perf(db, "3020", 300, "h18t1", t, Map.of("10001", 1.0), Map.of("1232", "h18vpn", "1238", "h18ifC", "1239",
            "h18ifA"));
        // B has CRC errors, C an optical power over its limit, A none
        perf(db, "2080", 300, "h18ifA", t, Map.of("10077", 30.0), Map.of("1002", "A", "1004", "h18optA"));
        perf(db, "2080", 300, "h18ifB", t, Map.of("10058", 3.0), Map.of("1002", "B", "1004", "h18optB"));
        perf(db, "2080", 300, "h18ifC", t, Map.of("10077", 10.0), Map.of("1002", "C", "1004", "h18optC"));
        perf(db, "2080", 300, "h18ifD", t, Map.of("10077", 10.0), Map.of("1002", "D", "1004", "h18optD"));
        perf(db, "1060", 300, "h18optA", t, Map.of("10001", -5.0, "10003", -1.0), Map.of("1017", "0", "1020", "0"));
        perf(db, "1060", 300, "h18optC", t, Map.of("10001", 2.0, "10003", -1.0), Map.of("1017", "0", "1020", "0"));
        String body = "{\"startTime\":" + t + ",\"endTime\":" + (t + 299999) + ",\"groupBy\":[],\"filter\":{\"invFilter\":"
            + "{\"criteria\":\"c1\",\"condList\":[{\"id\":\"c1\",\"name\":\"vpn_name\",\"operator\":\"=\",\"value\":"
            + "\"h18vpn\"}]}}}";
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
        JdbcTemplate db = new JdbcTemplate(RunningService.get().getContext().getBean(DataSource.class));
        long t = T0 + 7 * 86400000L;
        for (String[] nb : new String[][] {{"h18nbA", "H18East"}, {"h18nbB", "H18West"}, {"h18nbC", "H18East"}}) {
            db.update("MERGE INTO TBL_INV_RESOURCE VALUES ('NodeB', ?, 'area2', 'H18City')", nb[0]);
            db.update("MERGE INTO TBL_INV_RESOURCE VALUES ('NodeB', ?, 'area3', ?)", nb[0], nb[1]);
        }
        // h18nbC has no data; h18nbA poor now, both poor an hour before (the trend's hourly rows)
        Map<String, String> east = Map.of("1101", "H18City", "1102", "H18East");
        Map<String, String> west = Map.of("1101", "H18City", "1102", "H18West");
        perf(db, "8040", 900, "h18nbA", t, Map.of("10016", 1.0), east);
        perf(db, "8040", 900, "h18nbB", t, Map.of("10016", 0.0), west);
        perf(db, "8040", 3600, "h18nbA", t - 3600000, Map.of("10016", 1.0), east);
        perf(db, "8040", 3600, "h18nbB", t - 3600000, Map.of("10016", 1.0), west);
        String q = "?period=15&startTime=" + t + "&area2=H18City";
        JsonNode s = JSON.readTree(call("GET", W + "overview/getNodebStatistics" + q + "&isCity=true", null).body());
        assertEquals("[2,1,1,3]", JSON.valueToTree(List.of(s.path("sampleNodebNum"), s.path("pressNodebNum"),
            s.path("normalNodebNum"), s.path("totalNodebNum"))).toString());
        assertEquals("h18nbA", s.path("top5Nodebs").get(0).path("res_ins_id").asText());
        assertEquals(1, s.path("top5Nodebs").size());
        assertEquals(2.0, s.path("poorNodebTrend").get(0).path("pressNodebNum").asDouble());
        assertEquals(JSON.readTree("{\"H18East\":1.0,\"H18West\":0.0}"),
            JSON.readTree(call("GET", W + "overview/getPressNodebRatio" + q, null).body()).path("areaData"));
        // interfaces by cause mask: 1 high use, 9 high use and CRC errors, 8 CRC errors, 0 none
        double[] causes = {1, 9, 8, 0};
        for (int i = 0; i < causes.length; i++) {
            perf(db, "2084", 900, "h18if" + i, t, Map.of("10138", causes[i]), Map.of("1102", i < 2 ? "H18East"
                : "H18West"));
        }
        JsonNode c = JSON.readTree(call("GET", W + "overview/getCauseStatistics?period=15&startTime=" + t
            + "&endTime=" + (t + 899999) + "&reasonType=ALL", null).body());
        assertEquals("[{\"area\":\"H18East\",\"num\":2}]", c.path("HIGH_UTILIZATION").toString());
        assertEquals("[{\"area\":\"H18East\",\"num\":1},{\"area\":\"H18West\",\"num\":1}]",
            c.path("CRC_ERROR").toString());
        assertEquals("[{\"area\":\"H18East\",\"num\":2},{\"area\":\"H18West\",\"num\":2}]",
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
