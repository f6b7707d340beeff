/*
 * Returns at most five traffic rows from a Druid "Traffic" query and turns each kept row's value
 * from a rate into a total over the fifteen-minute window. Trimming happens before the conversion,
 * so only the kept rows are touched.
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
 * 实时流量排序Top5
 */
public class VllTop5TrafficTask {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllTop5TrafficTask.class);
    private static final int FIFTEEN_MINS = 15 * 60;
    private static final int TOP_SIZE = 5;

    /**
     * taskExecute
     *
     * @param req req
     * @return List<VllDashBoardResp>
     */
    public List<VllDashBoardResp> taskExecute(VllDashBoardReq req) {
        VllDashBoardUtil vllDashBoardUtil = new VllDashBoardUtil();
        // 查Druid，取前5个。
        List<VllDashBoardResp> vllTrafficList = vllDashBoardUtil.queryFromDruid(req.getVpnType(),
                req.getStartTime(), req.getEndTime(), "Traffic", FIFTEEN_MINS);
        LOGGER.warn("before:{}", JsonUtil.toJson(vllTrafficList));
        // Keeps the first five rows in query order as a copy rather than a subList view. The next
        // step edits these row objects in place, multiplying each value by 900, so "2.5" becomes
        // "2250.0"; a value that is not a number throws NumberFormatException.
        vllTrafficList = vllTrafficList.size() < TOP_SIZE ? vllTrafficList :
                new ArrayList<>(vllTrafficList.subList(0, TOP_SIZE));
        // 获取Top5后，乘以时长获得流量数据值。
        vllTrafficList.stream()
                .forEach(vllDashBoardResp -> vllDashBoardResp.setValue(String.valueOf(
                        Double.parseDouble(vllDashBoardResp.getValue()) * FIFTEEN_MINS)));
        LOGGER.warn("after:{}", JsonUtil.toJson(vllTrafficList));
        return vllTrafficList;
    }

}
