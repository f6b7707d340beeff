package com.syberel.cbb.common.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service's REST client: sends a request to a service path and reads the JSON answer.
 * <p>
 * The {@code params} of get/post/put/delete travel as query parameters: a Map gives one parameter per entry, a
 * {@link RestfulParametes} is sent as it is, any other bean gives one parameter per property. A text, number, boolean
 * or enum value is sent as its text, any other value as JSON. The {@code body} of the *ParamWithBody methods is sent
 * as JSON (a String as it is). A status outside 2xx raises a {@link ServiceException}.
 */
public final class RestSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestSender.class);

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    private enum Method {
        GET, POST, PUT, DELETE
    }

    private RestSender() {
    }

    /**
     * GET, answer as text
     *
     * @param url service path
     * @param params query parameters
     * @return response body
     * @throws ServiceException request failure
     */
    public static String get(String url, Object params) throws ServiceException {
        return send(Method.GET, url, toParametes(params), null);
    }

    /**
     * GET
     *
     * @param url service path
     * @param params query parameters
     * @param clazz answer class
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T get(String url, Object params, Class<T> clazz) throws ServiceException {
        return toResult(send(Method.GET, url, toParametes(params), null), clazz);
    }

    /**
     * GET
     *
     * @param url service path
     * @param params query parameters
     * @param type answer type
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T get(String url, Object params, TypeReference<T> type) throws ServiceException {
        return JsonUtil.fromJson(send(Method.GET, url, toParametes(params), null), type);
    }

    /**
     * GET with a body size limit and a time-out
     *
     * @param url service path
     * @param params query parameters
     * @param bodySize largest answer size accepted
     * @param clazz answer class
     * @param timeout time-out in ms
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T get(String url, Object params, int bodySize, Class<T> clazz, int timeout)
        throws ServiceException {
        RestfulOptions options = options(timeout);
        options.setBodySize(bodySize);
        return toResult(send(Method.GET, url, toParametes(params), options), clazz);
    }

    /**
     * POST with query parameters, answer as text
     *
     * @param url service path
     * @param params query parameters
     * @return response body
     * @throws ServiceException request failure
     */
    public static String post(String url, Object params) throws ServiceException {
        return send(Method.POST, url, toParametes(params), null);
    }

    /**
     * POST with query parameters
     *
     * @param url service path
     * @param params query parameters
     * @param clazz answer class
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T post(String url, Object params, Class<T> clazz) throws ServiceException {
        return toResult(send(Method.POST, url, toParametes(params), null), clazz);
    }

    /**
     * POST with query parameters and a time-out
     *
     * @param url service path
     * @param params query parameters
     * @param clazz answer class
     * @param timeout time-out in ms
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T post(String url, Object params, Class<T> clazz, int timeout) throws ServiceException {
        return toResult(send(Method.POST, url, toParametes(params), options(timeout)), clazz);
    }

    /**
     * POST with a JSON body, answer as text
     *
     * @param url service path
     * @param body body
     * @return response body
     * @throws ServiceException request failure
     */
    public static String postParamWithBody(String url, Object body) throws ServiceException {
        return send(Method.POST, url, withBody(body), null);
    }

    /**
     * POST with a JSON body and a time-out, answer as text
     *
     * @param url service path
     * @param body body
     * @param timeout time-out in ms
     * @return response body
     * @throws ServiceException request failure
     */
    public static String postParamWithBody(String url, Object body, int timeout) throws ServiceException {
        return send(Method.POST, url, withBody(body), options(timeout));
    }

    /**
     * POST with a JSON body
     *
     * @param url service path
     * @param body body
     * @param clazz answer class
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T postParamWithBody(String url, Object body, Class<T> clazz) throws ServiceException {
        return toResult(send(Method.POST, url, withBody(body), null), clazz);
    }

    /**
     * POST with a JSON body and a time-out
     *
     * @param url service path
     * @param body body
     * @param clazz answer class
     * @param timeout time-out in ms
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T postParamWithBody(String url, Object body, Class<T> clazz, int timeout)
        throws ServiceException {
        return toResult(send(Method.POST, url, withBody(body), options(timeout)), clazz);
    }

    /**
     * PUT with query parameters, answer as text
     *
     * @param url service path
     * @param params query parameters
     * @return response body
     * @throws ServiceException request failure
     */
    public static String put(String url, Object params) throws ServiceException {
        return send(Method.PUT, url, toParametes(params), null);
    }

    /**
     * PUT with query parameters
     *
     * @param url service path
     * @param params query parameters
     * @param clazz answer class
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T put(String url, Object params, Class<T> clazz) throws ServiceException {
        return toResult(send(Method.PUT, url, toParametes(params), null), clazz);
    }

    /**
     * PUT with a JSON body, answer as text
     *
     * @param url service path
     * @param body body
     * @return response body
     * @throws ServiceException request failure
     */
    public static String putParamWithBody(String url, Object body) throws ServiceException {
        return send(Method.PUT, url, withBody(body), null);
    }

    /**
     * PUT with a JSON body and a time-out
     *
     * @param url service path
     * @param body body
     * @param clazz answer class
     * @param timeout time-out in ms
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T putParamWithBody(String url, Object body, Class<T> clazz, int timeout)
        throws ServiceException {
        return toResult(send(Method.PUT, url, withBody(body), options(timeout)), clazz);
    }

    /**
     * DELETE with query parameters, answer as text
     *
     * @param url service path
     * @param params query parameters
     * @return response body
     * @throws ServiceException request failure
     */
    public static String delete(String url, Object params) throws ServiceException {
        return send(Method.DELETE, url, toParametes(params), null);
    }

    /**
     * DELETE with query parameters
     *
     * @param url service path
     * @param params query parameters
     * @param clazz answer class
     * @param <T> answer type
     * @return answer
     * @throws ServiceException request failure
     */
    public static <T> T delete(String url, Object params, Class<T> clazz) throws ServiceException {
        return toResult(send(Method.DELETE, url, toParametes(params), null), clazz);
    }

    private static String send(Method method, String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        RestfulResponse response;
        switch (method) {
            case POST:
                response = options == null ? RestfulProxy.post(url, parametes)
                    : RestfulProxy.post(url, parametes, options);
                break;
            case PUT:
                response = options == null ? RestfulProxy.put(url, parametes)
                    : RestfulProxy.put(url, parametes, options);
                break;
            case DELETE:
                response = options == null ? RestfulProxy.delete(url, parametes)
                    : RestfulProxy.delete(url, parametes, options);
                break;
            default:
                response = options == null ? RestfulProxy.get(url, parametes)
                    : RestfulProxy.get(url, parametes, options);
                break;
        }
        if (response == null) {
            throw new ServiceException(method + " " + url + " got no response");
        }
        int status = response.getStatus();
        if (status < 200 || status >= 300) {
            LOGGER.error("{} {} failed, status {}", method, url, status);
            throw new ServiceException(method + " " + url + " failed, status " + status + ": "
                + response.getResponseContent());
        }
        return response.getResponseContent();
    }

    private static <T> T toResult(String content, Class<T> clazz) {
        if (clazz == null || clazz == String.class || clazz == Object.class) {
            @SuppressWarnings("unchecked")
            T text = (T) content;
            return text;
        }
        return JsonUtil.fromJson(content, clazz);
    }

    private static RestfulOptions options(int timeout) {
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(timeout);
        return options;
    }

    private static RestfulParametes withBody(Object body) {
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader(CONTENT_TYPE, JSON_TYPE);
        if (body != null) {
            parametes.setRawData(body instanceof String ? (String) body : JsonUtil.toJson(body));
        }
        return parametes;
    }

    private static RestfulParametes toParametes(Object params) {
        if (params instanceof RestfulParametes) {
            return (RestfulParametes) params;
        }
        RestfulParametes parametes = new RestfulParametes();
        if (params == null) {
            return parametes;
        }
        Map<?, ?> map = params instanceof Map ? (Map<?, ?>) params
            : JsonUtil.getMapper().convertValue(params, Map.class);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            parametes.put(String.valueOf(entry.getKey()), toText(value));
        }
        return parametes;
    }

    private static String toText(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
            || value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return JsonUtil.toJson(value);
    }
}
