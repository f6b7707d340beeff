/*
 * Converts licensed capacity into a maximum number of monitored flows. Each method reads the
 * "limit" field of one license resource over REST and multiplies it by fixed per-license factors.
 * A missing response, body or limit, or an AnlyServiceException, leaves the count at 0, so the
 * result is then 0.
 */
package com.huawei.sqm.srv.ipran.collector.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ScaleAbilityUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScaleAbilityUtil.class);

    /**
     * IFIT license factors: each license unit covers 100 base stations with 16 flows each, e.g.
     * limit 3 gives 3 * 100 * 16 = 4800 flows.
     */
    private static final int NODEB_NUM_PER_LICENSE = 100;
    private static final int FLOW_NUM_PER_NODEB = 16;
    /**
     * VPN license factors: each license unit covers 50 VPNs with 4 flows each, e.g. limit 3 gives
     * 3 * 50 * 4 = 600 flows.
     */
    private static final int VPN_NUM_PER_LICENSE = 50;
    private static final int FLOW_NUM_PER_VPN = 4;

    public int getIfitFlowNumByLicense() {
        String ifitPath = "/rest/svc/sqm_ipran/v1/license/resources/NCE5GSvcAssuPer100BS";
        int nce5GSvcAssuPer100BS = 0;
        try {
            RestfulResponse ifitResponse = HttpRestClient.get(ifitPath);
            if (ifitResponse != null && ifitResponse.getResponseContent() != null) {
                JSONObject ifitJsonObj = JSON.parseObject(ifitResponse.getResponseContent());
                String ifitLicense = ifitJsonObj != null ? ifitJsonObj.getString("limit") : null;
                // limit is read as a string and parsed as an int; an absent field gives 0 and
                // therefore 0 flows.
                nce5GSvcAssuPer100BS = ifitLicense != null ? Integer.parseInt(ifitLicense) : 0;
            }
            LOGGER.warn("get ifit license, Response:{}, Nce5GSvcAssuPer100BS:{}"
                    , JSON.toJSON(ifitResponse), nce5GSvcAssuPer100BS);
        } catch (AnlyServiceException e) {
            // The failure is only logged, and the method still returns 0 because the count keeps
            // its initial value.
            LOGGER.error("get ifit license cnt error,httpCode:{}, errorMessage:{}", e.getHttpCode(), e.getMessage());
        }
        return nce5GSvcAssuPer100BS * NODEB_NUM_PER_LICENSE * FLOW_NUM_PER_NODEB;
    }

    public int getVpnFlowNumByLicense() {
        String vpnPath = "/rest/svc/sqm_ipran/v1/license/resources/NCEVPNSvcAssuPer50Eq";
        int nceVpnSvcAssuPer50Eq = 0;
        try {
            RestfulResponse vpnResponse = HttpRestClient.get(vpnPath);
            if (vpnResponse != null && vpnResponse.getResponseContent() != null) {
                JSONObject vpnJsonObj = JSON.parseObject(vpnResponse.getResponseContent());
                String vpnLicense = vpnJsonObj != null ? vpnJsonObj.getString("limit") : null;
                // Parsed the same way as the IFIT limit; an absent field gives 0 VPN flows.
                nceVpnSvcAssuPer50Eq = vpnLicense != null ? Integer.parseInt(vpnLicense) : 0;
            }
            LOGGER.warn("get vpn license, Response:{}, NceVpnSvcAssuPer50Eq:{}"
                    , JSON.toJSON(vpnResponse), nceVpnSvcAssuPer50Eq);
        } catch (AnlyServiceException e) {
            LOGGER.error("get vpn license cnt error,httpCode:{}, errorMessage:{}", e.getHttpCode(), e.getMessage());
        }
        return nceVpnSvcAssuPer50Eq * VPN_NUM_PER_LICENSE * FLOW_NUM_PER_VPN;
    }

}
