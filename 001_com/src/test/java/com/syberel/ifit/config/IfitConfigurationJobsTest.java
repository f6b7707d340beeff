/*
 * Drives the running iFIT service end to end over its REST paths and checks its replies, its
 * database rows and the device commands that the shared NetworkStore keeps. Requests go out
 * through RunningService.call, mostly via json, which fails on any status but 200 and parses the
 * body. Much of the work finishes after the reply, so most steps poll every 100 ms for a bounded
 * number of tries. The store and database are shared with other test classes, so each test takes a
 * mark before it acts and reads back only commands with a larger id. Several tests undo their own
 * configuration at the end so that later tests find nodes and monitors as they were.
 */
package com.syberel.ifit.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.staticflow.ClearStaticIfitTimer;
import com.syberel.ifit.config.pool.staticflow.PtnStaticFlowMonitorUpgradeService;
import com.syberel.ifit.service.NodebFlowProcess;
import com.syberel.sqmipranservice.RunningService;
import com.syberel.sqmipranservice.model.NodeFlowAlarmRequest;
import com.syberel.sqmipranservice.model.NodeFlowAlarmResponse;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * iFIT configuration, monitor strategy, node-id plan, whitelists and static flows on the running service. The
 * analytics model holds the nodes, interfaces and VLL services of the example network.
 */
class IfitConfigurationJobsTest {
    /**
     * Common prefix of most request paths. The node-id plan list and the VPN monitor list are
     * called under other prefixes and spell out their whole paths.
     */
    private static final String IPR = "/rest/svc/sqm_ipran/v1/";

    /**
     * One shared mapper. It parses every response, builds the objects added to the store, and in
     * vllMonitors turns a JSON text into a quoted JSON string.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A bare fragment with no braces, spliced into bodies after a leading property and a comma, or
     * just after an opening brace. Refusal tests edit it inside the finished request, for example
     * replacing MobileCarrier.
     */
    private static final String Q = "\"solution\":\"MobileCarrier\",\"domainType\":\"ip\"";

    /**
     * Refusals such as a bad solution or an unknown group come back with status 200 and an errMsg
     * field, so they pass this check and the caller reads the message. A null body is passed on
     * unchanged for GET.
     */
    private static JsonNode json(String method, String path, String body) throws Exception {
        // The path plus the response body form the assertion message, so a failure shows what the
        // service answered.
        HttpResponse<String> response = RunningService.call(method, path, body);
        assertEquals(200, response.statusCode(), path + " " + response.body());
        return MAPPER.readTree(response.body());
    }

    /** The enable states of the query, asked again (up to tries times, 100 ms apart) until two rows are SUCCESS. */
    private static JsonNode twoSucceeded(String query, int tries) throws Exception {
        // The first query is sent before the loop, so at most tries + 1 queries are made.
        JsonNode state = json("POST", IPR + "ifitglobalenable/queryIfitEnableState", query);
        // The serialized node is compact JSON with no line breaks, so the pattern matches whenever
        // the text holds the SUCCESS pair at least twice anywhere. The last state is returned even
        // if that never happens, and the caller's asserts then fail with it.
        for (int i = 0; i < tries && !state.toString().matches(".*(\"deployState\":\"SUCCESS\".*){2}"); i++) {
            Thread.sleep(100);
            state = json("POST", IPR + "ifitglobalenable/queryIfitEnableState", query);
        }
        return state;
    }

    /**
     * A mark in the store's id sequence: every command kept after it has a larger id. Other test classes send
     * commands to the same stand-ins, so each test reads back only the commands kept after its own mark.
     */
    private static long mark() {
        return NetworkStore.get().nextNumber();
    }

    /** The commands of the service and operation kept after the mark, in the order kept (waits for atLeast). */
    private static List<ObjectNode> commands(String service, String operation, long since, int atLeast)
        throws Exception {
        // Starting from an empty list means a wait that never finds a command returns an empty
        // list. Callers that then call get(0) fail with an index error rather than an assertion.
        List<ObjectNode> kept = List.of();
        // At most 100 reads 100 ms apart, about ten seconds. With atLeast 0 the first read returns
        // at once, so the refusal check sees only what had been kept at that moment.
        for (int i = 0; i < 100; i++) {
            // The comparison is strictly greater than the mark. Sorting by id puts the earliest
            // command after the mark at index 0, which is what callers mean by get(0). A command
            // with no id reads as 0 and is dropped for any mark of zero or more.
            kept = NetworkStore.get().commands(service, operation).stream()
                .filter(c -> c.path("id").asLong() > since)
                .sorted(Comparator.comparingLong(c -> c.path("id").asLong()))
                .collect(Collectors.toList());
            // Returning as soon as the count is reached means later commands of the same kind may
            // not be in the list yet. An exact size check only holds once the service has sent all
            // it will.
            if (kept.size() >= atLeast) {
                return kept;
            }
            Thread.sleep(100);
        }
        return kept;
    }

    /**
     * Global enable of two nodes runs in the task pool, reaches the devices (with a node id from
     * the plan) and is recorded.
     */
    @Test
    void globalEnableReachesBothNodes() throws Exception {
        // Taken before the request, so the enable's own commands all have larger ids than this
        // mark.
        long start = mark();
        // cfgType 0 selects plain iFIT enable rows; srv6EnableReachesDevices uses 1 for SRv6. The
        // two configItems become one neList on the device command, in request order.
        String req = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\","
            + "\"measureableType\":\"node\",\"cfgType\":0,\"configItems\":[{\"id\":\"ne-1\"},{\"id\":\"ne-2\"}]}";
        // doConfig answers once the task is accepted. Device commands and enable states arrive
        // later, which is why the reads below poll.
        assertEquals("SUCCESS", json("POST", IPR + "ifitconfiguration/doConfig", req).path("status").asText());
        List<ObjectNode> kept = commands("operations/ifit", "set-globe-ifit", start, 1);
        assertEquals("[\"ne-1\",\"ne-2\"]", kept.get(0).path("body").path("input").path("neList").toString());
        // The node id from the plan is set in one command for both nodes, not once per node.
        assertEquals(1, commands("operations/ifit", "set-node-id", start, 1).size());
        // No inventory filter expressions and a first page of ten rows, so both enabled nodes fit
        // on one page.
        String query = "{\"cfgType\":0,\"domainType\":\"ip\",\"inventoryFilter\":{\"op\":\"AND\","
            + "\"filterExpressions\":[]},\"page\":{\"index\":1,\"size\":10}}";
        JsonNode state = twoSucceeded(query, 50);
        assertEquals(2, state.path("totalNum").asInt(), state.toString());
        // Row index 1 is the second node. The earlier SUCCESS match only proved two SUCCESS rows
        // exist somewhere in the text.
        assertEquals("SUCCESS", state.path("items").get(1).path("deployState").asText(), state.toString());
        assertEquals(2, json("POST", IPR + "ifitenablequery/queryNodeState", query).path("totalNum").asInt());
        // The input of configGlobalCfg is an array with one entry per node, and entry 1 is ne-2.
        assertEquals("ne-2", commands("nemgr_vmf", "configGlobalCfg", start, 1).get(0).path("body").path("input").get(1)
            .path("globalCfg").path("neUuid").asText());
        // undo of one node disables iFIT on it only
        long undo = mark();
        // Replacing DO is safe here because the action is the only DO in this body. Dropping the
        // ne-2 item leaves an undo of ne-1 alone, which is why exactly one disable naming only
        // ne-1 is expected.
        json("POST", IPR + "ifitconfiguration/doConfig", req.replace("DO", "UNDO").replace(",{\"id\":\"ne-2\"}", ""));
        List<ObjectNode> undone = commands("operations/ifit", "set-globe-ifit", undo, 1);
        assertEquals(1, undone.size(), undone.toString());
        JsonNode off = undone.get(0).path("body").path("input");
        assertEquals("[\"ne-1\"]", off.path("neList").toString());
        assertEquals("Disable", off.path("ifitState").asText());
        // a wrong solution is refused before anything is sent
        long refused = mark();
        // Only the solution value changes. The refusal comes back with status 200 and an errMsg,
        // so json accepts it.
        JsonNode bad = json("POST", IPR + "ifitconfiguration/doConfig", req.replace("MobileCarrier", "Mobile"));
        assertEquals("get ifitConfigReq solution is inValid", bad.path("errMsg").asText());
        // atLeast 0 makes commands read once without waiting. It proves no enable command had been
        // kept by the time the refusal came back.
        assertEquals(0, commands("operations/ifit", "set-globe-ifit", refused, 0).size());
    }

