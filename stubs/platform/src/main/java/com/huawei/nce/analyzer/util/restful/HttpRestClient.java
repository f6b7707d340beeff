/*
 * Stand-in for the analyzer library's REST client (com.huawei.nce.analyzer.util.restful.HttpRestClient): sends real
 * HTTP through com.huawei.bsp.roa.util.restclient.HttpRestful (base URL from the setting sqm.rest.baseUrl). A body
 * that is not a String or RestfulParametes is sent as JSON. postParamWithBody reads the answer as the class asked
 * for (String gives the raw body) and fails with AnlyServiceException, carrying the HTTP status, when the answer
 * is not 2xx.
 */
package com.huawei.nce.analyzer.util.restful;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;

public final class HttpRestClient {
    private HttpRestClient() {
    }

    public static RestfulResponse get(String url) throws AnlyServiceException {
        return send("GET", url, null);
    }

    public static RestfulResponse get(String url, RestfulParametes parametes) throws AnlyServiceException {
        return send("GET", url, parametes);
    }

    public static RestfulResponse post(String url, Object body) throws AnlyServiceException {
        return send("POST", url, toParametes(body));
    }

    public static RestfulResponse put(String url, Object body) throws AnlyServiceException {
        return send("PUT", url, toParametes(body));
    }

    public static RestfulResponse delete(String url, Object body) throws AnlyServiceException {
        return send("DELETE", url, toParametes(body));
    }

    /**
     * Posts a body and reads the answer.
     *
     * @param url the path
     * @param body the body (a String is sent as it is, anything else as JSON)
     * @param responseType the class of the answer
     * @param <T> the answer type
     * @return the answer
     * @throws AnlyServiceException when no answer comes or it is not 2xx
     */
    public static <T> T postParamWithBody(String url, Object body, Class<T> responseType)
        throws AnlyServiceException {
        RestfulResponse response = send("POST", url, toParametes(body));
        if (response.getStatus() < 200 || response.getStatus() >= 300) {
            throw new AnlyServiceException("POST " + url + " answered " + response.getStatus() + ": "
                + response.getResponseContent(), response.getStatus());
        }
        if (responseType == String.class) {
            return responseType.cast(response.getResponseContent());
        }
        String content = response.getResponseContent();
        if (content == null || content.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonUtils.fromJson(content, responseType);
        } catch (IllegalArgumentException e) {
            throw new AnlyServiceException("answer of " + url + " is not a " + responseType.getSimpleName(), e);
        }
    }

    /**
     * Posts a body with a timeout and reads the answer as text.
     *
     * @param url the path
     * @param body the body (a String is sent as it is, anything else as JSON)
     * @param timeoutMillis the timeout
     * @return the body of the answer
     * @throws AnlyServiceException when no answer comes or it is not 2xx
     */
    public static String postParamWithBody(String url, Object body, int timeoutMillis) throws AnlyServiceException {
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(timeoutMillis);
        RestfulResponse response = send("POST", url, toParametes(body), options);
        if (response.getStatus() < 200 || response.getStatus() >= 300) {
            throw new AnlyServiceException("POST " + url + " answered " + response.getStatus() + ": "
                + response.getResponseContent(), response.getStatus());
        }
        return response.getResponseContent();
    }

    private static RestfulParametes toParametes(Object body) {
        if (body instanceof RestfulParametes) {
            return (RestfulParametes) body;
        }
        RestfulParametes parametes = new RestfulParametes();
        if (body != null) {
            parametes.setRawData(body instanceof String ? (String) body : JsonUtils.toJson(body));
        }
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        return parametes;
    }

    private static RestfulResponse send(String method, String url, RestfulParametes parametes)
        throws AnlyServiceException {
        return send(method, url, parametes, null);
    }

    private static RestfulResponse send(String method, String url, RestfulParametes parametes,
        RestfulOptions options) throws AnlyServiceException {
        try {
            return HttpRestful.send(method, url, parametes, options);
        } catch (ServiceException e) {
            throw new AnlyServiceException(e);
        }
    }
}
