/*
 * Stand-in for the platform's REST adapter (com.huawei.bsp.biz.rest.RestAdapter): calls the Restful client it was
 * built with. com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter is the same adapter under another name.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public class RestAdapter {
    private final Restful restful;

    public RestAdapter() {
        this(HttpRestful.INSTANCE);
    }

    public RestAdapter(Restful restful) {
        this.restful = restful == null ? HttpRestful.INSTANCE : restful;
    }

    public RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        return restful.get(url, parametes);
    }

    public RestfulResponse get(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.get(url, parametes, options);
    }

    public RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        return restful.post(url, parametes);
    }

    public RestfulResponse post(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.post(url, parametes, options);
    }

    public RestfulResponse put(String url, RestfulParametes parametes) throws ServiceException {
        return restful.put(url, parametes);
    }

    public RestfulResponse put(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.put(url, parametes, options);
    }

    public RestfulResponse delete(String url, RestfulParametes parametes) throws ServiceException {
        return restful.delete(url, parametes);
    }

    public RestfulResponse delete(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.delete(url, parametes, options);
    }

    public RestfulResponse patch(String url, RestfulParametes parametes) throws ServiceException {
        return restful.patch(url, parametes);
    }

    public RestfulResponse patch(String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        return restful.patch(url, parametes, options);
    }
}
