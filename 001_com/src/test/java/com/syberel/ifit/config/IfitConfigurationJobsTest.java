package com.syberel.ifit.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.pool.staticflow.ClearStaticIfitTimer;
import com.syberel.sqmipranservice.RunningService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * iFIT configuration, monitor strategy, node-id plan, whitelists and static flows on the running service. The
 * analytics model holds two nodes (PE-A, PE-B) the tests put there, as the model service would.
 */
class IfitConfigurationJobsTest {
    private static final String IPR = "/rest/svc/sqm_ipran/v1/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String Q = "\"solution\":\"MobileCarrier\",\"domainType\":\"ip\"";

    @BeforeAll
    static void nodes() throws Exception {
        List<Node> nodes = new ArrayList<>();
        for (String[] n : new String[][] {{"ne-1", "PE-A", "10.0.0.1", "1001"}, {"ne-2", "PE-B", "10.0.0.2", "1002"}}) {
            Node node = new Node();
            node.setId(n[0]);
            node.setName(n[1]);
            node.setResId(n[0]);
            node.setRssUuid(n[0]);
            node.setNativeId(n[3]);
            node.setManagementIp(n[2]);
            node.setDomainType("ip");
            node.setDetailDeviceSubType("NE40E");
            node.setDetailProductVersion("V800R012C10");
            node.setRealProductVersion("V800R012C10");
            nodes.add(node);
        }
        RunningService.get().getContext().getBean(EntityAppService.class).save(nodes, EntityTypeDto.builder()
            .app("5GIDN").solution("MobileCarrier").objectClazz(Node.class).resourceType("Node").build());
    }

    private static JsonNode json(String method, String path, String body) throws Exception {
        HttpResponse<String> response = RunningService.call(method, path, body);
        assertEquals(200, response.statusCode(), path + " " + response.body());
        return MAPPER.readTree(response.body());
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
        List<ObjectNode> kept = List.of();
        for (int i = 0; i < 100; i++) {
            kept = NetworkStore.get().commands(service, operation).stream()
                .filter(c -> c.path("id").asLong() > since)
                .sorted(Comparator.comparingLong(c -> c.path("id").asLong()))
                .collect(Collectors.toList());
            if (kept.size() >= atLeast) {
                return kept;
            }
            Thread.sleep(100);
        }
        return kept;
    }

    /** S13, B1, S15: global enable of two nodes runs in the task pool, reaches the devices and is recorded. */
    @Test
    void globalEnableReachesBothNodes() throws Exception {
        long start = mark();
        String req = "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\",\"feature\":\"FEATURE_IFIT_GLOABL_ENABLE\","
            + "\"measureableType\":\"node\",\"cfgType\":0,\"configItems\":[{\"id\":\"ne-1\"},{\"id\":\"ne-2\"}]}";
        assertEquals("SUCCESS", json("POST", IPR + "ifitconfiguration/doConfig", req).path("status").asText());
        List<ObjectNode> kept = commands("operations/ifit", "set-globe-ifit", start, 1);
        assertEquals("[\"ne-1\",\"ne-2\"]", kept.get(0).path("body").path("input").path("neList").toString());
        assertEquals(1, commands("operations/ifit", "set-node-id", start, 1).size());
        String query = "{\"cfgType\":0,\"domainType\":\"ip\",\"inventoryFilter\":{\"op\":\"AND\","
            + "\"filterExpressions\":[]},\"page\":{\"index\":1,\"size\":10}}";
        JsonNode state = json("POST", IPR + "ifitglobalenable/queryIfitEnableState", query);
        for (int i = 0; i < 50 && !state.toString().matches(".*(\"deployState\":\"SUCCESS\".*){2}"); i++) {
            Thread.sleep(100);
            state = json("POST", IPR + "ifitglobalenable/queryIfitEnableState", query);
        }
        assertEquals(2, state.path("totalNum").asInt(), state.toString());
        assertEquals("SUCCESS", state.path("items").get(1).path("deployState").asText(), state.toString());
        assertEquals(2, json("POST", IPR + "ifitenablequery/queryNodeState", query).path("totalNum").asInt());
        assertEquals("ne-2", commands("nemgr_vmf", "configGlobalCfg", start, 1).get(0).path("body").path("input").get(1)
            .path("globalCfg").path("neUuid").asText());
        // undo of one node disables iFIT on it only
        long undo = mark();
        json("POST", IPR + "ifitconfiguration/doConfig", req.replace("DO", "UNDO").replace(",{\"id\":\"ne-2\"}", ""));
        List<ObjectNode> undone = commands("operations/ifit", "set-globe-ifit", undo, 1);
        assertEquals(1, undone.size(), undone.toString());
        JsonNode off = undone.get(0).path("body").path("input");
        assertEquals("[\"ne-1\"]", off.path("neList").toString());
        assertEquals("Disable", off.path("ifitState").asText());
        // a wrong solution is refused before anything is sent
        long refused = mark();
        JsonNode bad = json("POST", IPR + "ifitconfiguration/doConfig", req.replace("MobileCarrier", "Mobile"));
        assertEquals("get ifitConfigReq solution is inValid", bad.path("errMsg").asText());
        assertEquals(0, commands("operations/ifit", "set-globe-ifit", refused, 0).size());
    }

