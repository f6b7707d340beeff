package com.syberel.cbb.caculator.odae.socket;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one TCP connection to the analytics engine's data socket. Records are written as frames of
 * a 4-byte big-endian length and the record bytes. The address comes from the settings
 * sqm.odae.socket.host (default the loopback address) and sqm.odae.socket.port.
 */
public final class SocketClientManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SocketClientManager.class);

    private static final SocketClientManager INSTANCE = new SocketClientManager();

    private static final String HOST_KEY = "sqm.odae.socket.host";

    private static final String PORT_KEY = "sqm.odae.socket.port";

    private static final String DEFAULT_PORT = "9990";

    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * A failed send reconnects once and tries again.
     */
    private static final int MAX_TRIES = 2;

    private Socket socket;

    private DataOutputStream out;

    private SocketClientManager() {
    }

    public static SocketClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the records over the connection, opening it when needed.
     *
     * @param datas records
     * @return true when all were written
     */
    public synchronized boolean sendBinaryData(List<byte[]> datas) {
        if (datas == null || datas.isEmpty()) {
            return true;
        }
        for (int tries = 1; tries <= MAX_TRIES; tries++) {
            try {
                ensureConnected();
                for (byte[] data : datas) {
                    out.writeInt(data.length);
                    out.write(data);
                }
                out.flush();
                return true;
            } catch (IOException e) {
                LOGGER.error("send {} records to the analytics socket failed, try {}", datas.size(), tries, e);
                close();
            }
        }
        return false;
    }

    /**
     * Closes the connection; the next send opens a new one.
     */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.warn("close analytics socket failed", e);
            }
        }
        socket = null;
        out = null;
    }

    private void ensureConnected() throws IOException {
        if (socket != null && socket.isConnected() && !socket.isClosed() && out != null) {
            return;
        }
        String host = System.getProperty(HOST_KEY, "127.0.0.1");
        int port;
        try {
            port = Integer.parseInt(System.getProperty(PORT_KEY, DEFAULT_PORT));
        } catch (NumberFormatException e) {
            throw new IOException("invalid setting " + PORT_KEY, e);
        }
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            newSocket.setKeepAlive(true);
            out = new DataOutputStream(new BufferedOutputStream(newSocket.getOutputStream()));
            socket = newSocket;
            LOGGER.warn("connected to analytics socket {}:{}", host, port);
        } catch (IOException e) {
            newSocket.close();
            throw e;
        }
    }
}
