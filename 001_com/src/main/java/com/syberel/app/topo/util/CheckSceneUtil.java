/*
 * Decides whether a feature is licensed by asking the platform license REST service for the limit
 * of each of its resource keys. A feature counts as enabled when any one of its keys reports a
 * limit above zero.
 */
package com.syberel.app.topo.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil;
import com.syberel.cbb.common.api.RestSender;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  校验特性开启工具类
 *
 */
public final class CheckSceneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckSceneUtil.class);

    private CheckSceneUtil() {
    }

    /**
     * 判断5Glic是否打开
     *
     * @return boolean
     */
    public static boolean has5GLic() {
        // Because || short-circuits, a later key is queried only when every earlier key reports
        // zero.
        return getResourceLicense("NCE5GSvcAssuPer100BS") > 0 || getResourceLicense("NCEIPNWManaSys") > 0
                || getResourceLicense("LNSSBSM01") > 0;
    }

    /**
     *  判断vpnlic是否打开
     *
     * @return boolean
     */
    public static boolean hasVPNLic() {
        return getResourceLicense("NCEVPNSvcAssuPer50Eq") > 0 || getResourceLicense("NCEVPNSvcAssuPer5Eq") > 0;
    }

    /**
     * Puts the key into the URL placeholder, reads the JSON reply into Rsp and returns its limit.
     * A ServiceException is logged and returns 0, so a failed call counts as not licensed.
     */
    private static int getResourceLicense(String key) {
        try {
            String url = "/rest/plat/license/v1/resources/{}";
            url = URIPathUtil.getUrl(url, new String[]{key});
            CheckSceneUtil.Rsp rsp = RestSender.get(url, null, CheckSceneUtil.Rsp.class);
            return rsp.getLimit();
        } catch (ServiceException e) {
            LOGGER.error("getResourceLicense error");
            return 0;
        }
    }

    /**
     * Lombok generates the getLimit accessor used above.
     */
    @Data
    private static class Rsp {
        private int limit;

        public Rsp() {
        }
    }

}
