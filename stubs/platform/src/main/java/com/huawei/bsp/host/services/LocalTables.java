/*
 * Stand-in for the platform's local copies of its inventory and history in the service's database, and for the
 * analytics engine's data socket that fills the history:
 * - at start, the network's inventory collections (NE, IPInterface, IGPLink, Subnet, and Nodeb as NodeB) are written
 *   into TBL_INV_RESOURCE (one row a scalar field of a record, under the resource spec name the named queries read),
 *   and its "history" rows {type, resId, time, period, inventory: {prop: value}, data: {indicator: value}} into
 *   TBL_PERF_DATA / TBL_PERF_RESOURCE;
 * - the data socket listens on loopback at the port of the setting sqm.odae.socket.port (default 9990; 0 picks a
 *   free port, which is then set in the setting). Its frames are a 4-byte length and an Avro binary test result
 *   (testId, testType, time, indicators: map of field to number, properties: map of field to text); each is kept
 *   as history rows of its test (resType 3020 for TWAMP, period 0, the indicator ids the service's thresholds use,
 *   the test id as property 1213 with the result's text properties), and as a "performance" row of the network, which
 *   the history service's stand-in answers.
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

public final class LocalTables {
    /** The setting of the data socket's port (the service's sender reads it too). */
    public static final String PORT_PROPERTY = "sqm.odae.socket.port";

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalTables.class);

    /** The network's inventory collections by the resource spec name of the inventory queries. */
    private static final Map<String, String> SPECS = Map.of("NE", "NE", "IPInterface", "IPInterface", "IGPLink",
        "IGPLink", "Subnet", "Subnet", "Nodeb", "NodeB");

    /** Result fields by the indicator ids of the service's thresholds. */
    private static final Map<String, String> INDICATORS = Map.of("packetLossRatio", "10001", "delay", "10002",
        "jitter", "10003", "rValue", "10004", "mos", "10005");

    private static final Map<String, String> RES_TYPES = Map.of("TWAMP", "3020");

    private LocalTables() {
    }

    /**
     * Fills the tables from the network and opens the data socket.
     *
     * @param dataSource the service's database
     * @throws IOException when the socket cannot listen
     */
    public static void start(DataSource dataSource) throws IOException {
        JdbcTemplate db = new JdbcTemplate(dataSource);
        NetworkStore store = NetworkStore.get();
        SPECS.forEach((collection, spec) -> store.all(collection).forEach(r -> r.fields().forEachRemaining(f -> {
            if (f.getValue().isValueNode() && !f.getValue().isNull()) {
                db.update("MERGE INTO TBL_INV_RESOURCE VALUES (?, ?, ?, ?)", spec, NetworkStore.id(r), f.getKey(),
                    f.getValue().asText());
            }
        })));
        for (ObjectNode h : store.all("history")) {
            Map<String, Object> data = new LinkedHashMap<>();
            h.path("data").fields().forEachRemaining(f -> data.put(f.getKey(), f.getValue().asDouble()));
            Map<String, Object> props = new LinkedHashMap<>();
            h.path("inventory").fields().forEachRemaining(f -> props.put(f.getKey(), f.getValue().asText()));
            keep(db, h.path("type").asText(), h.path("period").asInt(), h.path("resId").asText(),
                h.path("time").asLong(), data, props);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(System.getProperty(PORT_PROPERTY, "9990")), 50,
            InetAddress.getLoopbackAddress());
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getLocalPort()));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(() -> read(db, socket), "analytics-socket-reader");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    LOGGER.warn("analytics socket accept failed", e);
                }
            }
        }, "analytics-socket");
        accept.setDaemon(true);
        accept.start();
    }

    private static void keep(JdbcTemplate db, String type, int period, String resId, long time,
        Map<String, Object> data, Map<String, Object> props) {
        data.forEach((k, v) -> db.update("MERGE INTO TBL_PERF_DATA VALUES (?, ?, ?, ?, ?, ?)", type, period, resId,
            time, k, v));
        props.forEach((k, v) -> db.update("MERGE INTO TBL_PERF_RESOURCE VALUES (?, ?, ?, ?)", type, resId, k, v));
    }

    /** Reads the frames of one connection until it closes. */
    private static void read(JdbcTemplate db, Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                DataInputStream record = new DataInputStream(new ByteArrayInputStream(frame));
                String testId = String.valueOf(readLong(record));
                String testType = readString(record);
                long time = readLong(record);
                Map<String, Object> data = new LinkedHashMap<>();
                readMap(record, LocalTables::readDouble).forEach((k, v) -> data.put(INDICATORS.getOrDefault(k, k), v));
                Map<String, Object> props = readMap(record, LocalTables::readString);
                props.put("1213", testId);
                String type = RES_TYPES.getOrDefault(testType, testType);
                keep(db, type, 0, testId, time, data, props);
                // the history service (DataStandIns) answers the same result from its "performance" rows
                ObjectNode row = NetworkStore.MAPPER.createObjectNode().put("type", type).put("resId", testId)
                    .put("time", time).put("period", 0);
                row.set("inventory", NetworkStore.MAPPER.valueToTree(props));
                row.set("data", NetworkStore.MAPPER.valueToTree(data));
                NetworkStore.get().add("performance", row);
            }
        } catch (EOFException e) {
            LOGGER.debug("analytics socket closed");
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("analytics socket read failed", e);
        }
    }

    /** An Avro long: zig-zag, 7 bits a byte, low bits first. */
    private static long readLong(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return (value >>> 1) ^ -(value & 1);
            }
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[(int) readLong(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Object readDouble(DataInputStream in) throws IOException {
        byte[] bytes = new byte[8];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /** An Avro map: blocks of a count (negative: followed by the block's size) and its entries, ending at 0. */
    private static Map<String, Object> readMap(DataInputStream in, Reader values) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (long count = readLong(in); count != 0; count = readLong(in)) {
            if (count < 0) {
                count = -count;
                readLong(in);
            }
            for (long i = 0; i < count; i++) {
                map.put(readString(in), values.read(in));
            }
        }
        return map;
    }

    private interface Reader {
        Object read(DataInputStream in) throws IOException;
    }
}
