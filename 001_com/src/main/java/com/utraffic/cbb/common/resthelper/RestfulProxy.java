package com.utraffic.cbb.common.resthelper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

/**
 * Static entry to the platform REST client: each call goes out as an HTTP request to the service path given, with the
 * query parameters, headers and raw body held by the {@link RestfulParametes}.
 */
public final class RestfulProxy {
    private RestfulProxy() {
    }

    /**
     * GET
     *
     * @param url service path
     * @param restParametes parameters
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse get(String url, RestfulParametes restParametes) throws ServiceException {
        return RestfulFactory.getRestInstance().get(url, orEmpty(restParametes));
    }

    /**
     * GET with options
     *
     * @param url service path
     * @param restParametes parameters
     * @param options options (time-out, body size)
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse get(String url, RestfulParametes restParametes, RestfulOptions options)
        throws ServiceException {
        return RestfulFactory.getRestInstance().get(url, orEmpty(restParametes), options);
    }

    /**
     * POST
     *
     * @param url service path
     * @param restParametes parameters
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse post(String url, RestfulParametes restParametes) throws ServiceException {
        return RestfulFactory.getRestInstance().post(url, orEmpty(restParametes));
    }

    /**
     * POST with options
     *
     * @param url service path
     * @param restParametes parameters
     * @param options options (time-out, body size)
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse post(String url, RestfulParametes restParametes, RestfulOptions options)
        throws ServiceException {
        return RestfulFactory.getRestInstance().post(url, orEmpty(restParametes), options);
    }

    /**
     * PUT
     *
     * @param url service path
     * @param restParametes parameters
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse put(String url, RestfulParametes restParametes) throws ServiceException {
        return RestfulFactory.getRestInstance().put(url, orEmpty(restParametes));
    }

    /**
     * PUT with options
     *
     * @param url service path
     * @param restParametes parameters
     * @param options options (time-out, body size)
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse put(String url, RestfulParametes restParametes, RestfulOptions options)
        throws ServiceException {
        return RestfulFactory.getRestInstance().put(url, orEmpty(restParametes), options);
    }

    /**
     * DELETE
     *
     * @param url service path
     * @param restParametes parameters
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse delete(String url, RestfulParametes restParametes) throws ServiceException {
        return RestfulFactory.getRestInstance().delete(url, orEmpty(restParametes));
    }

    /**
     * DELETE with options
     *
     * @param url service path
     * @param restParametes parameters
     * @param options options (time-out, body size)
     * @return response
     * @throws ServiceException request failure
     */
    public static RestfulResponse delete(String url, RestfulParametes restParametes, RestfulOptions options)
        throws ServiceException {
        return RestfulFactory.getRestInstance().delete(url, orEmpty(restParametes), options);
    }

    private static RestfulParametes orEmpty(RestfulParametes restParametes) {
        return restParametes == null ? new RestfulParametes() : restParametes;
    }
}
