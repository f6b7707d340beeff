/*
 * Stand-in for the platform REST client factory (com.huawei.bsp.roa.util.restclient.RestfulFactory): hands out the
 * client that sends real HTTP (HttpRestful).
 */
package com.huawei.bsp.roa.util.restclient;

public final class RestfulFactory {
    private RestfulFactory() {
    }

    public static Restful getRestInstance() {
        return HttpRestful.INSTANCE;
    }

    public static Restful getRestInstance(String protocol) {
        return HttpRestful.INSTANCE;
    }
}
