package com.huawei.sqm.platform.ems;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The element managers the service works with, as the element manager registry lists them:
 * GET {@value #EMS_URL} answers a JSON array of {"emsID": n, "emsIPList": "...", "port": n,
 * "dsrcID": "..."}.
 */
public final class EmsConnectorFactory {
    /**
     * Registry of the element managers.
     */
    public static final String EMS_URL = "/rest/emsmgr/v1/ems";

    private EmsConnectorFactory() {
    }

    /**
     * The registered element managers.
     *
     * @return entries as the registry gives them
     * @throws ServiceException when the registry cannot be asked
     */
    public static List<Map<String, Object>> getEmsList() throws ServiceException {
        List<Map<String, Object>> list = JsonUtil.fromJson(RestSender.get(EMS_URL, null),
            new TypeReference<List<Map<String, Object>>>() {
            });
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The ids of the registered element managers.
     *
     * @return ids
     * @throws ServiceException when the registry cannot be asked
     */
    public static List<Integer> getEmsIDs() throws ServiceException {
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> ems : getEmsList()) {
            Object id = ems.get("emsID");
            if (id != null) {
                ids.add(Integer.valueOf(String.valueOf(id)));
            }
        }
        return ids;
    }

    /**
     * The connector of a registered element manager.
     *
     * @param emsID element manager id
     * @return connector
     * @throws ServiceException when the element manager is not registered
     */
    public static EmsConnector getEmsConnector(int emsID) throws ServiceException {
        if (!getEmsIDs().contains(emsID)) {
            throw new ServiceException("Element manager not registered: " + emsID);
        }
        return new EmsConnector(emsID);
    }
}