    /** S14: object query of the nodes (no inventory filter), a refused app and a refused VPN type. */
    @Test
    void objectQueryFindsNodes() throws Exception {
        String req = "{\"app\":\"5GIDN\"," + Q + ",\"feature\":\"IFIT\",\"queryObj\":\"Node\","
            + "\"propertyNames\":[\"id\",\"name\"],\"configFilters\":[{\"configName\":\"IFIT\",\"configured\":false,"
            + "\"propertyFilters\":[]}]";
        JsonNode found = json("POST", IPR + "ifitconfiguration/objectQuery", req + "}");
        assertEquals("[{\"name\":\"PE-A\",\"id\":\"ne-1\"},{\"name\":\"PE-B\",\"id\":\"ne-2\"}]",
            found.path("items").toString());
        JsonNode bad = json("POST", IPR + "ifitconfiguration/objectQuery", req.replace("5GIDN", "X") + "}");
        assertEquals("FAIL", bad.path("status").asText());
        assertEquals(0, bad.path("items").size());
        JsonNode l2 = json("POST", IPR + "ifitconfiguration/getNodeByVpnId?vpnType=L2VPN&vpnId=v1", req + "}");
        assertEquals("vpnType is not support!", l2.path("errMsg").asText());
    }

    /** S14, B4: the monitor strategy is stored and read back; an unknown strategy name is refused. */
    @Test
    void monitorStrategyIsKept() throws Exception {
        String strategy = "{\"ifitAutoMonitor\":\"false\",\"flowRange\":\"all\",\"recoverStrategy\":\"auto\"}";
        HttpResponse<String> set = RunningService.call("PUT", IPR + "ifitconfiguration/setIfitMonitorStrategy"
            + "?domainType=ptn", strategy);
        assertEquals("update ifitMonitorStrategy success", set.body());
        JsonNode got = json("GET", IPR + "ifitconfiguration/getIfitMonitorStrategy", null);
        assertEquals("auto", got.path("recoverStrategy").asText());
        // the analytics engine's dataset gets the same strategy
        Path dataset = Paths.get(System.getProperty("odae.dataset.root", "odae-datasets"), "IFIT_MONITOR_STRATEGY");
        try (Stream<Path> files = Files.walk(dataset)) {
            Path latest = files.filter(Files::isRegularFile).max(Comparator.comparing(p -> p.toFile().lastModified()))
                .orElseThrow();
            assertEquals("auto", MAPPER.readTree(Files.readString(latest)).path("recoverStrategy").asText());
        }
        assertEquals("strategyName is illegal!", RunningService.call("GET", IPR
            + "ifitconfiguration/getIfitMonitorStrategy?strategyName=nope", null).body());
    }

    /** S18: a switch request without items is answered empty, not with an error. */
    @Test
    void modifyWithoutItems() throws Exception {
        assertEquals(0, json("PUT", IPR + "ifitmodifycation/modifyIfitType", "{\"configItems\":[]}").size());
    }

    /** S24: node-id segments are created and listed; a reversed segment is refused. */
    @Test
    void nodeIdPlanSegments() throws Exception {
        assertEquals("SUCCESS", json("POST", IPR + "nodeidplan/createNodeIdPlanInfo",
            "{\"segmentStart\":1000,\"segmentEnd\":1100}").path("status").asText());
        json("POST", IPR + "nodeidplan/createNodeIdPlanInfo", "{\"segmentStart\":2000,\"segmentEnd\":2100}");
        JsonNode list = json("POST", "/rest/sqmipranservice/v1/nodeid/planinfo/list", "{}");
        assertEquals(2, list.path("totalNum").asInt(), list.toString());
        assertEquals(2000, list.path("items").get(1).path("segmentStart").asInt());
        assertEquals("FAIL", json("POST", IPR + "nodeidplan/createNodeIdPlanInfo",
            "{\"segmentStart\":3100,\"segmentEnd\":3000}").path("status").asText());
    }

