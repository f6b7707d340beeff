package com.syberel.srv.ipran;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.nce.hfs.api.HFSUtil;
import com.syberel.app.topo.util.CheckSceneUtil;
import com.syberel.sqmipranservice.RunningService;
import com.syberel.srv.ipran.service.impl.LicenseResouceValueSync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * RNC, RNC-interface and NodeB records (service and web side), their resync to the inventory, the inventory export
 * for the collector, transfer-server settings, subnets, relations and the licence-gated timers, on the started service.
 * Each test uses its own names and addresses, so the tests do not depend on each other's order. The licence service
 * refuses, so adding, importing and deleting NodeBs end in its refusal; the jobs that need NodeBs as input get rows
 * written straight into the NodeB table (and, for the inventory side, mirrored by the service's own resync).
 */
class InventoryRecordsJobsTest {
    private static final String S = "/rest/svc/sqm_ipran/v1/";

    private static final String W = "/rest/app/sqm_ipran/v1/";

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String PAGE = q("{\"curPageIndex\":1,\"recNumPerPage\":1000}");

    private static String q(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonNode call(String method, String path, String body) throws Exception {
        HttpResponse<String> r = RunningService.call(method, path, body);
        assertEquals(200, r.statusCode(), method + " " + path + ": " + r.body());
        return r.body().isEmpty() ? null : JSON.readTree(r.body());
    }

    /** A web-side call of an administrator (the web side narrows lists to the caller's areas). */
    private static JsonNode web(String method, String path, String body) throws Exception {
        HttpResponse<String> r = RunningService.call(method, path, body, "X-Auth-Token", "admin:1", "X-User-Roles",
            "admin");
        assertEquals(200, r.statusCode(), method + " " + path + ": " + r.body());
        return r.body().isEmpty() ? null : JSON.readTree(r.body());
    }

    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(done.getAsBoolean(), what);
    }

    private static TreeSet<String> inventory(String type, String field, String prefix) {
        return NetworkStore.get().all(type).stream().map(r -> r.path(field).asText())
            .filter(v -> v.startsWith(prefix)).collect(Collectors.toCollection(TreeSet::new));
    }

    private static List<String> texts(JsonNode list, String field) {
        List<String> out = new ArrayList<>();
        list.forEach(n -> out.add(n.path(field).asText()));
        return out;
    }

    private static long rncId(String name) throws Exception {
        for (JsonNode r : call("GET", S + "rncmgr/rncs?page=" + PAGE, null).path("curPageViewList")) {
            if (name.equals(r.path("name").asText())) {
                return r.path("id").asLong();
            }
        }
        throw new AssertionError("no RNC " + name);
    }

    /** The licence stand-in's refusal, as it reaches the callers of the NodeB routes. */
    private static final String NO_LICENCE = "no licence";

    private static final AtomicLong FIXTURE_ID = new AtomicLong(900_000);

    /**
     * A NodeB row written straight into the service's NodeB table: adding NodeBs through the service meets the licence
     * refusal, so the jobs that read NodeBs get theirs this way.
     */
    private static long nodebFixture(String name, String ip) throws Exception {
        long id = FIXTURE_ID.incrementAndGet();
        DataSource ds = RunningService.get().getContext().getBean(DataSource.class);
        try (Connection c = ds.getConnection(); PreparedStatement st = c.prepareStatement(
            "INSERT INTO NodeB (id, name, ipAddr, twampServerPort, negotiate, selfLearnFlag) VALUES (?, ?, ?, 862, FALSE, 0)")) {
            st.setLong(1, id);
            st.setString(2, name);
            st.setString(3, ip);
            st.executeUpdate();
        }
        return id;
    }

    private static List<String> nodebNames(String prefix) throws Exception {
        return texts(call("GET", S + "nodebmgr/nodebs?page=" + PAGE, null).path("curPageViewList"), "name").stream()
            .filter(n -> n.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    private static void assertRefused(HttpResponse<String> r) {
        assertEquals(500, r.statusCode(), r.body());
        assertTrue(r.body().contains(NO_LICENCE), r.body());
    }

    private static String rncIf(String name, long rncId, String ip) {
        return q("{\"name\":\"" + name + "\",\"rncId\":" + rncId + ",\"ipAddr\":{\"ip\":\"" + ip + "\",\"mask\":24},"
            + "\"ifType\":\"IUB\"}");
    }

    @Test
    void rncAndInterfaceRecordsAreKeptAndMirroredToTheInventory() throws Exception {
        for (String name : new String[] {"RNC-mirrora", "RNC-mirrorb"}) {
            assertTrue(call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"" + name + "\",\"type\":\"RNC\"}"), null)
                .path("success").asBoolean());
        }
        JsonNode again = call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-mirrora\",\"type\":\"RNC\"}"), null);
        assertFalse(again.path("success").asBoolean());
        assertEquals("ipran.rnc.name.repeated", again.path("msg").asText());
        long a = rncId("RNC-mirrora");
        assertTrue(call("POST", S + "rncIfmgr/rncInterfaces?rncInf=" + rncIf("if-mirror-1", a, "10.40.0.1"), null)
            .path("success").asBoolean());
        assertTrue(call("POST", S + "rncIfmgr/rncInterfaces?rncInf=" + rncIf("if-mirror-2", a, "10.40.0.2"), null)
            .path("success").asBoolean());
        assertFalse(call("POST", S + "rncIfmgr/rncInterfaces?rncInf=" + rncIf("if-mirror-3", a, "10.40.0.2"), null)
            .path("success").asBoolean());

        JsonNode ifs = call("GET", S + "rncIfmgr/rncInterfaceList?rncId=" + a + "&page=" + PAGE, null);
        assertEquals(2, ifs.path("recordSum").asInt());
        assertEquals(List.of("RNC-mirrora", "RNC-mirrora"), texts(ifs.path("curPageViewList"), "rncName"));
        JsonNode byIp = call("GET", S + "rncIfmgr/rncIfByIp?ipAddr=10.40.0.2", null);
        assertEquals("if-mirror-2", byIp.path("name").asText());
        assertEquals("IUB", byIp.path("ifType").asText());
        await(() -> inventory("RNC", "showName", "RNC-mirror").size() == 2
            && inventory("RNCInterface", "dsrcResID", "10.40.0.").size() == 2,
            "RNCs and interfaces in the inventory");

        call("DELETE", S + "rncmgr/rncs?ids=" + q("[" + a + "]"), null);
        assertEquals(List.of("RNC-mirrorb"), texts(call("GET", S + "rncmgr/rncs?page=" + PAGE, null)
            .path("curPageViewList"), "name").stream().filter(n -> n.startsWith("RNC-mirror")).collect(Collectors.toList()));
        assertEquals(0, call("GET", S + "rncIfmgr/rncInterfaceList?rncId=" + a + "&page=" + PAGE, null)
            .path("recordSum").asInt());
        await(() -> inventory("RNC", "showName", "RNC-mirror").equals(new TreeSet<>(List.of("RNC-mirrorb")))
            && inventory("RNCInterface", "dsrcResID", "10.40.0.").isEmpty(),
            "deleted RNC and its interfaces gone from the inventory");
    }

    @Test
    void nodebRecordsAreRefusedByTheLicenceAndExistingOnesUpdated() throws Exception {
        long[] ids = {nodebFixture("nb-refused-1", "10.50.0.1"), nodebFixture("nb-refused-2", "10.50.0.2"),
            nodebFixture("nb-refused-3", "10.50.0.3")};
        // The checks of the input come first, then the licence check: the licence service refuses, nothing is added.
        JsonNode dup = call("POST", S + "nodebmgr/nodebs?nodeb=" + q("{\"name\":\"nb-refused-x\",\"ipAddr\":\"10.50.0.1\"}"),
            null);
        assertEquals("ipran.nodeb.ip.repeated", dup.path("msg").asText());
        JsonNode bad = call("POST", S + "nodebmgr/nodebs?nodeb=" + q("{\"name\":\"nb|refused\",\"ipAddr\":\"10.50.0.9\"}"),
            null);
        assertEquals("ipran.nodeb.name.invalid", bad.path("msg").asText());
        JsonNode one = call("POST", S + "nodebmgr/nodebs?nodeb=" + q("{\"name\":\"nb-refused-4\",\"ipAddr\":\"10.50.0.4\"}"),
            null);
        assertFalse(one.path("success").asBoolean());
        assertTrue(one.path("msg").asText().contains(NO_LICENCE), one.toString());
        assertRefused(RunningService.call("POST", S + "nodebmgr/batchAddNodebs",
            "[{\"name\":\"nb-refused-5\",\"ipAddr\":\"10.50.0.5\"},{\"name\":\"nb-refused-6\",\"ipAddr\":\"10.50.0.6\"}]"));
        assertRefused(RunningService.call("DELETE", S + "nodebmgr/nodebs?ids=" + q("[" + ids[0] + "]"), null));
        assertEquals(List.of("nb-refused-1", "nb-refused-2", "nb-refused-3"), nodebNames("nb-refused"));

        // Batch update: the valid item is stored and mirrored; the one with an invalid CSG address is not; the renaming
        // one (a delete and an add) meets the licence refusal and keeps its name.
        call("PUT", S + "nodebmgr/batchUpdateNodebs", "[{\"id\":" + ids[0]
            + ",\"name\":\"nb-refused-1\",\"ipAddr\":\"10.50.0.1\",\"siteID\":\"site-1\",\"twampServerPort\":862},{\"id\":"
            + ids[1] + ",\"name\":\"nb-refused-2\",\"ipAddr\":\"10.50.0.2\",\"csgIp\":\"300.1.1.1\",\"twampServerPort\":862},"
            + "{\"id\":" + ids[2] + ",\"name\":\"nb-refused-3b\",\"ipAddr\":\"10.50.0.3\",\"twampServerPort\":862}]");
        assertEquals("site-1", call("GET", S + "nodebmgr/nodebs/" + ids[0], null).path("siteID").asText());
        assertEquals("", call("GET", S + "nodebmgr/nodebs/" + ids[1], null).path("csgIp").asText(""));
        assertEquals(List.of("nb-refused-1", "nb-refused-2", "nb-refused-3"), nodebNames("nb-refused"));
        await(() -> inventory("Nodeb", "showName", "nb-refused").equals(new TreeSet<>(List.of("nb-refused-1"))),
            "only the updated NodeB mirrored");
    }

    @Test
    void webSideMaintainsRecordsThroughTheService() throws Exception {
        assertTrue(web("POST", W + "rncmgr/addRnc", "{\"id\":0,\"name\":\"RNC-webadd\",\"type\":\"4G\"}")
            .path("success").asBoolean());
        assertFalse(web("POST", W + "rncmgr/addRnc", "{\"id\":0,\"name\":\"RNC-webadd\",\"type\":\"4G\"}")
            .path("success").asBoolean());
        assertTrue(texts(web("GET", W + "rncmgr/getRncList?curPageIndex=1&recNumPerPage=50", null)
            .path("curPageViewList"), "name").contains("RNC-webadd"));
        long rnc = rncId("RNC-webadd");
        assertTrue(web("POST", W + "rncIfmgr/addRncInterface", "{\"id\":0,\"name\":\"if-webadd\",\"rncId\":" + rnc
            + ",\"ipAddr\":\"10.41.0.1\",\"ifType\":\"IUB\"}").path("success").asBoolean());
        JsonNode nodeb = web("POST", W + "nodebmgr/addNodeB",
            "{\"id\":0,\"name\":\"nb-webadd-2\",\"ipAddr\":\"2001:db8::52\",\"twampServerPort\":862,\"negotiate\":false}");
        assertFalse(nodeb.path("success").asBoolean());
        assertTrue(nodeb.path("msg").asText().contains(NO_LICENCE), nodeb.toString());
        assertEquals(List.of("if-webadd"), texts(web("GET", W + "rncIfmgr/getRncInterfaceList?rncId=" + rnc
            + "&curPageIndex=1&recNumPerPage=50", null).path("curPageViewList"), "name"));
        nodebFixture("nb-webadd-1", "10.51.0.1");
        assertEquals(List.of("nb-webadd-1"), texts(web("GET", W + "nodebmgr/getNodeBList?curPageIndex=1&recNumPerPage=50",
            null).path("curPageViewList"), "name").stream().filter(n -> n.startsWith("nb-webadd")).collect(Collectors.toList()));
    }

    @Test
    void relationsListNodebsWithTheirRncInterfaces() throws Exception {
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-relation\",\"type\":\"RNC\"}"), null);
        long rnc = rncId("RNC-relation");
        call("POST", S + "rncIfmgr/rncInterfaces?rncInf=" + rncIf("if-relation", rnc, "10.42.0.1"), null);
        long[] nodebs = {nodebFixture("nb-relation-1", "10.52.0.1"), nodebFixture("nb-relation-2", "10.52.0.2")};
        long rncIf = call("GET", S + "rncIfmgr/rncIfByIp?ipAddr=10.42.0.1", null).path("id").asLong();
        // The links themselves come from the database (no route of this service writes them).
        DataSource ds = RunningService.get().getContext().getBean(DataSource.class);
        try (Connection c = ds.getConnection()) {
            c.createStatement().execute("INSERT INTO NodebRncRelation (nodebId, rncInfId) SELECT id, " + rncIf
                + " FROM NodeB WHERE name LIKE 'nb-relation-%'");
        }
        JsonNode page = web("GET", W + "relations?curPageIndex=1&recNumPerPage=50&rncName=RNC-relation", null);
        assertEquals(2, page.path("recordSum").asInt());
        assertEquals(List.of("nb-relation-1", "nb-relation-2"), texts(page.path("curPageViewList"), "nodebName"));
        assertEquals(List.of("if-relation", "if-relation"), texts(page.path("curPageViewList"), "rncIfName"));
        // Deleting a NodeB meets the licence refusal: it and its link stay; deleting the interface drops the links.
        assertRefused(RunningService.call("DELETE", S + "nodebmgr/nodebs?ids=" + q("[" + nodebs[0] + "]"), null));
        assertEquals(2, web("GET", W + "relations?curPageIndex=1&recNumPerPage=50&rncName=RNC-relation", null)
            .path("recordSum").asInt());
        call("DELETE", S + "rncIfmgr/rncInterfaces?ids=" + q("[" + rncIf + "]"), null);
        assertEquals(0, web("GET", W + "relations?curPageIndex=1&recNumPerPage=50&rncName=RNC-relation", null)
            .path("recordSum").asInt());
    }

    @Test
    void synallRealignsTheInventoryWithTheLocalRecords() throws Exception {
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-resynca\",\"type\":\"RNC\"}"), null);
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-resyncb\",\"type\":\"RNC\"}"), null);
        await(() -> inventory("RNC", "showName", "RNC-resync").size() == 2, "RNCs in the inventory");
        NetworkStore store = NetworkStore.get();
        store.remove("RNC", r -> "RNC-resynca".equals(r.path("dsrcResID").asText()));
        store.all("RNC").stream().filter(r -> "RNC-resyncb".equals(r.path("dsrcResID").asText()))
            .forEach(r -> r.put("showName", "RNC-resync-renamed"));
        store.add("RNC", (com.fasterxml.jackson.databind.node.ObjectNode) JSON.readTree(
            "{\"uuid\":\"stray-resync\",\"dsrcResID\":\"RNC-resync-stray\",\"showName\":\"RNC-resync-stray\",\"dsrcID\":\"SQM\"}"));
        // NodeBs of the NodeB table: one with an IPv4 address, one with an IPv6 address (the only kind the web side
        // accepts for a NodeB).
        nodebFixture("nb-resync-1", "10.57.0.1");
        long v6 = nodebFixture("nb-resync-2", "2001:db8:57::2");
        try {
            call("POST", S + "inv/synall", null);
            await(() -> inventory("RNC", "showName", "RNC-resync").equals(new TreeSet<>(List.of("RNC-resynca", "RNC-resyncb")))
                && store.all("RNC").stream().filter(r -> r.path("showName").asText().startsWith("RNC-resync")).count() == 2,
                "inventory realigned: " + store.all("RNC"));
            await(() -> inventory("Nodeb", "showName", "nb-resync").equals(new TreeSet<>(List.of("nb-resync-1", "nb-resync-2"))),
                "NodeBs of the table (IPv4 and IPv6) in the inventory after the resync");
        } finally {
            // An IPv6 NodeB row stops the NodeB resync at it, so this fixture row does not stay for the other tests.
            try (Connection c = RunningService.get().getContext().getBean(DataSource.class).getConnection()) {
                c.createStatement().execute("DELETE FROM NodeB WHERE id = " + v6);
            }
        }
    }

    @Test
    void inventoryExportForTheCollector() throws Exception {
        nodebFixture("nb-export-1", "10.53.0.1");
        nodebFixture("nb-export-2", "10.53.0.2");
        JsonNode unknown = call("POST", S + "invcollector/sync", "{\"owner\":\"CROSS\",\"syncResType\":\"AP\"}");
        assertEquals("1002", unknown.path("errorcode").asText());
        // The VPN-node type has its handler (the base class of the VRF/EVI/EVPL/BD handlers) and is taken on.
        assertFalse(call("POST", S + "invcollector/sync", "{\"owner\":\"CROSS\",\"syncResType\":\"VPNNode\","
            + "\"hfsPath\":\"sync/export/node.zip\"}").path("taskUuid").isNull());
        // The export stops at a NodeB whose analytics ids (one per name, one per address) the id service lacks: it
        // holds those of the network file (nb-export-*), so the NodeB rows other tests left are removed first.
        try (Connection c = RunningService.get().getContext().getBean(DataSource.class).getConnection()) {
            c.createStatement().execute("DELETE FROM NodeB WHERE name NOT LIKE 'nb-export-%'");
        }

        String task = call("POST", S + "invcollector/sync",
            "{\"owner\":\"IPRAN\",\"syncResType\":\"BaseStation\",\"hfsPath\":\"sync/export/bs.zip\"}")
            .path("taskUuid").asText();
        await(() -> NetworkStore.get().commands("trafficinvcollector", "sync/progress").stream()
            .anyMatch(c -> task.equals(c.path("body").path("task-uuid").asText())
                && c.path("body").path("progress").asInt() == 100), "progress of the export sent");
        JsonNode last = NetworkStore.get().commands("trafficinvcollector", "sync/progress").stream()
            .filter(c -> task.equals(c.path("body").path("task-uuid").asText())).reduce((x, y) -> y).get();
        assertEquals("1001", last.path("body").path("errcode").asText());
        File zip = new File(HFSUtil.getHFSRoot(), "sync/export/bs.zip");
        try (ZipFile z = new ZipFile(zip)) {
            String csv = new String(z.getInputStream(z.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("nb-export-1") && csv.contains("nb-export-2"), csv);
        }
    }

    @Test
    void transferServerSettingsAreSavedAndRead() throws Exception {
        call("POST", S + "nbi/testrsttrans", "{\"id\":1,\"transferProtocol\":\"SFTP\",\"transferIPAddress\":\"127.0.0.1\","
            + "\"port\":22,\"userName\":\"u1\",\"homeDir\":\"/h\"}");
        call("POST", S + "nbi/testrsttrans", "{\"id\":2,\"transferProtocol\":\"FTP\",\"transferIPAddress\":\"127.0.0.1\","
            + "\"port\":21,\"userName\":\"u2\",\"homeDir\":\"/h2\"}");
        JsonNode saved = call("GET", S + "nbi/testrsttrans", null);
        assertEquals("u2", saved.path("userName").asText());
        assertEquals(21, saved.path("port").asInt());
        assertEquals("FTP", web("GET", W + "nbi/testrsttrans", null).path("transferProtocol").asText());
    }

    @Test
    void subnetsFromTheInventory() throws Exception {
        JsonNode subnets = call("GET", S + "inventory/querySubnets", null);
        assertTrue(texts(subnets, "name").contains("City-North"), subnets.toString());
        // The NodeB subnet that the NodeB inventory adaptor made: a child subnet for the NodeBs named like "nb-subnet".
        // The NodeB reaches the inventory by the service's resync of its NodeB table.
        nodebFixture("nb-subnet-1", "10.55.0.1");
        call("POST", S + "inv/synall", null);
        await(() -> !inventory("Nodeb", "showName", "nb-subnet").isEmpty(), "NodeB in the inventory");
        String parent = NetworkStore.get().all("Subnet").stream().filter(r -> "NodeB".equals(r.path("showName").asText()))
            .findFirst().get().path("uuid").asText();
        String area = "{\"name\":\"Area-subnet\",\"devName\":\"nb-subnet\",\"parentId\":\"" + parent + "\",\"parentName\":";
        assertEquals("parent_SubNet_NotExist", web("POST", W + "subnet/createSubNet", area + "\"/Other\"}").path("msg")
            .asText());
        assertTrue(web("POST", W + "subnet/createSubNet", area + "\"/NodeB\"}").path("success").asBoolean());
        JsonNode tree = web("GET", W + "subnet/getSubNetPath", null);
        assertTrue(tree.toString().contains("Area-subnet"), tree.toString());
        String child = NetworkStore.get().all("Subnet").stream().filter(r -> "Area-subnet".equals(r.path("showName").asText()))
            .findFirst().get().path("uuid").asText();
        await(() -> NetworkStore.get().all("Nodeb").stream().anyMatch(r -> "nb-subnet-1".equals(r.path("showName").asText())
            && child.equals(r.path("subnetID").asText())), "NodeB moved into the new subnet");
    }

    @Test
    void licenceGatedTimersStayIdleUnderTheRefusingLicence() throws Exception {
        // A run of the licence re-alignment under the refusing licence: the refused query reads as no licence, so the
        // run does nothing and ends without an exception (one would stop the 15-minute timer for good).
        LicenseResouceValueSync sync = RunningService.get().getContext().getBean(LicenseResouceValueSync.class);
        Method run = LicenseResouceValueSync.class.getDeclaredMethod("syncLicenseValue");
        run.setAccessible(true);
        run.invoke(sync);
        Method licensed = LicenseResouceValueSync.class.getDeclaredMethod("isContainLicense");
        licensed.setAccessible(true);
        assertEquals(false, licensed.invoke(sync));
        // The learned-NodeB consumer, started with the service, waits in its check for the 5G licence before it subscribes.
        assertFalse(CheckSceneUtil.has5GLic());
        assertTrue(Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getName()
            .startsWith("PollDataThreadPool") && List.of(t.getValue()).stream()
            .anyMatch(f -> "checkLic".equals(f.getMethodName()))), "learned-NodeB consumer waiting for the licence");
    }

    @Test
    void rncAndNodebTemplateExportAndImport() throws Exception {
        String base = "http://127.0.0.1:" + RunningService.get().getPort() + W + "iprantemplateprocess/";
        HttpClient http = HttpClient.newHttpClient();
        byte[] template = http.send(HttpRequest.newBuilder(URI.create(base + "exportTemplate?templateName=ipranTemplate"))
            .GET().build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        byte[] filled;
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template));
            ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            assertEquals("name", wb.getSheet("rncTemplate").getRow(0).getCell(0).getStringCellValue());
            String[][] rows = {{"RNC-importa", "4G", "if-import-1", "2001:db8:43::1"}, {"RNC-importa", "4G", "if-import-2", "2001:db8:43::2"},
                {"RNC-importb", "5G", "if-import-3", "2001:db8:43::3"}, {"RNC-importc", "4G", "if-import-4", "2001:db8:43::x"}};
            for (int i = 0; i < rows.length; i++) {
                Row row = wb.getSheet("rncTemplate").createRow(i + 1);
                for (int j = 0; j < rows[i].length; j++) {
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
            // A new NodeB, one without its TWAMP port (a mistake the import checks for) and one already stored.
            String[][] nodebRows = {{"nb-import-1", "2001:db8:56::1", "862", ""},
                {"nb-import-2", "2001:db8:56::2", "", ""}, {"nb-import-3", "2001:db8:56::3", "862", "siteImport"}};
            for (int i = 0; i < nodebRows.length; i++) {
                Row row = wb.getSheet("nodeBTemplate").createRow(i + 1);
                row.createCell(0).setCellValue(nodebRows[i][0]);
                row.createCell(1).setCellValue(nodebRows[i][1]);
                row.createCell(13).setCellValue(nodebRows[i][2]);
                row.createCell(14).setCellValue(nodebRows[i][3]);
            }
            wb.write(out);
            filled = out.toByteArray();
        }
        long stored = nodebFixture("nb-import-3", "2001:db8:56::3");
        try {
            importAndCheck(http, base, filled, stored);
        } finally {
            // An IPv6 NodeB row stops the NodeB resync at it (its inventory row cannot be made), so this fixture row does not
            // stay for the other tests.
            try (Connection c = RunningService.get().getContext().getBean(DataSource.class).getConnection()) {
                c.createStatement().execute("DELETE FROM NodeB WHERE id = " + stored);
            }
        }
    }

    private static void importAndCheck(HttpClient http, String base, byte[] filled, long stored) throws Exception {
        String uuid = web("POST", W + "iprantemplateprocess/genUUID", null).path("uuid").asText();
        HttpResponse<String> imported = http.send(HttpRequest.newBuilder(URI.create(base + "template?uuid=" + uuid
            + "&templateName=ipranTemplate")).header("X-User-Roles", "admin")
            .POST(HttpRequest.BodyPublishers.ofByteArray(filled)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals("success", JSON.readTree(imported.body()).path("status").asText());
        String progress = web("GET", W + "iprantemplateprocess/progress?uuid=" + uuid, null).toString();
        // Row 5 has an invalid address and NodeB row 3 no TWAMP port: both reported; the other RNC rows are stored, the
        // new NodeB meets the licence refusal (none added), the stored one is updated.
        assertTrue(progress.contains("ipran.RNC, 5, ip: ipran.ip.error"), progress);
        assertTrue(progress.contains("ipran.nodeB, 3, ipran.importNodebTwamp: ipran.twampNumNotNull")
            && progress.contains("summaryInfoOfTemplateNodeb"), progress);
        List<String> names = texts(call("GET", S + "rncmgr/rncs?page=" + PAGE, null).path("curPageViewList"), "name");
        assertTrue(names.containsAll(List.of("RNC-importa", "RNC-importb")) && !names.contains("RNC-importc"), names.toString());
        assertEquals(List.of("if-import-1", "if-import-2"), texts(call("GET", S + "rncIfmgr/rncInterfaceList?rncId="
            + rncId("RNC-importa") + "&page=" + PAGE, null).path("curPageViewList"), "name"));
        assertEquals(List.of("nb-import-3"), nodebNames("nb-import"));
        assertEquals("siteImport", call("GET", S + "nodebmgr/nodebs/" + stored, null).path("siteID").asText());
    }

    @Test
    void webDeleteOfAnRncTheCallerMayNotTouchIsNotReportedAsDone() throws Exception {
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-undeleted\",\"type\":\"RNC\"}"), null);
        long rnc = rncId("RNC-undeleted");
        // a caller without areas: the delete is refused, and the caller is told so
        HttpResponse<String> r = RunningService.call("DELETE", W + "rncmgr/batchDeleteRnc?ids=" + q("[" + rnc + "]"), null);
        assertTrue(r.statusCode() >= 400, r.statusCode() + " " + r.body());
        assertEquals(rnc, rncId("RNC-undeleted"));
    }

    @Test
    void callerWithAnAreaSeesAndTouchesOnlyTheRncsOfItsArea() throws Exception {
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-areain\",\"type\":\"RNC\"}"), null);
        call("POST", S + "rncmgr/rncs?rnc=" + q("{\"name\":\"RNC-areaout\",\"type\":\"RNC\"}"), null);
        await(() -> inventory("RNC", "showName", "RNC-area").size() == 2, "RNCs in the inventory");
        // the platform's user and area: an operator whose area holds RNC-areain only
        NetworkStore store = NetworkStore.get();
        store.upsert("users", (com.fasterxml.jackson.databind.node.ObjectNode) JSON.readTree(
            "{\"id\":\"u-rncarea\",\"name\":\"rncarea\",\"areas\":[\"area-rnc\"]}"));
        store.all("RNC").stream().filter(r -> "RNC-areain".equals(r.path("showName").asText()))
            .forEach(r -> r.put("areaID", "area-rnc"));
        String[] operator = {"X-Auth-Token", "u-rncarea", "X-User-Roles", "operator"};
        JsonNode list = JSON.readTree(RunningService.call("GET",
            W + "rncmgr/getRncList?curPageIndex=1&recNumPerPage=50", null, operator).body());
        assertEquals(List.of("RNC-areain"), texts(list.path("curPageViewList"), "name"));
        // an interface may be added to the RNC of the area only
        String[] rncs = {"RNC-areain", "RNC-areaout"};
        for (int i = 0; i < rncs.length; i++) {
            HttpResponse<String> r = RunningService.call("POST", W + "rncIfmgr/addRncInterface", "{\"id\":0,\"name\":"
                + "\"if-area-" + i + "\",\"rncId\":" + rncId(rncs[i]) + ",\"ipAddr\":\"10.44.0." + (i + 1)
                + "\",\"ifType\":\"IUB\"}", operator);
            assertEquals(i == 0, r.statusCode() == 200 && JSON.readTree(r.body()).path("success").asBoolean(),
                rncs[i] + ": " + r.statusCode() + " " + r.body());
        }
    }
}
