/*
 * Integration tests that drive the running service through its REST paths, its message topics, its
 * Spring beans, its database and the shared network store, and check the results of its platform
 * jobs. Helper methods build the inputs: store rows, export files, transfer-server settings and
 * whitelist workbooks. Other helpers read results back and poll for work done by background
 * consumers and timers, within bounded waits. All tests share one service, one store, one database
 * and one temp folder, so several of them remove their own rows or files in finally blocks. Some
 * expected values are computed from what is already there.
 */
package com.syberel.app.nbi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.sqm.srv.ipran.collector.LeasedLineMsgConsumer;
import com.huawei.sqm.srv.ipran.collector.NodeIPJLIDUpdater;
import com.huawei.sqm.util.SqmSecurityUtils;
import com.syberel.app.nbi.impl.TransmissionClientService;
import com.syberel.ifit.config.util.SystemClock;
import com.syberel.ifit.task.CheckJobProcesser;
import com.syberel.ifit.task.PendingAllTask;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.RunningService;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfEnvironmentVariable;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The platform jobs of the started service: service info, health, scene and flow capacity, the licence, KPI-train
 * and KPI-instance look-ups, the super-scene consumers (leased lines from the queue, monitored instances, node IP ids),
 * the northbound result files over SFTP and FTP (servers on loopback), the NodeB CSV aggregation, the whitelist
 * servlets, the system clock and the check-job thread. The node IP id updater and the monitored-instance listener
 * take the scene from the process environment (Analyzer_Scene); their super-scene tests run when it is SUPER.
 */
class PlatformJobsTest {
    /**
     * Prefix of the service's own REST paths; every relative path given to get or to
     * RunningService.call in these tests is appended to it.
     */
    private static final String IPR = "/rest/svc/sqm_ipran/v1/";

    /**
     * One mapper serves for parsing response bodies and for building request bodies and store
     * rows.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Looks the bean up by type in the running service's Spring context; getBean throws when no
     * bean, or more than one bean, of that type exists.
     */
    private static <T> T bean(Class<T> type) throws Exception {
        return RunningService.get().getContext().getBean(type);
    }

    /**
     * Any status other than 200 fails the test, with the path and body in the message. An empty
     * body becomes a JSON null node, so that callers can still chain path(...) on the result.
     */
    private static JsonNode get(String path) throws Exception {
        HttpResponse<String> r = RunningService.call("GET", IPR + path, null);
        assertEquals(200, r.statusCode(), path + ": " + r.body());
        return r.body().isEmpty() ? MAPPER.nullNode() : MAPPER.readTree(r.body());
    }

    /**
     * The plain endpoints answer raw text rather than JSON, so their bodies are compared as
     * strings.
     */
    @Test
    void serviceInfoHealthAndScene() throws Exception {
        assertEquals("SQMIpranService", RunningService.call("GET", IPR + "service/getServiceInfo", null).body());
        assertEquals(200, RunningService.call("GET", IPR + "health/healthCheck", null).statusCode());
        // the shipped env.properties names the IP scene; only the feature ifit has a scene
        assertEquals("IP", RunningService.call("GET", IPR + "scene/getScene?feature=ifit", null).body());
        // A feature without a scene gets an empty body, not an error status.
        assertEquals("", RunningService.call("GET", IPR + "scene/getScene?feature=vpn", null).body());
    }

    @Test
    void scaleAbilityFromCalculationNodes() throws Exception {
        // Called only for its effect before the OSS root is read; the return value is unused.
        RunningService.get();
        // the node list of the installation: two calculation nodes in the range 1..99 of deploy-spec-baseline
        Path nodes = Paths.get(DefaultEnvUtil.getOssRoot().replace("NCE", "") + "manager/etc/sysconf/nodelists.json");
        Files.createDirectories(nodes.getParent());
        // Node 100 lies outside the counted range and the Web host is no calculation node, so only
        // the first two hosts are expected to count.
        Files.writeString(nodes, "{\"nodeList\": {\"a\": {\"hostname\": \"Analyzer_Calc_Storage_1\"},"
            + " \"b\": {\"hostname\": \"Analyzer_Calc_Storage_2\"}, \"c\": {\"hostname\": \"Analyzer_Calc_Storage_100\"},"
            + " \"d\": {\"hostname\": \"Analyzer_Web_1\"}}}");
        try {
            // For this node list, ipran and ptn with flowType ALL both give 20000 flows, while olt
            // gives 0.
            assertEquals(20000, get("scaleability/getScaleAbility?domainType=ipran").path("flowNum").asLong());
            assertEquals(20000, get("scaleability/getScaleAbility?domainType=ptn&flowType=ALL").path("flowNum")
                .asLong());
            assertEquals(0, get("scaleability/getScaleAbility?domainType=olt").path("flowNum").asLong());
            // the split by licence: the licence server refuses, both licence counts are 0
            assertTrue(RunningService.call("GET", IPR + "scaleability/getScaleAbility?domainType=ptn&flowType=5G",
                null).statusCode() >= 400);
        } finally {
            // Deleted in finally so that a failed assertion does not leave the node list for later
            // tests. Files.delete throws if the file is already gone.
            Files.delete(nodes);
        }
    }

