/*
 * Stand-in for the platform's backend REST proxy (com.huawei.bsp.biz.rest.RestfulBackendProxy): hands out the
 * client that sends real HTTP (com.huawei.bsp.roa.util.restclient.HttpRestful).
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.Restful;

public final class RestfulBackendProxy {
    private RestfulBackendProxy() {
    }

    public static Restful getRestful() {
        return HttpRestful.INSTANCE;
    }
}
