package com.huawei.sqm.platform.ems;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection information of the element managers from their registry
 * ({@link EmsConnectorFactory}).
 */
public final class U2KInfoUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(U2KInfoUtil.class);

    private U2KInfoUtil() {
    }

    /**
     * The first registered element manager.
     *
     * @return its information, or null when none is registered or the registry cannot be asked
     */
    public static EmsInfo getU2KServiceItem() {
        List<Map<String, Object>> list = emsList();
        return list.isEmpty() ? null : toInfo(list.get(0));
    }

    /**
     * A registered element manager by id.
     *
     * @param emsID id
     * @return its information, or null when it is not registered
     */
    public static EmsInfo getU2KServiceItemByEMSID(int emsID) {
        for (Map<String, Object> ems : emsList()) {
            if (String.valueOf(emsID).equals(String.valueOf(ems.get("emsID")))) {
                return toInfo(ems);
            }
        }
        return null;
    }

    private static List<Map<String, Object>> emsList() {
        try {
            return EmsConnectorFactory.getEmsList();
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read the element managers: {}", e.getMessage());
            return java.util.Collections.emptyList();
        }
    }

    private static EmsInfo toInfo(Map<String, Object> ems) {
        EmsInfo info = new EmsInfo();
        info.setEmsID(Integer.parseInt(String.valueOf(ems.get("emsID"))));
        info.setEmsIPList(ems.get("emsIPList") == null ? null : String.valueOf(ems.get("emsIPList")));
        Object port = ems.get("port");
        if (port != null) {
            info.setPort(Integer.parseInt(String.valueOf(port)));
        }
        return info;
    }
}
