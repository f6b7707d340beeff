/*
 * Helpers for checking REST responses; isRestfulRspOK accepts only status 200 and logs a null
 * response or any other status with the uri and body.
 */
package com.syberel.srv.ipran.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public final class ListUtil {
    private static final Logger LOG = OssLogFactory.getLogger(ListUtil.class);

    private ListUtil() {
    }

    public static boolean isRestfulRspOK(String uri, RestfulResponse rsp) {
        if (null == rsp) {
            LOG.error("Invalid arg input, rsp is null");
            return false;
        } else if (200 == rsp.getStatus()) {
            return true;
        } else {
            LOG.error("call {} failed http code: {} response content: {}", new Object[]{uri, rsp.getStatus(), rsp.getResponseContent()});
            return false;
        }
    }
}
