/*
 * Stand-in for the token helper's REST adapter (com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter): the
 * same adapter as com.huawei.bsp.biz.rest.RestAdapter, which sends real HTTP.
 */
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.roa.util.restclient.Restful;

public class RestAdapter extends com.huawei.bsp.biz.rest.RestAdapter {
    public RestAdapter() {
        super();
    }

    public RestAdapter(Restful restful) {
        super(restful);
    }
}
