/*
 * Integration tests that drive the running service through its REST paths and its context beans,
 * then check what reached the shared NetworkStore and the inventory. Requests go out through
 * RunningService.call and answers are parsed with one shared ObjectMapper. Store rows or recorded
 * commands are then read back to confirm the side effects. Two tests share the PTN NEs 9101 and
 * 9102, which ptnNes adds once per run behind a static flag, so either test may run first. Several
 * checks poll in bounded loops with sleeps because deployment, the status poll and the undeploy
 * finish after the request returns.
 */
package com.syberel.y1731;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.cloudsop.sqmipranservice.impl.Y1731OamResourceDelegateImpl;
import com.huawei.sqm.common.ProxyResult;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDReq;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeReq;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.ifit.config.dao.VllMonitorFlowIfcDao;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.sqmipranservice.RunningService;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.syberel.y1731.inv.Y1731InvSynchronizer;
import com.syberel.y1731.inv.Y1731VllInvProvider;
import com.syberel.y1731.util.InventoryAdaptorUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * iFIT instances and subscriptions, Y.1731 OAM objects, PW/EVI monitor tasks, Y.1731 tests with the status poll and
 * inventory re-sync, scene and resource types, on the running service. The PW/EVI monitor tasks and the Y.1731 tests
 * work on two PTN NEs of the element manager (9101, 9102) the tests add to the inventory.
 */
class Y1731AndIfitInstanceJobsTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Base of the iFIT node actions; the action name (deploy, globalundeploy, globaldeploy,
     * modify-ptn) is appended.
     */
    private static final String IFIT = "/rest/svc/sqm-network/v1/ifit/nodes/actions/";

    /**
     * Web path of the Y.1731 test manager; batchCreate1731Test, get1731Test and
     * batchDelete1731Test are appended to it.
     */
    private static final String WEB_TESTS = "/rest/app/sqm_ipran/v1/y1731testmgr/";

    /**
     * PW/EVI monitor task path: a POST with a number appended starts a task, and a GET with the
     * returned task id appended polls it.
     */
    private static final String PW = "/rest/svc/sqm_network/v1/y1731/pwtest/";

    /**
     * Returns null for an absent or empty body rather than a missing node, which is what the
     * assertNull checks rely on.
     */
    private static JsonNode call(String method, String path, String body) throws Exception {
        String text = RunningService.call(method, path, body).body();
        return text == null || text.isEmpty() ? null : JSON.readTree(text);
    }

    /**
     * Gives the live bean of the running service, so a test acts on the same instances and state
     * that the REST paths use.
     */
    private static <T> T bean(Class<T> type) throws Exception {
        return RunningService.get().getContext().getBean(type);
    }

    @Test
    void ifitInstancesSwitchesAndSubscriptionsPerNe() throws Exception {
        JsonNode created = call("POST", IFIT + "deploy", "[{\"ne-id\":\"ne-1\",\"instance-name\":\"i1\"},"
            + "{\"ne-id\":\"ne-2\",\"instance-name\":\"i2\"}]");
        // The answer is keyed by NE id; asInt(-1) makes a missing errorCode fail rather than read
        // as 0.
        assertEquals(0, created.path("ne-1").path("errorCode").asInt(-1));
        assertEquals(0, created.path("ne-2").path("errorCode").asInt(-1));
        // The undeploy answer holds one entry per listed NE, keyed by its id, so a size of 2 means
        // both NEs answered.
        JsonNode off = call("POST", IFIT + "globalundeploy", "[\"ne-1\",\"ne-2\"]");
        assertEquals(2, off.size());
        assertEquals("ne-2", off.path("ne-2").path("object-id").asText());
        // an empty node list is refused before anything is sent: no map at all
        assertNull(call("POST", IFIT + "globaldeploy", "[]"));
        // PTN interfaces switched to trace and back to end-to-end: each NE manager gets its change, the flows are kept
        JsonNode modified = call("POST", IFIT + "modify-ptn", "[{\"ne-id\":\"ne-11\",\"instance-name\":\"switch-a\","
            + "\"instance-para\":{\"test-type\":\"trace\",\"vpws-interface\":\"switch-if-a\"}},"
            + "{\"ne-id\":\"ne-12\",\"instance-name\":\"switch-b\",\"instance-para\":{\"test-type\":\"e2e\","
            + "\"vpws-interface\":\"switch-if-b\"}}]");
        assertEquals(2, modified.size());
        // A missing code reads as -1, so the sum can reach 0 only when both NEs report a code.
        assertEquals(0, modified.path("ne-11").path("errorCode").asInt(-1) + modified.path("ne-12").path("errorCode")
            .asInt(-1));
        // Reads the stored flow interfaces through the DAO bean and keeps the two made above by
        // their prefix. The sorted "id mode" strings make the comparison independent of storage
        // order.
        List<String> flows = bean(VllMonitorFlowIfcDao.class).getIfitVllMonitorFlowIfcs().stream()
            .filter(f -> f.getIfcId().startsWith("switch-if-")).map(f -> f.getIfcId() + " " + f.getMeasureMode()).sorted()
            .collect(Collectors.toList());
        assertEquals(List.of("switch-if-a trace", "switch-if-b e2e"), flows);

        // subscription: the nodes of the analytics model with their login parameters go to the collection manager;
        // ne-2 has no login parameters and is left out
        NetworkStore.get().add("neCommuParams", (ObjectNode) JSON.readTree("{\"neResId\":\"ne-3\","
            + "\"neNativeId\":\"1003\",\"commuParamType\":\"NETCONF\",\"commuParamContent\":{\"port\":831,"
            + "\"userName\":\"subscriber\"}}"));
        // The instanceId of the created task is also the id of its row in the collections store.
        String task = call("POST", "/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task", "{\"nodes\":[\"ne-1\","
            + "\"ne-2\",\"ne-3\"],\"extendProperties\":{\"appName\":\"subscriber\",\"collectInterval\":\"60\","
            + "\"resource\":\"Node\",\"indicatorGrps\":\"g1,g2\",\"domainType\":\"ip\"}}")
            .path("instanceId").asText();
        ObjectNode kept = NetworkStore.get().byId("collections", task);
        // The comma-separated indicatorGrps "g1,g2" is stored split into a JSON array of names.
        assertEquals("[\"g1\",\"g2\"]", kept.path("collectMetric").path("names").toString());
        // Each NE sent appears as "uuid port productType ": ne-1 with 830, and ne-3 with the 831
        // set above.
        assertEquals("ne-1 830 NE40E ne-3 831 ATN910C ", nes(kept));
        // The body is read as raw text, not parsed as JSON; the check only needs it to contain OK.
        assertTrue(RunningService.call("GET", "/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task/" + task, null)
            .body().contains("OK"));
        assertTrue(call("DELETE", "/rest/svc/sqm-network/v1/ifit/nodes/ne-1/unsubscribe?instanceId=" + task, null)
            .path("status").asBoolean());
        // The same task id now holds only ne-3, so the unsubscribe removes one NE and keeps the
        // collection.
        assertEquals("ne-3 831 ATN910C ", nes(NetworkStore.get().byId("collections", task)));
    }

    /**
     * Flattens neInfos in array order into "uuid port productType " groups, each ending in a
     * space, hence the trailing space in the expected strings. An absent neInfos gives an empty
     * string.
     */
    private static String nes(JsonNode collection) {
        StringBuilder nes = new StringBuilder();
        collection.path("neInfos").forEach(ne -> nes.append(ne.path("baseInfo").path("uuid").asText()).append(' ')
            .append(ne.path("protocolInfo").path("cli").path("port").asText()).append(' ')
            .append(ne.path("baseInfo").path("productType").asText()).append(' '));
        return nes.toString();
    }

    @Test
    void oamObjectsGoToTheElementManagerOfTheirNes() throws Exception {
        // Calls the OAM delegate bean directly, not over REST; each call answers with a
        // ProxyResult holding the responses and a separate error result.
        Y1731OamResourceDelegateImpl oam = bean(Y1731OamResourceDelegateImpl.class);
        BeanCreateMDReq create = new BeanCreateMDReq();
        create.setMDBaseList(new ArrayList<>());
        // One MD per NE at level 4, keyed by the NE id in its fdn and named md-<ne>, so that the
        // query below can find each MD by name.
        for (String ne : new String[] {"cne-11", "cne-12"}) {
            EthOAMModelKey key = new EthOAMModelKey();
            key.setNeID(ne);
            MDBase md = new MDBase();
            md.setFdn(key);
            md.setMDName("md-" + ne);
            md.setLevel(4);
            create.getMDBaseList().add(md);
        }
        ProxyResult<MDBase, ?> made = oam.createMD(create);
        // Two responses and an empty error list mean each MD reached the element manager of its
        // NE.
        assertEquals(2, made.getRspResults().size());
        assertTrue(made.getProxyErrorResult().getResults().isEmpty());

        BeanGetEthOamByNeReq query = new BeanGetEthOamByNeReq();
        query.setNeIdList(new ArrayList<>());
        for (String ne : new String[] {"cne-11", "cne-12"}) {
            NeIDStruct id = new NeIDStruct();
            id.setDevId(ne);
            query.getNeIdList().add(id);
        }
        // Responses are compared by their String form, so the check only needs the MD name to
        // appear in that text.
        List<String> names = oam.getEthOamByNe(query).getRspResults().stream().map(String::valueOf)
            .collect(Collectors.toList());
        assertTrue(names.stream().anyMatch(n -> n.contains("md-cne-11")), names.toString());
        assertTrue(names.stream().anyMatch(n -> n.contains("md-cne-12")), names.toString());
        // no NE asked: nothing is sent, an empty result
        query.setNeIdList(Collections.emptyList());
        assertTrue(oam.getEthOamByNe(query).getRspResults().isEmpty());
    }

    @Test
    void monitorInstancesOfPwsAndEvisGoToTheCollector() throws Exception {
        // The static flag in ptnNes keeps the rows from being added twice when the Y.1731 test ran
        // first.
        ptnNes();
        // The three resources are PW 301 on 9101, EVI evi-monitor on 9102, and EVI evi-none, which
        // the inventory does not hold. The POST answer is the task id as a bare number.
        long task = call("POST", PW + "15", "[{\"resType\":\"PW\",\"neEmsUuid\":\"cne-9101\",\"keyVals\":"
            + "{\"l2VcId\":\"301\"}},{\"resType\":\"EVI\",\"neEmsUuid\":\"cne-9102\",\"keyVals\":"
            + "{\"eviName\":\"evi-monitor\"}},{\"resType\":\"EVI\",\"neEmsUuid\":\"cne-9101\",\"keyVals\":"
            + "{\"eviName\":\"evi-none\"}}]").asLong();
        JsonNode result = call("GET", PW + task, null);
        // Polls up to 50 times at 100 ms, about five seconds, until finish is true; after that the
        // assertion fails instead of hanging.
        for (int i = 0; i < 50 && !result.path("finish").asBoolean(); i++) {
            Thread.sleep(100);
            result = call("GET", PW + task, null);
        }
        // The TreeMap sorts by keyVals text, so both eviName keys come before the l2VcId key,
        // since "e" sorts before "l". A success without msg reads as the text null.
        Map<String, String> outcome = new TreeMap<>();
        result.path("results").forEach(r -> outcome.put(r.path("res").path("keyVals").toString(),
            r.path("result").path("success").asBoolean() + " " + r.path("result").path("msg").asText()));
        assertEquals("{{\"eviName\":\"evi-monitor\"}=true null, {\"eviName\":\"evi-none\"}=false queryResInsIdNull, "
            + "{\"l2VcId\":\"301\"}=true null}", outcome.toString());
        // a finished result is handed out once
        assertNull(call("GET", PW + task, null));
        // the collector got the PW and the EVI; both are kept as running monitor instances
        String sent = NetworkStore.get().commands("legacyprovision", "create").toString();
        // The PW command is matched by its attribute text, and the EVI command by NE=9102,EVI=1,
        // the dsrcResID given in ptnNes.
        assertTrue(sent.contains("TYPE vll_pw,VC_ID 301,VC_TYPE ethernet") && sent.contains("NE=9102,EVI=1"), sent);
        // The regex matches the resource ids from ptnNes: NE=9101 or 9102 with PW=1|5| (pipes
        // escaped) or EVI=1. containsAll lets other matching instances, such as those of other
        // tests, remain.
        List<String> kept = NetworkStore.get().all("monitorInstances").stream()
            .filter(m -> m.path("dsrcResId").asText().matches("NE=910[12],(PW=1\\|5\\||EVI=1)"))
            .map(m -> m.path("showName").asText() + " " + m.path("status").asInt()).sorted()
            .collect(Collectors.toList());
        assertTrue(kept.containsAll(List.of("evi-monitor 1", "pw-301 1")), kept.toString());
    }

    /**
     * Static, so it lasts across the separate test instances JUnit makes for each test method.
     */
    private static boolean ptnAdded;

    /**
     * Two PTN NEs of the element manager (9101, 9102) as the inventory holds them: the NE, its element-manager
     * record (1010), an interface of the EVI evi-monitor, the EVI, and a PW of 9101.
     */
    private static synchronized void ptnNes() throws Exception {
        // Checked and set inside a synchronized method, so tests run at the same time add the rows
        // only once.
        if (ptnAdded) {
            return;
        }
        ptnAdded = true;
        for (String n : new String[] {"9101", "9102"}) {
            // commonuuid cne-<n> is the id that task results and test rows report; n.substring(3)
            // gives 1 for 9101 and 2 for 9102. The inner \' marks become \" after the swap in add,
            // which keeps snmpPara a JSON string value.
            add("NE", "{'uuid':'" + n + "','commonuuid':'cne-" + n + "','showName':'PTN-" + n + "','ipAddress':'10.0.9."
                + n.substring(3) + "','productName':'PTN 960','productVersion':'V100R010','osVersion':'V100R010C10',"
                + "'dsrcID':'2','dsrcResID':'NE=" + n + "','controllerkey':'ctrl-1','status':0,'ismonitored':0,"
                + "'snmpPara':'{\\'versionID\\':\\'SNMP_VERSION_V2C\\',\\'port\\':161,"
                + "\\'getCommunity\\':\\'public\\'}'}");
            // The 1010 row holds the NE's uuid, its NE=<n> id and cne-<n> under numeric keys.
            add("1010", "{'uuid':'" + n + "','1004':'" + n + "','1001':'NE=" + n + "','1902':'cne-" + n
                + "','status':0}");
            // if-<n> is the interface the test request names; its commonuuid cif-<n> is the value
            // rowsOf filters on.
            add("IPInterface", "{'uuid':'if-" + n + "','commonuuid':'cif-" + n + "','showName':'GigabitEthernet0/3/1',"
                + "'devID':'" + n + "','neID':'" + n + "','devName':'PTN-" + n + "','eviName':'evi-monitor','dsrcID':'2',"
                + "'dsrcResID':'NE=" + n + ",CTP=3.1'}");
            // The EVI uuid is 8 followed by the NE number, giving 89101 and 89102, which
            // eviMonitorsKept matches with 8910[12].
            add("EVI", "{'uuid':'8" + n + "','res_ins_id':'8" + n + "','dsrcResID':'NE=" + n + ",EVI=1','devID':'" + n
                + "','showName':'evi-monitor','dsrcID':'2'}");
        }
        // Only 9101 has a PW. Its pwID 301 is the l2VcId the monitor task asks for, and pw-301 is
        // the name checked among the monitor instances.
        add("PW", "{'uuid':'79101','res_ins_id':'79101','dsrcResID':'NE=9101,PW=1|5|','devID':'9101','pwID':'301',"
            + "'showName':'pw-301','dsrcID':'2'}");
    }

    private static void add(String collection, String row) throws Exception {
        // Rows are written with single quotes, and every one becomes a double quote before
        // parsing, so a value cannot hold a literal single quote.
        NetworkStore.get().add(collection, (ObjectNode) JSON.readTree(row.replace('\'', '"')));
    }

    @Test
    void y1731TestsAreStoredDeployedListedAndDeleted() throws Exception {
        ptnNes();
        // Two directions between the same NEs; only the first carries the northbound id restart-y,
        // which is stopped and started later.
        String vpns = "[{\"srcDevUuid\":\"9101\",\"srcIfUuid\":\"if-9101\",\"sinkDevUuid\":\"9102\","
            + "\"sinkIfUuid\":\"if-9102\",\"simplestNorthTestcaseId\":\"restart-y\"},{\"srcDevUuid\":\"9102\","
            + "\"srcIfUuid\":\"if-9102\",\"sinkDevUuid\":\"9101\",\"sinkIfUuid\":\"if-9101\"}]";
        String req = "{\"instanceType\":\"EVPN_VPWS\",\"sendPkgInterval\":\"INTERVAL1S\",\"y8021Priority\":\"ALL\","
            + "\"period\":15,\"vpns\":" + vpns + "}";
        assertTrue(call("POST", WEB_TESTS + "batchCreate1731Test", req).path("success").asBoolean());
        // Rows are found by source interface cif-<n>, which keeps out the rows of other tests.
        List<JsonNode> rows = rowsOf("cif-9101", "cif-9102");
        assertEquals(2, rows.size());
        // deployed on the element manager (MD, MA, MEP, RMEP, measures), the performance instance made and
        // reported back by the status poll
        for (int i = 0; i < 100 && !rows.stream().allMatch(r -> "SUCCESS".equals(r.path("testStatus").asText()));
            i++) {
            Thread.sleep(200);
            rows = rowsOf("cif-9101", "cif-9102");
        }
        assertTrue(rows.stream().allMatch(r -> "SUCCESS".equals(r.path("testStatus").asText())), rows.toString());
        // The sink is reported by its cne- id, not by the uuid 9102 given in the request.
        assertEquals("cne-9102", rows.stream().filter(r -> "cif-9101".equals(r.path("srcDeviceIFUuid").asText()))
            .findFirst().get().path("targetDeviceUuid").asText());
        // the same source and sink again: refused as repeated
        JsonNode again = call("POST", WEB_TESTS + "batchCreate1731Test", req);
        assertFalse(again.path("success").asBoolean());
        assertTrue(again.path("msg").asText().contains("repeated"));

        // a test the inventory lost comes back with the re-sync
        String first = rows.get(0).path("id").asText();
        assertTrue(invIds().contains(first));
        InventoryAdaptorUtil.deleteByIds(Collections.singletonList(first));
        assertFalse(invIds().contains(first));
        // The re-sync writes the stored tests back to the inventory, which restores the one
        // deleted above.
        bean(Y1731InvSynchronizer.class).syncY1731Test2Gp();
        assertTrue(invIds().contains(first));

        // the test of the northbound id restart-y stopped, then started again: redeployed next to the measures the
        // element manager kept (listed with the names it gave them) and running again
        String north = "{\"huawei-nce-common-oam-insights:input\":{\"testcase-type\":\"y1731\",\"testcase-ids\":"
            + "{\"testcaseId\":[\"restart-y\"]}}}";
        // Each step sends the northbound call and expects HTTP 200. It then polls the first row
        // until the row shows the status the step targets.
        for (String[] step : new String[][] {{"stopTestCases", "STOPPED"}, {"startTestCases", "SUCCESS"}}) {
            assertEquals(200, RunningService.call("POST", "/rest/svc/sqm_ipran/v1/openapioamtestcases/" + step[0],
                north).statusCode());
            for (int i = 0; i < 100 && !step[1].equals(rowsOf("cif-9101").get(0).path("testStatus").asText()); i++) {
                Thread.sleep(200);
            }
            JsonNode row = rowsOf("cif-9101").get(0);
            assertEquals(step[1], row.path("testStatus").asText(), row.toString());
        }
        // asText("") also gives an empty string when configDetails is absent, so both absent and
        // empty count as no error.
        assertEquals("", rowsOf("cif-9101").get(0).path("configDetails").asText(""), "no error on the redeploy");

        // Takes the store's next number as a mark; commands with a larger id were recorded after
        // it, by the delete below.
        long mark = NetworkStore.get().nextNumber();
        // The ids go into the query as a JSON array, URL-encoded so the brackets and comma
        // survive.
        String ids = URLEncoder.encode("[" + first + "," + rows.get(1).path("id").asText() + "]",
            StandardCharsets.UTF_8);
        assertTrue(call("DELETE", WEB_TESTS + "batchDelete1731Test?ids=" + ids + "&isForceDelete=true", null)
            .path("success").asBoolean());
        assertTrue(rowsOf("cif-9101", "cif-9102").isEmpty());
        // the undeploy removes the measures from the element manager
        List<ObjectNode> removed = List.of();
        // Polls up to about five seconds, since the undeploy may record its delOAMMeasure only
        // after the delete has answered.
        for (int i = 0; i < 50 && removed.isEmpty(); i++) {
            Thread.sleep(100);
            removed = NetworkStore.get().commands("ems", "delOAMMeasure").stream()
                .filter(k -> k.path("id").asLong() > mark).collect(Collectors.toList());
        }
        assertFalse(removed.isEmpty());
        // and ends by deleting the monitor instances of the two EVIs (later tests of these NEs make their own)
        for (int i = 0; i < 100 && eviMonitorsKept(); i++) {
            Thread.sleep(100);
        }
        assertFalse(eviMonitorsKept());
    }

    /**
     * True while any monitor instance of EVI 89101 or 89102 is still stored.
     */
    private static boolean eviMonitorsKept() {
        return NetworkStore.get().all("monitorInstances").stream()
            .anyMatch(m -> m.path("resUuid").asText().matches("8910[12]"));
    }

    private static List<String> invIds() throws Exception {
        // Lists the Y1731Instance rows of the inventory and keeps each dsrcResID as a string.
        return SqmInvUtils.getGPInvForSQMWithException("Y1731Instance", "dsrcResID", null).stream()
            .map(m -> String.valueOf(m.get("dsrcResID"))).collect(Collectors.toList());
    }

    /** The tests of the given source interfaces (the VPN of the request is not in the inventory), page by page. */
    private static List<JsonNode> rowsOf(String... srcIfs) throws Exception {
        List<JsonNode> rows = new ArrayList<>();
        // Asks for one record per page over pages 1 to 19 and stops at the first empty page, so
        // rows past the 19th are not seen.
        for (int index = 1; index < 20; index++) {
            String page = URLEncoder.encode("{\"curPageIndex\":" + index + ",\"recNumPerPage\":1}",
                StandardCharsets.UTF_8);
            JsonNode list = call("GET", WEB_TESTS + "get1731Test?page=" + page, null).path("curPageViewList");
            if (list.size() == 0) {
                break;
            }
            list.forEach(r -> {
                if (List.of(srcIfs).contains(r.path("srcDeviceIFUuid").asText())) {
                    rows.add(r);
                }
            });
        }
        return rows;
    }

    @Test
    void sceneFromTheEnvironmentAndNoResourceTypesWithoutLicence() throws Exception {
        JsonNode scene = call("GET", "/rest/app/sqm_network/v1/analyzerscene/getAnalyzerScene", null);
        // String.valueOf turns an unset variable into "null", which the asText("null") default
        // matches when scene is absent.
        assertEquals(String.valueOf(System.getenv("Analyzer_Scene")), scene.path("scene").asText("null"));
        JsonNode types = call("GET", "/rest/svc/sqm_network/v1/callback/getResourceType", null);
        assertEquals("200", types.path("retCode").asText());
        // Expects an empty data list along with retCode "200".
        assertEquals(0, types.path("data").size());
    }

    /** Two VLL VPNs of the network through the same two devices: each test takes its own VPN's PWs and network type. */
    @Test
    void vllTestsTakeThePwsAndNetworkTypeOfTheirOwnVpn() throws Exception {
        // Two VPNs over the same devices vlldev-1 and vlldev-2; the quotes are swapped again
        // before Jackson binds the request.
        Y1731TestReq req = JSON.readValue(("{'instanceType':'L2VPN_VLL','sendPkgInterval':'INTERVAL1S','period':15,"
            + "'vpns':[{'vpnUuid':'vllsvc-1','srcDevUuid':'vlldev-1','sinkDevUuid':'vlldev-2'},{'vpnUuid':'vllsvc-2',"
            + "'srcDevUuid':'vlldev-1','sinkDevUuid':'vlldev-2'}]}").replace('\'', '"'), Y1731TestReq.class);
        // Calls the provider directly with the query service bean and reduces each made test to
        // "vpnUuid srcVcId sinkVcId networkType".
        List<String> made = Y1731VllInvProvider.getY1731Test(req, bean(ObjectQueryService.class)).stream()
            .map(t -> t.getVpnUuid() + " " + t.getSrcVcId() + " " + t.getSinkVcId() + " " + t.getNetworkType())
            .collect(Collectors.toList());
        // The VPN comes back as vllrss-<k> rather than the vllsvc-<k> of the request. Each test
        // has its own VC ids, 101/102 and 201/202.
        assertEquals(List.of("vllrss-1 101 102 p2p", "vllrss-2 201 202 p2p"), made);
    }
}
