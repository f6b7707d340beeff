package com.syberel.ifit.config.service;

import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

public interface ObjectQueryService {
    /**
     * Takes only the request body. getNodeByVpnId also takes the VPN and instance ids.
     */
    ObjectQueryResp queryObjects(ObjectQueryReq ObjectQueryBody);
    /**
     * Query the network resources (NEs and ports) related to the vpn
     * @param vpnId,instanceId
     * @param Body
     * @return
     */
    ObjectQueryResp getNodeByVpnId(String vpnId,String instanceId,ObjectQueryReq Body);

}
