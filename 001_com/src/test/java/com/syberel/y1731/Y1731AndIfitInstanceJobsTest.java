package com.syberel.y1731;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.sqmipranservice.impl.Y1731OamResourceDelegateImpl;
import com.huawei.sqm.common.ProxyResult;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDReq;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeReq;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.sqmipranservice.RunningService;
import com.syberel.y1731.inv.Y1731InvSynchronizer;
import com.syberel.y1731.util.InventoryAdaptorUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * C13 iFIT instances, C14 Y.1731 OAM objects, C15 PW/EVI monitor tasks, S9/W14 Y.1731 tests with the B12 inventory
 * re-sync, C16 scene and resource types, on the running service.
 */
class Y1731AndIfitInstanceJobsTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String IFIT = "/rest/svc/sqm-network/v1/ifit/nodes/actions/";

    private static final String WEB_TESTS = "/rest/app/sqm_ipran/v1/y1731testmgr/";

    private static final String PW = "/rest/svc/sqm_network/v1/y1731/pwtest/";

    private static JsonNode call(String method, String path, String body) throws Exception {
        String text = RunningService.call(method, path, body).body();
        return text == null || text.isEmpty() ? null : JSON.readTree(text);
    }

    private static <T> T bean(Class<T> type) throws Exception {
        return RunningService.get().getContext().getBean(type);
    }

    @Test
    void c13IfitInstancesAndSwitchesAreAnsweredPerNe() throws Exception {
        JsonNode created = call("POST", IFIT + "deploy", "[{\"ne-id\":\"ne-1\",\"instance-name\":\"i1\"},"
            + "{\"ne-id\":\"ne-2\",\"instance-name\":\"i2\"}]");
        assertEquals(0, created.path("ne-1").path("errorCode").asInt(-1));
        assertEquals(0, created.path("ne-2").path("errorCode").asInt(-1));
        JsonNode off = call("POST", IFIT + "globalundeploy", "[\"ne-1\",\"ne-2\"]");
        assertEquals(2, off.size());
        assertEquals("ne-2", off.path("ne-2").path("objectId").asText());
        // an empty node list is refused before anything is sent: no map at all
        assertNull(call("POST", IFIT + "globaldeploy", "[]"));
    }

    @Test
    void c14OamObjectsGoToTheElementManagerOfTheirNes() throws Exception {
        Y1731OamResourceDelegateImpl oam = bean(Y1731OamResourceDelegateImpl.class);
        BeanCreateMDReq create = new BeanCreateMDReq();
        create.setMDBaseList(new ArrayList<>());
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
        assertEquals(2, made.getRspResults().size());
        assertTrue(made.getProxyErrorResult().getResults().isEmpty());

        BeanGetEthOamByNeReq query = new BeanGetEthOamByNeReq();
        query.setNeIdList(new ArrayList<>());
        for (String ne : new String[] {"cne-11", "cne-12"}) {
            NeIDStruct id = new NeIDStruct();
            id.setDevId(ne);
            query.getNeIdList().add(id);
        }
        List<String> names = oam.getEthOamByNe(query).getRspResults().stream().map(String::valueOf)
            .collect(Collectors.toList());
        assertTrue(names.stream().anyMatch(n -> n.contains("md-cne-11")), names.toString());
        assertTrue(names.stream().anyMatch(n -> n.contains("md-cne-12")), names.toString());
        // no NE asked: nothing is sent, an empty result
        query.setNeIdList(Collections.emptyList());
        assertTrue(oam.getEthOamByNe(query).getRspResults().isEmpty());
    }

    @Test
    void c15MonitorTaskReportsEveryResourceOnce() throws Exception {
        long task = call("POST", PW + "15", "[{\"uuid\":\"pw-1\",\"resType\":\"PW\",\"dsrcResID\":\"PW=1\","
            + "\"neEmsUuid\":\"ne-1\"},{\"uuid\":\"evi-1\",\"resType\":\"EVI\",\"dsrcResID\":\"EVI=1\","
            + "\"neEmsUuid\":\"ne-2\"}]").asLong();
        JsonNode result = call("GET", PW + task, null);
        assertTrue(result.path("finish").asBoolean());
        assertEquals(2, result.path("results").size());
        // neither resource is in the inventory: each is reported failed
        result.path("results").forEach(r -> assertEquals("queryResNull", r.path("result").path("msg").asText()));
        // a finished result is handed out once
        assertNull(call("GET", PW + task, null));
    }

    @Test
    void s9w14TestsAreStoredDeployedListedAndDeleted() throws Exception {
        String vpns = "[{\"srcDevUuid\":\"ne-1\",\"srcIfUuid\":\"if-1\",\"sinkDevUuid\":\"ne-2\","
            + "\"sinkIfUuid\":\"if-2\"},{\"srcDevUuid\":\"ne-2\",\"srcIfUuid\":\"if-2\","
            + "\"sinkDevUuid\":\"ne-3\",\"sinkIfUuid\":\"if-3\"}]";
        String req = "{\"instanceType\":\"EVPN_VPWS\",\"sendPkgInterval\":\"INTERVAL1S\",\"y8021Priority\":\"ALL\","
            + "\"period\":15,\"vpns\":" + vpns + "}";
        assertTrue(call("POST", WEB_TESTS + "batchCreate1731Test", req).path("success").asBoolean());
        List<JsonNode> rows = rowsOf("cif-1", "cif-2");
        assertEquals(2, rows.size());
        // the PEs are not known to the element manager: the deploy stops at the OAM step
        for (int i = 0; i < 50 && !rows.stream().allMatch(r -> "FAILURE".equals(r.path("testStatus").asText()));
            i++) {
            Thread.sleep(200);
            rows = rowsOf("cif-1", "cif-2");
        }
        assertTrue(rows.get(0).path("configDetails").asText().contains("Y1731_GET_OAM"), rows.toString());
        assertEquals("cne-1", rows.stream().filter(r -> "cif-1".equals(r.path("srcDeviceIFUuid").asText()))
            .findFirst().get().path("srcDeviceUuid").asText());
        // the same source and sink again: refused as repeated
        JsonNode again = call("POST", WEB_TESTS + "batchCreate1731Test", req);
        assertFalse(again.path("success").asBoolean());
        assertTrue(again.path("msg").asText().contains("repeated"));

        // B12: a test the inventory lost comes back with the re-sync
        String first = rows.get(0).path("id").asText();
        assertTrue(invIds().contains(first));
        InventoryAdaptorUtil.deleteByIds(Collections.singletonList(first));
        assertFalse(invIds().contains(first));
        bean(Y1731InvSynchronizer.class).syncY1731Test2Gp();
        assertTrue(invIds().contains(first));

        String ids = URLEncoder.encode("[" + first + "," + rows.get(1).path("id").asText() + "]",
            StandardCharsets.UTF_8);
        assertTrue(call("DELETE", WEB_TESTS + "batchDelete1731Test?ids=" + ids + "&isForceDelete=true", null)
            .path("success").asBoolean());
        assertTrue(rowsOf("cif-1", "cif-2").isEmpty());
    }

    private static List<String> invIds() throws Exception {
        return SqmInvUtils.getGPInvForSQMWithException("Y1731Instance", "dsrcResID", null).stream()
            .map(m -> String.valueOf(m.get("dsrcResID"))).collect(Collectors.toList());
    }

    /** The tests of the given source interfaces (the VPN of the request is not in the inventory), page by page. */
    private static List<JsonNode> rowsOf(String... srcIfs) throws Exception {
        List<JsonNode> rows = new ArrayList<>();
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
    void c16SceneFromTheEnvironmentAndNoResourceTypesWithoutLicence() throws Exception {
        JsonNode scene = call("GET", "/rest/app/sqm_network/v1/analyzerscene/getAnalyzerScene", null);
        assertEquals(String.valueOf(System.getenv("Analyzer_Scene")), scene.path("scene").asText("null"));
        JsonNode types = call("GET", "/rest/svc/sqm_network/v1/callback/getResourceType", null);
        assertEquals("200", types.path("retCode").asText());
        assertEquals(0, types.path("data").size());
    }
}
