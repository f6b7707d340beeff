/*
 * Returns at most five bandwidth rows for a VLL type and time range, taken from a Druid
 * "BandWidth" query with 900 (fifteen minutes in seconds) as its last argument. No sorting happens
 * here, so the five rows are simply the first five in the order the query returns them.
 */
package com.syberel.ifit.vll;

import com.syberel.ifit.config.util.VllDashBoardUtil;
import com.syberel.sqmipranservice.model.VllDashBoardResp;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vll专线带宽Top5
 */
public class VllTop5BandWidthTask {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllTop5BandWidthTask.class);

    private static final int TOP_SIZE = 5;
    private static final int FIFTEEN_MINS = 15 * 60;

    /**
     * taskExecute
     *
     * @param req req
     * @return List<VllDashBoardResp>
     */
    public List<VllDashBoardResp> taskExecute(VllDashBoardReq req) {
        LOGGER.warn("req : {}", JsonUtil.toJson(req));

        VllDashBoardUtil vllDashBoardUtil = new VllDashBoardUtil();

        List<VllDashBoardResp> vllBandWidthList = vllDashBoardUtil.queryFromDruid(req.getVpnType(), req.getStartTime(), req.getEndTime(),
                "BandWidth", FIFTEEN_MINS);

        LOGGER.warn("VllTop5BandWidthTask vllBandWidthList:{}", JsonUtil.toJson(vllBandWidthList));

        // With fewer than five rows the list is returned as is; otherwise the first five are
        // copied into a new ArrayList, so the result is not a subList view backed by the full
        // list.
        vllBandWidthList = vllBandWidthList.size() < TOP_SIZE ? vllBandWidthList :
                new ArrayList<>(vllBandWidthList.subList(0, TOP_SIZE));

        LOGGER.warn("result:{}", JsonUtil.toJson(vllBandWidthList));

        return vllBandWidthList;
    }
}
