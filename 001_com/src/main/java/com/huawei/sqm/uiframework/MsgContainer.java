package com.huawei.sqm.uiframework;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.EnumOperStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

/**
 * The progress messages of long-running web operations (imports, exports, path calculations),
 * kept per operation uuid until the web client polls them. A task thread binds itself to its
 * operation with {@link #setThreadLocal(String, String)}, then posts with
 * {@link #addMsg(int, String, Object...)}; the client's poll {@link #getMsg(HttpContext, String)}
 * takes the messages posted since the last poll.
 */
public enum MsgContainer {
    INSTANCE;

    private final Map<String, Operation> operations = new ConcurrentHashMap<>();

    private final ThreadLocal<String> currentUuid = new ThreadLocal<>();

    /**
     * Starts an operation of the request's session and gives its uuid; the calling thread is
     * bound to it.
     *
     * @param context request
     * @return new uuid
     */
    public String getUUID(HttpContext context) {
        String uuid = UUID.randomUUID().toString();
        String sessionId = getSesseionId(context);
        operations.put(uuid, new Operation(sessionId));
        currentUuid.set(uuid);
        return uuid;
    }

    /**
     * The session id of a request ("" when it has none).
     *
     * @param context request
     * @return session id
     */
    public String getSesseionId(HttpContext context) {
        HttpServletRequest request = context == null ? null : context.getHttpServletRequest();
        String id = request == null ? null : request.getRequestedSessionId();
        return id == null ? "" : id;
    }

    /**
     * Binds the calling thread to an operation; later messages of this thread go to it.
     *
     * @param sessionId session of the operation
     * @param uuid operation uuid
     */
    public void setThreadLocal(String sessionId, String uuid) {
        operations.computeIfAbsent(uuid, k -> new Operation(sessionId == null ? "" : sessionId));
        currentUuid.set(uuid);
    }

    /**
     * Posts a message to the operation of the calling thread; without one it is dropped.
     *
     * @param percent progress in percent
     * @param msg message (an i18n key or a JSON text)
     * @param args message arguments
     */
    public void addMsg(int percent, String msg, Object... args) {
        String uuid = currentUuid.get();
        if (uuid == null) {
            return;
        }
        ProgressInfo info = new ProgressInfo();
        info.setPercent(percent);
        info.setMsg(msg);
        info.setArgs(args);
        info.setStatus(percent >= ProgressInfo.COMPLETE ? EnumOperStatus.SUCCESS : null);
        addMsg(uuid, info);
    }

    /**
     * Posts a message to an operation given by its uuid.
     *
     * @param percent progress in percent
     * @param msg message
     * @param uuid operation uuid
     */
    public void addMsg(int percent, String msg, String uuid) {
        ProgressInfo info = new ProgressInfo();
        info.setPercent(percent);
        info.setMsg(msg);
        addMsg(uuid, info);
    }

    /**
     * Posts a message to an operation given by its uuid.
     *
     * @param uuid operation uuid
     * @param info message
     */
    public void addMsg(String uuid, ProgressInfo info) {
        if (uuid == null || info == null) {
            return;
        }
        operations.computeIfAbsent(uuid, k -> new Operation("")).add(info);
    }

    /**
     * Sets the status of the last message of the calling thread's operation.
     *
     * @param status status
     */
    public void setStatus(EnumOperStatus status) {
        String uuid = currentUuid.get();
        Operation op = uuid == null ? null : operations.get(uuid);
        if (op != null) {
            op.setLastStatus(status);
        }
    }

    /**
     * Takes the messages posted to an operation since the last call. An operation of another
     * session, or an unknown one, has none.
     *
     * @param context request
     * @param uuid operation uuid
     * @return messages in posting order
     */
    public List<ProgressInfo> getMsg(HttpContext context, String uuid) {
        Operation op = uuid == null ? null : operations.get(uuid);
        if (op == null) {
            return new ArrayList<>();
        }
        String sessionId = getSesseionId(context);
        if (!op.sessionId.isEmpty() && !sessionId.isEmpty() && !Objects.equals(op.sessionId, sessionId)) {
            return new ArrayList<>();
        }
        return op.drain();
    }

    /**
     * Forgets an operation and its messages; the calling thread is unbound from it.
     *
     * @param uuid operation uuid
     */
    public void removeUUID(String uuid) {
        if (uuid == null) {
            return;
        }
        operations.remove(uuid);
        if (uuid.equals(currentUuid.get())) {
            currentUuid.remove();
        }
    }

    private static final class Operation {
        private final String sessionId;

        private final List<ProgressInfo> msgs = new ArrayList<>();

        Operation(String sessionId) {
            this.sessionId = sessionId;
        }

        synchronized void add(ProgressInfo info) {
            msgs.add(info);
        }

        synchronized void setLastStatus(EnumOperStatus status) {
            if (!msgs.isEmpty()) {
                msgs.get(msgs.size() - 1).setStatus(status);
            }
        }

        synchronized List<ProgressInfo> drain() {
            if (msgs.isEmpty()) {
                return new ArrayList<>();
            }
            List<ProgressInfo> out = new ArrayList<>(msgs);
            msgs.clear();
            return out;
        }
    }

    /**
     * One progress message.
     */
    @Data
    public static class ProgressInfo {
        /**
         * Percent of a finished operation.
         */
        public static final int COMPLETE = 100;

        private int percent;

        private String msg;

        private Object[] args;

        private EnumOperStatus status;

        private String errorInfo;
    }
}
