package com.utraffic.cbb.ems.adapter.connector;

import com.fasterxml.jackson.databind.JavaType;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;
import com.utraffic.cbb.ems.adapter.util.EmsCommException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to an element manager over HTTP: posts a JSON body to a path of the element manager and reads the JSON
 * answer. The element manager is reached at the first address of its address list and the port set here, with the
 * scheme of the setting {@code sqm.ems.scheme} ("http" by default, "https" uses the SSL context given).
 */
public class EmsConnectService {
    private static final int CONNECT_TIMEOUT_SECONDS = 10;

    private static final int REQUEST_TIMEOUT_SECONDS = 120;

    private final EmsInfo emsInfo;

    private final Logger logger;

    private final SSLContext sslContext;

    private int port;

    /**
     * a connection to an element manager
     *
     * @param emsInfo element manager
     * @param owner class that uses the connection (names the log)
     * @param sslContext SSL context for https, may be null
     */
    public EmsConnectService(EmsInfo emsInfo, Class<?> owner, SSLContext sslContext) {
        this.emsInfo = emsInfo;
        this.logger = LoggerFactory.getLogger(owner == null ? EmsConnectService.class : owner);
        this.sslContext = sslContext;
        this.port = emsInfo == null ? 0 : emsInfo.getPort();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * posts a body, answer as text
     *
     * @param path path on the element manager
     * @param body body, sent as JSON
     * @return answer
     * @throws EmsCommException when the element manager can not be reached or answers with an error status
     */
    public String post(String path, Object body) throws EmsCommException {
        return send(path, body);
    }

    /**
     * posts a body and reads the answer as an object; a failure is logged and gives null
     *
     * @param path path on the element manager
     * @param body body, sent as JSON
     * @param clazz answer class
     * @param <T> answer type
     * @return answer, null on failure
     */
    public <T> T post(String path, Object body, Class<T> clazz) {
        try {
            return JsonUtil.fromJson(send(path, body), clazz);
        } catch (EmsCommException | IllegalArgumentException e) {
            logger.error("post to element manager {} failed: {}", path, e.getMessage());
            return null;
        }
    }

    /**
     * posts a body and reads the answer as a list; a failure is logged and gives null
     *
     * @param path path on the element manager
     * @param body body, sent as JSON, may be null
     * @param clazz element class
     * @param <T> element type
     * @return answer, null on failure
     */
    public <T> List<T> postList(String path, Object body, Class<T> clazz) {
        try {
            JavaType type = JsonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, clazz);
            return JsonUtil.fromJson(send(path, body), type);
        } catch (EmsCommException | IllegalArgumentException e) {
            logger.error("post to element manager {} failed: {}", path, e.getMessage());
            return null;
        }
    }

    private String send(String path, Object body) throws EmsCommException {
        URI uri = URI.create(baseUrl() + path);
        HttpRequest request = HttpRequest.newBuilder(uri)
            .timeout(Duration.ofSeconds(REQUEST_TIMEOUT_SECONDS))
            .header("Content-Type", "application/json;charset=UTF-8")
            .POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : JsonUtil.toJson(body),
                StandardCharsets.UTF_8))
            .build();
        try {
            HttpResponse<String> response = client().send(request,
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() / 100 != 2) {
                throw new EmsCommException("element manager answered " + response.statusCode() + " for " + uri);
            }
            return response.body();
        } catch (IOException e) {
            throw new EmsCommException("element manager not reachable at " + uri, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new EmsCommException("interrupted while calling " + uri, e);
        }
    }

    private String baseUrl() throws EmsCommException {
        String ips = emsInfo == null ? null : emsInfo.getEmsIPList();
        if (StringUtils.isBlank(ips)) {
            throw new EmsCommException("element manager has no address");
        }
        String ip = ips.split(",")[0].trim();
        String host = ip.contains(":") && !ip.startsWith("[") ? "[" + ip + "]" : ip;
        return System.getProperty("sqm.ems.scheme", "http") + "://" + host + ":" + port;
    }

    private HttpClient client() {
        HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(CONNECT_TIMEOUT_SECONDS));
        if (sslContext != null) {
            builder.sslContext(sslContext);
        }
        return builder.build();
    }
}
