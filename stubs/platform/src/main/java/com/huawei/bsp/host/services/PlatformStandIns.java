/*
 * Stand-ins for the platform services the service calls, answered from the network store:
 * - licence server (/rest/plat/license/**) and the licensed-domain query of the system configuration
 *   (/rest/uTraffic/svc-sysconfig/v1/license/domain/query): always refuse (403), so every licence check stays in
 *   force;
 * - users and regions (/rest/plat/uam/v1/_users/{id}, /regions/{id}, /ex/users/admuser) from the collections
 *   "users" and "regions";
 * - secondary authentication (/rest/plat/secondaryauth/v1/auth): POST answers REQIRE for the operations listed in
 *   the collection "secondaryAuthOperations" (operationType, operationName) and EXEMPT otherwise; PUT decrypts the
 *   credential with the platform's CipherManager and compares it with the user's "password" (empty answer: passed);
 * - id generation (/rest/utrafficinvidgenservice/v3/ids; a controller's /rest/v1/performance/inventory/idmapping,
 *   {uuid: long id}): gives each uuid a long id, kept in "longIds";
 * - system configuration (/rest/utraffic/svc-sysconfig/v1/paraconfig, /rest/utraffic/srv/sysconfig/...) from
 *   "sysconfig" rows {fun, name, value} and "reportConfig" rows {user, type, value}, "ftpConfig";
 * - NE access parameters: /rest/agentintegrateservice/v1/em/resource/commuparam ("neCommParams" by resourceID),
 *   /rest/emvpndriverservice/.../commpara/getcommunicationspara ("devComms" by neId), /rest/svc/neam/v2/nes/{id}
 *   ("neamNes"), /rest/mrb/v1/getrestgroupinfo (groupmap of the "mrbGroups" rows {procId, procHandle, group});
 * - KPI training task status (/rest/anlydiagnoseservice/v1/kpitrain/gettask: the last "kpiTrainTasks" row), VPN
 *   event clean-up (/rest/anlyissueservice/v1/issue-detail/cleanvpnevent, kept);
 * - calculator (/rest/utraffic/svc-calculator/v1/datatime/resspecid/{id}/period/{minutes}): the latest "time" of
 *   the "performance" rows of that resource type (resSpecId) and period (in seconds in the rows);
 * - monitor instances (/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance[/save|/delete|/list]):
 *   kept in "monitorInstances";
 * - analytics engine configuration (/rest/odae/v2/configmgr/configs kept in "odaeConfigs";
 *   /rest/odae/v2/pipelinemgr/applications/pipeline/macro from "odaeMacros" rows {appName, pipelineName, macro,
 *   value}).
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.host.services.StandInDispatcher.Call;
import com.huawei.bsp.host.services.StandInDispatcher.Refusal;

import java.util.List;

/**
 * Registers the platform routes on the dispatcher, which calls register once from its constructor,
 * and answers each route from the shared network store. Every route here is added with route
 * rather than routeUnlocked, so each handler runs while the dispatcher holds the store's lock;
 * this is why the look-up then add in longId gives a uuid only one long id even when calls
 * overlap. A handler returns a string, which is written as raw UTF-8 text, or a JSON node, which
 * is serialized. It can also throw Refusal, whose status and body become the answer, and any other
 * runtime failure becomes a 400. The found helper turns a missing record into a 404 naming the
 * path's last segment. Filtering goes through the store's matches helpers, so a query parameter
 * that is not given matches every row.
 */
final class PlatformStandIns {
    private static final String SYSCONFIG = "/rest/utraffic/svc-sysconfig/v1";

    private static final String MONITORS = "monitorInstances";

    private static final String MONITOR = "/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance";

    private PlatformStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        StandInDispatcher.Handler refuse = c -> {
            ObjectNode body = NetworkStore.MAPPER.createObjectNode();
            body.put("errorCode", "403");
            body.put("errorMsg", "no licence");
            throw new Refusal(403, body);
        };
        d.route("*", "/rest/plat/license/**", refuse);
        d.route("*", "/rest/uTraffic/svc-sysconfig/v1/license/**", refuse);
        d.route("*", SYSCONFIG + "/license/**", refuse);

        d.route("GET", "/rest/plat/uam/v1/_users/{id}", c -> {
            ObjectNode user = ((ObjectNode) found(store.byId("users", c.var("id")), c)).deepCopy();
            user.remove("password");
            return user;
        });
        d.route("GET", "/rest/plat/uam/v1/regions/{id}", c -> found(store.byId("regions", c.var("id")), c));
        d.route("GET", "/rest/plat/uam/v1/ex/users/admuser", c -> {
            List<ObjectNode> admins = store.find("users", u -> u.path("admin").asBoolean(false));
            if (admins.isEmpty()) {
                throw new Refusal(404, "no administrator");
            }
            return admins.get(0).path("name").asText(NetworkStore.id(admins.get(0)));
        });
        d.route("POST", "/rest/plat/secondaryauth/v1/auth", c -> {
            JsonNode req = c.body();
            boolean required = !store.find("secondaryAuthOperations",
                o -> o.path("operationType").asText().equals(req.path("operationType").asText())
                    && o.path("operationName").asText().equals(req.path("operationName").asText())).isEmpty();
            return required ? "REQIRE" : "EXEMPT";
        });
        d.route("PUT", "/rest/plat/secondaryauth/v1/auth", c -> secondAuth(store, c));

