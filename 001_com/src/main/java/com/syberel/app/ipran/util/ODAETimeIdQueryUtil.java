package com.syberel.app.ipran.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.syberel.cbb.common.api.RestSender;

public final class ODAETimeIdQueryUtil {
    private static final Logger LOGGER = OssLogFactory.getLogger(ODAETimeIdQueryUtil.class);

    private ODAETimeIdQueryUtil() {
        // hidden constructor
    }

    /**
     * Queries the latest data time for the given resource spec and period; returns 0 on failure.
     *
     * @param resSpecid
     * @param peirodMinutes
     * @return long
     */
    public static long getLatestDataTime(int resSpecid, int peirodMinutes) {
        // 0 is also what callers get on any caught failure, so it cannot be told apart from a real
        // time of 0.
        long timeid = 0;
        try {
            // NumberFormatException extends IllegalArgumentException, so a null or non-numeric
            // body is caught and the result stays 0.
            String response = RestSender.get("/rest/utraffic/svc-calculator/v1/datatime/resspecid/"
                + resSpecid + "/period/" + peirodMinutes, new RestfulParametes(), String.class);
            timeid = Long.parseLong(response);
        } catch (ServiceException | IllegalArgumentException e) {
            LOGGER.error("[ServiceException | IllegalArgumentException] : getLatestDateTime error {}", e.getMessage());
        }

        return timeid;
    }
}
