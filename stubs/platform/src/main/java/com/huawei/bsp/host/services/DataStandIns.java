/*
 * Stand-ins for the history, OLAP, alarm and threshold services, answered from the network store:
 * - history / OLAP data (/rest/utraffic/svc-history/v1|v2/datas/olap, /rest/utrafficreportservice/v1/history/datas):
 *   the "performance" rows {type, resId, time, period, inventory: {prop: value}, data: {indicator: value}} of the
 *   requested type, time window and period that pass the request's filter (invFilter condList + criteria), grouped
 *   by time as {"total", "resultSet": [{"time", "rows": [{"resId", "inventory", "data"}]}]};
 * - OLAP export (/rest/perfolapservice/v1/analyzer/datas/history/data/file, .../exportstatus): a POST makes an
 *   export of the matching rows (kept in "exports"), the status and the data pages are read from it;
 * - thresholds (/rest/utraffic/svc-alarm/v1/threshold, /templatethresholdinfo/getalltemp,
 *   /rest/anlymodelservice/v1/alarm/threshold) from "thresholds" and "thresholdTemplates";
 * - alarms (/rest/fmdata/v1/alarms, /alarms/csns, /alarms/events, /rest/fault/v1/history-alarms*,
 *   /rest/fault/v1/alarm-reasons/advance/{group}/{alarm}) from "alarms" and "alarmReasons"; reported events add or
 *   clear alarms.
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.StandInDispatcher.Call;
import com.huawei.bsp.host.services.StandInDispatcher.Refusal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataStandIns {
    private static final String PERF = "performance";

    private static final String ALARMS = "alarms";

    private static final String EXPORT = "/rest/perfolapservice/v1/analyzer/datas/history/data";

    private static final Pattern LIST_ITEM = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([^,()'\"\\s]+)");

    private DataStandIns() {
    }

    static void register(StandInDispatcher d, NetworkStore store) {
        d.route("GET", "/rest/utraffic/svc-history/v1/datas/olap", c -> olap(store, requestOf(c)));
        d.route("POST", "/rest/utraffic/svc-history/v1/datas/olap", c -> olap(store, c.body()));
        d.route("POST", "/rest/utraffic/svc-history/v2/datas/olap", c -> olap(store, c.body()));
        d.route("GET", "/rest/utraffic/svc-history/v2/datas/olap", c -> olap(store, requestOf(c)));
        d.route("*", "/rest/utrafficreportservice/v1/history/datas", c -> olap(store,
            "GET".equals(c.method) ? requestOf(c) : c.body()));

        d.route("POST", EXPORT + "/file", c -> startExport(store, c.body()));
        d.route("GET", EXPORT + "/exportstatus", c -> {
            ObjectNode export = export(store, c);
            ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
            answer.put("total", export.path("rows").size());
            answer.putArray("data").addObject().put("exportId", export.path("id").asText()).put("status", "success");
            return answer;
        });
        d.route("GET", EXPORT + "/file", c -> exportData(export(store, c), c));

        d.route("GET", "/rest/utraffic/svc-alarm/v1/threshold", c -> thresholds(store, c));
        d.route("*", "/rest/anlymodelservice/v1/alarm/threshold", c -> thresholds(store, c));
        d.route("GET", "/rest/utraffic/svc-alarm/v1/templatethresholdinfo/getalltemp", c -> NetworkStore.array(
            store.find("thresholdTemplates", r -> NetworkStore.matches(r, "type", c.param("type"))
                && (!r.has("thresholdType") || NetworkStore.matches(r, "thresholdType", c.param("thresholdType"))))));

        d.route("GET", "/rest/fmdata/v1/alarms", c -> currentAlarms(store, c));
        d.route("POST", "/rest/fmdata/v1/alarms/csns", c -> csns(store, c.body(), false));
        d.route("POST", "/rest/fault/v1/history-alarms/csns-withutc", c -> csns(store, c.body(), true));
        d.route("GET", "/rest/fault/v1/history-alarms-withutc", c -> {
            List<String> wanted = new ArrayList<>();
            JsonNode list = c.jsonParam("csnsWithOccurUtc");
            if (list != null) {
                list.forEach(e -> wanted.add(e.path("csn").asText()));
            }
            return NetworkStore.array(store.find(ALARMS, a -> wanted.contains(a.path("csn").asText())));
        });
        d.route("POST", "/rest/fmdata/v1/alarms/events", c -> events(store, c.body()));
        d.route("GET", "/rest/fault/v1/alarm-reasons/advance/{group}/{alarm}", c -> NetworkStore.array(
            store.find("alarmReasons", r -> NetworkStore.matches(r, "alarmId", c.var("alarm"))
                && (!r.has("groupId") || NetworkStore.matches(r, "groupId", c.var("group"))))));
    }

    /** A GET's request: the JSON of the parameter "request", or the parameters themselves. */
    private static JsonNode requestOf(Call c) {
        JsonNode request = c.jsonParam("request");
        if (request != null && request.isObject()) {
            return request;
        }
        ObjectNode built = NetworkStore.MAPPER.createObjectNode();
        for (String key : c.query.keySet()) {
            built.set(key, c.jsonParam(key));
        }
        return built;
    }

    static List<ObjectNode> perfRows(NetworkStore store, JsonNode req) {
        String type = req.path("type").asText("");
        long start = req.path("startTime").asLong(Long.MIN_VALUE);
        long end = req.path("endTime").asLong(Long.MAX_VALUE);
        long period = req.path("period").asLong(0);
        JsonNode inv = req.path("filter").path("invFilter");
        return store.find(PERF, r -> (type.isEmpty() || NetworkStore.matches(r, "type", type))
            && r.path("time").asLong() >= start && (end <= 0 || r.path("time").asLong() <= end)
            && (period <= 0 || !r.has("period") || r.path("period").asLong() == period)
            && filter(r, inv));
    }

    /** invFilter {condList: [{id, name, operator, value}], criteria}; names are inventory properties. */
    private static boolean filter(ObjectNode row, JsonNode inv) {
        if (!inv.path("condList").isArray() || inv.path("condList").size() == 0) {
            return true;
        }
        ObjectNode flat = row.deepCopy();
        if (row.path("inventory").isObject()) {
            flat.setAll((ObjectNode) row.get("inventory"));
        }
        ArrayNode conds = NetworkStore.MAPPER.createArrayNode();
        for (JsonNode cond : inv.get("condList")) {
            ObjectNode one = cond.deepCopy();
            String value = cond.path("value").asText();
            if (value.startsWith("(") || cond.path("operator").asText().toLowerCase().contains("in")) {
                ArrayNode values = one.putArray("value");
                Matcher m = LIST_ITEM.matcher(value);
                while (m.find()) {
                    values.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
                }
            }
            conds.add(one);
        }
        return InventoryStandIns.criteria(flat, conds, inv.path("criteria").asText(""), "id", "name", "value");
    }

    private static ObjectNode olap(NetworkStore store, JsonNode req) {
        List<String> indicators = InventoryStandIns.strings(req.get("indicators"));
        List<String> properties = InventoryStandIns.strings(req.get("properties"));
        Map<Long, ArrayNode> byTime = new TreeMap<>();
        List<ObjectNode> rows = perfRows(store, req);
        for (ObjectNode row : rows) {
            ObjectNode out = NetworkStore.MAPPER.createObjectNode();
            out.put("resId", row.path("resId").asText());
            out.set("inventory", row.path("inventory").isObject() ? NetworkStore.select((ObjectNode) row.get(
                "inventory"), properties) : NetworkStore.MAPPER.createObjectNode());
            out.set("data", row.path("data").isObject() ? NetworkStore.select((ObjectNode) row.get("data"),
                indicators) : NetworkStore.MAPPER.createObjectNode());
            byTime.computeIfAbsent(row.path("time").asLong(), t -> NetworkStore.MAPPER.createArrayNode()).add(out);
        }
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("total", rows.size());
        ArrayNode sets = answer.putArray("resultSet");
        byTime.forEach((time, list) -> sets.addObject().put("time", time).set("rows", list));
        return answer;
    }

    // ---- export ----

    private static ObjectNode startExport(NetworkStore store, JsonNode req) {
        List<ObjectNode> rows = perfRows(store, req);
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        if (rows.isEmpty()) {
            answer.put("retInfo", "no data");
            return answer;
        }
        List<String> properties = InventoryStandIns.strings(req.get("properties"));
        List<String> indicators = InventoryStandIns.strings(req.get("indicators"));
        ObjectNode export = NetworkStore.MAPPER.createObjectNode();
        ArrayNode header = export.putArray("header");
        header.add("time");
        properties.forEach(header::add);
        indicators.forEach(header::add);
        ArrayNode table = export.putArray("rows");
        for (ObjectNode row : rows) {
            ArrayNode line = table.addArray();
            line.add(row.path("time").asText());
            properties.forEach(p -> line.add(row.path("inventory").path(p).asText(row.path(p).asText())));
            indicators.forEach(i -> line.add(row.path("data").path(i).asText()));
        }
        store.add("exports", export);
        answer.put("retInfo", "success");
        answer.putObject("data").put("exportId", export.path("id").asText());
        return answer;
    }

    private static ObjectNode export(NetworkStore store, Call c) {
        ObjectNode export = store.byId("exports", c.param("exportId"));
        if (export == null) {
            throw new Refusal(404, "no export " + c.param("exportId"));
        }
        return export;
    }

    /** Rows start..end (1-based, inclusive); every cell as UTF-8 bytes (JSON: base64). */
    private static ObjectNode exportData(ObjectNode export, Call c) {
        JsonNode rows = export.path("rows");
        int start = Math.max(1, c.intParam("start", 1));
        int end = Math.min(rows.size(), c.intParam("end", rows.size()));
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        answer.put("total", rows.size());
        answer.set("header", export.get("header"));
        ArrayNode datas = answer.putArray("datas");
        for (int i = start; i <= end; i++) {
            ArrayNode line = datas.addArray();
            rows.get(i - 1).forEach(cell -> line.add(cell.asText().getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    // ---- thresholds and alarms ----

    /** type (resource type id, JSON), testType, templateId: the matching "thresholds" (IndicatorThreshold). */
    private static ArrayNode thresholds(NetworkStore store, Call c) {
        JsonNode type = c.jsonParam("type");
        return NetworkStore.array(store.find("thresholds", r -> (type == null
            || NetworkStore.matches(r, "resourceTypeId", type.isTextual() ? type.asText() : type))
            && (c.param("testType") == null || NetworkStore.matches(r, "testType", c.param("testType")))
            && (c.param("templateId") == null || NetworkStore.matches(r, "templateId", c.param("templateId")))));
    }

    /** alarmIds (JSON), cleared, csns (repeated parameter). */
    private static ArrayNode currentAlarms(NetworkStore store, Call c) {
        JsonNode ids = c.jsonParam("alarmIds");
        String cleared = c.param("cleared");
        List<String> csns = InventoryStandIns.fieldList(c.param("csns"));
        return NetworkStore.array(store.find(ALARMS, a -> (ids == null || ids.size() == 0
            || NetworkStore.matches(a, "alarmId", ids))
            && (cleared == null || Boolean.parseBoolean(cleared) == isCleared(a))
            && (csns.isEmpty() || csns.contains(a.path("csn").asText()))));
    }

    private static boolean isCleared(JsonNode alarm) {
        return alarm.path("cleared").asInt(0) == 1 || alarm.path("cleared").asBoolean(false);
    }

    /** AlarmQueryParam {dataType, query: {filters: [{name|field, operator, values}]}}. */
    private static ObjectNode csns(NetworkStore store, JsonNode req, boolean history) {
        JsonNode filters = req.path("query").path("filters");
        List<ObjectNode> alarms = store.find(ALARMS, a -> {
            if (history != isCleared(a)) {
                return false;
            }
            for (JsonNode f : filters) {
                String field = f.hasNonNull("field") ? f.get("field").asText() : f.path("name").asText();
                if (!InventoryStandIns.condition(a, field, f.path("operator").asText("="), f.get("values"))) {
                    return false;
                }
            }
            return true;
        });
        ObjectNode answer = NetworkStore.MAPPER.createObjectNode();
        ArrayNode list = answer.putArray(history ? "csnsWithOccurUtc" : "csns");
        for (ObjectNode a : alarms) {
            if (history) {
                list.addObject().put("csn", a.path("csn").asLong()).put("occurUtc",
                    a.path("latestOccurUtc").asLong(a.path("firstOccurUtc").asLong()));
            } else {
                list.add(a.path("csn").asLong());
            }
        }
        answer.put("sizeExceeded", false);
        return answer;
    }

    /** AlarmRequest list: notificationType 1 reports (adds), 2 clears the alarm of the same alarmId and moDN. */
    private static ObjectNode events(NetworkStore store, JsonNode body) {
        int count = 0;
        for (JsonNode event : body.isArray() ? body : NetworkStore.MAPPER.createArrayNode().add(body)) {
            String alarmId = event.path("alarmId").asText();
            String mo = event.path("moDN").asText();
            List<ObjectNode> same = store.find(ALARMS, a -> a.path("alarmId").asText().equals(alarmId)
                && a.path("moDN").asText().equals(mo) && !isCleared(a));
            if (event.path("notificationType").asInt(1) == 2) {
                for (ObjectNode a : same) {
                    a.put("cleared", 1);
                    a.put("clearUtc", event.path("eventTime").asLong(System.currentTimeMillis()));
                }
            } else if (same.isEmpty()) {
                ObjectNode alarm = ((ObjectNode) event).deepCopy();
                long csn = store.nextNumber();
                alarm.put("id", String.valueOf(csn));
                alarm.put("csn", csn);
                alarm.put("cleared", 0);
                alarm.put("firstOccurUtc", event.path("eventTime").asLong());
                alarm.put("latestOccurUtc", event.path("eventTime").asLong());
                store.add(ALARMS, alarm);
            } else {
                same.forEach(a -> a.put("latestOccurUtc", event.path("eventTime").asLong()));
            }
            count++;
        }
        ObjectNode answer = InventoryStandIns.ok();
        answer.put("count", count);
        return answer;
    }
}
