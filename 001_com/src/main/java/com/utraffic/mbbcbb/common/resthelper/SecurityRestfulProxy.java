package com.utraffic.mbbcbb.common.resthelper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.utraffic.cbb.common.resthelper.RestfulProxy;

/**
 * REST calls to other services of the platform, through the platform REST client.
 */
public final class SecurityRestfulProxy {
    private SecurityRestfulProxy() {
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
        return RestfulProxy.post(url, restParametes, options);
    }
}