    /** S26: a whitelist group gets two devices and a rule; the devices receive the group and the rule. */
    @Test
    void whitelistGroupRuleAndDevices() throws Exception {
        long start = mark();
        json("POST", IPR + "ptnifitwhitelist/configureGroup", "{\"action\":\"add\",\"feature\":\"ip_ifit\","
            + "\"groupList\":[{\"groupName\":\"wg1\",\"feature\":\"ip_ifit\"},{\"groupName\":\"wg2\",\"feature\":\"ip_ifit\"}]}");
        JsonNode groups = json("GET", IPR + "ptnifitwhitelist/getGroupInfo", null);
        String gid = null;
        for (JsonNode g : groups.path("items")) {
            gid = "wg1".equals(g.path("groupName").asText()) ? g.path("groupId").asText() : gid;
        }
        JsonNode added = json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=" + gid,
            "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-1\",\"ne-2\"]}");
        JsonNode devices = json("GET", IPR + "ptnifitwhitelist/getGroupDeviceInfo?id=" + gid, null);
        JsonNode rule = json("POST", IPR + "ptnifitwhitelist/configureRule", "{\"action\":\"add\",\"feature\":"
            + "\"ip_ifit\",\"ruleList\":[{\"groupId\":\"" + gid + "\",\"ruleName\":\"r1\",\"ipType\":\"IPV4\","
            + "\"sIp\":\"10.1.1.1\",\"sMask\":32,\"dIp\":\"10.2.2.2\",\"dMask\":32,\"protocal\":17}]}");
        assertEquals("SUCCESS", added.path("status").asText(), added.toString());
        assertEquals(2, devices.path("totalNum").asInt(), devices.toString());
        assertEquals("SUCCESS", rule.path("status").asText(), rule.toString());
        JsonNode group = commands("nemgr_vmf", "createWhitelistGroup", start, 1).get(0).path("body").path("input");
        assertEquals("ne-2", group.get(1).path("ne-id").asText());
        JsonNode modify = commands("nemgr_vmf", "modifyWhitelistGroup", start, 1).get(0).path("body").path("input");
        assertEquals(2, modify.size());
        assertEquals("r1", modify.get(1).path("create-whitelist-rules").get(0).path("rule-name").asText());
        JsonNode unknown = json("POST", IPR + "ptnifitwhitelist/addGroupDeviceInfo?id=404",
            "{\"feature\":\"ip_ifit\",\"devIds\":[\"ne-1\"]}");
        assertEquals("Can not find white list group.", unknown.path("errMsg").asText());
    }

    /** S25: an ESQM whitelist of two devices is stored and its filters reach both devices. */
    @Test
    void esqmWhitelist() throws Exception {
        long start = mark();
        JsonNode created = json("POST", IPR + "esqmwhitelist/createWhiteList", "{\"whiteList\":{\"name\":\"w1\","
            + "\"description\":\"x\",\"deviceInfos\":[{\"nodeId\":\"ne-1\",\"whiteListName\":\"w1\"},"
            + "{\"nodeId\":\"ne-2\",\"whiteListName\":\"w1\"}],\"ipPrefixs\":[{\"ipaddress\":\"10.1.0.0\","
            + "\"mask\":\"16\",\"whiteListName\":\"w1\"}]}}");
        assertEquals("SUCCESS", created.path("status").asText(), created.toString());
        assertEquals(2, commands("nemgr_vmf", "configEsqmIpFilters", start, 2).size());
        JsonNode lists = json("GET", IPR + "esqmwhitelist/queryWhiteLists?queryReqStr="
            + URLEncoder.encode("{\"queryObject\":\"WHITELIST\"}", StandardCharsets.UTF_8), null);
        assertEquals(1, lists.path("totalNum").asInt(), lists.toString());
        assertEquals("Ip address is empty or null.", json("POST", IPR + "esqmwhitelist/createWhiteList",
            "{\"whiteList\":{\"name\":\"w2\",\"description\":\"x\",\"deviceInfos\":[{\"nodeId\":\"ne-1\","
            + "\"whiteListName\":\"w2\"}],\"ipPrefixs\":[{\"mask\":\"16\",\"whiteListName\":\"w2\"}]}}")
            .path("errMsg").asText());
    }

    /** S16: NodeB flow monitors on the VPN of two nodes are set up, viewed and one is taken down again. */
    @Test
    void nodebFlowMonitors() throws Exception {
        long start = mark();
        String req = "{\"app\":\"5GIDN\"," + Q + ",\"action\":\"%s\",\"feature\":\"FEATURE_NODEB_FLOW_MONITOR\","
            + "\"measureableType\":\"vrf\",\"configItems\":[%s]}";
        String item = "{\"id\":\"%s\",\"itemParams\":{\"vrfName\":\"vpn-ran\"}}";
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO",
            String.format(item, "ne-1") + "," + String.format(item, "ne-2")));
        JsonNode sampling = commands("operations/ifit", "esqm-vpn-sampling", start, 1).get(0).path("body").path("inputList");
        assertEquals("ne-2", sampling.get(1).path("uuid").asText());
        assertEquals(1, sampling.get(1).path("inboundSwitch").asInt());
        String view = "{" + Q + ",\"inventoryFilter\":{\"op\":\"AND\",\"filterExpressions\":[]},\"page\":"
            + "{\"index\":1,\"size\":10}}";
        JsonNode monitors = json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitor", view);
        for (int i = 0; i < 50 && !monitors.toString().matches(".*(\"status\":\"SUCCESS\",\"vpnName\".*){2}"); i++) {
            Thread.sleep(100);
            monitors = json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitor", view);
        }
        assertEquals(2, monitors.path("totalNum").asInt(), monitors.toString());
        long undo = mark();
        json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "UNDO", String.format(item, "ne-1")));
        JsonNode off = commands("operations/ifit", "esqm-vpn-sampling", undo, 1).get(0).path("body").path("inputList");
        assertEquals(1, off.size());
        assertEquals("ne-1", off.get(0).path("uuid").asText());
        assertEquals(0, off.get(0).path("inboundSwitch").asInt());
        JsonNode bad = json("POST", IPR + "ifitconfiguration/doConfig", String.format(req, "DO",
            "{\"id\":\"ne-1\",\"itemParams\":{}}"));
        assertEquals("FAIL", bad.path("status").asText());
        assertEquals("request nodeId parsed failed.", json("POST", IPR + "ndoebflowmonitor/queryNodebFlowMonitorIfcs",
            "{\"page\":{\"index\":1,\"size\":10}}").path("errMsg").asText());
    }

    /** S17, S18: SRv6 monitors of a VPN are listed and counted, and one is switched to trace. */
    @Test
    void srv6Monitors() throws Exception {
        long start = mark();
        int countBefore = json("GET", IPR + "ifitcount/getIfitMonitorCount", null).path("counts").asInt();
        String item = "{\"id\":\"%s\",\"itemParams\":{\"srcNodeId\":\"%s\",\"dstNodeId\":\"%s\",\"srcInterfaceId\":"
            + "\"%s\",\"srcInterfaceName\":\"%s\",\"vpnName\":\"vpn-ran\",\"vpnId\":\"vpn-1\",\"vpnType\":\"L3VPN\","
            + "\"vrfName\":\"vpn-ran\",\"measureMode\":\"e2e\",\"locatorAddr\":\"%s\",\"locatorMaskLen\":\"64\","
            + "\"dstLocator\":\"%s\"}}";
        String items = String.format(item, "m1", "ne-1", "ne-2", "if-1", "GigabitEthernet0/1/0", "2001:db8:2::", "2001:db8:2::")
            + "," + String.format(item, "m2", "ne-2", "ne-1", "if-2", "GigabitEthernet0/1/1", "2001:db8:1::", "2001:db8:1::");
        JsonNode done = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"SRV6\"," + Q + ",\"action\":\"DO\","
            + "\"feature\":\"FEATURE_SRV6\",\"measureableType\":\"vpn\",\"configItems\":[" + items + "]}");
        assertEquals("SUCCESS", done.path("status").asText(), done.toString());
        List<ObjectNode> created = commands("nemgr_vmf", "createStaticInstance", start, 2);
        Set<String> bound = new TreeSet<>();
        for (ObjectNode c : created) {
            JsonNode input = c.path("body").path("input").get(0);
            bound.add(input.path("ne-id").asText() + ":" + input.path("instance-para").path("bind-interface").get(0).asText());
        }
        assertEquals("[ne-1:cif-1, ne-2:cif-2]", bound.toString());
        String page = "{\"ifitMonitorReq\":{%s\"pageNumber\":1,\"pageSize\":10}}";
        JsonNode list = json("POST", IPR + "ifitmonitoringvpns/getIfitMonitoringVpns", String.format(page, ""));
        assertEquals(2, list.path("vpnList").size(), list.toString());
        assertEquals("{\"counts\":\"" + (countBefore + 2) + "\"}",
            json("GET", IPR + "ifitcount/getIfitMonitorCount", null).toString());
        // a page of another VPN lists none of them
        assertEquals(0, json("POST", IPR + "ifitmonitoringvpns/getIfitMonitoringVpns",
            String.format(page, "\"id\":\"vpn-x\",")).path("vpnList").size());
        String instance = null;
        for (JsonNode m : list.path("vpnList")) {
            instance = "ne-1".equals(m.path("srcNodeId").asText()) ? m.path("instanceName").asText() : instance;
        }
        long switchMark = mark();
        JsonNode switched = json("PUT", IPR + "ifitmodifycation/modifyIfitType", "{\"configItems\":[{\"id\":\"m1\","
            + "\"itemParams\":{\"vpnName\":\"vpn-ran\",\"srcNodeId\":\"ne-1\",\"dstNodeId\":\"ne-2\",\"dstLocator\":"
            + "\"2001:db8:2::\",\"srcInterfaceId\":\"if-1\",\"srcNodeRssuuid\":\"ne-1\",\"instanceName\":\"" + instance
            + "\",\"testType\":\"trace\",\"direction\":\"unidirection\",\"locatorAddr\":\"2001:db8:2::\","
            + "\"locatorMaskLen\":\"64\"}}]}");
        assertEquals("Success.", switched.path("ne-1").path("desc").asText(), switched.toString());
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

    /** S23, B2: a static flow is monitored on two interfaces of a node, viewed, switched to trace and back. */
    @Test
    void staticFlowMonitors() throws Exception {
        long start = mark();
        String count = IPR + "staticflowmonitorquery/queryStaticFlowMonitorIfcCount?measureMode=";
        int e2eBefore = Integer.parseInt(RunningService.call("GET", count + "e2e", null).body().trim());
        int traceBefore = Integer.parseInt(RunningService.call("GET", count + "trace", null).body().trim());
        List<Interface> ifcs = new ArrayList<>();
        for (String[] f : new String[][] {{"ifc-1", "if-1", "GigabitEthernet0/1/0"}, {"ifc-2", "if-3", "GigabitEthernet0/1/2"}}) {
            Interface ifc = new Interface();
            ifc.setId(f[0]);
            ifc.setName(f[2]);
            ifc.setNodeId("ne-1");
            ifc.setVpnName("vpn-ran");
            ifc.setRefParentLtp(f[1]);
            ifc.setRefParentLtpNativeId(f[1]);
            ifcs.add(ifc);
        }
        RunningService.get().getContext().getBean(EntityAppService.class).save(ifcs, EntityTypeDto.builder()
            .app("5GIDN").solution("MobileCarrier").objectClazz(Interface.class).resourceType("Interface").build());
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
        JsonNode done = json("POST", IPR + "ifitconfiguration/doConfig", "{\"app\":\"5GIDN\",\"solution\":\"MobileCarrier\","
            + "\"domainType\":\"ptn\",\"action\":\"DO\",\"feature\":\"FEATURE_STATIC_FLOW_MONITOR\",\"measureableType\":"
            + "\"node\",\"configItems\":[{\"id\":\"0\",\"itemParams\":{\"flowId\":\"" + flowId + "\",\"nodeId\":\"ne-1\","
            + "\"vrfId\":\"vrf-1\",\"vrfName\":\"vpn-ran\",\"monitorIfcs\":\"ifc-1;ifc-2\",\"measureMode\":\"e2e\"}}]}");
        assertEquals("SUCCESS", done.path("status").asText(), done.toString());
        JsonNode created = commands("nemgr_v8ptn", "createStaticInstance", start, 1).get(0).path("body").path("input").get(0);
        assertEquals("[\"if-1\",\"if-3\"]", created.path("instance-para").path("bind-interface").toString());
        String query = "{\"flowId\":\"" + flowId + "\",\"page\":{\"index\":1,\"size\":10}}";
        JsonNode monitors = json("POST", IPR + "staticflowmonitor/queryStaticFlowMonitors", query);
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
        RunningService.get().getContext().getBean(ClearStaticIfitTimer.class).clearIfitInstance();
        assertEquals(String.valueOf(e2eBefore + 2), RunningService.call("GET", count + "e2e", null).body());
        assertEquals(String.valueOf(traceBefore), RunningService.call("GET", count + "trace", null).body());
        List<ObjectNode> modified = commands("nemgr_v8ptn", "modifyStaticInstance", start, 4);
        assertEquals("e2e", modified.get(modified.size() - 1).path("body").path("instance-para").path("test-type")
            .asText(), modified.toString());
    }
}
