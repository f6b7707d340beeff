/*
 * Sends REST GET and POST calls for proxy subclasses through the platform adapter.
 * getRestfulParametes builds the request with a JSON UTF-8 Content-Type header and an optional
 * body. get or post then sends it with the shared OPTIONS: a 30-minute timeout and unlimited body
 * size. Each call makes a fresh RestAdapter and passes the response through checkResponse, which
 * accepts only status 200 or 202, before returning its content. A ServiceException is logged and
 * turned into an empty string, while a null or rejected response raises FailedRequestException.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基类，主要用于抽取代理类公共的代码
 *
 */
public class BaseProxy {
    /**
     * 设置调用rest请求接口的返回时间阈值为30min，单位为ms
     */
    public static final int REST_TIMEOUT = 1800000;
    /**
     * 设置最大请求内容大小，单位为byte
     */
    public static final int BODY_SIZE = Integer.MAX_VALUE;
    /**
     * Batch size of 10 made available to subclasses.
     */
    protected static final int PER_REQUEST_SIZE = 10;
    /**
     * One static instance shared by every get and post of every proxy, so changing it changes all
     * of them.
     */
    protected static final RestfulOptions OPTIONS = new RestfulOptions();
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseProxy.class);
    /**
     * Any other status, for example 201 or 204, is treated as a failed call.
     */
    private static final Set<Integer> SUCCESS_CODES = new HashSet<>(Arrays.asList(200, 202));

    static {
        // The static block runs when the class loads, before any instance can send a request, so
        // every call carries these limits.
        OPTIONS.setRestTimeout(REST_TIMEOUT);
        OPTIONS.setBodySize(BODY_SIZE);
    }

    /**
     * A null response is checked first, so getStatus is never called on null.
     */
    private static void checkResponse(String url, RestfulParametes restfulParametes, RestfulResponse response) {
        if (null == response) {
            throw new FailedRequestException("invoke " + url + " error, response is null, parameters is " +
                    restfulParametes.getRawData());
        }

        if (!SUCCESS_CODES.contains(response.getStatus())) {
            throw new FailedRequestException("invoke " + url + " error, response is not 200 or 202, parameters is " +
                    restfulParametes.getRawData());
        }
    }

    /**
     * 执行调用前对restfulParametes对象处理.
     *
     * @param rawData 请求体，为空时不设置
     * @return 带JSON内容类型头的请求参数
     */
    protected RestfulParametes getRestfulParametes(String rawData) {
        // A new parameter object per call, so headers and bodies are not shared between requests.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", ConstantCommon.APPLICATION_JSON + ";charset=UTF-8");
        // StringUtils.isEmpty is true for both null and "", so a GET without a body leaves the raw
        // data unset.
        if (!StringUtils.isEmpty(rawData)) {
            restfulParametes.setRawData(rawData);
        }
        return restfulParametes;
    }

    /**
     * rest适配器对接获取数据
     *
     * @param url               资源路径，不能为null
     * @param restfulParameters 属性参数
     * @return 响应内容，调用异常时为空字符串
     */
    public String get(String url, RestfulParametes restfulParameters) {
        try {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get(url, restfulParameters, OPTIONS);

            // Validation comes before getResponseContent, so a missing or non-success response
            // never has its content read.
            checkResponse(url, restfulParameters, response);

            return response.getResponseContent();
        }catch (ServiceException serviceException) {
            LOGGER.error("invoke {} error, paramMap is {}, rawData is {}", url, restfulParameters.getParamMap(), restfulParameters.getRawData());
        }
        return "";
    }

    /**
     * rest 适配器post获取数据
     *
     * @param url               资源路径，不能为null
     * @param restfulParameters 属性参数
     * @return 响应内容，调用异常时为空字符串
     */
    public String post(String url, RestfulParametes restfulParameters) {
        try {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            // Same flow as get: fresh adapter, shared OPTIONS, status check, then content.
            RestfulResponse response = restAdapter.post(url, restfulParameters, OPTIONS);

            checkResponse(url, restfulParameters, response);

            return response.getResponseContent();
        }catch (ServiceException serviceException) {
            LOGGER.error("invoke {} error, paramMap is {}, rawData is {}", url, restfulParameters.getParamMap(), restfulParameters.getRawData());
        }
        return "";
    }
}
