/*
 * Stand-ins for the inventory services the service reads its network from, answered from the network store (one
 * collection per resource type, by the name the service asks for; relations in "<type>.relations" collections with
 * src_uuid / dst_uuid, or in a collection named by the relation type with source_Instance_Id / target_Instance_Id):
 * - performance inventory (/rest/perfinvolapanlyservice): v1 invdata (GET query, resource spec ALL: of all types;
 *   PUT / POST write rows, a row with only a dsrcResID by that id, a Subnet row also with the model's id, name,
 *   parentId; DELETE removes the rows whose id or dsrcResID is in uuidList), invcount, reldata,
 *   analyzer/inventory/push (kept), v2 inventory/query, v2 invdata/query;
 * - resource store (/rest/resource/v3): instances of a type (GET with filter, POST action/query), relations, gremlin
 *   (g.V(ids).hasLabel(type) followed along outE().has('relationName', rel).inV() steps over the collection of the
 *   relation, source_Instance_Id to target_Instance_Id; the vertices of the paths of the types asked for);
 * - analytics model (/rest/anlymodelservice/v1): res/inventory with its filter expressions (Res.prop == "v" ||
 *   Res.prop != "v" && Res.prop is null ...), paging and total count; flows/paths and flows/invs (the "flowPaths"
 *   rows of the resource type passing the filter in the time range); automonitor/flow-count ("dynamicFlows");
 *   metrics/action keeps the subscription, its result lists no failed metric;
 * - VPNs: SRv6 locators of NEs (restconf query-locators-by-nes, "locators"), the tunnels of a VPN between two NEs
 *   (restconf l3vpn / l2evpn query-vpn-tunnel-info, "tunnels"), VPN services of the controller (restconf l3vpn-svc /
 *   l2evpn-svc data, "vpns" and "vpnNodes"; the underlay VPN API's retrieve-vpnnodes and composedvpnbriefs/{id} with
 *   the VPN's access points and nodes),
 *   tunnels between two interfaces (/rest/vpnrfsfulfillmentservice queryL3vpnTnlList / TunnelInfoList), the switch
 *   history of a tunnel ("tunnelSwitchHistory"), the path of a tunnel at a time (/rest/anlyidn5gservice/v1/tunnelpath,
 *   "tunnelPathHistory");
 * - uuids by rmUID (/rest/nbiinventoryservice, "rmuids"), NE communication parameters
 *   (/rest/neresmgmtservice/v1/necommuparams, "neCommuParams");
 * - inventory collector (/rest/trafficinvcollectorservice/v1): inv/data adds, updates or deletes rows of a resource
 *   type; healthcheck; subscribe and sync/progress are kept.
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.StandInDispatcher.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InventoryStandIns {
    private static final String PERF = "/rest/perfinvolapanlyservice";

    private static final Pattern QUOTED_ID = Pattern.compile("['\"]([^'\"]+)['\"]");

    private InventoryStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        d.route("GET", PERF + "/v1/invdata/solutiontype/{st}/resspec/{type}", c -> invData(store, c));
        d.route("PUT", PERF + "/v1/invdata/solutiontype/{st}/resspec/{type}", c -> write(store, c));
        d.route("POST", PERF + "/v1/invdata/solutiontype/{st}/resspec/{type}", c -> write(store, c));
        d.route("DELETE", PERF + "/v1/invdata/solutiontype/{st}/resspec/{type}", c -> {
            List<String> ids = strings(c.jsonParam("uuidList"));
            ObjectNode answer = ok();
            answer.put("deleted", store.remove(c.var("type"), r -> ids.contains(NetworkStore.id(r))
                || ids.contains(r.path("dsrcResID").asText(null))));
            return answer;
        });
        d.route("GET", PERF + "/v1/invcount/solutiontype/{st}/resspec/{type}", c -> {
            ObjectNode answer = ok();
            answer.put("totalRecords", perfRows(store, c).size());
            return answer;
        });
        d.route("GET", PERF + "/v1/reldata/resspec/{type}", c -> relData(store, c));
        d.route("POST", PERF + "/v1/analyzer/inventory/push", c -> push(store, c));
        d.route("POST", PERF + "/v2/inventory/query", c -> inventoryQuery(store, c));
        d.route("POST", PERF + "/v2/invdata/query", c -> invDataQuery(store, c));
        d.route("GET", "/rest/resource/v3/instances/relations/{type}", c -> rssRelations(store, c));
        d.route("GET", "/rest/resource/v3/instances/{type}", c -> rss(store, c.var("type"),
            fieldList(c.param("fields")), c.jsonParam("filter"), c.intParam("limit", 0)));
        d.route("POST", "/rest/resource/v3/instances/{type}/action/query", c -> rss(store, c.var("type"),
            strings(c.body().get("fields")), c.body().get("filter"), 0));
        d.route("POST", "/rest/resource/v3/gremlin", c -> gremlin(store, c));
        d.route("POST", "/rest/anlymodelservice/v1/res/inventory", c -> modelInventory(store, c));

        d.route("POST", "/restconf/operations/huawei-nce-segment-routing-ipv6:query-locators-by-nes",
            c -> locators(store, c));
        StandInDispatcher.Handler tunnels = c -> vpnTunnels(store, c);
        d.route("POST", "/restconf/v1/operations/huawei-nce-l3vpn-svc:query-vpn-tunnel-info", tunnels);
        d.route("POST", "/restconf/v1/operations/huawei-nce-l2evpn-svc:query-vpn-tunnel-info", tunnels);
        d.route("GET", "/restconf/v1/data/huawei-nce-l3vpn-svc:l3vpn-svcs/l3vpn-svc/{id}",
            c -> vpnService(store, c.var("id"), "huawei-nce-l3vpn-svc:l3vpn-svc", "vpn-nodes", "vpn-node"));
        d.route("GET", "/restconf/v1/data/huawei-nce-l2evpn-svc:l2evpn-svcs/l2evpn-svc/{id}",
            c -> vpnService(store, c.var("id"), "huawei-nce-l2evpn-svc:l2evpn-svc", "evpl-nodes", "evpl-node"));
        d.route("POST", "/rest/nbiinventoryservice/v1/action/get-uuid-by-rmuid", c -> uuidByRmuid(store, c));
        d.route("POST", "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes", c -> {
            JsonNode vpn = c.body().get("composedVPNId");
            List<ObjectNode> nodes = store.find("vpnNodes", n -> vpn == null
                || NetworkStore.matches(n, "composedVpnId", vpn) || NetworkStore.matches(n, "vpnId", vpn));
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.set("vpnNodeList", NetworkStore.array(NetworkStore.page(nodes, c.intParam("offset", 0),
                c.intParam("limit", 0))));
            answer.put("total", nodes.size());
            return answer;
        });
        d.route("GET", "/rest/underlayvpnapiservice/v1/vpn/composedvpnbriefs/{id}", c -> {
            ObjectNode vpn = store.byId("vpns", c.var("id"));
            if (vpn == null) {
                throw new StandInDispatcher.Refusal(404, "no composed VPN " + c.var("id"));
            }
            return UnderlayVpnStandIns.detail(store, vpn);
        });
        d.route("POST", "/rest/vpnrfsfulfillmentservice/v1/rfsservice/l3vpn/queryL3vpnTnlList",
            c -> vpnPaths(store, c));
        d.route("POST", "/rest/vpnrfsfulfillmentservice/v1/rfsservice/l3vpn/queryL3vpnTunnelInfoList",
            c -> vpnPaths(store, c));
        d.route("POST", "/rest/vpnrfsfulfillmentservice/v1/tunnel/query-switch-result-in-history", c -> {
            JsonNode req = c.body();
            long time = req.path("time").asLong(Long.MAX_VALUE);
            ObjectNode latest = null;
            for (ObjectNode row : store.find("tunnelSwitchHistory", r -> NetworkStore.matches(r, "tunnelTrailOid",
                req.get("tunnelTrailOid")) && r.path("time").asLong() <= time)) {
                latest = latest == null || row.path("time").asLong() > latest.path("time").asLong() ? row : latest;
            }
            return latest == null ? NetworkStore.MAPPER.createObjectNode() : latest;
        });
        d.route("POST", "/rest/anlyidn5gservice/v1/tunnelpath", c -> tunnelPath(store, c));
        d.route("POST", "/rest/anlymodelservice/v1/flows/paths", c -> flowPaths(store, c.body()));
        d.route("POST", "/rest/anlymodelservice/v1/flows/invs", c -> flowInvs(store, c.body()));
        d.route("GET", "/rest/anlymodelservice/v1/automonitor/flow-count", c -> String.valueOf(store.find(
            "dynamicFlows", r -> !r.has("solution") || NetworkStore.matches(r, "solution", c.param("solution")))
            .size()));
        d.route("POST", "/rest/anlymodelservice/v1/metrics/action", c -> {
            ObjectNode kept = store.keepCommand("anlymodel", "metrics/" + c.param("action-id"), null, c.body());
            return NetworkStore.MAPPER.createObjectNode().put("taskId", kept.path("id").asText());
        });
        d.route("GET", "/rest/anlymodelservice/v1/metrics/action/result", c -> {
            if (store.byId(NetworkStore.COMMANDS, c.param("taskId")) == null) {
                throw new StandInDispatcher.Refusal(404, "no task " + c.param("taskId"));
            }
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("taskId", c.param("taskId"));
            answer.putArray("metricResList");
            return answer;
        });
        d.route("POST", "/rest/trafficinvcollectorservice/v1/inv/data", c -> collectorInvData(store, c.body()));
        d.route("GET", "/rest/trafficinvcollectorservice/v1/healthcheck", c -> ok().put("status", "healthy"));
        d.route("POST", "/rest/trafficinvcollectorservice/v1/inv/action/subscribe", c -> {
            store.keepCommand("trafficinvcollector", "subscribe", null, c.body());
            return ok();
        });
        d.route("POST", "/rest/trafficinvcollectorservice/v1/collectors/action/sync/progress", c -> {
            store.keepCommand("trafficinvcollector", "sync/progress", null, c.body());
            return ok();
        });
        d.route("GET", "/rest/neresmgmtservice/v1/necommuparams", c -> {
            List<String> ids = fieldList(c.param("nativeids"));
            String type = c.param("commuparam-type");
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.set("neCommuParams", NetworkStore.array(store.find("neCommuParams",
                r -> (ids.isEmpty() || ids.contains(r.path("neNativeId").asText()))
                    && (type == null || type.equalsIgnoreCase(r.path("commuParamType").asText())))));
            return answer;
        });
    }

    /**
     * {vpnId, ingressLtpId, egressLtpId} -> the "tunnels" of the VPN between the two interfaces, as
     * {"pathList": [{"tunnelIds"}], "tunnelTrailInfoList": [{"tunnelIds", "tunnelTrailInfo": {"tunnelInstanceIds"}}]}.
     */
    private static ObjectNode vpnPaths(NetworkStore store, Call c) {
        JsonNode req = c.body();
        ArrayNode ids = NetworkStore.MAPPER.createArrayNode();
        store.find("tunnels", t -> NetworkStore.matches(t, "vpnId", req.get("vpnId"))
            && (!t.has("ingressLtpId") || NetworkStore.matches(t, "ingressLtpId", req.get("ingressLtpId")))
            && (!t.has("egressLtpId") || NetworkStore.matches(t, "egressLtpId", req.get("egressLtpId"))))
            .forEach(t -> ids.add(NetworkStore.id(t)));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode paths = answer.putArray("pathList");
        ArrayNode trails = answer.putArray("tunnelTrailInfoList");
        if (ids.size() > 0) {
            paths.addObject().set("tunnelIds", ids);
            ObjectNode trail = trails.addObject();
            trail.set("tunnelIds", ids);
            trail.putObject("tunnelTrailInfo").set("tunnelInstanceIds", ids);
        }
        return answer;
    }

    /**
     * tunnelId (the tunnel's id or its long id from the id generation) and time: the "tunnelPaths" of the latest
     * "tunnelPathHistory" row of that tunnel at or before the time.
     */
    private static ObjectNode tunnelPath(NetworkStore store, Call c) {
        String asked = c.param("tunnelId");
        List<String> ids = new ArrayList<>();
        ids.add(asked);
        store.find("longIds", r -> r.path("longid").asText().equals(asked)).forEach(r -> ids.add(NetworkStore.id(r)));
        long time = c.param("time") == null ? Long.MAX_VALUE : Long.parseLong(c.param("time").trim());
        ObjectNode latest = null;
        for (ObjectNode row : store.find("tunnelPathHistory", r -> ids.contains(r.path("tunnelId").asText())
            && r.path("time").asLong() <= time)) {
            latest = latest == null || row.path("time").asLong() > latest.path("time").asLong() ? row : latest;
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("tunnelId", asked);
        answer.set("tunnelPaths", latest == null ? NetworkStore.MAPPER.createArrayNode() : latest.path("tunnelPaths"));
        return answer;
    }

    /** The "flowPaths" rows of the request's resource type that pass its filter (properties named by the resource
     * or by the measurable type) and overlap its time range. */
    private static List<ObjectNode> flowRows(NetworkStore store, JsonNode req) {
        String type = req.path("resourceType").asText();
        String measurable = req.path("measurableType").asText("");
        Expression filter = new Expression(measurable.isEmpty() ? req.path("filter").asText("") : req.path("filter")
            .asText("").replaceAll("\\b" + Pattern.quote(measurable) + "\\.", Matcher.quoteReplacement(type + ".")), type);
        long start = req.path("startTime").asLong(Long.MIN_VALUE);
        long end = req.path("endTime").asLong(Long.MAX_VALUE);
        return store.find("flowPaths", r -> (type.isEmpty() || type.equals(r.path("resourceType").asText()))
            && filter.evalBool(r) && r.path("endTime").asLong(Long.MAX_VALUE) >= start
            && r.path("startTime").asLong(Long.MIN_VALUE) <= end);
    }

    private static ObjectNode flowPaths(NetworkStore store, JsonNode req) {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("status", "SUCCESS");
        ArrayNode list = answer.putArray("flowPaths");
        for (ObjectNode row : flowRows(store, req)) {
            ObjectNode one = list.addObject().put("flowId", row.path("flowId").asText(NetworkStore.id(row)));
            one.putArray("flowPathsTimeRange").addObject().put("startTime", row.path("startTime").asLong())
                .put("endTime", row.path("endTime").asLong()).set("flowPath", row.path("flowPath"));
        }
        return answer;
    }

    private static ObjectNode flowInvs(NetworkStore store, JsonNode req) {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("status", "SUCCESS");
        ObjectNode invs = answer.putObject("flowInvs");
        for (String key : new String[] {"nodeIds", "linkIds", "interfaceIds", "flowIds"}) {
            invs.putArray(key);
        }
        for (ObjectNode row : flowRows(store, req)) {
            for (String key : new String[] {"nodeIds", "linkIds", "interfaceIds"}) {
                row.path(key).forEach(v -> addOnce((ArrayNode) invs.get(key), v.asText()));
            }
            addOnce((ArrayNode) invs.get("flowIds"), row.path("flowId").asText(NetworkStore.id(row)));
        }
        return answer;
    }

    private static void addOnce(ArrayNode array, String value) {
        for (JsonNode one : array) {
            if (one.asText().equals(value)) {
                return;
            }
        }
        array.add(value);
    }

    /** InvDataModel {action: add | update | delete, resType, datas: [rows]}: the rows change that resource type. */
    private static ObjectNode collectorInvData(NetworkStore store, JsonNode model) {
        String type = model.path("resType").asText();
        String action = model.path("action").asText("update");
        int count = 0;
        for (JsonNode row : model.path("datas")) {
            if (!row.isObject()) {
                continue;
            }
            String id = NetworkStore.id(row);
            // a row that names only its rssUuid (no id) is the stored row with that rssUuid
            JsonNode rss = id == null ? row.get("rssUuid") : null;
            List<ObjectNode> same = rss == null ? List.of() : store.find(type, r -> rss.equals(r.get("rssUuid")));
            if ("delete".equalsIgnoreCase(action)) {
                store.remove(type, r -> id != null ? id.equals(NetworkStore.id(r)) : same.contains(r));
            } else if (!same.isEmpty()) {
                same.forEach(r -> r.setAll((ObjectNode) row));
            } else {
                store.upsert(type, (ObjectNode) row.deepCopy());
            }
            count++;
        }
        ObjectNode answer = ok();
        answer.put("count", count);
        return answer;
    }

    /**
     * A VPN service of the controller: the "restconf" document of the "vpns" row (as the user gives it, e.g. with
     * endpoints), with its nodes from "vpnNodes" (each with "device-id") when the document has none.
     */
    private static ObjectNode vpnService(NetworkStore store, String id, String root, String nodesKey,
        String nodeKey) {
        ObjectNode vpn = store.byId("vpns", id);
        if (vpn == null) {
            throw new StandInDispatcher.Refusal(404, "no VPN " + id);
        }
        ObjectNode doc = vpn.path("restconf").isObject() ? ((ObjectNode) vpn.get("restconf")).deepCopy()
            : NetworkStore.MAPPER.createObjectNode();
        doc.put("id", id);
        if (!doc.has(nodesKey)) {
            ArrayNode nodes = doc.putObject(nodesKey).putArray(nodeKey);
            for (ObjectNode row : store.find("vpnNodes", n -> id.equals(n.path("vpnId").asText()))) {
                ObjectNode node = row.deepCopy();
                node.remove("vpnId");
                node.put("device-id", row.path("device-id").asText(row.path("neId").asText()));
                nodes.add(node);
            }
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.set(root, doc);
        return answer;
    }

    /** {input: {ne-ids: {ne-id: [{ne-id}]}}} -> the "locators" rows ({ne-id, locator-name, ipv6-prefix, mask}). */
    private static ObjectNode locators(NetworkStore store, Call c) {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode list = answer.putObject("huawei-nce-segment-routing-ipv6:output").putObject("ne-locators")
            .putArray("ne-locator");
        for (JsonNode ne : c.body().path("huawei-nce-segment-routing-ipv6:input").path("ne-ids").path("ne-id")) {
            String id = ne.path("ne-id").asText();
            ObjectNode one = list.addObject().put("ne-id", id);
            one.putObject("locators").set("locators", NetworkStore.array(store.find("locators",
                r -> id.equals(r.path("ne-id").asText()))));
        }
        return answer;
    }

    /** {input: {vpn-id, src-device-id, snk-device-id}} -> the "tunnels" of the VPN between the two NEs. */
    private static ObjectNode vpnTunnels(NetworkStore store, Call c) {
        JsonNode input = c.body().path("input");
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode infos = answer.putObject("output").putArray("tunnelInfos");
        for (ObjectNode tunnel : store.find("tunnels", t -> NetworkStore.matches(t, "vpnId", input.get("vpn-id"))
            && NetworkStore.matches(t, "srcNeId", input.get("src-device-id"))
            && NetworkStore.matches(t, "dstNeId", input.get("snk-device-id")))) {
            infos.addObject().put("tunnelId", NetworkStore.id(tunnel)).put("tunnelType",
                tunnel.path("tunnelType").asText(tunnel.path("type").asText()));
        }
        return answer;
    }

    /**
     * The uuids of the resources whose rmUID the request names (any list of its body: rmuid-values, rmUidValList),
     * from the "rmuids" rows {rmUID, uuid}; answered under each name the callers read.
     */
    private static ObjectNode uuidByRmuid(NetworkStore store, Call c) {
        List<String> rmuids = new ArrayList<>();
        c.body().elements().forEachRemaining(v -> {
            if (v.isArray()) {
                v.forEach(one -> rmuids.add(one.asText()));
            }
        });
        ArrayNode found = NetworkStore.MAPPER.createArrayNode();
        ArrayNode errors = NetworkStore.MAPPER.createArrayNode();
        for (String rmuid : rmuids) {
            List<ObjectNode> rows = store.find("rmuids", r -> rmuid.equals(r.path("rmUID").asText()));
            if (rows.isEmpty()) {
                errors.addObject().put("rmUID", rmuid).put("rmUid", rmuid).put("errorinfo", "not found");
            } else {
                String uuid = rows.get(0).path("uuid").asText();
                found.addObject().put("rmUID", rmuid).put("rmUid", rmuid).put("uuid", uuid);
            }
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.set("rmuid-and-uuid-map", found);
        answer.set("error-rmuid-map", errors);
        answer.set("rmUidAndUuidMap", found);
        answer.set("rmUidAndUuidList", found);
        answer.set("errorRmUidMapList", errors);
        return answer;
    }

    /** The key of a row in an answer keyed by resource id: its id, else its position. */
    private static String key(ObjectNode row, ObjectNode data) {
        String id = NetworkStore.id(row);
        return id != null ? id : String.valueOf(data.size());
    }

    static ObjectNode ok() {
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("errorCode", "0");
        answer.put("errorMsg", "Success");
        return answer;
    }

    // ---- performance inventory ----

    private static List<ObjectNode> perfRows(NetworkStore store, Call c) {
        JsonNode filter = c.jsonParam("filterMap");
        JsonNode like = c.jsonParam("likeFilterMap");
        // resource spec ALL: the rows of every resource type
        List<ObjectNode> rows = new ArrayList<>();
        for (String type : "ALL".equals(c.var("type")) ? new ArrayList<>(store.names()) : List.of(c.var("type"))) {
            rows.addAll(store.find(type, r -> NetworkStore.matchesAll(r, filter) && NetworkStore.containsAll(r, like)));
        }
        JsonNode order = c.jsonParam("orderMap");
        if (order != null && order.isObject() && order.fields().hasNext()) {
            Map.Entry<String, JsonNode> first = order.fields().next();
            Comparator<ObjectNode> cmp = Comparator.comparing(r -> r.path(first.getKey()).asText());
            rows.sort(first.getValue().asText().toLowerCase(Locale.ROOT).startsWith("desc") ? cmp.reversed() : cmp);
        }
        return rows;
    }

    private static ObjectNode invData(NetworkStore store, Call c) {
        List<ObjectNode> rows = perfRows(store, c);
        int size = c.intParam("pageSize", 0);
        List<ObjectNode> page = size > 0 ? NetworkStore.page(rows, c.intParam("pageIndex", 0) * size, size) : rows;
        List<String> props = strings(c.jsonParam("propertyList"));
        ObjectNode answer = ok();
        ObjectNode data = answer.putObject("data");
        for (ObjectNode row : page) {
            data.set(key(row, data), NetworkStore.select(row, props));
        }
        answer.put("totalCount", rows.size());
        answer.put("totalRecords", rows.size());
        return answer;
    }

    /** Rows written by the service (PUT updates, POST adds): merged into the row with the same id / uuid. */
    private static ObjectNode write(NetworkStore store, Call c) {
        int count = 0;
        for (JsonNode row : c.body()) {
            if (row.isObject()) {
                ObjectNode copy = (ObjectNode) row.deepCopy();
                if ("PUT".equals(c.method) && NetworkStore.id(copy) != null
                    && store.byId(c.var("type"), NetworkStore.id(copy)) == null) {
                    continue; // an update names a record: one that does not exist is not made
                }
                String dsrc = copy.path("dsrcResID").asText(null);
                if (NetworkStore.id(copy) == null && dsrc != null) {
                    // a row of a data source, keyed by its dsrcResID; the inventory gives a new one a uuid
                    List<ObjectNode> old = store.find(c.var("type"), r -> dsrc.equals(r.path("dsrcResID").asText(null)));
                    copy.put("uuid", old.isEmpty() ? store.nextId() : NetworkStore.id(old.get(0)));
                }
                // the analytics model reads a subnet's uuid, showName and parentSubnetID as id, name and parentId
                for (String[] model : new String[][] {{"uuid", "id"}, {"showName", "name"}, {"parentSubnetID",
                    "parentId"}}) {
                    if ("Subnet".equals(c.var("type")) && copy.hasNonNull(model[0])) {
                        copy.set(model[1], copy.get(model[0]));
                    }
                }
                store.upsert(c.var("type"), copy);
                count++;
            }
        }
        ObjectNode answer = ok();
        answer.put("count", count);
        return answer;
    }

    private static ObjectNode relData(NetworkStore store, Call c) {
        JsonNode src = c.jsonParam("srcIDList");
        JsonNode dst = c.jsonParam("dstIDList");
        String dstType = c.param("dstResType");
        List<ObjectNode> rows = store.find(c.var("type") + ".relations",
            r -> NetworkStore.matches(r, "src_uuid", src) && NetworkStore.matches(r, "dst_uuid", dst)
                && (dstType == null || NetworkStore.matches(r, "dstResType", dstType)));
        List<String> props = strings(c.jsonParam("propertyList"));
        ObjectNode answer = ok();
        ObjectNode data = answer.putObject("data");
        for (ObjectNode row : rows) {
            ObjectNode out = NetworkStore.select(row, props);
            out.set("src_uuid", row.get("src_uuid"));
            out.set("dst_uuid", row.get("dst_uuid"));
            data.set(key(row, data), out);
        }
        answer.put("totalCount", rows.size());
        return answer;
    }

    /** The service asks for its inventory of the given resource type ids ([3020, 3101]) to be pushed on: kept. */
    private static ObjectNode push(NetworkStore store, Call c) {
        store.keepCommand("perfinvolapanlyservice", "inventory/push", null, c.body());
        ObjectNode answer = ok();
        answer.put("count", c.body().size());
        return answer;
    }

    /** InvQueryRequest {resSpecType, inventoryFields, pageSize, pageToken, filter {propCondList, criteria}}. */
    private static ObjectNode inventoryQuery(NetworkStore store, Call c) {
        JsonNode req = c.body();
        JsonNode filter = req.path("filter");
        List<ObjectNode> rows = store.find(req.path("resSpecType").asText(),
            r -> criteria(r, filter.path("propCondList"), filter.path("criteria").asText(""), "id",
                "invProperty", "values"));
        int size = req.path("pageSize").asInt(0);
        int from = req.path("pageToken").asInt(0);
        List<ObjectNode> page = NetworkStore.page(rows, from, size);
        List<String> fields = strings(req.get("inventoryFields"));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ObjectNode data = answer.putObject("invAddedData");
        for (ObjectNode row : page) {
            ObjectNode out = data.putObject(key(row, data));
            NetworkStore.select(row, fields).fields().forEachRemaining(f -> {
                ArrayNode values = out.putArray(f.getKey());
                if (f.getValue().isArray()) {
                    f.getValue().forEach(v -> values.add(v.asText()));
                } else {
                    values.add(f.getValue().asText());
                }
            });
        }
        answer.putObject("relData");
        answer.put("pageToken", size > 0 && from + size < rows.size() ? String.valueOf(from + size) : null);
        return answer;
    }

    /** {"owner", "resType", "select", "where": {"relation", "filters": [{filterName, columnName, operator,
     * columnValue}]}, "limit", "skip"}. */
    private static ObjectNode invDataQuery(NetworkStore store, Call c) {
        JsonNode req = c.body();
        JsonNode where = req.path("where");
        List<ObjectNode> rows = store.find(req.path("resType").asText(),
            r -> criteria(r, where.path("filters"), where.path("relation").asText(""), "filterName", "columnName",
                "columnValue"));
        int limit = req.path("limit").asInt(0);
        int skip = req.path("skip").asInt(0);
        List<String> select = strings(req.get("select"));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ObjectNode data = answer.putObject("invdata");
        for (ObjectNode row : NetworkStore.page(rows, skip, limit)) {
            data.set(key(row, data), NetworkStore.select(row, select));
        }
        answer.put("pageSize", limit);
        answer.put("mark", limit > 0 && skip + limit < rows.size() ? req.path("resType").asText() + "_"
            + (skip / limit + 1) : "");
        answer.put("totalCount", rows.size());
        return answer;
    }

    /**
     * Evaluates named conditions combined by a relation such as "(a and b)" or "a or b" (no relation: all).
     */
    static boolean criteria(JsonNode row, JsonNode conditions, String relation, String nameKey,
        String fieldKey, String valueKey) {
        List<Boolean> results = new ArrayList<>();
        String expression = relation;
        for (JsonNode cond : conditions) {
            boolean hit = condition(row, cond.path(fieldKey).asText(), cond.path("operator").asText("="),
                cond.get(valueKey));
            results.add(hit);
            String name = cond.path(nameKey).asText("");
            if (!name.isEmpty()) {
                expression = expression.replaceAll("\\b" + Pattern.quote(name) + "\\b", String.valueOf(hit));
            }
        }
        if (expression.isBlank()) {
            return !results.contains(Boolean.FALSE);
        }
        return new Expression(expression.replaceAll("(?i)\\band\\b", "&&").replaceAll("(?i)\\bor\\b", "||"),
            null).evalBool(row);
    }

    static boolean condition(JsonNode row, String field, String operator, JsonNode value) {
        String op = operator.trim().toLowerCase(Locale.ROOT);
        switch (op) {
            case "!=":
            case "<>":
            case "not in":
            case "notin":
                return !NetworkStore.matches(row, field, value);
            case "like":
            case "contains":
                return row.path(field).asText().toLowerCase(Locale.ROOT).contains(
                    (value == null ? "" : value.isArray() && value.size() > 0 ? value.get(0).asText()
                        : value.asText()).replace("%", "").toLowerCase(Locale.ROOT));
            case "is":
            case "is null":
                return row.path(field).isMissingNode() || row.path(field).isNull();
            case "is not null":
                return !(row.path(field).isMissingNode() || row.path(field).isNull());
            case "<":
            case "<=":
            case ">":
            case ">=": {
                JsonNode bound = value != null && value.isArray() ? value.path(0) : value;
                if (bound == null || bound.isMissingNode() || !row.hasNonNull(field)) {
                    return false;
                }
                int cmp = Double.compare(row.path(field).asDouble(), bound.asDouble());
                return (op.startsWith("<") ? cmp < 0 : cmp > 0) || (op.endsWith("=") && cmp == 0);
            }
            default:
                return NetworkStore.matches(row, field, value);
        }
    }

    // ---- resource store ----

    private static ObjectNode rss(NetworkStore store, String type, List<String> fields, JsonNode filter, int limit) {
        List<ObjectNode> rows = store.find(type, r -> rssFilter(r, filter));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode list = answer.putArray("objList");
        for (ObjectNode row : NetworkStore.page(rows, 0, limit)) {
            list.add(NetworkStore.select(row, fields));
        }
        answer.put("truncated", limit > 0 && rows.size() > limit);
        answer.put("totalNum", rows.size());
        return answer;
    }

    /** filter: {prop: value | [values] | {operator: value}}. */
    private static boolean rssFilter(JsonNode row, JsonNode filter) {
        if (filter == null || !filter.isObject()) {
            return true;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = filter.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            JsonNode value = entry.getValue();
            if (value.isObject() && value.fields().hasNext()) {
                Map.Entry<String, JsonNode> op = value.fields().next();
                if (!condition(row, entry.getKey(), op.getKey(), op.getValue())) {
                    return false;
                }
            } else if (!NetworkStore.matches(row, entry.getKey(), value)) {
                return false;
            }
        }
        return true;
    }

    /** condition {"filter": {"logOp", "simple": [{name, operator, value}]}}, content-selector, marker. */
    private static ObjectNode rssRelations(NetworkStore store, Call c) {
        JsonNode filter = c.jsonParam("condition") == null ? null : c.jsonParam("condition").path("filter");
        Predicate<ObjectNode> test = r -> {
            if (filter == null) {
                return true;
            }
            boolean and = !"or".equalsIgnoreCase(filter.path("logOp").asText("and"));
            boolean result = and;
            for (JsonNode simple : filter.path("simple")) {
                boolean hit = condition(r, simple.path("name").asText(), simple.path("operator").asText("="),
                    simple.get("value"));
                result = and ? result && hit : result || hit;
            }
            return result;
        };
        List<ObjectNode> rows = store.find(c.var("type"), test);
        int from = c.intParam("marker", 0);
        int limit = c.intParam("limit", 1000);
        List<String> selector = strings(c.jsonParam("content-selector"));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode list = answer.putArray("objList");
        NetworkStore.page(rows, from, limit).forEach(r -> list.add(NetworkStore.select(r, selector)));
        boolean truncated = from + limit < rows.size();
        answer.put("truncated", truncated);
        answer.put("marker", truncated ? String.valueOf(from + limit) : null);
        return answer;
    }

    /**
     * A graph query g.V('id', ...).hasLabel('Type')[.outE().has('relationName', 'Rel').inV()]...[.path()]: the
     * vertices of the type whose id (id, resId, nativeId, uuid) is named, followed along each relation step (rows of
     * the collection named by the relation, source_Instance_Id to target_Instance_Id); the answer lists, once each,
     * the vertices of the paths found (with path(), else their ends) whose type is one of resTypes.
     */
    private static ObjectNode gremlin(NetworkStore store, Call c) {
        JsonNode req = c.body();
        String text = req.path("queryText").asText();
        List<String> types = strings(req.get("resTypes"));
        List<String> selector = strings(req.get("contentSelector"));
        Matcher start = Pattern.compile("g\\.V\\(([^)]*)\\)\\.hasLabel\\(['\"]([^'\"]+)['\"]\\)").matcher(text);
        List<List<String[]>> paths = new ArrayList<>();
        if (start.find()) {
            List<String> ids = new ArrayList<>();
            Matcher quoted = QUOTED_ID.matcher(start.group(1));
            while (quoted.find()) {
                ids.add(quoted.group(1));
            }
            for (ObjectNode row : store.all(start.group(2))) {
                if (idsOf(row).stream().anyMatch(ids::contains)) {
                    List<String[]> path = new ArrayList<>();
                    path.add(new String[] {start.group(2), NetworkStore.id(row)});
                    paths.add(path);
                }
            }
            Matcher step = Pattern.compile("\\.outE\\(\\)\\.has\\(['\"]relationName['\"],\\s*['\"]([^'\"]+)['\"]\\)"
                + "\\.inV\\(\\)").matcher(text.substring(start.end()));
            while (step.find()) {
                List<List<String[]>> longer = new ArrayList<>();
                for (List<String[]> path : paths) {
                    ObjectNode from = store.byId(path.get(path.size() - 1)[0], path.get(path.size() - 1)[1]);
                    for (ObjectNode rel : store.all(step.group(1))) {
                        if (from != null && idsOf(from).contains(rel.path("source_Instance_Id").asText())) {
                            List<String[]> next = new ArrayList<>(path);
                            next.add(vertex(store, types, rel.path("target_Instance_Id").asText()));
                            longer.add(next);
                        }
                    }
                }
                paths = longer;
            }
        }
        boolean wholePath = text.contains(".path()");
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode list = answer.putArray("objList");
        List<String> listed = new ArrayList<>();
        for (List<String[]> path : paths) {
            for (String[] vertex : wholePath ? path : path.subList(path.size() - 1, path.size())) {
                ObjectNode row = vertex[0] == null ? null : store.byId(vertex[0], vertex[1]);
                if (row != null && types.contains(vertex[0]) && !listed.contains(vertex[0] + "/" + vertex[1])) {
                    listed.add(vertex[0] + "/" + vertex[1]);
                    list.add(NetworkStore.select(row, selector).put("resType", vertex[0]));
                }
            }
        }
        answer.put("truncated", false);
        return answer;
    }

    private static List<String> idsOf(ObjectNode row) {
        List<String> ids = new ArrayList<>();
        for (String key : new String[] {"id", "resId", "nativeId", "uuid"}) {
            if (row.hasNonNull(key)) {
                ids.add(row.get(key).asText());
            }
        }
        return ids;
    }

    /** The type (one of the given ones holding the id, else null) and the id of a vertex. */
    private static String[] vertex(NetworkStore store, List<String> types, String id) {
        for (String type : types) {
            for (ObjectNode row : store.all(type)) {
                if (idsOf(row).contains(id)) {
                    return new String[] {type, NetworkStore.id(row)};
                }
            }
        }
        return new String[] {null, id};
    }

    // ---- analytics model inventory ----

    /** InvQueryReq {queryObj, queryPropertyName, filter, limit {startIndex (1-based page), count}, order}. */
    private static ObjectNode modelInventory(NetworkStore store, Call c) {
        JsonNode req = c.body();
        String obj = req.path("queryObj").asText();
        Expression filter = new Expression(req.path("filter").asText(""), obj);
        List<ObjectNode> rows = store.find(obj, filter::evalBool);
        JsonNode order = req.path("order");
        if (order.isArray() && order.size() > 0) {
            String prop = strip(order.get(0).path("propertyName").asText(), obj);
            Comparator<ObjectNode> cmp = Comparator.comparing(r -> r.path(prop).asText());
            rows.sort("desc".equalsIgnoreCase(order.get(0).path("orderType").asText()) ? cmp.reversed() : cmp);
        }
        int count = req.path("limit").path("count").asInt(0);
        int page = Math.max(1, req.path("limit").path("startIndex").asInt(1));
        List<String> props = new ArrayList<>();
        strings(req.get("queryPropertyName")).forEach(p -> props.add(strip(p, obj)));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode items = answer.putArray("items");
        NetworkStore.page(rows, (page - 1) * count, count).forEach(r -> items.add(NetworkStore.select(r, props)));
        answer.put("totalNum", rows.size());
        return answer;
    }

    private static String strip(String property, String obj) {
        return obj != null && property.startsWith(obj + ".") ? property.substring(obj.length() + 1) : property;
    }

    static List<String> strings(JsonNode node) {
        List<String> result = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(n -> result.add(n.asText()));
        } else if (node != null && node.isTextual() && !node.asText().isEmpty()) {
            result.addAll(fieldList(node.asText()));
        }
        return result;
    }

    static List<String> fieldList(String text) {
        List<String> result = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.isBlank()) {
                    result.add(part.trim());
                }
            }
        }
        return result;
    }

    /**
     * A filter expression of the analytics model: q( ... ) around comparisons Res.prop == "v", !=, &gt;, &lt;,
     * is null, is not null, in ("a", "b"), joined by &amp;&amp; / || and parentheses; also true / false.
     */
    static final class Expression {
        private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\"[^\"]*\"|'[^']*'|&&|\\|\\||==|!=|>=|<=|>|<|\\(|\\)|,|[^\\s()=!<>&|,\"']+)");

        private final List<String> tokens = new ArrayList<>();

        private final String obj;

        private int pos;

        Expression(String text, String obj) {
            this.obj = obj;
            String body = text.trim();
            if (body.startsWith("q(") && body.endsWith(")")) {
                body = body.substring(2, body.length() - 1);
            }
            Matcher matcher = TOKEN.matcher(body);
            while (matcher.find()) {
                if (!matcher.group(1).isBlank()) {
                    tokens.add(matcher.group(1));
                }
            }
        }

        boolean evalBool(JsonNode row) {
            if (tokens.isEmpty()) {
                return true;
            }
            pos = 0;
            return or(row);
        }

        private boolean or(JsonNode row) {
            boolean value = and(row);
            while (pos < tokens.size() && "||".equals(tokens.get(pos))) {
                pos++;
                value = and(row) | value;
            }
            return value;
        }

        private boolean and(JsonNode row) {
            boolean value = primary(row);
            while (pos < tokens.size() && "&&".equals(tokens.get(pos))) {
                pos++;
                value = primary(row) & value;
            }
            return value;
        }

        private boolean primary(JsonNode row) {
            String token = tokens.get(pos++);
            if ("(".equals(token)) {
                boolean value = or(row);
                pos++;
                return value;
            }
            if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                return Boolean.parseBoolean(token);
            }
            String field = strip(token, obj);
            String op = pos < tokens.size() ? tokens.get(pos++).toLowerCase(Locale.ROOT) : "";
            JsonNode actual = row.path(field);
            boolean missing = actual.isMissingNode() || actual.isNull();
            if ("is".equals(op)) {
                boolean not = "not".equalsIgnoreCase(tokens.get(pos));
                pos += not ? 2 : 1;
                return not != missing;
            }
            if ("in".equals(op)) {
                List<String> values = new ArrayList<>();
                pos++;
                while (!")".equals(tokens.get(pos))) {
                    if (!",".equals(tokens.get(pos))) {
                        values.add(unquote(tokens.get(pos)));
                    }
                    pos++;
                }
                pos++;
                return !missing && values.contains(actual.asText());
            }
            String wanted = unquote(tokens.get(pos++));
            String text = missing ? null : actual.asText();
            switch (op) {
                case "==":
                    return wanted.equals(text);
                case "!=":
                    return !wanted.equals(text);
                default:
                    return !missing && compare(text, wanted, op);
            }
        }

        private static boolean compare(String actual, String wanted, String op) {
            int cmp;
            try {
                cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(wanted));
            } catch (NumberFormatException e) {
                cmp = actual.compareTo(wanted);
            }
            switch (op) {
                case ">":
                    return cmp > 0;
                case "<":
                    return cmp < 0;
                case ">=":
                    return cmp >= 0;
                default:
                    return cmp <= 0;
            }
        }

        private static String unquote(String token) {
            return token.length() >= 2 && (token.startsWith("\"") || token.startsWith("'"))
                ? token.substring(1, token.length() - 1) : token;
        }
    }
}
