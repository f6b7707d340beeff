/*
 * The one dispatcher of the stand-ins for the other services the service calls over REST (inventory and analytics
 * model, history and OLAP data, alarms and thresholds, platform services, probe manager, device configuration and
 * collection, the element manager): the host's RestDispatcher hands it every request that no route of the service
 * matches, and the runner hands it the element manager's paths (/unisight/*, /utraffic/*). Routes are verb + path
 * template ({name} is one segment, a trailing "**" the rest); the most literal template wins. Paths of the service
 * itself are never answered here. Another service's message for the queue (com.huawei.cloudsop.mq) is published
 * with POST /rest/mq/topics/{topic} (the body is the message, the parameter key its key).
 */
package com.huawei.bsp.host.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.cloudsop.mq.api.broker.InProcessBroker;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInDispatcher extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(StandInDispatcher.class);

    /** Path prefixes of the service itself: these reach its own routes only. */
    private static final String[] OWN_PREFIXES = {"/rest/svc/sqm_network/", "/rest/svc/sqm_ipran/",
        "/rest/svc/sqm-network/v1/ifit/nodes", "/rest/app/sqm_", "/rest/sqmipranservice/"};

    private static final StandInDispatcher INSTANCE = new StandInDispatcher();

    private final transient List<Route> routes = new CopyOnWriteArrayList<>();

    private final transient NetworkStore store = NetworkStore.get();

    private StandInDispatcher() {
        InventoryStandIns.register(this, store);
        UnderlayVpnStandIns.register(this, store);
        DataStandIns.register(this, store);
        PlatformStandIns.register(this, store);
        DeviceStandIns.register(this, store);
        ElementManagerStandIns.register(this, store);
        route("POST", "/rest/mq/topics/{topic}", c -> NetworkStore.MAPPER.createObjectNode().put("offset",
            InProcessBroker.getInstance().publish(c.var("topic"), c.param("key"), c.text())));
        routes.sort((a, b) -> Integer.compare(b.literalLength, a.literalLength));
        LOGGER.info("{} stand-in routes of other services", routes.size());
    }

    public static StandInDispatcher get() {
        return INSTANCE;
    }

    /**
     * Adds a route.
     *
     * @param verb GET, POST, PUT, DELETE or "*" for any
     * @param template the full path template, e.g. /rest/plat/uam/v1/regions/{id}
     * @param handler what answers
     */
    void route(String verb, String template, Handler handler) {
        routes.add(new Route(verb, template, handler, true));
    }

    /**
     * Adds a route whose handler runs without the store's lock (it calls this host again, e.g. a forward).
     *
     * @param verb the verb or "*"
     * @param template the full path template
     * @param handler what answers
     */
    void routeUnlocked(String verb, String template, Handler handler) {
        routes.add(new Route(verb, template, handler, false));
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!handle(req, resp)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Answers the request when a stand-in route matches it.
     *
     * @param req the request (its body not read yet, or readable again)
     * @param resp the response
     * @return false when no stand-in route matches (nothing is written then)
     * @throws IOException when the answer cannot be written
     */
    public boolean handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getRequestURI();
        path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        path = path.replaceAll("/+", "/");
        for (String own : OWN_PREFIXES) {
            if (path.startsWith(own)) {
                return false;
            }
        }
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches() || !("*".equals(route.verb) || route.verb.equals(req.getMethod()))) {
                continue;
            }
            Call call = new Call(req.getMethod(), path, req.getInputStream().readAllBytes(), query(req),
                req.getHeader("X-Server-Id"));
            for (int i = 0; i < route.names.size(); i++) {
                call.vars.put(route.names.get(i), URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8));
            }
            answer(call, route, resp);
            return true;
        }
        return false;
    }

    private static Map<String, String> query(HttpServletRequest req) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = req.getQueryString();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // a repeated parameter (csns=1&csns=2) is kept as one comma-separated value
            query.merge(key, value, (old, add) -> old + "," + add);
        }
        return query;
    }

    private void answer(Call call, Route route, HttpServletResponse resp) throws IOException {
        Object result;
        int status = HttpServletResponse.SC_OK;
        try {
            if (route.locked) {
                // one call at a time changes or reads the store's records
                synchronized (store) {
                    result = route.handler.handle(call);
                }
            } else {
                result = route.handler.handle(call);
            }
        } catch (Refusal e) {
            status = e.status;
            result = e.body;
        } catch (RuntimeException e) {
            LOGGER.warn("stand-in {} {} failed", call.method, call.path, e);
            status = HttpServletResponse.SC_BAD_REQUEST;
            ObjectNode error = NetworkStore.MAPPER.createObjectNode();
            error.put("errorCode", "400");
            error.put("errorMsg", String.valueOf(e.getMessage()));
            result = error;
        }
        LOGGER.debug("stand-in {} {} -> {}", call.method, call.path, status);
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        if (result != null) {
            resp.getOutputStream().write(result instanceof String ? ((String) result).getBytes(StandardCharsets.UTF_8)
                : NetworkStore.MAPPER.writeValueAsBytes(result));
        }
    }

    /**
     * What answers one route.
     */
    @FunctionalInterface
    interface Handler {
        Object handle(Call call);
    }

    /**
     * An answer with an error status (e.g. the licence server's refusal).
     */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private final int status;

        private final transient Object body;

        Refusal(int status, Object body) {
            super("refused with " + status, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /**
     * One request: method, path, path variables, query parameters and body.
     */
    static final class Call {
        final String method;

        final String path;

        final Map<String, String> vars = new LinkedHashMap<>();

        final Map<String, String> query;

        /** The NE a multi-server request names (header X-Server-Id), or null. */
        final String serverId;

        private final byte[] body;

        private JsonNode json;

        Call(String method, String path, byte[] body, Map<String, String> query, String serverId) {
            this.method = method;
            this.serverId = serverId;
            this.path = path;
            this.body = body;
            this.query = query;
        }

        String var(String name) {
            return vars.get(name);
        }

        String param(String name) {
            return query.get(name);
        }

        int intParam(String name, int fallback) {
            String value = query.get(name);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /**
         * A query parameter holding JSON (e.g. filterMap), parsed; a plain value is taken as text.
         *
         * @param name the parameter
         * @return the value or null
         */
        JsonNode jsonParam(String name) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return null;
            }
            try {
                return NetworkStore.MAPPER.readTree(value);
            } catch (IOException e) {
                return NetworkStore.MAPPER.getNodeFactory().textNode(value);
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The body as JSON (an empty object when there is none).
         *
         * @return the body
         */
        JsonNode body() {
            if (json == null) {
                try {
                    json = body.length == 0 ? NetworkStore.MAPPER.createObjectNode()
                        : NetworkStore.MAPPER.readTree(body);
                } catch (IOException e) {
                    json = NetworkStore.MAPPER.getNodeFactory().textNode(text());
                }
                if (json == null || json.isMissingNode()) {
                    json = NetworkStore.MAPPER.createObjectNode();
                }
            }
            return json;
        }

        /** The last segment of the path. */
        String last() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private static final class Route {
        private final String verb;

        private final Pattern pattern;

        private final List<String> names = new ArrayList<>();

        private final int literalLength;

        private final Handler handler;

        private final boolean locked;

        Route(String verb, String template, Handler handler, boolean locked) {
            this.verb = verb;
            this.handler = handler;
            this.locked = locked;
            String base = template.endsWith("/**") ? template.substring(0, template.length() - 3) : template;
            StringBuilder regex = new StringBuilder();
            Matcher vars = Pattern.compile("\\{([^}]+)}").matcher(base);
            int last = 0;
            int literal = 0;
            while (vars.find()) {
                regex.append(Pattern.quote(base.substring(last, vars.start()))).append("([^/]+)");
                literal += vars.start() - last;
                names.add(vars.group(1));
                last = vars.end();
            }
            regex.append(Pattern.quote(base.substring(last)));
            if (template.endsWith("/**")) {
                regex.append("(?:/.*)?");
            }
            this.literalLength = literal + base.length() - last;
            this.pattern = Pattern.compile(regex.toString());
        }
    }
}
