package com.huawei.sqm.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.ems.EmsConnectorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inventory of the element managers' data sources: each registered element manager
 * ({@link EmsConnectorFactory}) names its inventory data source id ("dsrcID").
 */
public final class U2kInvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(U2kInvUtils.class);

    private U2kInvUtils() {
    }

    /**
     * The data source ids of the registered element managers.
     *
     * @return data source ids (none when the registry cannot be asked)
     */
    public static List<String> getAllU2AServiceItem() {
        List<String> ids = new ArrayList<>();
        try {
            for (Map<String, Object> ems : EmsConnectorFactory.getEmsList()) {
                if (ems.get("dsrcID") != null) {
                    ids.add(String.valueOf(ems.get("dsrcID")));
                }
            }
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read the element managers: {}", e.getMessage());
        }
        return ids;
    }

    /**
     * The instances of a resource type from the element managers' data sources.
     *
     * @param resType resource type
     * @param attrs properties, comma separated
     * @param filters filters
     * @return rows (none when no element manager is registered or on failure)
     */
    public static List<Map<String, Object>> getGPInvFromU2000(String resType, String attrs, Map<?, ?> filters) {
        List<String> dsrcIds = getAllU2AServiceItem();
        if (dsrcIds.isEmpty()) {
            return new ArrayList<>();
        }
        return CommonInvUtils.getGPInv(resType, attrs, filters, dsrcIds);
    }

    /**
     * The id of the element manager whose data source holds a resource.
     *
     * @param dsrcResID data source resource id
     * @return element manager id, or null when it cannot be found
     */
    public static String getU2000EmsIdByDsrcID(String dsrcResID) {
        List<Map<String, Object>> rows = CommonInvUtils.getGPInv("IPInterface", "uuid,dsrcResID,dsrcID",
            Collections.singletonMap("dsrcResID", dsrcResID));
        if (rows.isEmpty() || rows.get(0).get("dsrcID") == null) {
            return null;
        }
        String dsrcID = String.valueOf(rows.get(0).get("dsrcID"));
        try {
            for (Map<String, Object> ems : EmsConnectorFactory.getEmsList()) {
                if (dsrcID.equals(String.valueOf(ems.get("dsrcID")))) {
                    return String.valueOf(ems.get("emsID"));
                }
            }
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read the element managers: {}", e.getMessage());
        }
        return null;
    }
}