        d.route("GET", "/rest/utrafficinvidgenservice/v3/ids", c -> longIds(store, c));
        d.route("POST", "/rest/utrafficinvidgenservice/v3/ids", c -> longIds(store, c));

        d.route("POST", "/rest/v1/performance/inventory/idmapping", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            for (JsonNode uuid : c.body()) {
                answer.put(uuid.asText(), longId(store, uuid.asText()));
            }
            return answer;
        });

        d.route("GET", SYSCONFIG + "/paraconfig", c -> {
            ArrayNode list = NetworkStore.MAPPER.createArrayNode();
            store.find("sysconfig", r -> NetworkStore.matches(r, "name", c.param("name"))
                && (c.param("fun") == null || !r.has("fun") || NetworkStore.matches(r, "fun", c.param("fun"))))
                .forEach(r -> list.add(NetworkStore.select(r, List.of("name", "value"))));
            return list;
        });
        d.route("POST", "/rest/utraffic/srv/sysconfig/report/select", c -> {
            List<ObjectNode> rows = store.find("reportConfig", r -> NetworkStore.matches(r, "type",
                c.param("type")) && (!r.has("user") || NetworkStore.matches(r, "user", c.param("user"))));
            return rows.isEmpty() ? "" : rows.get(0).path("value").asText();
        });
        d.route("*", "/rest/utraffic/srv/sysconfig/ftpconfig/getFTPAttr", c -> {
            List<ObjectNode> rows = store.all("ftpConfig");
            return rows.isEmpty() ? NetworkStore.MAPPER.createObjectNode() : rows.get(0);
        });

        d.route("POST", "/rest/agentintegrateservice/v1/em/resource/commuparam", c -> {
            JsonNode ids = c.body().get("resourceID");
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.set("neCommParamList", NetworkStore.array(store.find("neCommParams",
                r -> NetworkStore.matches(r, "resourceID", ids))));
            return answer;
        });
        d.route("POST", "/rest/emvpndriverservice/{driver}/v1/commpara/getcommunicationspara", c -> {
            JsonNode ids = c.body().get("nelist");
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.set("devCommList", NetworkStore.array(store.find("devComms", r -> NetworkStore.matches(r, "neId",
                ids))));
            answer.putObject("errResult").put("errCode", 0);
            return answer;
        });
        d.route("GET", "/rest/svc/neam/v2/nes/{id}", c -> found(store.byId("neamNes", c.var("id")), c));
        d.route("GET", "/rest/mrb/v1/getrestgroupinfo", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            ObjectNode map = answer.putObject("groupmap");
            for (ObjectNode g : store.all("mrbGroups")) {
                ObjectNode proc = map.has(g.path("procId").asText()) ? (ObjectNode) map.get(g.path("procId").asText())
                    : map.putObject(g.path("procId").asText());
                proc.put(g.path("procHandle").asText(), g.path("group").asText());
            }
            return answer;
        });
        d.route("GET", "/rest/anlydiagnoseservice/v1/kpitrain/gettask", c -> {
            List<ObjectNode> tasks = store.all("kpiTrainTasks");
            if (tasks.isEmpty()) {
                throw new Refusal(404, "no KPI training task");
            }
            return String.valueOf(tasks.get(tasks.size() - 1).path("status").asInt());
        });
        d.route("*", "/rest/anlyissueservice/v1/issue-detail/cleanvpnevent", c -> {
            store.keepCommand("anlyissue", "cleanvpnevent", null, c.body());
            return InventoryStandIns.ok();
        });
        d.route("GET", "/rest/utraffic/svc-calculator/v1/datatime/resspecid/{id}/period/{period}", c -> {
            long latest = 0;
            long minutes = Long.parseLong(c.var("period"));
            // rows give their period in seconds, the calculator is asked in minutes
            for (ObjectNode row : store.find("performance", r -> NetworkStore.matches(r, "resSpecId", c.var("id"))
                && (!r.has("period") || r.path("period").asLong() == minutes * 60))) {
                latest = Math.max(latest, row.path("time").asLong());
            }
            return String.valueOf(latest);
        });

        d.route("POST", MONITOR + "/save", c -> saveMonitors(store, c.body()));
        d.route("PUT", MONITOR, c -> saveMonitors(store, c.body()));
        d.route("POST", MONITOR + "/delete", c -> {
            JsonNode cond = c.body();
            int before = store.all(MONITORS).size();
            store.remove(MONITORS, r -> monitorMatches(r, cond));
            ObjectNode answer = InventoryStandIns.ok();
            answer.put("count", before - store.all(MONITORS).size());
            return answer;
        });
        d.route("POST", MONITOR + "/list", c -> {
            JsonNode cond = c.body();
            List<ObjectNode> rows = store.find(MONITORS, r -> monitorMatches(r, cond));
            int size = cond.path("numPerpage").asInt(0);
            ArrayNode list = NetworkStore.array(NetworkStore.page(rows,
                Math.max(0, cond.path("curPage").asInt(1) - 1) * size, size));
            ObjectNode answer = InventoryStandIns.ok();
            answer.set("data", list);
            answer.put("total", rows.size());
            return answer;
        });

        d.route("PUT", "/rest/odae/v2/configmgr/configs", c -> {
            ObjectNode config = c.body().isObject() ? (ObjectNode) c.body().deepCopy()
                : NetworkStore.MAPPER.createObjectNode().put("text", c.text());
            store.add("odaeConfigs", config);
            return InventoryStandIns.ok();
        });
        d.route("GET", "/rest/odae/v2/pipelinemgr/applications/pipeline/macro", c -> {
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            ObjectNode data = answer.putObject("data");
            store.find("odaeMacros", r -> NetworkStore.matches(r, "appName", c.param("appName"))
                && NetworkStore.matches(r, "pipelineName", c.param("pipelineName")))
                .forEach(r -> data.putObject(r.path("macro").asText()).put("value", r.path("value").asText()));
            return answer;
        });
    }

    private static Object found(ObjectNode record, Call c) {
        if (record == null) {
            throw new Refusal(404, "no " + c.last());
        }
        return record;
    }

    private static Object secondAuth(NetworkStore store, Call c) {
        JsonNode credit = c.body().path("authCredit");
        List<ObjectNode> users = store.find("users", u -> u.path("name").asText().equals(
            credit.path("userName").asText()));
        if (users.isEmpty()) {
            return "user not found";
        }
        try {
            char[] plain = CipherManager.getInstance().decrypt(credit.path("value").asText().toCharArray(),
                KeyType.LOCAL, "common_local");
            return users.get(0).path("password").asText().equals(new String(plain)) ? "" : "wrong password";
        } catch (CipherException e) {
            return "credential cannot be read";
        }
    }

    /** uuids (comma separated) -> {"ids": [{"uuid", "longid"}]}; a uuid keeps its long id. */
    private static ObjectNode longIds(NetworkStore store, Call c) {
        String uuids = c.param("uuids") != null ? c.param("uuids") : c.body().path("uuids").asText("");
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode ids = answer.putArray("ids");
        for (String uuid : InventoryStandIns.fieldList(uuids)) {
            ids.addObject().put("uuid", uuid).put("longid", longId(store, uuid));
        }
        return answer;
    }

    /** The long id of a uuid, given once and kept in "longIds". */
    private static String longId(NetworkStore store, String uuid) {
        ObjectNode kept = store.byId("longIds", uuid);
        if (kept == null) {
            kept = NetworkStore.MAPPER.createObjectNode();
            kept.put("id", uuid);
            kept.put("longid", String.valueOf(store.nextNumber()));
            store.add("longIds", kept);
        }
        return kept.path("longid").asText();
    }

    /** {"<status>": [MonitorInstance]} or a list: added, or replacing the instance of the same resUuid. */
    private static ObjectNode saveMonitors(NetworkStore store, JsonNode body) {
        ArrayNode instances = NetworkStore.MAPPER.createArrayNode();
        if (body.isArray()) {
            instances.addAll((ArrayNode) body);
        } else {
            body.elements().forEachRemaining(v -> {
                if (v.isArray()) {
                    instances.addAll((ArrayNode) v);
                }
            });
        }
        for (JsonNode one : instances) {
            if (one.isObject()) {
                String uuid = one.path("resUuid").asText();
                store.remove(MONITORS, r -> r.path("resUuid").asText().equals(uuid));
                store.all(MONITORS).add((ObjectNode) one.deepCopy());
            }
        }
        ObjectNode answer = InventoryStandIns.ok();
        answer.put("count", instances.size());
        return answer;
    }

    /** MonitorInstanceCondition: uuidList, devIdList, showName, neName, neIp, status, period (given ones). */
    private static boolean monitorMatches(JsonNode record, JsonNode cond) {
        if (cond.path("uuidList").isArray() && !NetworkStore.matches(record, "resUuid", cond.get("uuidList"))) {
            return false;
        }
        if (cond.path("devIdList").isArray() && cond.get("devIdList").size() > 0
            && !NetworkStore.matches(record, "neId", cond.get("devIdList"))) {
            return false;
        }
        for (String key : new String[] {"showName", "neName", "neIp", "status", "period", "collectType"}) {
            if (cond.hasNonNull(key) && !cond.get(key).asText().isEmpty()
                && !NetworkStore.matches(record, key, cond.get(key))) {
                return false;
            }
        }
        return true;
    }
}
