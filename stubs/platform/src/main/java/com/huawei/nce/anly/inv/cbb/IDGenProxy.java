/*
 * Stand-in for the analytics id service client (com.huawei.nce.anly.inv.cbb.IDGenProxy): keeps, in this process,
 * the mapping between exchange ids (exid), common uuids and long ids. Creating gives each new exid a long id from a
 * counter seeded with the start time; looking up finds what was created. Every entry is a map with the keys
 * "exid", "uuid" and "longid". getBase64ExidString turns a text into an exid (URL-safe base64 of its UTF-8 bytes).
 * The ids other systems registered are the network's (NetworkStore, filled from the file of sqm.network.file):
 * each record of the collection "anlyIds" ({"name": the text of the exid, "uuid", "longid" (else one from the
 * counter)}) is known from the first call on.
 */
package com.huawei.nce.anly.inv.cbb;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class IDGenProxy {
    /** Key of the exchange id. */
    public static final String EXID = "exid";

    /** Key of the common uuid. */
    public static final String UUID = "uuid";

    /** Key of the long id. */
    public static final String LONGID = "longid";

    /** The network's collection of ids registered by other systems. */
    public static final String NETWORK_IDS = "anlyIds";

    private static final Map<String, Map<String, String>> BY_EXID = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, String>> BY_UUID = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_LONG_ID = new AtomicLong(System.currentTimeMillis() * 1000L);

    private IDGenProxy() {
    }

    private static void registerNetworkIds() {
        for (ObjectNode record : NetworkStore.get().all(NETWORK_IDS)) {
            String exid = getBase64ExidString(record.path("name").asText());
            BY_EXID.computeIfAbsent(exid, key -> {
                Map<String, String> made = new HashMap<>();
                made.put(EXID, exid);
                made.put(UUID, record.path(UUID).asText());
                made.put(LONGID, record.has(LONGID) ? record.get(LONGID).asText()
                    : String.valueOf(NEXT_LONG_ID.incrementAndGet()));
                BY_UUID.putIfAbsent(made.get(UUID), made);
                return made;
            });
        }
    }

    /**
     * The exid of a text.
     *
     * @param value the text
     * @return URL-safe base64 of its UTF-8 bytes, without padding
     */
    public static String getBase64ExidString(String value) {
        return Base64.getUrlEncoder().withoutPadding()
            .encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The known entries of exids; exids never created are left out.
     *
     * @param exids the exids
     * @return one entry per known exid, in the order asked
     * @throws ServiceException never here (the real client fails when the service does)
     */
    public static List<Map<String, String>> getIDMapByExids(List<String> exids) throws ServiceException {
        registerNetworkIds();
        List<Map<String, String>> out = new ArrayList<>();
        if (exids == null) {
            return out;
        }
        for (String exid : exids) {
            Map<String, String> entry = exid == null ? null : BY_EXID.get(exid);
            if (entry != null) {
                out.add(new HashMap<>(entry));
            }
        }
        return out;
    }

    /**
     * The known entries of uuids; uuids never created are left out.
     *
     * @param uuids the uuids
     * @return one entry per known uuid, in the order asked
     * @throws ServiceException never here (the real client fails when the service does)
     */
    public static List<Map<String, String>> getLongidByUuid(List<String> uuids) throws ServiceException {
        registerNetworkIds();
        List<Map<String, String>> out = new ArrayList<>();
        if (uuids == null) {
            return out;
        }
        for (String uuid : uuids) {
            Map<String, String> entry = uuid == null ? null : BY_UUID.get(uuid);
            if (entry != null) {
                out.add(new HashMap<>(entry));
            }
        }
        return out;
    }

    /**
     * Gives long ids to exids. Each request is a map with "exid" and "uuid"; an exid that already has an entry keeps
     * it (its long id and uuid are returned).
     *
     * @param requests the exids and uuids
     * @return one entry (exid, uuid, longid) per request, in order
     * @throws ServiceException when a request has no exid or no uuid
     * @throws IOException never here (the real client reads the answer of the service)
     */
    public static List<Map<String, String>> createLongidsByExids(List<? extends Map<String, String>> requests)
        throws ServiceException, IOException {
        registerNetworkIds();
        List<Map<String, String>> out = new ArrayList<>();
        if (requests == null) {
            return out;
        }
        for (Map<String, String> request : requests) {
            String exid = request == null ? null : request.get(EXID);
            String uuid = request == null ? null : request.get(UUID);
            if (exid == null || uuid == null) {
                throw new ServiceException("createLongidsByExids needs exid and uuid: " + request);
            }
            Map<String, String> entry = BY_EXID.computeIfAbsent(exid, key -> {
                Map<String, String> made = new HashMap<>();
                made.put(EXID, exid);
                made.put(UUID, uuid);
                made.put(LONGID, String.valueOf(NEXT_LONG_ID.incrementAndGet()));
                BY_UUID.putIfAbsent(uuid, made);
                return made;
            });
            out.add(new HashMap<>(entry));
        }
        return out;
    }
}
