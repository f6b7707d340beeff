/*
 * Stand-in for the platform REST framework's request context (com.huawei.bsp.roa.common.HttpContext): holds the
 * servlet request and response of one REST call. The host runner builds one per request and hands it to the
 * route method.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContext {
    private final HttpServletRequest httpServletRequest;

    private final HttpServletResponse httpServletResponse;

    /**
     * Holds the request and the response of one call.
     *
     * @param httpServletRequest the request
     * @param httpServletResponse the response
     */
    public HttpContext(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }
}
