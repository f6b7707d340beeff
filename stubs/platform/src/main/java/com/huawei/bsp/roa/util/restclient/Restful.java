/*
 * Stand-in for the platform REST client interface (com.huawei.bsp.roa.util.restclient.Restful) that
 * RestfulFactory.getRestInstance() and RestfulBackendProxy.getRestful() hand out: each call sends real HTTP through
 * HttpRestful.
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface Restful {
    RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException;

    RestfulResponse get(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException;

    RestfulResponse post(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse put(String url, RestfulParametes parametes) throws ServiceException;

    RestfulResponse put(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse delete(String url, RestfulParametes parametes) throws ServiceException;

    RestfulResponse delete(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException;

    RestfulResponse patch(String url, RestfulParametes parametes) throws ServiceException;

    RestfulResponse patch(String url, RestfulParametes parametes, RestfulOptions options) throws ServiceException;
}
