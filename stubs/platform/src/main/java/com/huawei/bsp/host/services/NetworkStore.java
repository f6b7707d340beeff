/*
 * The one in-memory network behind the stand-ins of the other services: named collections of JSON records (NEs,
 * interfaces, links, VPNs and their nodes, probes, NodeBs, tunnels, performance rows, users, regions, alarms, and
 * the inventory resource types by the names the services use), filled at start from the JSON file named by the
 * setting sqm.network.file ({"<collection>": [record, ...], ..., "aliases": {"<other name>": "<collection>"}}),
 * and changed by the add, update and delete calls. Commands sent to devices and collectors are kept here too (the
 * collection "commands"), so that a later status or query call sees them.
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class NetworkStore {
    /** The setting naming the network file. */
    public static final String FILE_PROPERTY = "sqm.network.file";

    /** The collection of kept commands. */
    public static final String COMMANDS = "commands";

    static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final NetworkStore INSTANCE = new NetworkStore();

    private final Map<String, List<ObjectNode>> collections = new ConcurrentHashMap<>();

    private final Map<String, String> aliases = new ConcurrentHashMap<>();

    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000L);

    private NetworkStore() {
    }

    public static NetworkStore get() {
        return INSTANCE;
    }

    /**
     * Fills the store from the file of the setting sqm.network.file, when given.
     *
     * @throws IOException when the file cannot be read
     */
    public void loadFromSetting() throws IOException {
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            load(MAPPER.readTree(new File(file)));
        }
    }

    /**
     * Adds the collections of a network document.
     *
     * @param network {"<collection>": [records], "aliases": {name: collection}}
     */
    public void load(JsonNode network) {
        Iterator<Map.Entry<String, JsonNode>> fields = network.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if ("aliases".equals(field.getKey())) {
                field.getValue().fields().forEachRemaining(a -> aliases.put(a.getKey(), a.getValue().asText()));
                continue;
            }
            for (JsonNode record : field.getValue()) {
                if (record.isObject()) {
                    all(field.getKey()).add((ObjectNode) record.deepCopy());
                }
            }
        }
    }

    private String name(String collection) {
        return aliases.getOrDefault(collection, collection);
    }

    /**
     * The records of a collection (live, thread-safe list).
     *
     * @param collection the collection or an alias of it
     * @return its records
     */
    public List<ObjectNode> all(String collection) {
        return collections.computeIfAbsent(name(collection), key -> new CopyOnWriteArrayList<>());
    }

    /** The names of the collections held. */
    public java.util.Set<String> names() {
        return collections.keySet();
    }

    public List<ObjectNode> find(String collection, Predicate<ObjectNode> filter) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode record : all(collection)) {
            if (filter.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * The record whose "id" (or the given key fields) equals the value.
     *
     * @param collection the collection
     * @param id the id
     * @return the record or null
     */
    public ObjectNode byId(String collection, String id) {
        for (ObjectNode record : all(collection)) {
            if (id != null && id.equals(id(record))) {
                return record;
            }
        }
        return null;
    }

    /**
     * The id of a record: its field "id", else "resId", "uuid", "nativeId".
     *
     * @param record the record
     * @return the id or null
     */
    public static String id(JsonNode record) {
        for (String key : new String[] {"id", "resId", "uuid", "nativeId"}) {
            JsonNode value = record.get(key);
            if (value != null && !value.isNull()) {
                return value.asText();
            }
        }
        return null;
    }

    /**
     * Adds a record; one without id gets a new id (field "id").
     *
     * @param collection the collection
     * @param record the record
     * @return the record
     */
    public ObjectNode add(String collection, ObjectNode record) {
        if (id(record) == null) {
            record.put("id", nextId());
        }
        all(collection).add(record);
        return record;
    }

    /**
     * Adds the record or merges its fields into the record with the same id.
     *
     * @param collection the collection
     * @param record the record
     * @return the stored record
     */
    public ObjectNode upsert(String collection, ObjectNode record) {
        ObjectNode old = byId(collection, id(record));
        if (old == null) {
            return add(collection, record);
        }
        old.setAll(record);
        return old;
    }

    public boolean remove(String collection, Predicate<ObjectNode> filter) {
        return all(collection).removeIf(filter);
    }

    public String nextId() {
        return String.valueOf(sequence.incrementAndGet());
    }

    public long nextNumber() {
        return sequence.incrementAndGet();
    }

    /**
     * Keeps a command sent to a device or collector.
     *
     * @param service the service that took it (e.g. "nemgr_vmf")
     * @param operation the operation (the last part of the path)
     * @param target the NE, instance or task it is for (may be null)
     * @param body the command's body
     * @return the kept command, with its "id" and "time"
     */
    public ObjectNode keepCommand(String service, String operation, String target, JsonNode body) {
        ObjectNode command = MAPPER.createObjectNode();
        command.put("id", nextId());
        command.put("service", service);
        command.put("operation", operation);
        command.put("target", target);
        command.put("time", System.currentTimeMillis());
        command.put("status", "success");
        command.set("body", body == null ? MAPPER.nullNode() : body);
        return add(COMMANDS, command);
    }

    public List<ObjectNode> commands(String service, String operation) {
        return find(COMMANDS, c -> service.equals(c.path("service").asText())
            && (operation == null || operation.equals(c.path("operation").asText())));
    }

    // ---- matching helpers shared by the stand-ins ----

    /**
     * Whether the record's field matches the wanted value: equal as text (case-insensitive), or one of the list's
     * values when the wanted value is a list; a missing wanted value matches all.
     *
     * @param record the record
     * @param field the field
     * @param wanted a value, a list/array of values, or null
     * @return true when it matches
     */
    public static boolean matches(JsonNode record, String field, Object wanted) {
        if (wanted == null) {
            return true;
        }
        JsonNode wantedNode = wanted instanceof JsonNode ? (JsonNode) wanted : MAPPER.valueToTree(wanted);
        if (wantedNode.isNull()) {
            return true;
        }
        JsonNode actual = record.get(field);
        if (wantedNode.isArray()) {
            for (JsonNode one : wantedNode) {
                if (same(actual, one)) {
                    return true;
                }
            }
            return false;
        }
        return same(actual, wantedNode);
    }

    private static boolean same(JsonNode actual, JsonNode wanted) {
        if (actual == null || actual.isNull()) {
            return wanted == null || wanted.isNull() || wanted.asText().isEmpty();
        }
        if (actual.isArray()) {
            for (JsonNode one : actual) {
                if (same(one, wanted)) {
                    return true;
                }
            }
            return false;
        }
        return actual.asText().equalsIgnoreCase(wanted.asText());
    }

    /**
     * Whether every entry of the filter matches the record.
     *
     * @param record the record
     * @param filter field -> value or list of values (may be null)
     * @return true when all match
     */
    public static boolean matchesAll(JsonNode record, JsonNode filter) {
        if (filter == null || !filter.isObject()) {
            return true;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = filter.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            if (!matches(record, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether every entry of the filter is contained (as text, case-insensitive) in the record's field.
     *
     * @param record the record
     * @param filter field -> part of the value (may be null)
     * @return true when all are contained
     */
    public static boolean containsAll(JsonNode record, JsonNode filter) {
        if (filter == null || !filter.isObject()) {
            return true;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = filter.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            String part = entry.getValue().asText().replace("%", "").toLowerCase(Locale.ROOT);
            if (!record.path(entry.getKey()).asText().toLowerCase(Locale.ROOT).contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The record with only the given fields (all fields when none are given).
     *
     * @param record the record
     * @param fields the fields
     * @return a copy
     */
    public static ObjectNode select(ObjectNode record, Collection<String> fields) {
        if (fields == null || fields.isEmpty()) {
            return record.deepCopy();
        }
        ObjectNode copy = MAPPER.createObjectNode();
        for (String field : fields) {
            if (record.has(field)) {
                copy.set(field, record.get(field));
            }
        }
        return copy;
    }

    /**
     * A page of a list: from (0-based) and size; size <= 0 means the rest.
     *
     * @param list the list
     * @param from the first index
     * @param size the page size
     * @param <T> element type
     * @return the page
     */
    public static <T> List<T> page(List<T> list, int from, int size) {
        int start = Math.max(0, Math.min(from, list.size()));
        int end = size <= 0 ? list.size() : Math.min(list.size(), start + size);
        return new ArrayList<>(list.subList(start, end));
    }

    public static ArrayNode array(Collection<? extends JsonNode> nodes) {
        ArrayNode array = MAPPER.createArrayNode();
        array.addAll(nodes);
        return array;
    }
}
