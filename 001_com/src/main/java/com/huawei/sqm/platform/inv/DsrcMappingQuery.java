package com.huawei.sqm.platform.inv;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.ems.EmsConnectorFactory;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps inventory data sources to the element managers that feed them.
 */
public final class DsrcMappingQuery {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsrcMappingQuery.class);

    private DsrcMappingQuery() {
    }

    /**
     * The element manager of a data source: from the given mapping, else from the element
     * manager registry ({@link EmsConnectorFactory}).
     *
     * @param dsrcID data source id
     * @param dsrcID2EmsIDs known mapping of data source to element manager id
     * @return element manager id, or null when none feeds the data source
     */
    public static String getEmsID(Long dsrcID, Map<Long, String> dsrcID2EmsIDs) {
        if (dsrcID == null) {
            return null;
        }
        if (dsrcID2EmsIDs != null && dsrcID2EmsIDs.get(dsrcID) != null) {
            return dsrcID2EmsIDs.get(dsrcID);
        }
        try {
            for (Map<String, Object> ems : EmsConnectorFactory.getEmsList()) {
                if (String.valueOf(dsrcID).equals(String.valueOf(ems.get("dsrcID")))) {
                    return String.valueOf(ems.get("emsID"));
                }
            }
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read the element managers: {}", e.getMessage());
        }
        return null;
    }
}