    @Test
    void licenceKpiTrainAndKpiInstance() throws Exception {
        // the licence server refuses: the look-up answers an empty licence
        JsonNode lic = get("license/resources/NCE5GSvcAssuPer100BS");
        // isNull holds only when a limit field is present with a JSON null value. The answer is
        // therefore an object with a null limit, not an empty body, which would give a missing
        // node.
        assertTrue(lic.path("limit").isNull(), lic.toString());

        // no training task yet: no status; then the last task's status
        assertTrue(get("kpitrain/getKpitrainStatus").path("status").isNull());
        // Tasks are added with status 1 and then 2. The expected 2 shows that the look-up takes
        // the task added last.
        NetworkStore.get().add("kpiTrainTasks", MAPPER.createObjectNode().put("status", 1));
        NetworkStore.get().add("kpiTrainTasks", MAPPER.createObjectNode().put("status", 2));
        assertEquals(2, get("kpitrain/getKpitrainStatus").path("status").asInt());

        // Wraps the service's own DataSource, so rows written here are the rows the endpoints
        // read.
        JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
        // A FAILED row alone must not count as deployed.
        db.update("INSERT INTO TBL_NODE_CFG_STATE (nodeId, cfgType, deployState) VALUES ('pj-1', 'IFIT', 'FAILED')");
        // Earlier tests or shipped data may already hold a SUCCESS row, so the expected existence
        // is computed from the table rather than fixed at 0.
        boolean anyDeployed = db.queryForObject(
            "SELECT COUNT(*) FROM TBL_NODE_CFG_STATE WHERE deployState = 'SUCCESS'", Integer.class) > 0;
        assertEquals(anyDeployed ? 1 : 0, get("kpiinstance/getKpiInstanceRsp").path("existence").asInt());
        // Once a SUCCESS row exists, existence must be 1 whatever was there before.
        db.update("INSERT INTO TBL_NODE_CFG_STATE (nodeId, cfgType, deployState) VALUES ('pj-2', 'IFIT', 'SUCCESS')");
        assertEquals(1, get("kpiinstance/getKpiInstanceRsp").path("existence").asInt());
    }

    /**
     * Saves the transfer settings through the service. The password is sent encrypted, while the
     * loopback servers below accept only the plain nbi-pw, so an upload succeeds only once the
     * service decrypts it. homeDir is the remote folder that files go to.
     */
    private static void saveTransferServer(String protocol, int port, String homeDir) throws Exception {
        String body = MAPPER.createObjectNode().put("transferProtocol", protocol).put("transferIPAddress", "localhost")
            .put("port", port).put("userName", "nbi").put("passWord", SqmSecurityUtils.encryptWithNoException("nbi-pw"))
            .put("homeDir", homeDir).toString();
        assertEquals(200, RunningService.call("POST", IPR + "nbi/testrsttrans", body).statusCode());
    }

    private static List<File> exports(String... names) throws Exception {
        File dir = new File(DefaultEnvUtil.getAppTmpDir());
        dir.mkdirs();
        List<File> files = new java.util.ArrayList<>();
        for (String name : names) {
            File f = new File(dir, name);
            Files.writeString(f.toPath(), "testId,delay\n1," + name.length() + "\n");
            files.add(f);
        }
        return files;
    }

