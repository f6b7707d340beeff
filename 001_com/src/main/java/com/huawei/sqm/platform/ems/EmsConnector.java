package com.huawei.sqm.platform.ems;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

/**
 * Sends requests to one element manager through the element manager registry, which relays
 * POST {@value EmsConnectorFactory#EMS_URL}/{emsID}{url} to it.
 */
public class EmsConnector {
    private final int emsID;

    /**
     * The connector of an element manager.
     *
     * @param emsID element manager id
     */
    public EmsConnector(int emsID) {
        this.emsID = emsID;
    }

    public int getEmsID() {
        return emsID;
    }

    /**
     * Posts a request (as JSON) to a path of the element manager.
     *
     * @param url path on the element manager
     * @param req request
     * @return answer text
     * @throws ServiceException when the element manager cannot be reached or refuses
     */
    public String post(String url, Object req) throws ServiceException {
        return RestSender.postParamWithBody(EmsConnectorFactory.EMS_URL + "/" + emsID + url, req);
    }
}