    /**
     * A global disable (not SRv6) whose second group of ten nodes holds a node of a whitelist group fails as a
     * whole: the node of the first group is not marked for deleting either.
     */
    @Test
    void globalDisableWithBlockedNodeInLaterGroup() throws Exception {
        // Creates the whitelist group wg7 whose device ne-2 should block the disable below.
        json("POST", IPR + "ptnifitwhitelist/configureGroup", "{\"action\":\"add\",\"feature\":\"ip_ifit\","
            + "\"groupList\":[{\"groupName\":\"wg7\",\"feature\":\"ip_ifit\"}]}");
        // Each group whose name is not wg7 keeps the earlier value, so gid ends as wg7's id, or
        // null if the list lacks it, which would put id=null in the URLs.
        String gid = null;
        for (JsonNode g : json("GET", IPR + "ptnifitwhitelist/getGroupInfo", null).path("items")) {
            gid = "wg7".equals(g.path("groupName").asText()) ? g.path("groupId").asText() : gid;
        }
        json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=" + gid, "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-2\"]}");
        // Device membership shows up after the add call, so the test waits for at least one device
        // before relying on the block.
        for (int i = 0; i < 50 && json("GET", IPR + "ptnifitwhitelist/getGroupDeviceInfo?id=" + gid, null)
            .path("totalNum").asInt() < 1; i++) {
            Thread.sleep(100);
        }
        // srv6on-1 followed by absent-1 through absent-9 makes exactly ten items. The ne-2 item
        // added after them is the eleventh, the first node of the second group of ten.
        StringBuilder items = new StringBuilder("{\"id\":\"srv6on-1\"}");
        for (int n = 1; n < 10; n++) {
            items.append(",{\"id\":\"absent-").append(n).append("\"}");
        }
        // app 5GIDN makes this a non-SRv6 disable, with cfgType 0 and the UNDO action.
        JsonNode undone = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"5GIDN\"," + Q
            + ",\"action\":\"UNDO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\",\"measureableType\":\"node\","
            + "\"cfgType\":0,\"configItems\":[" + items + ",{\"id\":\"ne-2\"}]}");
        assertEquals("FAIL", undone.path("status").asText(), undone.toString());
        NodeCfgStateDao rows = RunningService.get().getContext().getBean(NodeCfgStateDao.class);
        // If the blocked second group had not failed the whole request, the first group's srv6on-1
        // would have an IFIT row marked for deleting.
        assertEquals(0, rows.findByNodeIdsAndCfgType(List.of("srv6on-1"), "IFIT").size());
    }

    /**
     * An SRv6 global enable (IP) turns iFIT on at two nodes of its own and subscribes their SRv6 indicators at
     * the collection manager; the undo turns iFIT off and removes the nodes from the collection again.
     */
    @Test
    void srv6EnableReachesDevices() throws Exception {
        NetworkStore store = NetworkStore.get();
        // Each node gets an NE entry and a NETCONF communication entry. The communication entry's
        // neNativeId repeats the NE's dsrcResID, for example 171 for n = 1, and its neResId is the
        // node's uuid.
        for (String n : new String[] {"1", "2"}) {
            store.add("NE", (ObjectNode) MAPPER.readTree("{\"uuid\":\"srv6on-" + n + "\",\"showName\":\"SRV6ON-" + n
                + "\",\"ipAddress\":\"10.0.17." + n + "\",\"productName\":\"NE40E\",\"dsrcID\":\"2\",\"dsrcResID\":\"17"
                + n + "\",\"status\":0}"));
            store.add("neCommuParams", (ObjectNode) MAPPER.readTree("{\"neResId\":\"srv6on-" + n + "\",\"neNativeId\":"
                + "\"17" + n + "\",\"commuParamType\":\"NETCONF\",\"commuParamContent\":{\"port\":830,\"userName\":"
                + "\"srv6on\"}}"));
        }
        long start = mark();
        // cfgType 1 asks for the SRv6 kind of enable, so the enable state query below also uses
        // cfgType 1.
        String req = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\","
            + "\"measureableType\":\"node\",\"cfgType\":1,\"configItems\":[{\"id\":\"srv6on-1\"},{\"id\":\"srv6on-2\"}]}";
        assertEquals("SUCCESS", json("POST", IPR + "ifitconfiguration/doConfig", req).path("status").asText());
        assertEquals("[\"srv6on-1\",\"srv6on-2\"]", commands("operations/ifit", "set-globe-ifit", start, 1).get(0)
            .path("body").path("input").path("neList").toString());
        String query = "{\"cfgType\":1,\"domainType\":\"ip\",\"inventoryFilter\":{\"op\":\"AND\","
            + "\"filterExpressions\":[]},\"page\":{\"index\":1,\"size\":10}}";
        // 100 tries here, against 50 elsewhere, since the SRv6 enable has an extra deploy step
        // before a row reads SUCCESS.
        JsonNode state = twoSucceeded(query, 100);
        // A TreeSet sorts the summaries, so the check does not depend on row order. Each entry is
        // node, state, then the step names with a leading space each, for example srv6on-1:SUCCESS
        // IFIT SRV6.
        Set<String> states = new TreeSet<>();
        for (JsonNode item : state.path("items")) {
            StringBuilder steps = new StringBuilder();
            item.path("deployStepStates").forEach(s -> steps.append(' ').append(s.path("name").asText()));
            states.add(item.path("nodeId").asText() + ":" + item.path("deployState").asText() + steps);
        }
        assertEquals("[srv6on-1:SUCCESS IFIT SRV6, srv6on-2:SUCCESS IFIT SRV6]", states.toString());
        // The SRv6 indicators are subscribed in one collection holding both nodes, with the three
        // metric names in that order.
        List<ObjectNode> collections = store.find("collections", c -> c.path("neInfos").toString().contains("srv6on-1"));
        assertEquals(1, collections.size());
        assertEquals("[\"flowLocatorStatistic\",\"flowhopstatistic\",\"flowStatistic\"]",
            collections.get(0).path("collectMetric").path("names").toString());
        assertEquals(2, collections.get(0).path("neInfos").size());
        // undone: iFIT off at both nodes, both left the collection, the enable rows gone
        long undo = mark();
        // The quotes around DO keep the replace to the action value alone.
        json("POST", IPR + "ifitconfiguration/doConfig", req.replace("\"DO\"", "\"UNDO\""));
        JsonNode off = commands("operations/ifit", "set-globe-ifit", undo, 1).get(0).path("body").path("input");
        assertEquals("[\"srv6on-1\",\"srv6on-2\"]", off.path("neList").toString());
        assertEquals("Disable", off.path("ifitState").asText());
        NodeCfgStateDao rows = RunningService.get().getContext().getBean(NodeCfgStateDao.class);
        // The SRV6 enable rows are removed after the undo answers, so the test waits up to 100
        // tries for none to be left.
        for (int i = 0; i < 100 && !rows.findByNodeIdsAndCfgType(List.of("srv6on-1", "srv6on-2"), "SRV6").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, rows.findByNodeIdsAndCfgType(List.of("srv6on-1", "srv6on-2"), "SRV6").size());
        // The same collection is read again by its id. It still exists but holds no nodes, so the
        // undo removed the nodes rather than the collection.
        assertEquals(0, store.byId("collections", NetworkStore.id(collections.get(0))).path("neInfos").size());
    }

    /**
     * Object query of the nodes of types the capability files read at start allow (no inventory filter),
     * a refused app and a refused VPN type.
     */
    @Test
    void objectQueryFindsNodes() throws Exception {
        // The body is left without its closing brace and each use below adds it, so variants can
        // be made by replacing text first.
        String req = "{\"app\":\"5GIDN\"," + Q + ",\"feature\":\"IFIT\",\"queryObj\":\"Node\","
            + "\"propertyNames\":[\"id\",\"name\"],\"configFilters\":[{\"configName\":\"IFIT\",\"configured\":false,"
            + "\"propertyFilters\":[]}]";
        JsonNode found = json("POST", IPR + "ifitconfiguration/objectQuery", req + "}");
        // Nodes come back sorted by id, with name written before id. All four known nodes appear
        // because the configFilter asks for nodes not yet configured with IFIT and sets no
        // property filters.
        assertEquals("[{\"name\":\"PE-A\",\"id\":\"ne-1\"},{\"name\":\"PE-B\",\"id\":\"ne-2\"},{\"name\":\"SRV6ON-1\","
            + "\"id\":\"srv6on-1\"},{\"name\":\"SRV6ON-2\",\"id\":\"srv6on-2\"}]", found.path("items").toString());
        // a user's city keeps the nodes of that city and those of none, also without an inventory filter
        assertEquals(found.path("items"), json("POST", IPR + "ifitconfiguration/objectQuery?cityName=North", req
            + "}").path("items"));
        // An unknown app is answered with status FAIL and an empty items list, not with an HTTP
        // error.
        JsonNode bad = json("POST", IPR + "ifitconfiguration/objectQuery", req.replace("5GIDN", "X") + "}");
        assertEquals("FAIL", bad.path("status").asText());
        assertEquals(0, bad.path("items").size());
        // The same body is sent with vpnType L2VPN, which getNodeByVpnId refuses with an errMsg.
        JsonNode l2 = json("POST", IPR + "ifitconfiguration/getNodeByVpnId?vpnType=L2VPN&vpnId=v1", req + "}");
        assertEquals("vpnType is not support!", l2.path("errMsg").asText());
    }

    /** The monitor strategy is stored and read back; an unknown strategy name is refused. */
    @Test
    void monitorStrategyIsKept() throws Exception {
        String strategy = "{\"ifitAutoMonitor\":\"false\",\"flowRange\":\"all\",\"recoverStrategy\":\"auto\"}";
        // Called directly because the reply is plain text and not JSON. Its status is not
        // asserted, only its body.
        HttpResponse<String> set = RunningService.call("PUT", IPR + "ifitconfiguration/setIfitMonitorStrategy"
            + "?domainType=ptn", strategy);
        assertEquals("update ifitMonitorStrategy success", set.body());
        JsonNode got = json("GET", IPR + "ifitconfiguration/getIfitMonitorStrategy", null);
        assertEquals("auto", got.path("recoverStrategy").asText());
        // the analytics engine's dataset gets the same strategy
        Path dataset = Paths.get(System.getProperty("odae.dataset.root", "odae-datasets"), "IFIT_MONITOR_STRATEGY");
        // Files.walk holds the directory open, hence the try-with-resources. The newest regular
        // file by modification time is taken to be the strategy just written, and orElseThrow
        // fails the test if none was written.
        try (Stream<Path> files = Files.walk(dataset)) {
            Path latest = files.filter(Files::isRegularFile).max(Comparator.comparing(p -> p.toFile().lastModified()))
                .orElseThrow();
            assertEquals("auto", MAPPER.readTree(Files.readString(latest)).path("recoverStrategy").asText());
        }
        // An unknown strategyName is answered in plain text, so the body is compared directly.
        assertEquals("strategyName is illegal!", RunningService.call("GET", IPR
            + "ifitconfiguration/getIfitMonitorStrategy?strategyName=nope", null).body());
    }

    /** A switch request without items is answered empty, not with an error. */
    @Test
    void modifyWithoutItems() throws Exception {
        // A body with an empty configItems list gives an empty JSON object or array, size 0,
        // instead of an error reply.
        assertEquals(0, json("PUT", IPR + "ifitmodifycation/modifyIfitType", "{\"configItems\":[]}").size());
    }

    /** Node-id segments are created and listed; a reversed segment is refused. */
    @Test
    void nodeIdPlanSegments() throws Exception {
        // A segment runs from segmentStart to segmentEnd. Here 1000 to 1100 and 2000 to 2100 are
        // used, which do not overlap.
        assertEquals("SUCCESS", json("POST", IPR + "nodeidplan/createNodeIdPlanInfo",
            "{\"segmentStart\":1000,\"segmentEnd\":1100}").path("status").asText());
        json("POST", IPR + "nodeidplan/createNodeIdPlanInfo", "{\"segmentStart\":2000,\"segmentEnd\":2100}");
        // This list is served under a different prefix from the create call.
        JsonNode list = json("POST", "/rest/sqmipranservice/v1/nodeid/planinfo/list", "{}");
        assertEquals(2, list.path("totalNum").asInt(), list.toString());
        // The list is expected in creation order, so item 1 is the 2000 segment.
        assertEquals(2000, list.path("items").get(1).path("segmentStart").asInt());
        // A start above the end, 3100 to 3000, is refused with FAIL inside a 200 reply.
        assertEquals("FAIL", json("POST", IPR + "nodeidplan/createNodeIdPlanInfo",
            "{\"segmentStart\":3100,\"segmentEnd\":3000}").path("status").asText());
    }

    /** A whitelist group gets two devices and a rule; the devices receive the group and the rule. */
    @Test
    void whitelistGroupRuleAndDevices() throws Exception {
        // Marked before the groups are made, so the createWhitelistGroup command sent when devices
        // join is after it.
        long start = mark();
        json("POST", IPR + "ptnifitwhitelist/configureGroup", "{\"action\":\"add\",\"feature\":\"ip_ifit\","
            + "\"groupList\":[{\"groupName\":\"wg1\",\"feature\":\"ip_ifit\"},{\"groupName\":\"wg2\",\"feature\":\"ip_ifit\"}]}");
        JsonNode groups = json("GET", IPR + "ptnifitwhitelist/getGroupInfo", null);
        String gid = null;
        for (JsonNode g : groups.path("items")) {
            gid = "wg1".equals(g.path("groupName").asText()) ? g.path("groupId").asText() : gid;
        }
        // Adds both nodes to wg1. The reply is checked further down, after the rules are made.
        JsonNode added = json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=" + gid,
            "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-1\",\"ne-2\"]}");
        JsonNode devices = json("GET", IPR + "ptnifitwhitelist/getGroupDeviceInfo?id=" + gid, null);
        // Devices appear in the group asynchronously, so the list is read again until it holds two
        // devices or 50 tries pass.
        for (int i = 0; i < 50 && devices.path("totalNum").asInt() < 2; i++) {
            Thread.sleep(100);
            devices = json("GET", IPR + "ptnifitwhitelist/getGroupDeviceInfo?id=" + gid, null);
        }
        // r1 is listed before r0, so r1 gets the lower rule id. That makes name order r0r1 and id
        // order r1r0 differ in the checks below.
        JsonNode rule = json("POST", IPR + "ptnifitwhitelist/configureRule", "{\"action\":\"add\",\"feature\":"
            + "\"ip_ifit\",\"ruleList\":[{\"groupId\":\"" + gid + "\",\"ruleName\":\"r1\",\"ipType\":\"IPV4\","
            + "\"sIp\":\"10.1.1.1\",\"sMask\":32,\"dIp\":\"10.2.2.2\",\"dMask\":32,\"protocal\":17},{\"groupId\":\""
            + gid + "\",\"ruleName\":\"r0\",\"ipType\":\"IPV4\",\"sIp\":\"10.1.1.1\",\"sMask\":32,\"dIp\":"
            + "\"10.2.2.3\",\"dMask\":32,\"protocal\":17}]}");
        assertEquals("SUCCESS", added.path("status").asText(), added.toString());
        assertEquals(2, devices.path("totalNum").asInt(), devices.toString());
        assertEquals("SUCCESS", rule.path("status").asText(), rule.toString());
        // The input has one entry per device in the order they were added, so index 1 is ne-2.
        JsonNode group = commands("nemgr_vmf", "createWhitelistGroup", start, 1).get(0).path("body").path("input");
        assertEquals("ne-2", group.get(1).path("ne-id").asText());
        // One modify entry per device of the group. Each carries the new rules in request order,
        // so r1 is first.
        JsonNode modify = commands("nemgr_vmf", "modifyWhitelistGroup", start, 1).get(0).path("body").path("input");
        assertEquals(2, modify.size());
        assertEquals("r1", modify.get(1).path("create-whitelist-rules").get(0).path("rule-name").asText());
        // rules listed in the order asked for: by name, or by id (the order they were made in)
        String rules = IPR + "ptnifitwhitelist/getRuleInfo?groupId=" + gid + "&orders=";
        assertEquals("r0r1", names(json("GET", rules + "ruleName,asc", null)));
        assertEquals("r1r0", names(json("GET", rules + "ruleId,asc", null)));
        // a page of one rule still counts both rules of the group
        assertEquals(2, json("GET", rules + "ruleId,asc&itemNum=1&pageNo=0", null).path("totalNum").asInt());
        // Group id 404 names no group. The refusal comes back as an errMsg with status 200.
        JsonNode unknown = json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=404",
            "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-1\"]}");
        assertEquals("Can not find white list group.", unknown.path("errMsg").asText());
    }

    /** Rules of two groups added at once: each group's devices receive that group's rule only. */
    @Test
    void whitelistRulesOfTwoGroups() throws Exception {
        json("POST", IPR + "ptnifitwhitelist/configureGroup", "{\"action\":\"add\",\"feature\":\"ip_ifit\","
            + "\"groupList\":[{\"groupName\":\"wg3\",\"feature\":\"ip_ifit\"},{\"groupName\":\"wg4\",\"feature\":\"ip_ifit\"}]}");
        // Index 0 collects wg3's id and index 1 collects wg4's, each keeping its value while other
        // names pass by.
        String[] gids = new String[2];
        for (JsonNode g : json("GET", IPR + "ptnifitwhitelist/getGroupInfo", null).path("items")) {
            gids[0] = "wg3".equals(g.path("groupName").asText()) ? g.path("groupId").asText() : gids[0];
            gids[1] = "wg4".equals(g.path("groupName").asText()) ? g.path("groupId").asText() : gids[1];
        }
        // Group k gets device ne-(k+1): wg3 gets ne-1 and wg4 gets ne-2. Each add is waited for
        // before the next.
        for (int k = 0; k < 2; k++) {
            json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=" + gids[k],
                "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-" + (k + 1) + "\"]}");
            String devices = IPR + "ptnifitwhitelist/getGroupDeviceInfo?id=" + gids[k];
            for (int i = 0; i < 50 && json("GET", devices, null).path("totalNum").asInt() < 1; i++) {
                Thread.sleep(100);
            }
        }
        // Marked after the devices joined, so only the modify commands caused by the rules are
        // read back.
        long start = mark();
        JsonNode rule = json("POST", IPR + "ptnifitwhitelist/configureRule", "{\"action\":\"add\",\"feature\":"
            + "\"ip_ifit\",\"ruleList\":[{\"groupId\":\"" + gids[0] + "\",\"ruleName\":\"r3\",\"ipType\":\"IPV4\","
            + "\"sIp\":\"10.1.1.1\",\"sMask\":32,\"dIp\":\"10.2.2.2\",\"dMask\":32,\"protocal\":17},{\"groupId\":\""
            + gids[1] + "\",\"ruleName\":\"r4\",\"ipType\":\"IPV4\",\"sIp\":\"10.1.1.1\",\"sMask\":32,\"dIp\":"
            + "\"10.2.2.3\",\"dMask\":32,\"protocal\":17}]}");
        assertEquals("SUCCESS", rule.path("status").asText(), rule.toString());
        // Sorted by id, command k is expected to be wg3's for k = 0 and wg4's for k = 1. So
        // command 0 names ne-1 with r3 and command 1 names ne-2 with r4, per the r + (k + 3)
        // check.
        List<ObjectNode> modify = commands("nemgr_vmf", "modifyWhitelistGroup", start, 2);
        assertEquals(2, modify.size(), modify.toString());
        for (int k = 0; k < 2; k++) {
            JsonNode input = modify.get(k).path("body").path("input");
            // One device per command shows that a group's rule was not sent to the other group's
            // device.
            assertEquals(1, input.size(), input.toString());
            assertEquals("ne-" + (k + 1), input.get(0).path("ne-id").asText());
            JsonNode rules = input.get(0).path("create-whitelist-rules");
            assertEquals(1, rules.size(), rules.toString());
            assertEquals("r" + (k + 3), rules.get(0).path("rule-name").asText());
        }
    }

    /**
     * A whitelist workbook whose group name is a formula is imported; one with a blank row between its rows is
     * answered with an import task (the blank row reported) instead of an error.
     */
    @Test
    void whitelistImportReadsFormulasAndBlankRows() throws Exception {
        // The formula "wg"&"5" yields the group name wg5, with one data row at index 2.
        assertEquals(200, importWhitelist("wg5", "\"wg\"&\"5\"", 2).statusCode());
        boolean imported = false;
        for (JsonNode g : json("GET", IPR + "ptnifitwhitelist/getGroupInfo", null).path("items")) {
            // OR-ing over all groups makes imported true if any listed group is named wg5.
            imported |= "wg5".equals(g.path("groupName").asText());
        }
        assertTrue(imported);
        // Rows 2 and 4 with no formula leave row 3 blank between them. The blank row leads to an
        // import task instead of an error.
        HttpResponse<String> blank = importWhitelist("wg6", null, 2, 4);
        assertEquals(200, blank.statusCode(), blank.body());
        assertTrue(MAPPER.readTree(blank.body()).hasNonNull("taskId"), blank.body());
    }

    /**
     * Uploads a workbook of two header rows and a UDP rule of the group in each of the given rows, the group name
     * given by the formula unless that is null.
     */
    private static HttpResponse<String> importWhitelist(String group, String formula, int... rows) throws Exception {
        // The workbook is written to memory and sent as the raw request body.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet();
            // Rows 0 and 1 are headers, twelve cells each named head0 to head11. Data rows start
            // at index 2.
            for (int r = 0; r < 2; r++) {
                Row head = sheet.createRow(r);
                for (int c = 0; c < 12; c++) {
                    head.createCell(c).setCellValue("head" + c);
                }
            }
            // Nine cells per data row: group, an empty cell, rule name, IP type, source address
            // and mask, destination address and mask, and the protocol selector key.
            String[] cells = {group, "", "rule", "IPV4", "10.1.5.1", "32", "10.2.5.2", "32",
                "com.syberel.ifit.config.whitelist.batch.selector.udp"};
            for (int r : rows) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < cells.length; c++) {
                    // Cell 2 gets the row number appended, so rows 2 and 4 give rules named rule2
                    // and rule4 and every rule name differs.
                    row.createCell(c).setCellValue(c == 2 ? cells[c] + r : cells[c]);
                }
                if (formula != null) {
                    // Replaces cell 0's plain value with the formula. With a null formula the
                    // group name text stays.
                    row.getCell(0).setCellFormula(formula);
                }
            }
            // evaluateAll stores each formula's computed result in its cell, so a reader of cached
            // values sees wg5 rather than an empty result.
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();
            book.write(file);
        }
        // Sent through HttpClient and not RunningService.call because the body is binary. The file
        // name passed in the query is the group name plus .xlsx, for example wg5.xlsx, and the
        // reply is read as text.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
            + RunningService.get().getPort() + IPR + "whitelist/upload?fileName=" + group + ".xlsx"))
            .POST(HttpRequest.BodyPublishers.ofByteArray(file.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Joins the ruleName of every item in response order with no separator, for example r0 and r1
     * give r0r1. No items give an empty string.
     */
    private static String names(JsonNode rsp) {
        StringBuilder names = new StringBuilder();
        rsp.path("items").forEach(r -> names.append(r.path("ruleName").asText()));
        return names.toString();
    }

    /** An ESQM whitelist of two devices is stored and its filters reach both devices. */
    @Test
    void esqmWhitelist() throws Exception {
        // The ESQM whitelist w1 names two devices and one prefix. One IP filter command per device
        // is expected after this mark.
        long start = mark();
        JsonNode created = json("POST", IPR + "esqmwhitelist/createWhiteList", "{\"whiteList\":{\"name\":\"w1\","
            + "\"description\":\"x\",\"deviceInfos\":[{\"nodeId\":\"ne-1\",\"whiteListName\":\"w1\"},"
            + "{\"nodeId\":\"ne-2\",\"whiteListName\":\"w1\"}],\"ipPrefixs\":[{\"ipaddress\":\"10.1.0.0\","
            + "\"mask\":\"16\",\"whiteListName\":\"w1\"}]}}");
        assertEquals("SUCCESS", created.path("status").asText(), created.toString());
        assertEquals(2, commands("nemgr_vmf", "configEsqmIpFilters", start, 2).size());
        // queryReqStr carries JSON inside a query parameter, so it is URL-encoded as UTF-8.
        JsonNode lists = json("GET", IPR + "esqmwhitelist/queryWhiteLists?queryReqStr="
            + URLEncoder.encode("{\"queryObject\":\"WHITELIST\"}", StandardCharsets.UTF_8), null);
        assertEquals(1, lists.path("totalNum").asInt(), lists.toString());
        // The second list has a prefix with a mask but no ipaddress, and it is refused before
        // being stored.
        assertEquals("Ip address is empty or null.", json("POST", IPR + "esqmwhitelist/createWhiteList",
            "{\"whiteList\":{\"name\":\"w2\",\"description\":\"x\",\"deviceInfos\":[{\"nodeId\":\"ne-1\","
            + "\"whiteListName\":\"w2\"}],\"ipPrefixs\":[{\"mask\":\"16\",\"whiteListName\":\"w2\"}]}}")
            .path("errMsg").asText());
    }

    /** NodeB flow monitors on the VPN of two nodes are set up, viewed and one is taken down again. */
    @Test
    void nodebFlowMonitors() throws Exception {
        long start = mark();
        // The first placeholder is the action and the second the items. The measureable type is
        // vrf, so each item names its VRF.
        String req = "{\"app\":\"5GIDN\"," + Q + ",\"action\":\"%s\",\"feature\":\"FEATURE_NODEB_FLOW_MONITOR\","
            + "\"measureableType\":\"vrf\",\"configItems\":[%s]}";
        String item = "{\"id\":\"%s\",\"itemParams\":{\"vrfName\":\"vpn-ran\"}}";
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO",
            String.format(item, "ne-1") + "," + String.format(item, "ne-2")));
        // This command lists nodes under inputList rather than input. Entry 1 is ne-2, and
        // inboundSwitch 1 is the enabled state that the undo below sets to 0.
        JsonNode sampling = commands("operations/ifit", "esqm-vpn-sampling", start, 1).get(0).path("body").path("inputList");
        assertEquals("ne-2", sampling.get(1).path("uuid").asText());
        assertEquals(1, sampling.get(1).path("inboundSwitch").asInt());
        // Q begins with a property, so it can follow the opening brace directly.
        String view = "{" + Q + ",\"inventoryFilter\":{\"op\":\"AND\",\"filterExpressions\":[]},\"page\":"
            + "{\"index\":1,\"size\":10}}";
        JsonNode monitors = json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitor", view);
        // Each monitor row serializes status just before vpnName, so two matches mean both
        // monitors read SUCCESS.
        for (int i = 0; i < 50 && !monitors.toString().matches(".*(\"status\":\"SUCCESS\",\"vpnName\".*){2}"); i++) {
            Thread.sleep(100);
            monitors = json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitor", view);
        }
        assertEquals(2, monitors.path("totalNum").asInt(), monitors.toString());
        long undo = mark();
        // Undoing only ne-1 yields one sampling entry for ne-1 with inboundSwitch 0, while ne-2
        // stays monitored.
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "UNDO", String.format(item, "ne-1")));
        JsonNode off = commands("operations/ifit", "esqm-vpn-sampling", undo, 1).get(0).path("body").path("inputList");
        assertEquals(1, off.size());
        assertEquals("ne-1", off.get(0).path("uuid").asText());
        assertEquals(0, off.get(0).path("inboundSwitch").asInt());
        // An item whose itemParams lack vrfName is refused with FAIL.
        JsonNode bad = json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO",
            "{\"id\":\"ne-1\",\"itemParams\":{}}"));
        assertEquals("FAIL", bad.path("status").asText());
        // Without a node id the interface query cannot be answered and replies with this errMsg.
        assertEquals("request nodeId parsed failed.", json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitorIfcs",
            "{\"page\":{\"index\":1,\"size\":10}}").path("errMsg").asText());
        // two interface instances enabled on the node still monitored are sent, kept and counted
        String count = IPR + "ifitinstancemanagement/getMonitorInstanceCount?feature=";
        // Read before the enable so the check is relative: the two new interface instances add
        // exactly 2, whatever other tests left.
        long before = json("GET", count + "ip_ifit", null).path("total").asLong();
        long inst = mark();
        // isConfigAllInterfaces false limits the enable to the two listed interfaces of ne-2 in
        // vpn-ran, the VPN still monitored there after the undo.
        json("POST", IPR + "ifitinstances/enableInterfaceInstances", "{\"action\":\"DO\",\"domainType\":\"ip\","
            + "\"nodeInstances\":[{\"nodeId\":\"ne-2\",\"nodeUuid\":\"ne-2\",\"nodeName\":\"PE-B\",\"vpnName\":"
            + "\"vpn-ran\",\"isConfigAllInterfaces\":false,\"interfaceIntances\":[{\"interfaceId\":\"if-2\","
            + "\"interfaceUuid\":\"if-2\",\"interfaceName\":\"GE0/2/1\"},{\"interfaceId\":\"if-4\",\"interfaceUuid\":"
            + "\"if-4\",\"interfaceName\":\"GE0/2/2\"}]}]}");
        // One modify command for the node, listing both interfaces in request order, so entry 1 is
        // GE0/2/2.
        JsonNode sent = commands("nemgr_vmf", "modifyFlowVpnInstance", inst, 1).get(0).path("body").path("input").get(0);
        assertEquals("GE0/2/2", sent.path("create-interface-name-list").get(1).path("interface-name").asText());
        for (int i = 0; i < 50 && json("GET", count + "ip_ifit", null).path("total").asLong() < before + 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 2, json("GET", count + "ip_ifit", null).path("total").asLong());
        // The feature ip is answered with a total of -1, unlike ip_ifit.
        assertEquals(-1, json("GET", count + "ip", null).path("total").asLong());
    }

    /**
     * A PTN NodeB flow request whose test ids name an interface without a test id is taken (its node is not in
     * the inventory, so nothing is set up).
     */
    @Test
    void ptnNodebFlowTestIdWithoutColon() throws Exception {
        // The TESTID value is a bare interface id with no colon-separated test id. It is still
        // accepted, and since pn-absent is not in the inventory, nothing is deployed.
        JsonNode done = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"5GIDN\",\"solution\":"
            + "\"MobileCarrier\",\"domainType\":\"ptn\",\"action\":\"DO\",\"feature\":\"FEATURE_NODEB_FLOW_MONITOR\","
            + "\"measureableType\":\"vrf\",\"secondCheckUser\":{\"secondAuthU\":\"admin\",\"secondAuthP\":\"Admin@123\"},"
            + "\"configItems\":[{\"id\":\"pn-absent\",\"itemParams\":{\"vrfName\":\"vpn-absent\",\"ifcs\":"
            + "\"pif-absent\",\"TESTID\":\"pif-absent\"}}]}");
        assertEquals("SUCCESS", done.path("status").asText(), done.toString());
    }

    /** SRv6 monitors of a VPN are listed and counted, and one is switched to trace. */
    @Test
    void srv6Monitors() throws Exception {
        long start = mark();
        // Read first so the later count check is relative to what other tests left.
        int countBefore = json("GET", IPR + "ifitcount/getIfitMonitorCount", null).path("counts").asInt();
        // Placeholders in order: item id, source node, destination node, source interface id,
        // source interface name, locator address and destination locator.
        String item = "{\"id\":\"%s\",\"itemParams\":{\"srcNodeId\":\"%s\",\"dstNodeId\":\"%s\",\"srcInterfaceId\":"
            + "\"%s\",\"srcInterfaceName\":\"%s\",\"vpnName\":\"vpn-ran\",\"vpnId\":\"vpn-1\",\"vpnType\":\"L3VPN\","
            + "\"vrfName\":\"vpn-ran\",\"measureMode\":\"e2e\",\"locatorAddr\":\"%s\",\"locatorMaskLen\":\"64\","
            + "\"dstLocator\":\"%s\"}}";
        // m1 runs from ne-1 to ne-2 and m2 the other way. Each item's locator is its
        // destination's.
        String items = String.format(item, "m1", "ne-1", "ne-2", "if-1", "GigabitEthernet0/1/0", "2001:db8:2::", "2001:db8:2::")
            + "," + String.format(item, "m2", "ne-2", "ne-1", "if-2", "GigabitEthernet0/1/1", "2001:db8:1::", "2001:db8:1::");
        JsonNode done = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\","
            + "\"feature\":\"FEATURE_SRV6\",\"measureableType\":\"vpn\",\"configItems\":[" + items + "]}");
        assertEquals("SUCCESS", done.path("status").asText(), done.toString());
        // Waits for both monitors' instance commands. Each binds one interface, and the id sent
        // differs from the item's interface id: if-1 becomes cif-1.
        List<ObjectNode> created = commands("nemgr_vmf", "createStaticInstance", start, 2);
        Set<String> bound = new TreeSet<>();
        for (ObjectNode c : created) {
            JsonNode input = c.path("body").path("input").get(0);
            bound.add(input.path("ne-id").asText() + ":" + input.path("instance-para").path("bind-interface").get(0).asText());
        }
        assertEquals("[ne-1:cif-1, ne-2:cif-2]", bound.toString());
        // The placeholder takes an optional leading property with its trailing comma. An empty
        // string lists every monitor.
        String page = "{\"ifitMonitorReq\":{%s\"pageNumber\":1,\"pageSize\":10}}";
        JsonNode list = json("POST", IPR + "ifitmonitoringvpns/getIfitMonitoringVpns", String.format(page, ""));
        assertEquals(2, list.path("vpnList").size(), list.toString());
        // the VPN monitor list shows each source and target of the VPN with its number of records
        JsonNode vpns = json("GET", "/rest/app/sqm_network/v1/testmgr/getVpnList?curPageIndex=1&recNumPerPage=50", null);
        // Pairs are kept as source>target:instances in a sorted set, so row order does not matter.
        Set<String> pairs = new TreeSet<>();
        for (JsonNode v : vpns.path("curPageViewList")) {
            if ("vpn-ran".equals(v.path("vpnName").asText())) {
                pairs.add(v.path("srcDeviceName").asText() + ">" + v.path("dstDeviceName").asText() + ":"
                    + v.path("instanceNum").asText());
            }
        }
        assertEquals("[PE-A>PE-B:1, PE-B>PE-A:1]", pairs.toString(), vpns.toString());
        // counts comes back as a JSON string, so the whole reply is compared as text.
        assertEquals("{\"counts\":\"" + (countBefore + 2) + "\"}",
            json("GET", IPR + "ifitcount/getIfitMonitorCount", null).toString());
        // a page of another VPN lists none of them
        assertEquals(0, json("POST", IPR + "ifitmonitoringvpns/getIfitMonitoringVpns",
            String.format(page, "\"id\":\"vpn-x\",")).path("vpnList").size());
        // Picks the instance name of the monitor whose source is ne-1, that is m1, for the switch
        // below.
        String instance = null;
        for (JsonNode m : list.path("vpnList")) {
            instance = "ne-1".equals(m.path("srcNodeId").asText()) ? m.path("instanceName").asText() : instance;
        }
        long switchMark = mark();
        // Switches m1 to trace. The reply is keyed by node id with a description per node.
        JsonNode switched = json("PUT", IPR + "ifitmodifycation/modifyIfitType", "{\"configItems\":[{\"id\":\"m1\","
            + "\"itemParams\":{\"vpnName\":\"vpn-ran\",\"srcNodeId\":\"ne-1\",\"dstNodeId\":\"ne-2\",\"dstLocator\":"
            + "\"2001:db8:2::\",\"srcInterfaceId\":\"if-1\",\"srcNodeRssuuid\":\"ne-1\",\"instanceName\":\"" + instance
            + "\",\"testType\":\"trace\",\"direction\":\"unidirection\",\"locatorAddr\":\"2001:db8:2::\","
            + "\"locatorMaskLen\":\"64\"}}]}");
        assertEquals("Success.", switched.path("ne-1").path("desc").asText(), switched.toString());
        // Unlike the create commands, this body holds instance-name and instance-para at its top
        // level, not under input.
        JsonNode modify = commands("nemgr_vmf", "modifyStaticInstance", switchMark, 1).get(0).path("body");
        assertEquals(instance, modify.path("instance-name").asText());
        assertEquals("trace", modify.path("instance-para").path("test-type").asText());
        // the list shows the mode the monitor was made with; the switch is kept as its current mode
        Set<String> modes = new TreeSet<>();
        for (Srv6VpnMonitorInfoDb m : RunningService.get().getContext().getBean(Srv6VpnMonitorDao.class)
            .querySrv6MonitorsByFiveKeys(List.of(Map.of("vpnName", "vpn-ran")))) {
            modes.add(m.getSrcNodeId() + "=" + m.getCurrentMeasureMode());
        }
        assertEquals("[ne-1=trace, ne-2=e2e]", modes.toString());
    }

    /** A Do of an SRv6 monitor whose deployment failed deploys it once again, and it is taken down after. */
    @Test
    void failedSrv6MonitorIsRedeployedOnce() throws Exception {
        // The first placeholder is the action and the second the item id. The redeploy passes the
        // monitor's five-element key as the id.
        String req = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"%s\",\"feature\":\"FEATURE_SRV6\",\"measureableType\":"
            + "\"vpn\",\"configItems\":[{\"id\":\"%s\",\"itemParams\":{\"srcNodeId\":\"ne-1\",\"dstNodeId\":\"ne-2\","
            + "\"srcInterfaceId\":\"if-1\",\"srcInterfaceName\":\"GigabitEthernet0/1/0\",\"vpnName\":\"vpn-redeploy\",\"vpnId\":"
            + "\"vpn-redo\",\"vpnType\":\"L3VPN\",\"vrfName\":\"vpn-redeploy\",\"measureMode\":\"e2e\",\"locatorAddr\":"
            + "\"2001:db8:2::\",\"locatorMaskLen\":\"64\",\"dstLocator\":\"2001:db8:2::\"}}]}";
        Srv6VpnMonitorDao dao = RunningService.get().getContext().getBean(Srv6VpnMonitorDao.class);
        List<Map<String, String>> keys = List.of(Map.of("vpnName", "vpn-redeploy"));
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO", "redeploy"));
        // The first deployment must have ended with SUCCESS before it is marked failed.
        Srv6VpnMonitorInfoDb row = settled(dao, keys);
        assertEquals("SUCCESS", row.getStatus(), row.toString());
        // the deployment is found failed; the item id is the monitor's five-element key
        row.setStatus("FAILURE");
        dao.updateSrv6VpnMonitors(List.of(row));
        // Joins VPN name, source node, destination node, destination locator and the stored source
        // interface id with underscores, the same order srv6UndoKeepsMonitoredNode uses.
        String id = String.join("_", "vpn-redeploy", "ne-1", "ne-2", "2001:db8:2::", row.getSrcInterfaceId());
        long redo = mark();
        assertEquals("SUCCESS", json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO", id))
            .path("status").asText());
        assertEquals("SUCCESS", settled(dao, keys).getStatus());
        // Exactly one create command after the mark shows that the failed monitor was deployed
        // once, binding cif-1 again.
        List<ObjectNode> created = commands("nemgr_vmf", "createStaticInstance", redo, 1);
        assertEquals(1, created.size(), created.toString());
        assertEquals("[\"cif-1\"]", created.get(0).path("body").path("input").get(0).path("instance-para")
            .path("bind-interface").toString());
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "UNDO", id));
        // The undo rows are removed asynchronously, so the query repeats until none are left or 50
        // tries pass.
        List<Srv6VpnMonitorInfoDb> left = dao.querySrv6MonitorsByFiveKeys(keys);
        for (int i = 0; i < 50 && !left.isEmpty(); i++) {
            Thread.sleep(100);
            left = dao.querySrv6MonitorsByFiveKeys(keys);
        }
        assertEquals(0, left.size(), left.toString());
    }

    /** The single monitor row of the keys, once its deployment has ended (asked up to 50 times, 100 ms apart). */
    private static Srv6VpnMonitorInfoDb settled(Srv6VpnMonitorDao dao, List<Map<String, String>> keys)
        throws Exception {
        // A row counts as settled when it is the only one for the keys and not RUNNING. SUCCESS
        // and FAILURE both end the wait, so callers check the status themselves.
        List<Srv6VpnMonitorInfoDb> rows = dao.querySrv6MonitorsByFiveKeys(keys);
        // Up to 50 re-reads about 100 ms apart. If no single row appears, the assert below fails
        // with the rows that were found.
        for (int i = 0; i < 50 && (rows.size() != 1 || "RUNNING".equals(rows.get(0).getStatus())); i++) {
            Thread.sleep(100);
            rows = dao.querySrv6MonitorsByFiveKeys(keys);
        }
        assertEquals(1, rows.size(), rows.toString());
        return rows.get(0);
    }

    /** VLL monitors of two services are listed (whole or by name) and counted, then taken down again. */
    @Test
    void vllMonitors() throws Exception {
        // Enables iFIT on both nodes first and waits for both rows to reach SUCCESS before the VLL
        // monitors are requested.
        String enable = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\","
            + "\"measureableType\":\"node\",\"cfgType\":0,\"configItems\":[{\"id\":\"ne-1\"},{\"id\":\"ne-2\"}]}";
        json("POST", IPR + "ifitconfiguration/doConfig", enable);
        String query = "{\"cfgType\":0,\"domainType\":\"ip\",\"inventoryFilter\":{\"op\":\"AND\","
            + "\"filterExpressions\":[]},\"page\":{\"index\":1,\"size\":10}}";
        for (int i = 0; i < 50 && !json("POST", IPR + "ifitglobalenable/queryIfitEnableState", query).toString()
            .matches(".*(\"deployState\":\"SUCCESS\".*){2}"); i++) {
            Thread.sleep(100);
        }
        // Written with single quotes for readability. They become double quotes after formatting,
        // giving a JSON text with the service name and the A and Z end port suffixes.
        String info = "{'serviceName':'%s','refAEndNE1':'ne-1','refZEndNE1':'ne-2','refAEndLTP1Name':'GE0/1/%s',"
            + "'refZEndLTP1Name':'GE0/2/%s','manualMode':'e2e','instType':0,'direction':'unidirection'}";
        String item = "{\"id\":\"%s\",\"itemParams\":{\"vllMonitorInfo\":%s}}";
        // writeValueAsString wraps each JSON text in a quoted, escaped string, so vllMonitorInfo
        // arrives as a string holding JSON rather than as an object.
        String req = "{\"app\":\"5GIDN\"," + Q + ",\"action\":\"%s\",\"feature\":\"FEATURE_VLL\","
            + "\"measureableType\":\"vll\",\"cfgType\":0,\"configItems\":[" + String.format(item, "vll-1",
            MAPPER.writeValueAsString(String.format(info, "vll-mon-a", 1, 1).replace('\'', '"'))) + ","
            + String.format(item, "vll-2", MAPPER.writeValueAsString(String.format(info, "vll-mon-b", 2, 2)
            .replace('\'', '"'))) + "]}";
        // Read first so the count check is relative to any VLL monitors already present.
        int before = json("GET", IPR + "ifitcount/getIfitVllCount", null).path("count").asInt();
        long start = mark();
        assertEquals("SUCCESS", json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO"))
            .path("status").asText());
        Set<String> created = new TreeSet<>();
        // Two services with two ends each make four create commands. Each is summarised as node
        // and bound interface in a sorted set.
        for (ObjectNode c : commands("nemgr_v8ptn", "createStaticInstance", start, 4)) {
            JsonNode input = c.path("body").path("input").get(0);
            created.add(input.path("ne-id").asText() + ":" + input.path("instance-para").path("bind-interface").get(0)
                .asText());
        }
        assertEquals("[ne-1:if-11, ne-1:if-21, ne-2:if-12, ne-2:if-22]", created.toString());
        String list = IPR + "ifitmonitoringvlls/getIfitMonitoringVlls";
        // The name vll-mon matches both vll-mon-a and vll-mon-b, while vll-mon-b below matches
        // one.
        JsonNode both = json("POST", list, "{\"serviceName\":\"vll-mon\"}");
        for (int i = 0; i < 50 && !both.toString().matches(".*(\"status\":\"SUCCESS\".*){2}"); i++) {
            Thread.sleep(100);
            both = json("POST", list, "{\"serviceName\":\"vll-mon\"}");
        }
        assertEquals("SUCCESS", both.path("vpnList").get(1).path("status").asText(), both.toString());
        assertEquals(2, both.path("total").asInt(), both.toString());
        JsonNode one = json("POST", list, "{\"serviceName\":\"vll-mon-b\"}");
        assertEquals(1, one.path("total").asInt(), one.toString());
        assertEquals("vll-2", one.path("vpnList").get(0).path("serviceId").asText());
        assertEquals(before + 2, json("GET", IPR + "ifitcount/getIfitVllCount", null).path("count").asInt());
        // A name with a semicolon fails validation. The message field is read without checking the
        // status, which json would demand be 200.
        assertEquals("Validate param failed.", MAPPER.readTree(RunningService.call("POST", list,
            "{\"serviceName\":\"a;b\"}").body()).path("message").asText());
        // taken down: both ends of both services, and the rows go
        long undo = mark();
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "UNDO"));
        // The undo deletes all four ends' instances.
        assertEquals(4, commands("nemgr_v8ptn", "deleteStaticInstance", undo, 4).size());
        for (int i = 0; i < 50 && json("POST", list, "{\"serviceName\":\"vll-mon\"}").path("total").asInt() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, json("GET", IPR + "ifitcount/getIfitVllCount", null).path("count").asInt());
        // the nodes are left disabled again, as the other tests found them
        json("POST", IPR + "ifitconfiguration/doConfig", enable.replace("\"DO\"", "\"UNDO\""));
        NodeCfgStateDao states = RunningService.get().getContext().getBean(NodeCfgStateDao.class);
        for (int i = 0; i < 50 && !states.findByNodeIdsAndCfgType(List.of("ne-1", "ne-2"), "IFIT").isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The uncleared alarms of a NodeB flow and of an interface on its path are gathered, the interface's with
     * the alarm reason read at start.
     */
    @Test
    void nodebFlowAlarms() throws Exception {
        NetworkStore store = NetworkStore.get();
        // The flow path covers the last hour, 3600000 ms ending now, and the alarms first occurred
        // one minute ago, inside that window.
        long now = System.currentTimeMillis();
        // The SCTP flow passes through ne-1 and leaves by interface if-flowalarm, which links the
        // interface alarm below to the flow.
        store.add("flowPaths", (ObjectNode) MAPPER.readTree("{\"id\":\"sctp-flowalarm\",\"resourceType\":\"SctpFlow\","
            + "\"startTime\":" + (now - 3600000) + ",\"endTime\":" + now + ",\"flowPath\":[{\"nodeId\":\"ne-1\","
            + "\"subFlowPath\":[{\"outIfcId\":\"if-flowalarm\"}]}]}"));
        // %2$s repeats the second argument, nativeMoDn, as objectInstance. The last plain %s still
        // takes the fourth argument, because explicit indexes do not move the ordinary ones. So
        // the flow alarm gets userData indicator=10020,typeid=SctpFlow.
        String alarm = "{\"csn\":%d,\"alarmId\":\"660102\",\"severity\":2,\"reasonId\":3,\"cleared\":0,\"count\":1,"
            + "\"firstOccurUtc\":" + (now - 60000) + ",\"nativeMoDn\":\"%s\",\"moi\":\"%s\",\"objectInstance\":\"%2$s\","
            + "\"userData\":\"%s\"}";
        // Each alarm takes its csn from the store's number sequence, so the csn differs from those
        // of earlier alarms.
        store.add("alarms", (ObjectNode) MAPPER.readTree(String.format(alarm, store.nextNumber(), "sctp-flowalarm",
            "sctp-flowalarm,Indicator=10020", "indicator=10020,typeid=SctpFlow")));
        store.add("alarms", (ObjectNode) MAPPER.readTree(String.format(alarm, store.nextNumber(), "if-flowalarm", "if-flowalarm",
            "indicator=10023,typeid=2080")));
        NodebFlowProcess process = RunningService.get().getContext().getBean(NodebFlowProcess.class);
        NodeFlowAlarmRequest request = new NodeFlowAlarmRequest();
        request.setType("sctpflow");
        request.setFlowId("sctp-flowalarm");
        request.setStartTime(now - 3600000);
        request.setEndTime(now);
        // The request only starts a job. Its id comes back in the jobid field of the JSON reply,
        // and results are fetched with it.
        String job = MAPPER.readTree(process.getUnclearedFlowAlarmId(request)).path("jobid").asText();
        NodeFlowAlarmResponse found = process.getNodebFlowAlarm("uncleared", job);
        // FAIL is returned while the job is still running, so the result is asked for again up to
        // 100 times.
        for (int i = 0; i < 100 && found.getStatus() == NodeFlowAlarmResponse.StatusEnum.FAIL; i++) {
            Thread.sleep(100);
            found = process.getNodebFlowAlarm("uncleared", job);
        }
        assertEquals(NodeFlowAlarmResponse.StatusEnum.SUCCESS, found.getStatus(), String.valueOf(found));
        // Rows are keyed by alarm kind. Column 3 of the flow row is the flow id, and column 3 of
        // the 2080 row is the reason text read at start.
        assertEquals("sctp-flowalarm", found.getAlarm().get("flow").get(0).get(3));
        assertEquals(List.of("2080"), found.getCause());
        assertEquals("Interface congested", found.getAlarm().get("2080").get(0).get(3));
        // The job collected uncleared alarms only, so asking for cleared ones with the same job id
        // gives FAIL.
        assertEquals(NodeFlowAlarmResponse.StatusEnum.FAIL, process.getNodebFlowAlarm("cleared", job).getStatus());
    }

    /** A static flow is monitored on two interfaces of a node, viewed, switched to trace and back. */
    @Test
    void staticFlowMonitors() throws Exception {
        long start = mark();
        // These counts come back as a bare number in plain text, parsed after trimming. Later
        // checks compare the untrimmed body with the expected number.
        String count = IPR + "staticflowmonitorquery/queryStaticFlowMonitorIfcCount?measureMode=";
        int e2eBefore = Integer.parseInt(RunningService.call("GET", count + "e2e", null).body().trim());
        int traceBefore = Integer.parseInt(RunningService.call("GET", count + "trace", null).body().trim());
        // The placeholder is the last octet of the destination address: 1 and 2 give two distinct
        // flows, and 999 gives an invalid address.
        String flow = "{\"direction\":\"unidirection\",\"srcIp\":\"10.9.1.1\",\"srcIpMask\":32,\"dstIp\":\"10.9.2.%d\","
            + "\"dstIpMask\":32,\"protocol\":17,\"srcPort\":0,\"dstPort\":2152,\"dscp\":0,\"vlan\":0,"
            + "\"ipAddrFamily\":\"IPV4\",\"flowMode\":0}";
        for (int i = 1; i <= 2; i++) {
            assertEquals("SUCCESS", json("POST", IPR + "staticflowmonitor/createStaticFlowBasicInfo",
                String.format(flow, i)).path("status").asText());
        }
        assertEquals("IP Params Error.", json("POST", IPR + "staticflowmonitor/createStaticFlowBasicInfo",
            String.format(flow, 999)).path("errMsg").asText());
        JsonNode flows = json("POST", IPR + "staticflowmonitor/queryStaticFlowBasicInfo",
            "{\"page\":{\"index\":1,\"size\":10}}");
        assertEquals(2, flows.path("totalNum").asInt(), flows.toString());
        String flowId = null;
        for (JsonNode b : flows.path("items")) {
            flowId = "10.9.2.1".equals(b.path("dstIp").asText()) ? b.path("flowId").asText() : flowId;
        }
        // monitorIfcs lists the two interfaces separated by a semicolon. The instance command
        // binds them by other ids, if-1 and if-4.
        JsonNode done = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"5GIDN\",\"solution\":\"MobileCarrier\","
            + "\"domainType\":\"ptn\",\"action\":\"DO\",\"feature\":\"FEATURE_STATIC_FLOW_MONITOR\",\"measureableType\":"
            + "\"node\",\"configItems\":[{\"id\":\"0\",\"itemParams\":{\"flowId\":\"" + flowId + "\",\"nodeId\":\"ne-1\","
            + "\"vrfId\":\"vrf-1\",\"vrfName\":\"vpn-ran\",\"monitorIfcs\":\"ifc-1;ifc-2\",\"measureMode\":\"e2e\"}}]}");
        assertEquals("SUCCESS", done.path("status").asText(), done.toString());
        JsonNode created = commands("nemgr_v8ptn", "createStaticInstance", start, 1).get(0).path("body").path("input").get(0);
        assertEquals("[\"if-1\",\"if-4\"]", created.path("instance-para").path("bind-interface").toString());
        String query = "{\"flowId\":\"" + flowId + "\",\"page\":{\"index\":1,\"size\":10}}";
        JsonNode monitors = json("POST", IPR + "staticflowmonitor/queryStaticFlowMonitors", query);
        // Waits until no interface reads RUNNING. SUCCESS on the second interface and the e2e
        // count rising by 2, one per interface, are checked after.
        for (int i = 0; i < 50 && monitors.toString().contains("RUNNING"); i++) {
            Thread.sleep(100);
            monitors = json("POST", IPR + "staticflowmonitor/queryStaticFlowMonitors", query);
        }
        JsonNode monitored = monitors.path("items").get(0).path("monitoredIfcs");
        assertEquals(2, monitored.size(), monitors.toString());
        assertEquals("SUCCESS", monitored.get(1).path("deployStatus").asText(), monitors.toString());
        assertEquals(String.valueOf(e2eBefore + 2), RunningService.call("GET", count + "e2e", null).body());
        // switched to trace on request, then back to end-to-end by the expiry timer
        JsonNode trace = json("POST", IPR + "staticflowmonitordeploy/deployStaticFlowIfit", "{\"opeType\":\"enable\","
            + "\"flowMonitorResource\":[{\"flowIds\":[\"" + monitored.get(0).path("anlyFlowId").asText() + "\"]}]}");
        assertEquals(true, trace.path("allSuccess").asBoolean(), trace.toString());
        assertEquals(String.valueOf(traceBefore + 2), RunningService.call("GET", count + "trace", null).body());
        assertEquals(String.valueOf(e2eBefore), RunningService.call("GET", count + "e2e", null).body());
        assertEquals("trace", commands("nemgr_v8ptn", "modifyStaticInstance", start, 1).get(0).path("body")
            .path("instance-para").path("test-type").asText());
        // Runs the expiry timer's job at once instead of waiting for its schedule, and it returns
        // both interfaces to e2e.
        RunningService.get().getContext().getBean(ClearStaticIfitTimer.class).clearIfitInstance();
        assertEquals(String.valueOf(e2eBefore + 2), RunningService.call("GET", count + "e2e", null).body());
        assertEquals(String.valueOf(traceBefore), RunningService.call("GET", count + "trace", null).body());
        // Three modify commands after the start mark: the switch to trace, and after it, the
        // return to e2e checked on the last one.
        List<ObjectNode> modified = commands("nemgr_v8ptn", "modifyStaticInstance", start, 3);
        assertEquals("e2e", modified.get(modified.size() - 1).path("body").path("instance-para").path("test-type")
            .asText(), modified.toString());
        // an interface left with an old-style analysis flow id gets its id again from the upgrade the start
        // runs, which then writes the static flows to the analytics dataset
        String anlyFlowId = monitored.get(0).path("anlyFlowId").asText();
        // Overwrites the first interface's analysis flow id with 1001, so the upgrade has a row to
        // give an id again.
        StaticFlowMonitorIfcInfo old = new StaticFlowMonitorIfcInfo();
        old.setNodeId("ne-1");
        old.setInstanceId(monitors.path("items").get(0).path("instanceId").asText());
        old.setIfcId(monitored.get(0).path("ifcId").asText());
        old.setAnlyFlowId("1001");
        RunningService.get().getContext().getBean(StaticFlowMonitorIfcDao.class)
            .updateStaticFlowMonitorIfcsFlowId(List.of(old));
        // upgrade is not public, so it is made accessible and invoked on the service's bean, as at
        // start.
        Method upgrade = PtnStaticFlowMonitorUpgradeService.class.getDeclaredMethod("upgrade");
        upgrade.setAccessible(true);
        upgrade.invoke(RunningService.get().getContext().getBean(PtnStaticFlowMonitorUpgradeService.class));
        // The dataset directory appears only after the upgrade writes it, so the test waits for it
        // up to 50 tries.
        Path dataset = Paths.get(System.getProperty("odae.dataset.root", "odae-datasets"), "csv_inventory_res_static_flow");
        for (int i = 0; i < 50 && !Files.exists(dataset); i++) {
            Thread.sleep(100);
        }
        try (Stream<Path> files = Files.walk(dataset)) {
            Path csv = files.filter(Files::isRegularFile).findFirst().orElseThrow();
            // Counts lines that begin with either interface's analysis flow id, expecting one line
            // per interface, two in all.
            assertEquals(2, Files.readAllLines(csv).stream().filter(l -> l.startsWith(anlyFlowId)
                || l.startsWith(monitored.get(1).path("anlyFlowId").asText())).count());
        }
        JsonNode upgraded = json("POST", IPR + "staticflowmonitor/queryStaticFlowMonitors", query);
        assertEquals(anlyFlowId, upgraded.path("items").get(0).path("monitoredIfcs").get(0).path("anlyFlowId").asText());
    }

    /** A delete of two static flows, one monitored on a node and one not, removes both flows. */
    @Test
    void staticFlowDeleteRemovesBoth() throws Exception {
        String flow = "{\"direction\":\"unidirection\",\"srcIp\":\"10.9.3.1\",\"srcIpMask\":32,\"dstIp\":\"10.9.4.%d\","
            + "\"dstIpMask\":32,\"protocol\":17,\"srcPort\":0,\"dstPort\":2152,\"dscp\":0,\"vlan\":0,"
            + "\"ipAddrFamily\":\"IPV4\",\"flowMode\":0}";
        for (int i = 1; i <= 2; i++) {
            json("POST", IPR + "staticflowmonitor/createStaticFlowBasicInfo", String.format(flow, i));
        }
        // A page of 50 flows, so flows left by other tests do not push these two off the page.
        String page = "{\"page\":{\"index\":1,\"size\":50}}";
        String[] ids = new String[2];
        for (JsonNode b : json("POST", IPR + "staticflowmonitor/queryStaticFlowBasicInfo", page).path("items")) {
            String dst = b.path("dstIp").asText();
            if (dst.startsWith("10.9.4.")) {
                ids[Integer.parseInt(dst.substring(7)) - 1] = b.path("flowId").asText();
            }
        }
        String req = "{\"app\":\"5GIDN\",\"solution\":\"MobileCarrier\",\"domainType\":\"ptn\",\"action\":\"%s\","
            + "\"feature\":\"FEATURE_STATIC_FLOW_MONITOR\",\"measureableType\":\"node\",\"configItems\":[%s]}";
        String query = "{\"flowId\":\"" + ids[0] + "\",\"page\":{\"index\":1,\"size\":10}}";
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO", "{\"id\":\"0\",\"itemParams\":"
            + "{\"flowId\":\"" + ids[0] + "\",\"nodeId\":\"ne-1\",\"vrfId\":\"vrf-1\",\"vrfName\":\"vpn-ran\","
            + "\"monitorIfcs\":\"ifc-1;ifc-2\",\"measureMode\":\"e2e\"}}"));
        // Waits until the monitor on ne-1 shows SUCCESS, so the delete meets a flow that is really
        // monitored.
        for (int i = 0; i < 50 && !json("POST", IPR + "staticflowmonitor/queryStaticFlowMonitors", query).toString()
            .contains("SUCCESS"); i++) {
            Thread.sleep(100);
        }
        // One undo lists both flows, the monitored one and the unmonitored one.
        String item = "{\"id\":\"1\",\"itemParams\":{\"flowId\":\"%s\"}}";
        JsonNode deleted = json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "UNDO",
            String.format(item, ids[0]) + "," + String.format(item, ids[1])));
        assertEquals("SUCCESS", deleted.path("status").asText(), deleted.toString());
        JsonNode left = json("POST", IPR + "staticflowmonitor/queryStaticFlowBasicInfo", page);
        // Flows are removed after the reply, so the list is read again until neither address
        // remains.
        for (int i = 0; i < 50 && left.toString().contains("10.9.4."); i++) {
            Thread.sleep(100);
            left = json("POST", IPR + "staticflowmonitor/queryStaticFlowBasicInfo", page);
        }
        assertEquals(false, left.toString().contains("10.9.4."), left.toString());
    }

    /** An SRv6 enable undo of more than one group of nodes, a node of the first kept by its monitor, answers. */
    @Test
    void srv6UndoKeepsMonitoredNode() throws Exception {
        String monitor = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"%s\",\"feature\":\"FEATURE_SRV6\","
            + "\"measureableType\":\"vpn\",\"configItems\":[{\"id\":\"%s\",\"itemParams\":{\"srcNodeId\":\"ne-1\","
            + "\"dstNodeId\":\"ne-2\",\"srcInterfaceId\":\"if-1\",\"srcInterfaceName\":\"GigabitEthernet0/1/0\","
            + "\"vpnName\":\"vpn-keep\",\"vpnId\":\"vpn-keep\",\"vpnType\":\"L3VPN\",\"vrfName\":\"vpn-keep\","
            + "\"measureMode\":\"e2e\",\"locatorAddr\":\"2001:db8:2::\",\"locatorMaskLen\":\"64\","
            + "\"dstLocator\":\"2001:db8:2::\"}}]}";
        Srv6VpnMonitorDao dao = RunningService.get().getContext().getBean(Srv6VpnMonitorDao.class);
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(monitor, "DO", "keep"));
        // Waits until the vpn-keep monitor from ne-1 is settled, so the undo below finds ne-1
        // still in use.
        Srv6VpnMonitorInfoDb row = settled(dao, List.of(Map.of("vpnName", "vpn-keep")));
        // ne-1 followed by undo-2 through undo-11 makes eleven items. ne-1 is in the first group
        // of ten and undo-11 in the second.
        StringBuilder items = new StringBuilder("{\"id\":\"ne-1\"}");
        for (int i = 2; i <= 11; i++) {
            items.append(",{\"id\":\"undo-").append(i).append("\"}");
        }
        JsonNode undone = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"SRV6\"," + Q
            + ",\"action\":\"UNDO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\",\"measureableType\":\"node\","
            + "\"cfgType\":1,\"configItems\":[" + items + "]}");
        // ne-1 is kept because of its monitor while the other nodes are undone, so the whole
        // request reports PARTIAL_SUCCESS.
        assertEquals("PARTIAL_SUCCESS", undone.path("status").asText(), undone.toString());
        // Removes the monitor by its five-element key, so ne-1 is no longer kept for later tests.
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(monitor, "UNDO", String.join("_", "vpn-keep",
            "ne-1", "ne-2", "2001:db8:2::", row.getSrcInterfaceId())));
    }

    /** A PTN alarm request leaves the next IP RAN request on the IP RAN interfaces and their alarm causes. */
    @Test
    void nodebFlowAlarmsAfterPtnRequest() throws Exception {
        NetworkStore store = NetworkStore.get();
        long now = System.currentTimeMillis();
        store.add("flowPaths", (ObjectNode) MAPPER.readTree("{\"id\":\"sctp-afterptn\",\"resourceType\":\"SctpFlow\","
            + "\"startTime\":" + (now - 3600000) + ",\"endTime\":" + now + ",\"flowPath\":[{\"nodeId\":\"ne-1\","
            + "\"subFlowPath\":[{\"outIfcId\":\"if-afterptn\"}]}]}"));
        // Only an interface alarm is added, so any cause found must come from the interface on the
        // flow's path.
        store.add("alarms", (ObjectNode) MAPPER.readTree("{\"csn\":" + store.nextNumber() + ",\"alarmId\":\"660102\","
            + "\"severity\":2,\"reasonId\":3,\"cleared\":0,\"count\":1,\"firstOccurUtc\":" + (now - 60000)
            + ",\"nativeMoDn\":\"if-afterptn\",\"moi\":\"if-afterptn\",\"objectInstance\":\"if-afterptn\","
            + "\"userData\":\"indicator=10023,typeid=2080\"}"));
        NodebFlowProcess process = RunningService.get().getContext().getBean(NodebFlowProcess.class);
        NodeFlowAlarmRequest request = new NodeFlowAlarmRequest();
        // The PTN request's reply is ignored; it is sent first so that the IP RAN request sent
        // after it is the one checked.
        request.setType("sctpflow_ptn");
        request.setFlowId("sctp-afterptn");
        request.setStartTime(now - 3600000);
        request.setEndTime(now);
        process.getUnclearedFlowAlarmId(request);
        // The same request object is reused with only the type changed, so the flow, the window
        // and the job come from the same values.
        request.setType("sctpflow");
        String job = MAPPER.readTree(process.getUnclearedFlowAlarmId(request)).path("jobid").asText();
        NodeFlowAlarmResponse found = process.getNodebFlowAlarm("uncleared", job);
        for (int i = 0; i < 100 && found.getStatus() == NodeFlowAlarmResponse.StatusEnum.FAIL; i++) {
            Thread.sleep(100);
            found = process.getNodebFlowAlarm("uncleared", job);
        }
        // The cause must be the IP RAN interface alarm's 2080, showing that the earlier PTN
        // request left no state behind.
        assertEquals(List.of("2080"), found.getCause(), String.valueOf(found));
    }
}