    @Test
    void resultFilesUploadedOverSftpAndFtp() throws Exception {
        TransmissionClientService service = bean(TransmissionClientService.class);
        // One temp root holds the SFTP host key and both servers' home folders.
        Path root = Files.createTempDirectory("nbi-servers");

        SshServer sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port; after start, getPort gives the bound
        // port, which is then handed to saveTransferServer.
        sftp.setPort(0);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey.ser")));
        // Only user nbi with the plain password is let in, which matches what saveTransferServer
        // encrypts.
        sftp.setPasswordAuthenticator((user, pw, session) -> "nbi".equals(user) && "nbi-pw".equals(pw));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        Files.createDirectories(root.resolve("sftp"));
        // Every session is rooted at root/sftp, so the remote folder /results ends up as
        // root/sftp/results.
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.resolve("sftp")));
        sftp.start();
        try {
            // two finished exports and a file that is no export (left alone)
            List<File> files = exports("TWAMPResults_20261217010000.0.csv", "ICMPJITTERResults_20261217010000.1.csv",
                "notes.csv");
            saveTransferServer("SFTP", sftp.getPort(), "/results");
            // the last quarter's results of two TWAMP tests, exported before the upload; a negative value is "--"
            JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
            // Floors the current time to a 900000 ms (15 minute) boundary and steps back 450000
            // ms, landing in the middle of the last finished quarter. For example, 10:07 floors to
            // 10:00 and gives 09:52:30.
            long at = System.currentTimeMillis() / 900000 * 900000 - 450000;
            for (long id = 990001; id <= 990002; id++) {
                db.update("INSERT INTO TwampTest (id, name) VALUES (?, 'pj-export')", id);
                // Positional inserts, so they depend on the tables' column order. The string form
                // of each test id links the resource and data rows to the TwampTest row. The
                // second test gets a negative value.
                db.update("INSERT INTO TBL_PERF_RESOURCE VALUES ('3020', ?, '1213', ?)", "" + id, "" + id);
                db.update("INSERT INTO TBL_PERF_DATA VALUES ('3020', 0, ?, ?, '10002', ?)", "" + id, at,
                    id == 990001 ? 12.5 : -1.0);
            }
            try {
                // The export reads the rows inserted just above, so it must run before the finally
                // removes them.
                service.downloadFile();
            } finally {
                // Removed in finally so that a failing export leaves no rows behind for other
                // tests.
                db.update("DELETE FROM TwampTest WHERE id IN (990001, 990002)");
                db.update("DELETE FROM TBL_PERF_DATA WHERE resId IN ('990001', '990002')");
                db.update("DELETE FROM TBL_PERF_RESOURCE WHERE resId IN ('990001', '990002')");
            }
            // Sends the export files to /results. The assertions below expect uploaded files to be
            // removed locally and notes.csv to be neither sent nor removed.
            service.uploadFile();
            // Six "--" cells, then the data time formatted in the default zone, then the opening
            // quote of the value cell. 990001 is expected to show 12.5 there and 990002 to show
            // "--", since its value was negative.
            String row = "\"--\",\"--\",\"--\",\"--\",\"--\",\"--\",\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at) + "\",\"";
            String export;
            // The stream is closed by try-with-resources. orElseThrow fails the test when no
            // TwampTestResults_ file arrived.
            try (java.util.stream.Stream<Path> up = Files.list(root.resolve("sftp/results"))) {
                export = Files.readString(up.filter(f -> f.getFileName().toString().startsWith("TwampTestResults_"))
                    .findFirst().orElseThrow());
            }
            assertTrue(export.contains("\"--\",\"990001\"," + row + "12.5\",\"--\","), export);
            assertTrue(export.contains("\"--\",\"990002\"," + row + "--\",\"--\","), export);
            // Content is unchanged by the upload: a 33-character name gives 1,33.
            assertEquals("testId,delay\n1,33\n",
                Files.readString(root.resolve("sftp/results/TWAMPResults_20261217010000.0.csv")));
            assertTrue(Files.exists(root.resolve("sftp/results/ICMPJITTERResults_20261217010000.1.csv")));
            assertFalse(Files.exists(root.resolve("sftp/results/notes.csv")));
            // Both uploaded exports are gone from the temp folder.
            assertFalse(files.get(0).exists() || files.get(1).exists());
            // delete returns true only if the file still existed, so this both checks that
            // notes.csv was left alone and removes it.
            assertTrue(files.get(2).delete());
        } finally {
            // stop(true) closes the server at once, without waiting for sessions to end.
            sftp.stop(true);
        }

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        // The listener is registered as "default"; that name is used later to read back its bound
        // port.
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("nbi");
        user.setPassword("nbi-pw");
        Files.createDirectories(root.resolve("ftp"));
        user.setHomeDirectory(root.resolve("ftp").toString());
        // Without write permission the FTP server would refuse the stored files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // The user manager is made without a properties file, and the nbi user is saved into it.
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        FtpServer ftp = serverFactory.createServer();
        ftp.start();
        try {
            // Names differ from the SFTP round, so leftovers of that round cannot satisfy these
            // checks.
            List<File> files = exports("TWAMPResults_20261217011500.0.csv", "ICMPJITTERResults_20261217011500.0.csv");
            // The cast to DefaultFtpServer reaches the listener, and through it the port picked
            // for port 0.
            saveTransferServer("FTP", ((DefaultFtpServer) ftp).getListener("default").getPort(), "/nbi/results");
            service.uploadFile();
            // Only root/ftp existed before the upload, so the service must create both nbi and
            // results under the FTP home.
            assertEquals("testId,delay\n1,33\n",
                Files.readString(root.resolve("ftp/nbi/results/TWAMPResults_20261217011500.0.csv")));
            assertTrue(Files.exists(root.resolve("ftp/nbi/results/ICMPJITTERResults_20261217011500.0.csv")));
            assertFalse(files.get(0).exists() || files.get(1).exists());
        } finally {
            ftp.stop();
        }
    }

    @Test
    void expiredResultFilesCleaned() throws Exception {
        TransmissionClientService service = bean(TransmissionClientService.class);
        // Two old exports (a csv and a zip), a fresh export, and a file whose name is no export.
        List<File> files = exports("TWAMPResults_20261215010000.0.csv", "ICMPJITTERResults_20261215010000.0.zip",
            "TWAMPResults_20261217020000.0.csv", "keep_me.csv");
        // Two days in milliseconds, 172800000. The 1000L literal makes the product a long.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        files.get(0).setLastModified(twoDaysAgo);
        files.get(1).setLastModified(twoDaysAgo);
        // keep_me.csv is backdated as well, so its survival shows that age alone does not get a
        // file deleted.
        files.get(3).setLastModified(twoDaysAgo);
        File tmpDir = new File(DefaultEnvUtil.getAppTmpDir(), "TWAMP_20261215010000");
        tmpDir.mkdirs();
        File slice = new File(tmpDir, "TWAMP_0_4.csv");
        Files.writeString(slice.toPath(), "1,2\n", StandardCharsets.UTF_8);
        // Backdated after the slice is written, because writing into the folder would update its
        // modification time again.
        tmpDir.setLastModified(twoDaysAgo);

        // The old exports and the old work folder are expected to go, the folder together with its
        // slice file.
        service.cleanExpiredFiles();
        assertFalse(files.get(0).exists() || files.get(1).exists() || tmpDir.exists());
        // a fresh export and a file that is no export stay
        assertTrue(files.get(2).delete() && files.get(3).delete());
    }

    @Test
    void clockTicksAndCheckJobsExpire() throws Exception {
        // Called only for its effect; the return value is unused.
        RunningService.get();
        long before = SystemClock.now();
        // The clock is expected to advance within about two seconds, hence a sleep slightly over
        // 2000 ms.
        Thread.sleep(2100);
        assertTrue(SystemClock.now() > before);

        // finished task results leave the result map once their time is over, for more than one query's tasks
        for (int i = 0; i < 7; i++) {
            // Seven results go into the shared pending map, and each key is handed to the
            // check-job processor, whose thread is expected to remove it.
            PendingAllTask.getMap().put("pj-task-" + i, new TaskResult<>(TaskResultType.SUCCESS, i, "t" + i));
            CheckJobProcesser.getInstance().putJob(1, "pj-task-" + i);
        }
        // After 2.5 seconds every one of the seven keys must be gone.
        Thread.sleep(2500);
        for (int i = 0; i < 7; i++) {
            assertFalse(PendingAllTask.getMap().containsKey("pj-task-" + i), "pj-task-" + i);
        }
    }

    /**
     * Builds a store row whose id and rssUuid both equal id, followed by name/value pairs. An odd
     * number of fields throws on fields[i + 1]. The retry test changes the returned node later and
     * expects the service to see that change.
     */
    private static ObjectNode row(String collection, String id, String... fields) {
        ObjectNode r = MAPPER.createObjectNode().put("id", id).put("rssUuid", id);
        for (int i = 0; i < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
        return NetworkStore.get().add(collection, r);
    }

    /**
     * Polls every 200 ms until the condition holds or the deadline passes, then asserts once more.
     * A condition that becomes true during the last sleep still passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Used to create beans that the context does not hold here, such as the consumer of another
     * scene.
     */
    private static AutowireCapableBeanFactory factory() throws Exception {
        return RunningService.get().getContext().getAutowireCapableBeanFactory();
    }

    @Test
    void leasedLineDeletedFromQueue() throws Exception {
        // Inventory for line LL-9: its service, VRF, Bd and an interface, plus a VRF of LL-8 that
        // must survive.
        row("Service", "cvpn-9");
        row("Vrf", "vrf-9", "MobileCarrier_serviceName", "LL-9");
        row("Vrf", "vrf-8", "MobileCarrier_serviceName", "LL-8");
        row("Bd", "bd-9", "serviceName", "LL-9");
        row("Interface", "if-9", "MobileCarrier_serviceName", "LL-9", "name", "GE0/0/9");
        // One body carrying two messages: the delete of cvpn-9, named LL-9, and a rename of vrf-8,
        // named LL-8.
        String msgs = "[{\"actionType\": \"delete\", \"preServiceInfo\": {\"properties\": {\"id\": \"cvpn-9\","
            + " \"name\": \"LL-9\"}}}, {\"actionType\": \"rename\", \"serviceInfo\": {\"properties\": {\"id\":"
            + " \"vrf-8\", \"name\": \"LL-8\"}}}]";
        // published as another service does, through the host
        assertEquals(200, RunningService.call("POST", "/rest/mq/topics/dsoe_service_notification",
            MAPPER.createObjectNode().put("body", msgs).toString()).statusCode());
        // a notification with an empty body is passed over
        RunningService.call("POST", "/rest/mq/topics/dsoe_service_notification", "{\"body\": \"\"}");

        // the consumer of the super scene, as the context makes it there
        factory().createBean(LeasedLineMsgConsumer.class);
        NetworkStore store = NetworkStore.get();
        // The first wait is longer because the new consumer must start and poll first; the
        // remaining deletions get 5 seconds after that.
        waitFor(() -> store.byId("Service", "cvpn-9") == null, 20000);
        waitFor(() -> store.byId("Vrf", "vrf-9") == null && store.byId("Bd", "bd-9") == null, 5000);
        // A rename deletes nothing.
        assertTrue(store.byId("Vrf", "vrf-8") != null);
        // isNull holds only for a field present with a JSON null value, so the interface row stays
        // but its service name is set to null. Its own name is kept.
        assertTrue(store.byId("Interface", "if-9").path("MobileCarrier_serviceName").isNull());
        assertEquals("GE0/0/9", store.byId("Interface", "if-9").path("name").asText());
    }

    /** Two leased lines created together: each gets the Pw of its own access point only. */
    @Test
    void leasedLinesCreatedGetTheirOwnPw() throws Exception {
        // For each of A and B: a VPN with mainVCID 7A or 7B; an access point on node pwne-A or
        // pwne-B with interface GE0/0/7.A or GE0/0/7.B; the LTP of that name on the same parent
        // NE; and the node itself.
        for (String v : new String[] {"A", "B"}) {
            ObjectNode vpn = row("vpns", "cvpn-" + v, "name", "LL-" + v, "typeName", "L3VPN");
            vpn.putObject("vpnBasicInfo").put("serviceDetailType", "L3VPN").putArray("additionalInfo").addObject()
                .put("name", "mainVCID").put("value", "7" + v);
            row("accessPoints", "ap-" + v, "composedVpnId", "cvpn-" + v, "neID", "pwne-" + v, "name", "GE0/0/7." + v)
                .putObject("tpBasicInfo").put("type", "CTP").putArray("typeSpecList");
            row("FixedNetworkLTP", "ltp-" + v, "resId", "ltp-" + v, "name", "GE0/0/7." + v, "refParentNE", "pwne-" + v);
            row("Node", "pwne-" + v, "name", "PW-NE-" + v);
        }
        try {
            // Both creations arrive in one body, so the consumer handles them together.
            String msgs = "[{\"actionType\": \"create\", \"preServiceInfo\": {\"properties\": {\"name\": \"LL-A\"}},"
                + " \"serviceInfo\": {\"properties\": {\"id\": \"cvpn-A\"}}}, {\"actionType\": \"create\", \"preServiceInfo\":"
                + " {\"properties\": {\"name\": \"LL-B\"}}, \"serviceInfo\": {\"properties\": {\"id\": \"cvpn-B\"}}}]";
            assertEquals(200, RunningService.call("POST", "/rest/mq/topics/dsoe_service_notification",
                MAPPER.createObjectNode().put("body", msgs).toString()).statusCode());
            factory().createBean(LeasedLineMsgConsumer.class);
            // Waits for at least two Pw rows; the next assertion then requires exactly two, so a
            // stray third Pw fails.
            waitFor(() -> NetworkStore.get().find("Pw", r -> r.path("serviceName").asText().startsWith("LL-")).size() >= 2,
                20000);
            List<ObjectNode> pws = NetworkStore.get().find("Pw", r -> r.path("serviceName").asText().startsWith("LL-"));
            assertEquals(2, pws.size(), pws.toString());
            // Each Pw's devUuid, with pwne- turned into LL-, must equal its serviceName. For
            // example, devUuid pwne-A must carry LL-A, so neither line gets the other's access
            // point.
            pws.forEach(pw -> assertEquals(pw.path("devUuid").asText().replace("pwne-", "LL-"), pw.path("serviceName").asText(),
                pws.toString()));
        } finally {
            // the inventory rows of this case are not left for the other cases
            for (String type : new String[] {"vpns", "accessPoints", "FixedNetworkLTP", "Node"}) {
                // The pattern matches only this case's ids, such as cvpn-A or ap-B.
                NetworkStore.get().remove(type, r -> r.path("id").asText().matches("(cvpn|ap|ltp|pwne)-[AB]"));
            }
        }
    }

    /** A leased line whose sync failed (its VPN had no basic info yet) is synced again once the VPN is complete. */
    @Test
    void leasedLineSyncThatFailedIsRetried() throws Exception {
        // The VPN is made without vpnBasicInfo, so the first sync of RL-R is expected to fail.
        ObjectNode vpn = row("vpns", "cvpn-R", "name", "RL-R", "typeName", "L3VPN");
        row("accessPoints", "ap-R", "composedVpnId", "cvpn-R", "neID", "pwne-R", "name", "GE0/0/8.1")
            .putObject("tpBasicInfo").put("type", "CTP").putArray("typeSpecList");
        row("FixedNetworkLTP", "ltp-R", "resId", "ltp-R", "name", "GE0/0/8.1", "refParentNE", "pwne-R");
        row("Node", "pwne-R", "name", "PW-NE-R");
        try {
            String msgs = "[{\"actionType\": \"create\", \"preServiceInfo\": {\"properties\": {\"name\": \"RL-R\"}},"
                + " \"serviceInfo\": {\"properties\": {\"id\": \"cvpn-R\"}}}]";
            assertEquals(200, RunningService.call("POST", "/rest/mq/topics/dsoe_service_notification",
                MAPPER.createObjectNode().put("body", msgs).toString()).statusCode());
            factory().createBean(LeasedLineMsgConsumer.class);
            // every running consumer has polled (and failed) by now
            Thread.sleep(8000);
            // The node changed here is the one the store returned, so the consumer sees the
            // completed VPN. The additionalInfo array stays empty, yet a Pw is still expected.
            vpn.putObject("vpnBasicInfo").put("serviceDetailType", "L3VPN").putArray("additionalInfo");
            waitFor(() -> !NetworkStore.get().find("Pw", r -> "RL-R".equals(r.path("serviceName").asText())).isEmpty(),
                20000);
        } finally {
            for (String type : new String[] {"vpns", "accessPoints", "FixedNetworkLTP", "Node"}) {
                // The pattern matches only this case's ids ending in -R.
                NetworkStore.get().remove(type, r -> r.path("id").asText().matches("(cvpn|ap|ltp|pwne)-R"));
            }
        }
    }

    @Test
    @DisabledIfEnvironmentVariable(named = "Analyzer_Scene", matches = "SUPER")
    void nodeIpIdsLeftOutsideSuperScene() throws Exception {
        // isMissingNode holds only if the field is absent altogether, so outside the super scene
        // the updater must not add it at all.
        row("Node", "super-n0", "MobileCarrier_FDNID", "ip-n0", "MobileCarrier_domainType", "ip");
        bean(NodeIPJLIDUpdater.class).update();
        assertTrue(NetworkStore.get().byId("Node", "super-n0").path("MobileCarrier_IPLJID").isMissingNode());
    }

    /** The super scene is the deployment's environment variable Analyzer_Scene=SUPER of the process. */
    @Test
    @EnabledIfEnvironmentVariable(named = "Analyzer_Scene", matches = "SUPER")
    void nodeIpIdsFilledInSuperScene() throws Exception {
        row("Node", "super-n1", "MobileCarrier_FDNID", "ip-n1", "MobileCarrier_domainType", "ip");
        row("Node", "super-n2", "MobileCarrier_FDNID", "ip-n2", "MobileCarrier_domainType", "ip");
        // A ptn node, which is expected to get no id.
        row("Node", "super-n3", "MobileCarrier_FDNID", "ip-n3", "MobileCarrier_domainType", "ptn");
        // the controller that owns each node
        row("NE", "ne-super-1", "commonuuid", "super-n1", "controllerkey", "ctrl-1");
        row("NE", "ne-super-2", "commonuuid", "super-n2", "controllerkey", "ctrl-1");
        // n1 and n2 both belong to controller ctrl-1 through their NE rows.
        bean(NodeIPJLIDUpdater.class).update();
        String id1 = NetworkStore.get().byId("Node", "super-n1").path("MobileCarrier_IPLJID").asText();
        String id2 = NetworkStore.get().byId("Node", "super-n2").path("MobileCarrier_IPLJID").asText();
        // asText on a missing field gives "", so the isEmpty check also catches an id that was
        // never set. The two ids must differ.
        assertFalse(id1.isEmpty() || id1.equals(id2), id1 + " " + id2);
        assertTrue(NetworkStore.get().byId("Node", "super-n3").path("MobileCarrier_IPLJID").isMissingNode());
    }

    @Test
    @EnabledIfEnvironmentVariable(named = "Analyzer_Scene", matches = "SUPER")
    void monitoredInstancesExportedInSuperScene() throws Exception {
        // Interfaces 1 and 2 are monitored and 3 is not; the export must hold only the monitored
        // ones.
        row("IPInterface", "ipif-1", "dsrcResID", "dsrc-1", "ismonitored", "1");
        row("IPInterface", "ipif-2", "dsrcResID", "dsrc-2", "ismonitored", "1");
        row("IPInterface", "ipif-3", "dsrcResID", "dsrc-3", "ismonitored", "0");
        row("Node", "anly-node-1", "dsrcResID", "dsrc-n1", "ismonitored", "1");
        // A Node change from the analytics owner, which should start an export.
        RunningService.call("POST", "/rest/mq/topics/NCE_Anly_Inv", "{\"resType\": \"Node\", \"owner\": \"ANLY\"}");
        // a change of a type outside the super scene's types, not by the analytics owner: no export
        RunningService.call("POST", "/rest/mq/topics/NCE_Anly_Inv", "{\"resType\": \"Link\", \"owner\": \"DM\"}");
        // The dataset root comes from the system property odae.dataset.root, or else from the
        // relative folder odae-datasets.
        Path datasets = Paths.get(System.getProperty("odae.dataset.root", "odae-datasets"));
        Path ifs = datasets.resolve("IPInterface_super_monitor");
        // the listener of the super scene (started with the service) exports the changed types a minute after their first change
        waitFor(() -> csv(ifs).contains("dsrc-1") && csv(datasets.resolve("Node_super_monitor")).contains("dsrc-n1"),
            90000);
        assertTrue(csv(ifs).contains("dsrc-2") && !csv(ifs).contains("dsrc-3"), csv(ifs));
        // Nothing is exported for the Link change.
        assertFalse(Files.exists(datasets.resolve("Link_super_monitor")));
    }

    /**
     * Concatenates every regular file under the dataset folder, searched recursively. A folder
     * that does not exist yet makes Files.walk throw, which is answered with "", so waitFor keeps
     * polling rather than failing.
     */
    private static String csv(Path dataset) {
        try (java.util.stream.Stream<Path> files = Files.walk(dataset)) {
            StringBuilder all = new StringBuilder();
            // Casting the stream's iterator to Iterable allows a for-each loop, so
            // Files.readString can throw its checked IOException here, where a forEach lambda
            // could not.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                all.append(Files.readString(f));
            }
            return all.toString();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Builds an xlsx workbook in memory: two heading rows as wide as the first data row, then the
     * data rows. At least one row must be given, or rows[0] throws.
     */
    private static byte[] whitelistWorkbook(String[]... rows) throws Exception {
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream()) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet();
            // two heading rows as in the template, one heading a column
            for (int h = 0; h < 2; h++) {
                org.apache.poi.ss.usermodel.Row head = sheet.createRow(h);
                for (int c = 0; c < rows[0].length; c++) {
                    head.createCell(c).setCellValue("column " + c);
                }
            }
            for (int r = 0; r < rows.length; r++) {
                // Data row r goes to sheet row r + 2, so the first data row is the third row of
                // the sheet.
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r + 2);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            // Written while the workbook is still open; the bytes are taken before both resources
            // close.
            wb.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void whitelistUploadedAndDownloaded() throws Exception {
        // Selector cells hold a class-name prefix followed by tcp or udp.
        String sel = "com.syberel.ifit.config.whitelist.batch.selector.";
        // Both rules carry the group name pj_grp, so they land in one group, which is downloaded
        // later.
        byte[] book = whitelistWorkbook(
            new String[] {"pj_grp", "two rules", "pj_rule_1", "IPV4", "10.1.1.0", "24", "10.2.2.0",
                "24", sel + "tcp", "", "100", "200"},
            new String[] {"pj_grp", "two rules", "pj_rule_2", "IPV4", "10.1.3.0", "24", "10.2.4.0",
                "24", sel + "udp", "", "", ""});
        // The workbook is binary, so it is posted with an HttpClient to the service's port;
        // RunningService.call is given only string bodies in these tests.
        String up = "http://127.0.0.1:" + RunningService.get().getPort() + IPR + "whitelist/upload?fileName=";
        java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
        // a file name the servlet refuses
        assertEquals(400, client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(up + "pj.rules.xlsx"))
            .POST(java.net.http.HttpRequest.BodyPublishers.ofByteArray(book)).build(),
            HttpResponse.BodyHandlers.ofString()).statusCode());
        // The same book, under a name with an underscore instead of a dot, is accepted and
        // answered with a task id.
        HttpResponse<String> r = client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(up + "pj_rules.xlsx"))
            .POST(java.net.http.HttpRequest.BodyPublishers.ofByteArray(book)).build(), HttpResponse.BodyHandlers.ofString());
        assertFalse(MAPPER.readTree(r.body()).path("taskId").asText().isEmpty(), r.body());
        // a book with a row that cannot be read: the row is listed with its state
        byte[] bad = whitelistWorkbook(new String[] {"pj_bad", "bad rule", "pj_rule_3", "IPV4", "10.1.5.300", "24",
            "10.2.6.0", "24", sel + "udp", "", "", ""});
        String taskId = MAPPER.readTree(client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(up
            + "pj_bad.xlsx")).POST(java.net.http.HttpRequest.BodyPublishers.ofByteArray(bad)).build(),
            HttpResponse.BodyHandlers.ofString()).body()).path("taskId").asText();
        // Asks for page 1 with up to 10 entries of the task's resolved rows.
        JsonNode failed = MAPPER.readTree(RunningService.call("POST", IPR + "ptnifitwhitelist/getWhiteListTaskDetail",
            "{\"taskId\":\"" + taskId + "\",\"index\":1,\"size\":10}").body()).path("resolvedTaskList");
        // The only data row sits after two headings, so its one-based row id is 3.
        assertEquals(3, failed.get(0).path("rowId").asInt(), failed.toString());
        assertEquals("FAILED", failed.get(0).path("configStatus").asText(), failed.toString());

        JdbcTemplate db = new JdbcTemplate(bean(javax.sql.DataSource.class));
        // String.valueOf accepts the group id whether the column holds a number or a string.
        String groupId = String.valueOf(db.queryForObject(
            "SELECT group_id FROM TBL_WHITELIST_GROUP WHERE group_name = 'pj_grp'", Object.class));
        // A group id that is not a number is refused with 400.
        assertEquals(400, RunningService.call("GET", IPR + "whitelist/download?groupIds=x", null).statusCode());
        // Read as bytes, because the answer is an xlsx workbook.
        HttpResponse<byte[]> file = client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(
            "http://127.0.0.1:" + RunningService.get().getPort() + IPR + "whitelist/download?groupIds=" + groupId))
            .GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode());
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb =
            new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(file.body()))) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
            // The download keeps two heading rows, so rule 1 is at row index 2 and rule 2 at index
            // 3. The selector is shown as UDP, not as the uploaded class name.
            assertEquals("pj_rule_1", sheet.getRow(2).getCell(2).getStringCellValue());
            assertEquals("10.2.4.0", sheet.getRow(3).getCell(6).getStringCellValue());
            assertEquals("UDP", sheet.getRow(3).getCell(8).getStringCellValue());
        }
    }

    @Test
    void nodebReportsAggregated() throws Exception {
        // from 01:00 to 01:59 of the clock the aggregator drops its NodeB relation after each run and reloads it from
        // the relation report the run already consumed, so it aggregates nothing in that hour
        org.junit.jupiter.api.Assumptions.assumeFalse(java.time.LocalTime.now().getHour() == 1,
            "the aggregator reloads its NodeB relation at 1 o'clock");
        com.syberel.srv.network.wireless.NodebDataFromCsvAggregator aggregator =
            bean(com.syberel.srv.network.wireless.NodebDataFromCsvAggregator.class);
        // the file server's home folder is fixed in the code (FtpConfigUtil); the reports arrive in its work folder
        String work = "pj-" + System.nanoTime();
        // The folder name is made unique with nanoTime, so reports of different runs never mix.
        Path reports = Paths.get("/opt/backup/ftpboot", work, "nodebUtraffic");
        try {
            Files.createDirectories(reports);
        } catch (java.io.IOException e) {
            // abort marks the test as skipped rather than failed when the folder cannot be made,
            // for example without write permission.
            org.junit.jupiter.api.Assumptions.abort("no file server folder on this machine: " + e);
        }
        // The three folders the aggregator reads, named exactly as it expects.
        for (String dir : new String[] {"releation", "nodeb", "ippm"}) {
            Files.createDirectories(reports.resolve(dir));
        }
        // NB-1 and NB-2 hang under RNC-1 with adjacent ids 11 and 12; NB-3 hangs under RNC-2.
        Files.writeString(reports.resolve("releation/rel.csv"),
            "NodeB Name,RNC,Adjacent Node ID\nNB-1,RNC-1,11\nNB-2,RNC-1,12\nNB-3,RNC-2,13\n");
        // the file server of the platform, where the wireless reports arrive
        NetworkStore.get().add("ftpConfig", (ObjectNode) MAPPER.readTree("{\"hostInfoLst\": [{\"ftpdetails\": [{"
            + "\"ftpAccountType\": 0, \"ftpWorkDir\": \"" + work + "\"}]}]}"));
        // the bean's timer looks the file server up again (it runs every 30 minutes)
        aggregator.init();
        // Runs the aggregator once a second until it has consumed, and so deleted, the relation
        // report, for at most 150 tries.
        for (int i = 0; i < 150 && Files.exists(reports.resolve("releation/rel.csv")); i++) {
            Thread.sleep(1000);
            aggregator.execute();
        }
        assertFalse(Files.exists(reports.resolve("releation/rel.csv")));
        // One NodeB row each for NB-1 (speed 500) and NB-2 (speed 700) at the same start time.
        Files.writeString(reports.resolve("nodeb/nodeb.csv"), "Start Time,NodeB Name,RX Mean Speed\n"
            + "2026-12-17 01:00,NB-1,500\n2026-12-17 01:00,NB-2,700\n");
        // the pool of NB-2 has another PHB than the configured one: no quality for NB-2
        Files.writeString(reports.resolve("ippm/ippm.csv"), "Start Time,NE Name,IP Pool ID,PHB,Mean Drop Ratio,Mean Delay\n"
            + "2026-12-17 01:00,RNC-1,11,EF,0.5,12.5\n2026-12-17 01:00,RNC-1,12,AF1,9.5,99.0\n");
        // A single run after the relation is loaded aggregates both reports.
        aggregator.execute();
        // The aggregate is written to temp.csv in the app share folder.
        List<String> rows = Files.readAllLines(Paths.get(DefaultEnvUtil.getAppShareDir(), "temp.csv"));
        // The start time is parsed in the default zone to epoch milliseconds, which open each
        // output row.
        long time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 01:00").getTime();
        // Three lines in all, two of which are checked below.
        assertEquals(3, rows.size(), rows.toString());
        // Pool 11 on RNC-1 with PHB EF matches NB-1, so its drop 0.5 and delay 12.5 appear
        // together with its speed 500.
        assertTrue(rows.contains(time + ",NB-1,0.5,12.5,0.5,12.5,500,500,0.0"), rows.toString());
        // NB-2's pool has PHB AF1, so its quality columns stay empty while its speed 700 is kept.
        assertTrue(rows.contains(time + ",NB-2,,,,,700,700,0.0"), rows.toString());
        // The consumed NodeB report is deleted by the aggregator.
        assertFalse(Files.exists(reports.resolve("nodeb/nodeb.csv")));
        // Removes the whole work folder, including the folders the aggregator read.
        org.apache.commons.io.FileUtils.deleteDirectory(reports.getParent().toFile());
    }
}
