/*
 * Stand-in for the element manager the service reaches over EmsConnectService (POST of JSON to /unisight/* and
 * /utraffic/* at the element manager's address; the runner serves these paths on its own port, so an element
 * manager whose address list is 127.0.0.1 and whose port is the runner's lands here). Commands are kept in
 * "commands" (service "ems") and objects the element manager creates are kept in "ems.<kind>" collections:
 * - Y.1731 OAM (/utraffic/createMD, createMA, addMEP, addRMEP, createOAMMeasure, measureRecBatchEnable,
 *   startOAMMeasure, delOAMMeasure, getEthOamByNe, getAllOAMMeasure): {"result": {"errCode": 0}, "mo": [...]} with
 *   one accepted answer per object of the request's list (created MAs and measures inside it, a new measure named
 *   and given a test id; one answer for a batch enable, start or delete); the get calls answer per NE asked for the
 *   kept objects naming it;
 * - collector instances (/utraffic/instance/restype/{type}/status/{op}): {"errorCode": 0, "failure": []};
 * - device type ids by product name (/rest/emsmgr/v1/devtypes) from the "devTypes" rows;
 * - path discovery (/utraffic/ippath/start_discover_ippath): a new session id, kept with its request;
 *   /unisight/diagnosis/query_changeRecodermo hands out (once) the "changeRecords" rows of the store;
 * - TWAMP reflector configuration (/unisight/oam/twamp/sysconfig/instance): each reflector gets an instance id;
 * - static L3VPN (/unisight/static-l3vpn/convertuuid: the "vpns" row whose nativeId / dsrcResId is the request's
 *   serviceNativeID, as {"serviceUUID"}; /unisight/static-l3vpn/loadtunnelrelations: the "tunnels" of each VPN).
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.StandInDispatcher.Call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ElementManagerStandIns {
    private static final String EMS = "ems";

    private ElementManagerStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        // registry of the element managers (EmsConnectorFactory): the "ems" rows, reached at this runner's port
        // unless a row names its own; POST /rest/emsmgr/v1/ems/{emsID}/<path> is relayed to <path> at that address
        d.route("GET", "/rest/emsmgr/v1/ems", c -> {
            ArrayNode list = NetworkStore.MAPPER.createArrayNode();
            for (ObjectNode ems : store.all("ems")) {
                ObjectNode row = ems.deepCopy();
                if (!row.hasNonNull("port")) {
                    row.put("port", Integer.getInteger("sqm.rest.port", 8080));
                }
                list.add(row);
            }
            return list;
        });
        // device type ids of the element managers by product name: the "devTypes" rows {productName, devTypeID}
        d.route("GET", "/rest/emsmgr/v1/devtypes", c -> {
            ObjectNode types = NetworkStore.MAPPER.createObjectNode();
            store.all("devTypes").forEach(t -> types.set(t.path("productName").asText(), t.path("devTypeID")));
            return types;
        });
        // unlocked: the relayed call takes the store's lock itself
        d.routeUnlocked("POST", "/rest/emsmgr/v1/ems/{id}/**", c -> relay(store, c));
        for (String op : new String[] {"createMD", "createMA", "addMEP", "addRMEP", "createOAMMeasure",
            "measureRecBatchEnable", "startOAMMeasure"}) {
            d.route("POST", "/utraffic/" + op, c -> oamCreate(store, c, op));
        }
        d.route("POST", "/utraffic/delOAMMeasure", c -> {
            store.keepCommand(EMS, "delOAMMeasure", null, c.body());
            List<JsonNode> items = items(c.body());
            for (JsonNode item : items) {
                store.remove("ems.createOAMMeasure", r -> contains(r, item));
            }
            return resultObj(instances("lstDelOAMMeasureRsp", items));
        });
        d.route("POST", "/utraffic/getEthOamByNe", c -> resultObj(ethOamByNe(store, c.body())));
        d.route("POST", "/utraffic/getAllOAMMeasure", c -> resultObj(byNe(store, c.body(), "createOAMMeasure")));

        d.route("POST", "/utraffic/instance/restype/{type}/status/{op}", c -> {
            store.keepCommand(EMS, "instance/" + c.var("op"), c.var("type"), c.body());
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("errorCode", 0);
            answer.putArray("failure");
            return answer;
        });
        d.route("POST", "/utraffic/ippath/start_discover_ippath", c -> {
            ObjectNode kept = store.keepCommand(EMS, "start_discover_ippath", null, c.body());
            ArrayNode mo = NetworkStore.MAPPER.createArrayNode().add(kept.path("id").asText());
            return resultObj(mo);
        });
        d.route("POST", "/unisight/diagnosis/query_changeRecodermo", c -> {
            List<ObjectNode> records = new ArrayList<>(store.all("changeRecords"));
            store.remove("changeRecords", records::contains);
            return NetworkStore.array(records);
        });
        d.route("POST", "/unisight/oam/twamp/sysconfig/instance", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            ArrayNode list = answer.putArray("resultLst");
            int sequence = 0;
            for (JsonNode reflector : items(c.body())) {
                ObjectNode kept = store.keepCommand(EMS, "twamp/sysconfig/instance", reflector.path("neId")
                    .asText(null), reflector);
                list.addObject().put("sequence", reflector.path("sequence").asInt(sequence++))
                    .put("twampinstanceID", kept.path("id").asLong()).put("errorMessage", "SUCESS");
            }
            return answer;
        });
        d.route("POST", "/unisight/static-l3vpn/convertuuid", c -> {
            ArrayNode list = NetworkStore.MAPPER.createArrayNode();
            for (JsonNode req : items(c.body())) {
                String nativeId = req.path("serviceNativeID").asText();
                for (ObjectNode vpn : store.find("vpns", v -> nativeId.equals(v.path("nativeId").asText())
                    || nativeId.equals(v.path("dsrcResId").asText()))) {
                    list.addObject().put("serviceNativeID", nativeId).put("serviceUUID", NetworkStore.id(vpn));
                }
            }
            return list;
        });
        d.route("POST", "/unisight/static-l3vpn/loadtunnelrelations", c -> {
            ArrayNode list = NetworkStore.MAPPER.createArrayNode();
            for (JsonNode req : items(c.body())) {
                String vpn = req.isValueNode() ? req.asText() : NetworkStore.id(req) != null ? NetworkStore.id(req)
                    : req.path("vpnId").asText(req.path("serviceUUID").asText());
                list.addObject().set(vpn, NetworkStore.array(store.find("tunnels",
                    t -> NetworkStore.matches(t, "vpnId", vpn))));
            }
            return list;
        });
    }

    private static Object relay(NetworkStore store, Call c) {
        ObjectNode ems = store.all("ems").stream().filter(r -> c.var("id").equals(r.path("emsID").asText()))
            .findFirst().orElseThrow(() -> new StandInDispatcher.Refusal(404, "no element manager " + c.var("id")));
        String address = ems.path("emsIPList").asText("127.0.0.1").split(",")[0].trim();
        int port = ems.path("port").asInt(Integer.getInteger("sqm.rest.port", 8080));
        String path = c.path.substring(("/rest/emsmgr/v1/ems/" + c.var("id")).length());
        try {
            java.net.http.HttpResponse<String> answer = java.net.http.HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://" + address + ":" + port + path))
                    .header("Content-Type", "application/json")
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(c.text())).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
            if (answer.statusCode() / 100 != 2) {
                throw new StandInDispatcher.Refusal(answer.statusCode(), answer.body());
            }
            return answer.body();
        } catch (java.io.IOException e) {
            throw new StandInDispatcher.Refusal(503, "element manager not reachable: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new StandInDispatcher.Refusal(503, "interrupted");
        }
    }

    private static ObjectNode resultObj(ArrayNode mo) {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.set("mo", mo);
        answer.putObject("result").put("errCode", 0).put("objName", "");
        return answer;
    }

    /** The objects of the request: the first list found in its body (or the body itself as one object). */
    private static List<JsonNode> items(JsonNode body) {
        List<JsonNode> items = new ArrayList<>();
        if (body.isArray()) {
            body.forEach(items::add);
            return items;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = body.fields();
        while (fields.hasNext()) {
            JsonNode value = fields.next().getValue();
            if (value.isArray()) {
                value.forEach(items::add);
                return items;
            }
        }
        if (body.isObject() && body.size() > 0) {
            items.add(body);
        }
        return items;
    }

    /** One accepted answer per object: the object with an accepting return ({"result": 0, "errList": []}). */
    private static ArrayNode accepted(List<JsonNode> items) {
        ArrayNode mo = NetworkStore.MAPPER.createArrayNode();
        for (JsonNode item : items) {
            ObjectNode answer = item.isObject() ? ((ObjectNode) item).deepCopy() : NetworkStore.MAPPER
                .createObjectNode().set("value", item);
            ObjectNode ok = NetworkStore.MAPPER.createObjectNode().put("result", 0);
            ok.putArray("errList");
            answer.set("oReturn", ok);
            answer.set("oRetrun", ok);
            mo.add(answer);
        }
        return mo;
    }

    /** One answer for a batch of measure instances (start, delete): the instances with an accepting return. */
    private static ArrayNode instances(String listName, List<JsonNode> items) {
        ArrayNode mo = NetworkStore.MAPPER.createArrayNode();
        ObjectNode done = mo.addObject().putArray(listName).addObject();
        items.forEach(done.putArray("lstOAMMeasureIndex")::add);
        done.putObject("oReturn").put("result", 0).putArray("errList");
        return mo;
    }

    private static ObjectNode oamCreate(NetworkStore store, Call c, String op) {
        store.keepCommand(EMS, op, null, c.body());
        List<JsonNode> items = items(c.body());
        for (JsonNode item : items) {
            if ("createOAMMeasure".equals(op) && item.path("oIndex").isObject()) {
                // the element manager names each new measure instance and gives it a test id; the measure is named
                // after its kind (end type 1 single-ended loss, 2 two-way delay) and the MD and MA of its MA index
                long number = store.nextNumber();
                ObjectNode ma = store.all("ems.createMA").stream().filter(m -> m.path("fdn").equals(item.path(
                    "oMaIndex"))).findFirst().orElse(NetworkStore.MAPPER.createObjectNode());
                String name = "";
                for (JsonNode para : item.path("lstParaInfo")) {
                    name = (para.path("iEndType").asInt() == 1 ? "hwY1731SingleLossIsContinue"
                        : "hwY1731TwoDelayIsContinue") + "-" + ma.path("strMDName").asText() + "-"
                        + ma.path("strMAName").asText();
                    ((ObjectNode) para).put("strName", name);
                }
                ((ObjectNode) item.get("oIndex")).put("instanceFDN", item.path("oIndex").path("neID").asText()
                    + "/LMDM=" + number + "/" + name);
                ((ObjectNode) item).put("iTestID", (int) (number % 1_000_000));
            }
            if (item.isObject()) {
                store.all("ems." + op).add(((ObjectNode) item).deepCopy());
            }
        }
        ArrayNode mo = accepted(items);
        ArrayNode wrapped = NetworkStore.MAPPER.createArrayNode();
        switch (op) {
            case "createMA":
            case "createOAMMeasure":
                // an MA or measure creation answers the created object in a list beside the return
                for (JsonNode answer : mo) {
                    ObjectNode one = wrapped.addObject();
                    one.set("oReturn", ((ObjectNode) answer).remove("oReturn"));
                    ((ObjectNode) answer).remove("oRetrun");
                    one.putArray("createMA".equals(op) ? "maBaseList" : "lmdmInfoList").add(answer);
                }
                return resultObj(wrapped);
            case "measureRecBatchEnable":
                // one answer for the batch: a result per NE beside the return
                ObjectNode batch = wrapped.addObject();
                batch.set("lstMeasureRecEnableRsltInfo", mo);
                batch.set("oReturn", mo.size() > 0 ? mo.get(0).get("oReturn") : null);
                return resultObj(wrapped);
            case "startOAMMeasure":
                return resultObj(instances("lstStartOAMMeasureRsp", items));
            default:
                return resultObj(mo);
        }
    }

    /** The kept objects of the given kinds whose text names one of the NEs of the request. */
    /**
     * One answer per NE asked ({"lstMD": [{"mdbase": MD, "malist": [{"baseInfo": MA, "polstMEPInfo": [MEPs],
     * "rmeplist": [RMEPs]}]}]}): the kept MDs naming the NE, with the kept MAs, MEPs and RMEPs naming the NE and
     * the MD (MEPs and RMEPs also the MA).
     */
    private static ArrayNode ethOamByNe(NetworkStore store, JsonNode body) {
        ArrayNode mo = NetworkStore.MAPPER.createArrayNode();
        for (JsonNode ne : items(body)) {
            String id = ne.isValueNode() ? ne.asText() : ne.path("devId").asText(ne.path("neID").asText());
            ArrayNode mds = mo.addObject().putArray("lstMD");
            for (ObjectNode md : store.all("ems.createMD")) {
                String mdName = md.path("mdname").asText();
                if (id.isEmpty() || !md.toString().contains(id)) {
                    continue;
                }
                ObjectNode model = mds.addObject();
                model.set("mdbase", md);
                ArrayNode mas = model.putArray("malist");
                for (ObjectNode ma : named(store, "createMA", id, mdName)) {
                    ObjectNode maModel = mas.addObject();
                    maModel.set("baseInfo", ma);
                    String maName = ma.path("maname").asText();
                    maModel.set("polstMEPInfo", NetworkStore.array(named(store, "addMEP", id, mdName, maName)));
                    maModel.set("rmeplist", NetworkStore.array(named(store, "addRMEP", id, mdName, maName)));
                }
            }
        }
        return mo;
    }

    private static List<ObjectNode> named(NetworkStore store, String kind, String... texts) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode kept : store.all("ems." + kind)) {
            String text = kept.toString();
            boolean all = true;
            for (String t : texts) {
                all &= t.isEmpty() || text.contains(t);
            }
            if (all) {
                found.add(kept);
            }
        }
        return found;
    }

    private static ArrayNode byNe(NetworkStore store, JsonNode body, String... kinds) {
        List<String> nes = new ArrayList<>();
        for (JsonNode ne : items(body)) {
            nes.add(ne.isValueNode() ? ne.asText() : ne.path("neID").asText(ne.path("neId").asText(
                ne.path("devId").asText(ne.toString()))));
        }
        // one answer per NE asked ({"lmdmInfoList": [the kept objects naming the NE]}), as for getEthOamByNe
        ArrayNode mo = NetworkStore.MAPPER.createArrayNode();
        for (String ne : nes) {
            ArrayNode list = mo.addObject().putArray("lmdmInfoList");
            for (String kind : kinds) {
                for (ObjectNode kept : store.all("ems." + kind)) {
                    if (!ne.isEmpty() && kept.toString().contains(ne)) {
                        list.add(kept);
                    }
                }
            }
        }
        return mo;
    }

    private static boolean contains(JsonNode kept, JsonNode item) {
        Iterator<Map.Entry<String, JsonNode>> fields = item.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (!field.getValue().equals(kept.findValue(field.getKey()))) {
                return false;
            }
        }
        return item.size() > 0;
    }
}
