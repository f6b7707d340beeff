/*
 * The one HTTP sender behind all REST client stand-ins of the platform (Restful, RestfulFactory,
 * RestfulBackendProxy, both RestAdapter classes, com.huawei.nce.analyzer.util.restful.HttpRestClient and
 * com.huawei.u2020.u2020ipcommon.multirest.MultiRestClient): sends real HTTP with java.net.http.HttpClient to the
 * base URL of the setting sqm.rest.baseUrl (default http://127.0.0.1:<sqm.rest.port, default 8080>), the path
 * appended as the caller gives it. The parameters of RestfulParametes go into the query string, its raw data is the
 * body, its headers are sent as they are.
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HttpRestful implements Restful {
    /** The setting naming the base URL that every call goes to. */
    public static final String BASE_URL_PROPERTY = "sqm.rest.baseUrl";

    /** The setting naming the loopback port of the default base URL. */
    public static final String PORT_PROPERTY = "sqm.rest.port";

    /** The shared instance. */
    public static final HttpRestful INSTANCE = new HttpRestful();

    private static final int DEFAULT_TIMEOUT_MS = 60_000;

    private static final Set<String> RESTRICTED_HEADERS = Set.of("connection", "content-length", "date", "expect",
        "from", "host", "upgrade", "via", "warning");

    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(Duration.ofSeconds(10))
        .build();

    private HttpRestful() {
    }

    /**
     * The base URL from the settings, without a trailing slash.
     *
     * @return the base URL
     */
    public static String baseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY, "8080");
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * Sends one request.
     *
     * @param method the HTTP method
     * @param url the path (appended to the base URL) or a full http(s) URL
     * @param parametes query parameters, headers and body; may be null
     * @param options timeout; may be null
     * @return the status, body and headers of the answer
     * @throws ServiceException when no answer comes
     */
    public static RestfulResponse send(String method, String url, RestfulParametes parametes,
        RestfulOptions options) throws ServiceException {
        RestfulParametes params = parametes == null ? new RestfulParametes() : parametes;
        String target = buildUrl(url, params.getParamMap());
        int timeout = options != null && options.getRestTimeout() > 0 ? options.getRestTimeout() : DEFAULT_TIMEOUT_MS;
        String body = params.getRawData();
        HttpRequest.BodyPublisher publisher = body == null
            ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8);
        HttpRequest.Builder builder;
        try {
            builder = HttpRequest.newBuilder(URI.create(target))
                .timeout(Duration.ofMillis(timeout))
                .method(method.toUpperCase(Locale.ROOT), publisher);
        } catch (IllegalArgumentException e) {
            throw new ServiceException("invalid url: " + target, e);
        }
        boolean hasContentType = false;
        for (Map.Entry<String, String> header : params.getHeaderMap().entrySet()) {
            if (header.getKey() == null || header.getValue() == null
                || RESTRICTED_HEADERS.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                continue;
            }
            hasContentType |= "content-type".equalsIgnoreCase(header.getKey());
            builder.header(header.getKey(), header.getValue());
        }
        if (!hasContentType && body != null) {
            builder.header("Content-Type", "application/json;charset=UTF-8");
        }
        HttpResponse<String> answer;
        try {
            answer = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ServiceException(method + " " + target + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(method + " " + target + " interrupted", e);
        }
        RestfulResponse response = new RestfulResponse();
        response.setStatus(answer.statusCode());
        response.setResponseContent(answer.body());
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : answer.headers().map().entrySet()) {
            headers.put(header.getKey(), String.join(",", header.getValue()));
        }
        response.setRespHeaderMap(headers);
        return response;
    }

    private static String buildUrl(String url, Map<String, String> query) {
        String path = url == null ? "" : url;
        StringBuilder sb = new StringBuilder();
        if (path.startsWith("http://") || path.startsWith("https://")) {
            sb.append(path);
        } else {
            sb.append(baseUrl()).append(path.startsWith("/") ? "" : "/").append(path);
        }
        char sep = sb.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            sb.append(sep).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    public RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        return send("GET", url, parametes, null);
    }

    @Override
    public RestfulResponse get(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("GET", url, parametes, options);
    }

    @Override
    public RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        return send("POST", url, parametes, null);
    }

    @Override
    public RestfulResponse post(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("POST", url, parametes, options);
    }

    @Override
    public RestfulResponse put(String url, RestfulParametes parametes) throws ServiceException {
        return send("PUT", url, parametes, null);
    }

    @Override
    public RestfulResponse put(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("PUT", url, parametes, options);
    }

    @Override
    public RestfulResponse delete(String url, RestfulParametes parametes) throws ServiceException {
        return send("DELETE", url, parametes, null);
    }

    @Override
    public RestfulResponse delete(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("DELETE", url, parametes, options);
    }

    @Override
    public RestfulResponse patch(String url, RestfulParametes parametes) throws ServiceException {
        return send("PATCH", url, parametes, null);
    }

    @Override
    public RestfulResponse patch(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return send("PATCH", url, parametes, options);
    }
}
