/*
 * Stand-in for the platform REST client's call options (com.huawei.bsp.roa.util.restclient.RestfulOptions): the
 * timeout in milliseconds and the largest body accepted.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulOptions {
    private int restTimeout;

    private int bodySize = Integer.MAX_VALUE;

    public int getRestTimeout() {
        return restTimeout;
    }

    public void setRestTimeout(int restTimeout) {
        this.restTimeout = restTimeout;
    }

    public int getBodySize() {
        return bodySize;
    }

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }
}
