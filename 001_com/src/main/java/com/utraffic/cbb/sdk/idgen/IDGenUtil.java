package com.utraffic.cbb.sdk.idgen;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Gives the common uuid of a common long id: a name-based UUID of the id, so one long id always has the same uuid.
 */
public final class IDGenUtil {
    private static final String NAMESPACE = "commonuuid:";

    private IDGenUtil() {
    }

    /**
     * common uuids of long ids
     *
     * @param longIds long ids
     * @return uuid of each long id
     * @throws ServiceException when an id is missing
     */
    public static Map<Long, String> getUUIDByLongID(List<Long> longIds) throws ServiceException {
        Map<Long, String> result = new HashMap<>();
        if (longIds == null) {
            return result;
        }
        for (Long longId : longIds) {
            if (longId == null) {
                throw new ServiceException("long id is null");
            }
            result.put(longId,
                UUID.nameUUIDFromBytes((NAMESPACE + longId).getBytes(StandardCharsets.UTF_8)).toString());
        }
        return result;
    }
}
