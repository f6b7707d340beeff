/*
 * Stand-in for the platform REST framework's dispatcher: maps each request under /rest to the bean method whose
 * route annotations (com.huawei.bsp.roa.annotation) match it, binds path, query and body parameters and the
 * HttpContext, and writes the result as JSON.
 */
package com.huawei.bsp.host;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.host.services.StandInDispatcher;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.DELETE;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestDispatcher extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RestDispatcher.class);

    /**
     * Paths the platform's gateway publishes for routes of the service: the controllers' open test-case API
     * (which callers in other domains reach through the driver router) is the service's operateTestCases.
     */
    private static final Map<String, String> GATEWAY_PATHS = Map.of("/v1/performance/testcases/action",
        "/svc/sqm_ipran/v1/openapitestcases/operateTestCases");

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

    private final transient List<Route> routes = new CopyOnWriteArrayList<>();

    /**
     * Collects the routes of every bean of the context.
     *
     * @param context the service's context
     */
    public void register(ApplicationContext context) {
        for (String name : context.getBeanDefinitionNames()) {
            Class<?> type = context.getType(name);
            if (type == null || type.getName().startsWith("org.springframework")) {
                continue;
            }
            Object bean = null;
            for (Class<?> declaring : declaringTypes(type)) {
                String base = declaring.getAnnotation(Path.class).value();
                for (Method method : declaring.getMethods()) {
                    String verb = verb(method);
                    if (verb != null && method.getDeclaringClass() == declaring) {
                        bean = bean == null ? context.getBean(name) : bean;
                        Path path = method.getAnnotation(Path.class);
                        routes.add(new Route(verb, join(base, path == null ? "" : path.value()), bean,
                            AopUtils.selectInvocableMethod(method, bean.getClass())));
                    }
                }
            }
        }
        // literal segments before templates, so that "/tests/list" wins over "/tests/{id}"
        routes.sort((a, b) -> Integer.compare(b.literalLength, a.literalLength));
        LOGGER.info("{} routes registered", routes.size());
    }

    private static List<Class<?>> declaringTypes(Class<?> type) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Path.class)) {
                result.add(c);
            }
            for (Class<?> i : c.getInterfaces()) {
                if (i.isAnnotationPresent(Path.class) && !result.contains(i)) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    private static String verb(Method method) {
        if (method.isAnnotationPresent(GET.class)) {
            return "GET";
        }
        if (method.isAnnotationPresent(POST.class)) {
            return "POST";
        }
        if (method.isAnnotationPresent(PUT.class)) {
            return "PUT";
        }
        return method.isAnnotationPresent(DELETE.class) ? "DELETE" : null;
    }

    private static String join(String base, String sub) {
        String path = "/" + base + "/" + sub;
        path = path.replaceAll("/+", "/");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = join(req.getPathInfo() == null ? "" : req.getPathInfo(), "");
        path = GATEWAY_PATHS.getOrDefault(path, path);
        boolean pathMatched = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathMatched = true;
            if (route.verb.equals(req.getMethod())) {
                invoke(route, matcher, new CachedBodyRequest(req), resp);
                return;
            }
        }
        // a path no route of the service has goes to the stand-ins of the other services it calls
        if (!pathMatched && StandInDispatcher.get().handle(req, resp)) {
            return;
        }
        resp.sendError(pathMatched ? HttpServletResponse.SC_METHOD_NOT_ALLOWED : HttpServletResponse.SC_NOT_FOUND);
    }

    private void invoke(Route route, Matcher matcher, CachedBodyRequest req, HttpServletResponse resp)
        throws IOException {
        resp.setContentType("application/json;charset=UTF-8");
        try {
            Parameter[] params = route.method.getParameters();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = bind(route, i, params[i], matcher, req, resp);
            }
            Object result = route.method.invoke(route.bean, args);
            if (result != null && !resp.isCommitted()) {
                resp.getOutputStream().write(result instanceof String ? ((String) result).getBytes(
                    StandardCharsets.UTF_8) : MAPPER.writeValueAsBytes(result));
            }
        } catch (InvocationTargetException e) {
            fail(resp, e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException | IOException e) {
            LOGGER.warn("bad request for {} {}", route.verb, route.template, e);
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(e.getMessage()));
            }
        }
    }

    private static void fail(HttpServletResponse resp, Throwable cause) throws IOException {
        LOGGER.warn("operation failed", cause);
        if (resp.isCommitted()) {
            return;
        }
        int status = cause instanceof ServiceException && ((ServiceException) cause).getHttpCode() > 0
            ? ((ServiceException) cause).getHttpCode() : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        resp.setStatus(status);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("exception", cause.getClass().getName());
        body.put("message", cause.getMessage());
        resp.getOutputStream().write(MAPPER.writeValueAsBytes(body));
    }

    private static Object bind(Route route, int index, Parameter param, Matcher matcher, CachedBodyRequest req,
        HttpServletResponse resp) throws IOException {
        if (HttpContext.class.isAssignableFrom(param.getType())) {
            return new HttpContext(req, resp);
        }
        if (HttpServletRequest.class.isAssignableFrom(param.getType())) {
            return req;
        }
        if (HttpServletResponse.class.isAssignableFrom(param.getType())) {
            return resp;
        }
        Annotation[] annotations = route.interfaceParamAnnotations[index];
        for (Annotation annotation : annotations) {
            if (annotation instanceof PathParam) {
                return convert(matcher.group(route.names.indexOf(((PathParam) annotation).value()) + 1), param);
            }
            if (annotation instanceof QueryParam) {
                String name = ((QueryParam) annotation).value();
                String[] values = req.getParameterValues(name);
                boolean many = param.getType().isArray() || Collection.class.isAssignableFrom(param.getType());
                if (many && values != null && values.length == 1 && values[0].trim().startsWith("[")) {
                    // a list sent as one JSON text, as the service's own clients send it
                    return MAPPER.readValue(values[0], MAPPER.getTypeFactory().constructType(param.getParameterizedType()));
                }
                return many && values != null ? convertList(values, param) : convert(req.getParameter(name), param);
            }
        }
        byte[] body = req.body();
        if (body.length == 0) {
            return param.getType().isPrimitive() ? convert(null, param) : null;
        }
        if (param.getType() == String.class) {
            return new String(body, StandardCharsets.UTF_8);
        }
        JavaType type = MAPPER.getTypeFactory().constructType(param.getParameterizedType());
        return MAPPER.readValue(body, type);
    }

    private static Object convertList(String[] values, Parameter param) {
        JavaType type = MAPPER.getTypeFactory().constructType(param.getParameterizedType());
        return MAPPER.convertValue(values, type);
    }

    private static Object convert(String value, Parameter param) {
        Class<?> type = param.getType();
        if (value == null) {
            if (type == boolean.class) {
                return false;
            }
            return type.isPrimitive() ? MAPPER.convertValue(0, type) : null;
        }
        if (type == String.class) {
            return value;
        }
        JavaType javaType = MAPPER.getTypeFactory().constructType(param.getParameterizedType());
        return MAPPER.convertValue(value, javaType);
    }

    /**
     * One route: verb, path template and the bean method that serves it.
     */
    private static final class Route {
        private final String verb;

        private final String template;

        private final Pattern pattern;

        private final List<String> names = new ArrayList<>();

        private final int literalLength;

        private final Object bean;

        private final Method method;

        private final Annotation[][] interfaceParamAnnotations;

        Route(String verb, String template, Object bean, Method method) {
            this.verb = verb;
            this.template = template;
            this.bean = bean;
            this.method = method;
            StringBuilder regex = new StringBuilder();
            Matcher vars = Pattern.compile("\\{([^}:]+)(:[^}]*)?}").matcher(template);
            int last = 0;
            int literal = 0;
            while (vars.find()) {
                regex.append(Pattern.quote(template.substring(last, vars.start()))).append("([^/]+)");
                literal += vars.start() - last;
                names.add(vars.group(1).trim());
                last = vars.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.literalLength = literal + template.length() - last;
            this.pattern = Pattern.compile(regex.toString());
            this.interfaceParamAnnotations = annotationsOf(method);
        }

        private static Annotation[][] annotationsOf(Method method) {
            Annotation[][] own = method.getParameterAnnotations();
            for (Class<?> type : declaringTypes(method.getDeclaringClass())) {
                try {
                    Annotation[][] declared = type.getMethod(method.getName(), method.getParameterTypes())
                        .getParameterAnnotations();
                    for (int i = 0; i < own.length; i++) {
                        if (own[i].length == 0) {
                            own[i] = declared[i];
                        }
                    }
                } catch (NoSuchMethodException e) {
                    LOGGER.debug("{} does not declare {}", type, method.getName());
                }
            }
            return own;
        }
    }

    /**
     * A request whose body can be read again, as the delegates that read the stream themselves expect.
     */
    private static final class CachedBodyRequest extends HttpServletRequestWrapper {
        private byte[] body;

        CachedBodyRequest(HttpServletRequest request) {
            super(request);
        }

        byte[] body() throws IOException {
            if (body == null) {
                body = super.getInputStream().readAllBytes();
            }
            return body;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            ByteArrayInputStream in = new ByteArrayInputStream(body());
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    return in.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                    throw new UnsupportedOperationException("blocking reads only");
                }

                @Override
                public int read() {
                    return in.read();
                }
            };
        }

        @Override
        public BufferedReader getReader() throws IOException {
            return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
        }
    }
}
