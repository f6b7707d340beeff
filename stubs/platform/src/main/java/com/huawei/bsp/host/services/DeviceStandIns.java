/*
 * Stand-ins for the services that command devices and collectors, and for the probe manager. Every command is kept
 * in the store's "commands" (service, operation, target NE, body) and answered as an accepting device answers:
 * one result per NE (or VPN) the command names, with desc "success" and error code 0.
 * - NE managers (/rest/nemgr_vmf/**, /rest/nemgr_v8ptn/**; the NE is the header X-Server-Id or named in the body):
 *   {"result-para": [{"object-id", "desc", "error-code"}, ...]}, configEsqmIpFilters {"retCode": "0", "rtnList": "[]"};
 * - iFIT operations (/rest/operations/ifit/{op}): set-* and esqm-global-config {"output": {"resultInfo":
 *   {"result-para": [...]}}}, esqm-vpn-sampling {"output": {"resultInfo": [...]}}, inquire-* answer the last kept
 *   set-* command of each NE asked for;
 * - configuration adapter (/rest/uniconfigadapterservice/v1/configuration/{feature}): {"status": true,
 *   "neConfigItemStatus": [{"neUUID", "configStatus": "success", "configItem2StatusMap": {}}]};
 * - collection manager (/rest/unicollectmanagerservice): v2 collector instances and v3 collections are kept in
 *   "collectorInstances" / "collections"; their status calls read them (RUNNING per resource, or per NE without any), deletes remove them;
 * - task distributor (/rest/sqmnetworkservice/v1/task/distributor): SNMP / telnet tasks kept, answered with one successful operation result;
 * - legacy provisioning (/rest/legacyprovision/pm/instance): {"errorCode": 0, "failure": []};
 * - NE collectors (/rest/svc/sqm_necollector/v1/collector/start, stop, deletepm): the test or NE is kept (target: its
 *   source device or uuid);
 * - telemetry subscriptions (/rest/performancemonitorservice/v1/telemetryinstance/...), path optimisation
 *   (/rest/pceoptimizeservice/**), system access points (/rest/system-access/v1/accesspoint/...) from "systems",
 *   the driver router's connector URL (/rest/ies/driverrouter/v1/connector/url) and its messages to a controller
 *   (/rest/ies/driverrouter/v1/message: the controllers of "systems" are played by this host, the inner request is
 *   sent to it over loopback);
 * - controller configuration transactions (/restconf/operations/huawei-ac-restconf-transactions:create, commit;
 *   NE configuration staged by PUT / DELETE under /restconf/v1/data/huawei-ac-nes:inventory-cfg/nes/ne/);
 * - probe manager (/rest/svc/sqm_probemgr/v1/...): pages of "probes", "probeInterfaces" and "nqaServers" filtered by
 *   the page's qryParaMap; probeInterface of one probe; taskexecutor/batchExecute keeps the tasks and then, as the
 *   probe manager does, reports them at their okUrl (probe in "probes") or failUrl (unknown probe).
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.StandInDispatcher.Call;
import com.huawei.bsp.host.services.StandInDispatcher.Refusal;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DeviceStandIns {
    /** Body fields that name the NE (or object) a command is for. */
    private static final String[] ID_KEYS = {"neUUID", "neUuid", "neId", "nodeId", "nodeUuid", "nodeRssUuid",
        "uuid", "objectId", "ne", "ne-id"};

    /** Body fields whose string lists name NEs. */
    private static final String[] ID_LIST_KEYS = {"neList", "epList", "neIdList", "nodeIds", "neIds"};

    private static final String UNI = "/rest/unicollectmanagerservice";

    private static final String TRANS = "huawei-ac-restconf-transactions";

    private static final String PROBE = "/rest/svc/sqm_probemgr/v1";

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceStandIns.class);

    /** Runs the probe manager's call-backs after its answer has gone out. */
    private static final ScheduledExecutorService CALLBACKS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "probemgr-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private DeviceStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        d.route("POST", "/rest/nemgr_vmf/**", c -> neManager(store, c));
        d.route("POST", "/rest/nemgr_v8ptn/**", c -> neManager(store, c));
        d.route("POST", "/rest/operations/ifit/{op}", c -> ifitOperation(store, c));
        d.route("POST", "/rest/uniconfigadapterservice/v1/configuration/{feature}", c -> {
            keep(store, c, "uniconfigadapter", c.var("feature"));
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("status", true);
            ArrayNode items = answer.putArray("neConfigItemStatus");
            for (JsonNode ne : c.body().path("neResInstances")) {
                items.addObject().put("neUUID", ne.path("neUUID").asText()).put("configStatus", "success")
                    .putObject("configItem2StatusMap");
            }
            return answer;
        });

        registerCollection(d, store);

        d.route("POST", "/rest/sqmnetworkservice/v1/task/distributor", c -> {
            JsonNode req = c.body();
            keep(store, c, "taskdistributor", req.path("protocol").asText());
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            String protocol = req.path("protocol").asText("SNMP");
            answer.put("protocol", protocol);
            if ("TELNET".equalsIgnoreCase(protocol)) {
                answer.put("telnetResp", true);
            } else {
                // one operation result, as the device that accepted the set reports it
                answer.putObject("snmpResp").putArray("snmpOperResults").addObject()
                    .put("success", "SUCCESS").put("errCode", 0);
            }
            return answer;
        });
        // the NE collectors (start / stop collecting a test's results, deletepm of an NE): {"json": test or NE}
        d.route("POST", "/rest/svc/sqm_necollector/v1/collector/{op}", c -> {
            JsonNode subject = c.body().path("json");
            try {
                subject = subject.isTextual() ? NetworkStore.MAPPER.readTree(subject.asText()) : subject;
            } catch (java.io.IOException e) {
                throw new Refusal(400, "not JSON: " + subject.asText());
            }
            store.keepCommand("necollector", c.var("op"), subject.path("srcDeviceId").asText(
                subject.path("uuid").asText(null)), subject);
            return InventoryStandIns.ok();
        });
        d.route("POST", "/rest/legacyprovision/pm/instance", c -> {
            keep(store, c, "legacyprovision", c.body().path("operationType").asText());
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("errorCode", 0);
            answer.putArray("failure");
            return answer;
        });
        d.route("*", "/rest/performancemonitorservice/v1/telemetryinstance/instance/{id}", c -> {
            keep(store, c, "performancemonitor", c.var("id"));
            ObjectNode answer = InventoryStandIns.ok();
            answer.put("taskId", c.var("id"));
            answer.put("status", true);
            return answer;
        });
        d.route("GET", "/rest/performancemonitorservice/v1/telemetryinstance/progress/{id}", c -> {
            boolean known = store.commands("performancemonitor", null).stream()
                .anyMatch(k -> c.var("id").equals(k.path("target").asText()));
            ObjectNode answer = InventoryStandIns.ok();
            answer.put("taskId", c.var("id"));
            answer.put("progress", known ? 100 : 0);
            answer.put("status", known ? "FINISHED" : "FAILED");
            return answer;
        });
        d.route("*", "/rest/pceoptimizeservice/**", c -> {
            ObjectNode kept = keep(store, c, "pceoptimize", c.last());
            ObjectNode answer = InventoryStandIns.ok();
            answer.put("policyId", c.body().path("policyId").asText(kept.path("id").asText()));
            answer.put("result", "success");
            return answer;
        });
        d.route("GET", "/rest/system-access/v1/accesspoint/instances", c -> NetworkStore.array(store.all("systems")));
        d.route("GET", "/rest/system-access/v1/accesspoint/instance/{id}", c -> {
            ObjectNode system = store.byId("systems", c.var("id"));
            if (system == null) {
                throw new Refusal(404, "no access point " + c.var("id"));
            }
            return system;
        });
        d.route("GET", "/rest/ies/driverrouter/v1/connector/url", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.putObject("data").put("url", "/rest/ies/driverrouter" + c.param("serviceUrl"))
                .put("partitionName", c.param("protocol"));
            return answer;
        });
        d.routeUnlocked("POST", "/rest/ies/driverrouter/v1/message", c -> forward(store, c.body()));

        registerProbes(d, store);
        registerTransactions(d, store);
    }

    // ---- controller configuration transactions ----

    /**
     * create opens a transaction; PUT / DELETE of NE configuration (/restconf/v1/data/huawei-ac-nes:inventory-cfg/
     * nes/ne/**) with the parameter restconf-transaction-id stage into an open transaction; commit applies the staged
     * changes to "neConfigs" (keyed by path) and closes it.
     */
    private static void registerTransactions(StandInDispatcher d, NetworkStore store) {
        d.route("POST", "/restconf/operations/" + TRANS + ":create", c -> {
            ObjectNode trans = NetworkStore.MAPPER.createObjectNode();
            trans.put("state", "open");
            trans.putArray("changes");
            store.add("transactions", trans);
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.putObject(TRANS + ":output").put("trans-id", trans.path("id").asText());
            return answer;
        });
        StandInDispatcher.Handler stage = c -> {
            ObjectNode trans = store.byId("transactions", c.param("restconf-transaction-id"));
            if (trans == null || !"open".equals(trans.path("state").asText())) {
                throw new Refusal(409, "no open transaction " + c.param("restconf-transaction-id"));
            }
            ((ArrayNode) trans.get("changes")).addObject().put("method", c.method).put("path", c.path)
                .set("body", c.body());
            return InventoryStandIns.ok();
        };
        d.route("PUT", "/restconf/v1/data/huawei-ac-nes:inventory-cfg/nes/ne/**", stage);
        d.route("DELETE", "/restconf/v1/data/huawei-ac-nes:inventory-cfg/nes/ne/**", stage);
        d.route("POST", "/restconf/operations/" + TRANS + ":commit", c -> {
            ObjectNode trans = store.byId("transactions", c.body().path(TRANS + ":input").path("trans-id").asText());
            boolean ok = trans != null && "open".equals(trans.path("state").asText());
            if (ok) {
                for (JsonNode change : trans.path("changes")) {
                    String path = change.path("path").asText();
                    store.remove("neConfigs", r -> path.equals(NetworkStore.id(r)));
                    if ("PUT".equals(change.path("method").asText())) {
                        ObjectNode config = NetworkStore.MAPPER.createObjectNode().put("id", path);
                        config.set("config", change.path("body"));
                        store.add("neConfigs", config);
                    }
                }
                trans.put("state", "committed");
            }
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.putObject(TRANS + ":output").put("result", ok);
            return answer;
        });
    }

    // ---- commands ----

    private static ObjectNode keep(NetworkStore store, Call c, String service, String operation) {
        return store.keepCommand(service, operation, c.serverId, c.body());
    }

    /** One accepting result for the NE the request is sent to, else per object the command names. */
    static ArrayNode results(JsonNode body, String serverId) {
        Map<String, String> objects = new LinkedHashMap<>();
        if (serverId != null) {
            objects.put(serverId, null);
        } else {
            collect(body, objects);
        }
        ArrayNode list = NetworkStore.MAPPER.createArrayNode();
        objects.forEach((id, vpn) -> {
            ObjectNode para = list.addObject();
            para.put("object-id", id);
            para.put("desc", "success");
            para.put("error-code", 0);
            if (vpn != null) {
                para.put("vpnName", vpn);
            }
        });
        return list;
    }

    private static void collect(JsonNode node, Map<String, String> objects) {
        if (node.isArray()) {
            node.forEach(n -> collect(n, objects));
            return;
        }
        if (!node.isObject()) {
            return;
        }
        for (String key : ID_KEYS) {
            if (node.path(key).isValueNode() && !node.path(key).asText().isEmpty()) {
                // the object names its NE: what it holds (rules, interfaces) is part of that NE's command
                String vpn = node.hasNonNull("vpnName") ? node.get("vpnName").asText() : null;
                objects.putIfAbsent(node.get(key).asText() + (vpn == null ? "" : "\u0000" + vpn), vpn);
                return;
            }
        }
        for (String key : ID_LIST_KEYS) {
            if (node.path(key).isArray()) {
                node.get(key).forEach(v -> {
                    if (v.isValueNode()) {
                        objects.putIfAbsent(v.asText(), null);
                    }
                });
            }
        }
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            JsonNode child = fields.next().getValue();
            if (child.isContainerNode()) {
                collect(child, objects);
            }
        }
    }

    private static ArrayNode cleaned(ArrayNode results) {
        results.forEach(r -> {
            String id = r.path("object-id").asText();
            int cut = id.indexOf('\u0000');
            if (cut >= 0) {
                ((ObjectNode) r).put("object-id", id.substring(0, cut));
            }
        });
        return results;
    }

    private static Object neManager(NetworkStore store, Call c) {
        String service = c.path.startsWith("/rest/nemgr_vmf") ? "nemgr_vmf" : "nemgr_v8ptn";
        keep(store, c, service, c.last());
        if ("configEsqmIpFilters".equals(c.last())) {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("retCode", "0");
            answer.put("rtnList", "[]");
            return answer;
        }
        ArrayNode results = cleaned(results(c.body(), c.serverId));
        if (c.last().endsWith("StaticInstance")) {
            // the NE manager's replies on iFIT instances read "Success." (callers compare the text)
            results.forEach(r -> ((ObjectNode) r).put("desc", "Success."));
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.set("result-para", results);
        return answer;
    }

    private static Object ifitOperation(NetworkStore store, Call c) {
        String op = c.var("op");
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ObjectNode output = answer.putObject("output");
        if (op.startsWith("inquire-")) {
            String set = "set-" + op.substring("inquire-".length());
            ArrayNode results = cleaned(results(c.body(), c.serverId));
            List<ObjectNode> kept = store.commands("operations/ifit", set);
            ArrayNode states = output.putArray("states");
            for (JsonNode result : results) {
                String id = result.path("object-id").asText();
                for (int i = kept.size() - 1; i >= 0; i--) {
                    Map<String, String> named = new LinkedHashMap<>();
                    collect(kept.get(i).path("body"), named);
                    if (named.keySet().stream().anyMatch(k -> k.startsWith(id))) {
                        states.addObject().put("objectId", id).set("config", kept.get(i).path("body"));
                        break;
                    }
                }
            }
            output.putObject("resultInfo").set("result-para", results);
            return answer;
        }
        keep(store, c, "operations/ifit", op);
        ArrayNode results = cleaned(results(c.body(), c.serverId));
        if ("esqm-vpn-sampling".equals(op)) {
            output.set("resultInfo", results);
        } else {
            output.putObject("resultInfo").set("result-para", results);
        }
        return answer;
    }

    /**
     * A message for a controller (MessageRequest {nativeId, method, url, payload}): the controllers are played by
     * this same host, so the inner request is sent to it over loopback; the answer is {"responseCode", "response"}.
     */
    private static ObjectNode forward(NetworkStore store, JsonNode message) {
        if (store.byId("systems", message.path("nativeId").asText()) == null) {
            throw new Refusal(404, "no controller " + message.path("nativeId").asText());
        }
        RestfulParametes params = new RestfulParametes();
        if (message.hasNonNull("payload")) {
            params.setRawData(message.get("payload").asText());
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        try {
            RestfulResponse inner = HttpRestful.send(message.path("method").asText("POST"),
                message.path("url").asText(), params, null);
            answer.put("responseCode", inner.getStatus());
            answer.put("response", inner.getResponseContent());
        } catch (ServiceException e) {
            answer.put("responseCode", 503);
            answer.put("response", e.getMessage());
        }
        return answer;
    }

    // ---- collection manager ----

    private static void registerCollection(StandInDispatcher d, NetworkStore store) {
        d.route("POST", UNI + "/v2/collector-instance", c -> {
            ObjectNode instance = c.body().deepCopy();
            instance.remove("id");
            store.add("collectorInstances", instance);
            return operResult(true, instance.path("id").asText(), "taskId");
        });
        d.route("GET", UNI + "/v2/collector-instance/{id}/status", c -> {
            ObjectNode instance = store.byId("collectorInstances", c.var("id"));
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("taskId", c.var("id"));
            answer.put("status", instance == null ? "FAILED" : "FINISHED");
            return answer;
        });
        // the service removes an instance with GET or DELETE on its path
        StandInDispatcher.Handler removeInstance = c -> operResult(
            store.remove("collectorInstances", r -> c.var("id").equals(NetworkStore.id(r))), c.var("id"), "taskId");
        d.route("GET", UNI + "/v2/collector-instance/{id}", removeInstance);
        d.route("DELETE", UNI + "/v2/collector-instance/{id}", removeInstance);

        d.route("POST", UNI + "/v3/collection", c -> {
            ObjectNode collection = c.body().deepCopy();
            collection.remove("id");
            store.add("collections", collection);
            return operResult(true, collection.path("id").asText(), "instanceId");
        });
        d.route("GET", UNI + "/v3/collection/{id}/status", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("status", store.byId("collections", c.var("id")) == null ? "FAILED" : "RUNNING");
            return answer;
        });
        d.route("GET", UNI + "/v3/collection/{id}/status/all", c -> {
            ObjectNode collection = store.byId("collections", c.var("id"));
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("status", collection == null ? "FAILED" : "RUNNING");
            answer.set("list", details(collection));
            return answer;
        });
        d.route("GET", UNI + "/v3/collection/{id}/status/detail-all",
            c -> details(store.byId("collections", c.var("id"))));
        d.route("DELETE", UNI + "/v3/collection/{id}/ne/{ne}/res/{res}", c -> {
            ObjectNode collection = store.byId("collections", c.var("id"));
            boolean removed = false;
            for (JsonNode ne : collection == null ? NetworkStore.MAPPER.createArrayNode()
                : collection.path("neInfos")) {
                if (c.var("ne").equals(ne.path("baseInfo").path("uuid").asText()) && ne.path("resInfos").isArray()) {
                    Iterator<JsonNode> res = ne.get("resInfos").elements();
                    while (res.hasNext()) {
                        if (c.var("res").equals(res.next().path("uuid").asText())) {
                            res.remove();
                            removed = true;
                        }
                    }
                }
            }
            return operResult(removed, c.var("id"), "instanceId");
        });
        d.route("DELETE", UNI + "/v3/collection/{id}/{ne}", c -> {
            ObjectNode collection = store.byId("collections", c.var("id"));
            boolean removed = false;
            if (collection != null && collection.path("neInfos").isArray()) {
                Iterator<JsonNode> nes = collection.get("neInfos").elements();
                while (nes.hasNext()) {
                    if (c.var("ne").equals(nes.next().path("baseInfo").path("uuid").asText())) {
                        nes.remove();
                        removed = true;
                    }
                }
            }
            return operResult(removed, c.var("id"), "instanceId");
        });
    }

    private static ObjectNode operResult(boolean ok, String id, String idKey) {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("status", ok);
        answer.put(idKey, id);
        answer.put("errorCode", ok ? "0" : "404");
        answer.put("errorMsg", ok ? "" : "not found: " + id);
        return answer;
    }

    /** One RUNNING detail per resource of the collection; an NE collected without resources is one itself. */
    private static ArrayNode details(ObjectNode collection) {
        ArrayNode list = NetworkStore.MAPPER.createArrayNode();
        if (collection != null) {
            for (JsonNode ne : collection.path("neInfos")) {
                for (JsonNode res : ne.path("resInfos").size() > 0 ? ne.path("resInfos")
                    : NetworkStore.MAPPER.createArrayNode().add(ne.path("baseInfo"))) {
                    list.addObject().put("uuid", res.path("uuid").asText()).put("status", "RUNNING")
                        .put("errorCode", "0").put("errorMsg", "");
                }
            }
        }
        return list;
    }

    // ---- probe manager ----

    private static void registerProbes(StandInDispatcher d, NetworkStore store) {
        d.route("GET", PROBE + "/probemgr/onlineProbes", c -> page(store, "probes", c));
        d.route("GET", PROBE + "/probemgr/onlineProbeAndifs", c -> page(store, "probeInterfaces", c));
        d.route("GET", PROBE + "/probeattachmgr/NqaServers", c -> page(store, "nqaServers", c));
        d.route("GET", PROBE + "/probemgr/probeInterface", c -> NetworkStore.array(store.find("probeInterfaces",
            r -> NetworkStore.matches(r, "probeId", c.param("probeId")))));
        d.route("POST", PROBE + "/taskexecutor/batchExecute", c -> {
            JsonNode tasks = c.body().isArray() ? c.body() : NetworkStore.MAPPER.createArrayNode().add(c.body());
            for (JsonNode task : tasks) {
                store.keepCommand("probemgr", "batchExecute", task.path("originalObjs").path("probeId").asText(null),
                    task);
            }
            // the call-backs run after this answer has gone out, outside the store's lock
            CALLBACKS.schedule(() -> reportTasks(store, tasks), 1, TimeUnit.SECONDS);
            ObjectNode answer = InventoryStandIns.ok();
            answer.put("count", tasks.size());
            return answer;
        });
    }

    /**
     * As the probe manager does once it has run the tasks: the tasks of a known probe are reported done at their
     * okUrl (?taskIds=[..], one call per okUrl), the others failed at their failUrl (?taskId=..&errorMsg=..).
     */
    private static void reportTasks(NetworkStore store, JsonNode tasks) {
        Map<String, ArrayNode> done = new LinkedHashMap<>();
        List<JsonNode> failed = new ArrayList<>();
        synchronized (store) {
            for (JsonNode task : tasks) {
                String probe = task.path("originalObjs").path("probeId").asText();
                if (store.find("probes", p -> probe.equals(p.path("probeId").asText(NetworkStore.id(p)))).isEmpty()) {
                    failed.add(task);
                } else {
                    done.computeIfAbsent(task.path("okUrl").asText(), u -> NetworkStore.MAPPER.createArrayNode())
                        .add(task.path("taskId").asInt());
                }
            }
        }
        for (JsonNode task : failed) {
            RestfulParametes params = new RestfulParametes();
            params.put("taskId", task.path("taskId").asText());
            params.put("errorMsg", "probe " + task.path("originalObjs").path("probeId").asText() + " is not online");
            callBack(task.path("failUrl").asText(null), params);
        }
        done.forEach((url, ids) -> {
            RestfulParametes params = new RestfulParametes();
            params.put("taskIds", ids.toString());
            callBack(url, params);
        });
    }

    private static void callBack(String url, RestfulParametes params) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            HttpRestful.send("POST", url, params, null);
        } catch (ServiceException e) {
            LOGGER.warn("probe manager call-back {} failed: {}", url, e.getMessage());
        }
    }

    /** The "page" parameter (JSON): qryParaMap (non-empty values contained in the field), index and size. */
    private static ObjectNode page(NetworkStore store, String collection, Call c) {
        JsonNode page = c.jsonParam("page");
        JsonNode filter = page == null ? null : page.path("qryParaMap");
        List<ObjectNode> rows = store.find(collection, r -> {
            if (filter == null || !filter.isObject()) {
                return true;
            }
            Iterator<Map.Entry<String, JsonNode>> fields = filter.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();
                String want = entry.getValue().asText("").toLowerCase(Locale.ROOT);
                // a JSON list of values (e.g. probeInterfaceId "[11,12]") matches a row holding one of them
                if (want.startsWith("[") && want.endsWith("]")) {
                    String have = r.path(entry.getKey()).asText().toLowerCase(Locale.ROOT);
                    if (!Arrays.asList(want.substring(1, want.length() - 1).replace("\"", "").split("\\s*,\\s*"))
                        .contains(have)) {
                        return false;
                    }
                    continue;
                }
                if (!want.isEmpty() && !r.path(entry.getKey()).asText().toLowerCase(Locale.ROOT).contains(want)) {
                    return false;
                }
            }
            return true;
        });
        int size = page == null ? 0 : page.path("recNumPerPage").asInt(0);
        int index = page == null ? 1 : Math.max(1, page.path("pageIndex").asInt(page.path("curPageIndex").asInt(1)));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("pageIndex", index);
        answer.put("curPageIndex", index);
        answer.put("recNumPerPage", size);
        answer.put("recordSum", rows.size());
        answer.set("curPageViewList", NetworkStore.array(NetworkStore.page(rows, (index - 1) * Math.max(size, 0),
            size)));
        if (page != null && page.has("qryParaMap")) {
            answer.set("qryParaMap", page.get("qryParaMap"));
        }
        return answer;
    }
}
