/*
 * Counts monitored VLL services and how many of them show loss, delay or SLA status alarms in one
 * query window. taskExecute builds the query parameters through getVpnDetailParam, runs the
 * "queryVllMonitorMin1" query through VllSimpleFactory, parses the JSON reply and walks its
 * "result" list, counting per field. A ServiceException is logged and yields an empty
 * VllVpnStatistics.
 */
package com.syberel.ifit.vll;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.VllSimpleFactory;
import com.syberel.sqmipranservice.model.VllVpnStatistics;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * VLL专线总量：total,劣化总量：SLA告警，时延告警，丢包告警
 * 通过调用原有接口查询所有拨测专线信息，并进行统计。
 */
public class VllVpnStatisticsTask {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllVpnStatisticsTask.class);
    /**
     * Added to the start time to give the end of the query window; with a start of 1000 the end is
     * 60999.
     */
    private static final int DURING_TIME = 59999;

    /**
     * taskExecute
     *
     * @param req req
     * @return VllVpnStatistics
     */
    public VllVpnStatistics taskExecute(VllDashBoardReq req) {
        VllSimpleFactory simpleFactory = new VllSimpleFactory();
        PerfDataWebQryParam vpnDetail = getVpnDetailParam(req.getStartTime());
        try {
            String resDetail = simpleFactory.doQuery(vpnDetail, "queryVllMonitorMin1");
            LOGGER.warn("---VpnStatisticsTask resDetail: {}", resDetail);
            // 将获取到的信息，强制转换为Map型，方便后面解析
            Map<String, Object> mapDetail = (Map<String, Object>) SQMCastUtils.castObject(
                    JsonUtil.fromJson(resDetail, Map.class));
            // 取result中的内容
            List<Map<String, Object>> listDetail = (List<Map<String, Object>>) SQMCastUtils.castObject(
                    mapDetail.get("result"));

            // The reply must be a JSON object whose "result" entry is a list of per-service maps;
            // total is that list's size, so each entry counts as one service.
            int countLoss = 0;
            int countDelay = 0;
            int countAlert = 0;
            int total = listDetail.size();
            for (Map<String, Object> oneVpn : listDetail) {
                LOGGER.info(JsonUtil.toJson(oneVpn));
                // A missing field counts as "0", and each counter rises once per service whose
                // value is above zero, so one service can add to all three counters. For example,
                // lossnum 3, delaynum 0 and no statusnum add only to countLoss.
                int tmpLoss = Integer.parseInt(oneVpn.getOrDefault("lossnum", "0").toString());
                int tmpDelay = Integer.parseInt(oneVpn.getOrDefault("delaynum", "0").toString());
                int tmpAlert = Integer.parseInt(oneVpn.getOrDefault("statusnum", "0").toString());
                if (tmpLoss > 0){
                    countLoss ++;
                }
                if (tmpDelay > 0){
                    countDelay ++;
                }
                if (tmpAlert > 0){
                    countAlert ++;
                }
            }
            VllVpnStatistics vpnStatistics = new VllVpnStatistics();
            vpnStatistics.setTotalCount(total);
            // countAlert, built from statusnum, is reported as the SLA degradation count.
            vpnStatistics.setSlaBadCount(countAlert);
            vpnStatistics.setLossCount(countLoss);
            vpnStatistics.setDelayCount(countDelay);

            LOGGER.warn("result:{}", JsonUtil.toJson(vpnStatistics));
            return vpnStatistics;
        } catch (ServiceException e) {
            LOGGER.warn("VpnStatistics error:{}", e.getMessage());
        }

        return new VllVpnStatistics();
    }

    /**
     * Sets the type to the same string used as the query name and a window from startTime to
     * startTime plus DURING_TIME. startTime must be a decimal long, or Long.parseLong throws
     * before taskExecute enters its try block.
     */
    private PerfDataWebQryParam getVpnDetailParam(String startTime) {
        long time = Long.parseLong(startTime);
        PerfDataWebQryParam paramDetail = new PerfDataWebQryParam();
        paramDetail.setType("queryVllMonitorMin1");
        paramDetail.setStartTime(time);
        paramDetail.setEndTime(time + DURING_TIME);
        return paramDetail;
    }
}
