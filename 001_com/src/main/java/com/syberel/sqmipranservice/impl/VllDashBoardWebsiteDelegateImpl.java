/*
 * Serves the VLL dashboard queries (VPNs to be expanded, bandwidth or traffic rankings, VPN
 * amounts and VPN statistics) by building one request and passing it to a new task object for each
 * call. Every public method goes through constructReq, which first asks for the latest VLL service
 * time no later than the requested start, then narrows the window to the single minute that begins
 * there. The HttpContext argument is not read here, and the class holds only constants, so calls
 * share no state.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.VllSimpleFactory;
import com.syberel.ifit.vll.VllDashBoardReq;
import com.syberel.ifit.vll.VllToBeExpandedTask;
import com.syberel.ifit.vll.VllTop5BandWidthTask;
import com.syberel.ifit.vll.VllTop5TrafficTask;
import com.syberel.ifit.vll.VllVpnAmountTask;
import com.syberel.ifit.vll.VllVpnStatisticsTask;
import com.syberel.sqmipranservice.delegate.VllDashBoardWebsiteDelegate;
import com.syberel.sqmipranservice.model.VllDashBoardResp;
import com.syberel.sqmipranservice.model.VllExpand;
import com.syberel.sqmipranservice.model.VllVpnAmount;
import com.syberel.sqmipranservice.model.VllVpnStatistics;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * vll对外接口
 */
@Component
public class VllDashBoardWebsiteDelegateImpl implements VllDashBoardWebsiteDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllDashBoardWebsiteDelegateImpl.class);

    /**
     * 86,400,000 ms, which still fits in an int; it sets how far back the latest-time lookup
     * searches.
     */
    private static final int ONE_DAY_MILLIS = 24 * 3600 * 1000; // 一天毫秒数

    /**
     * 59,999 ms, so the window stays inside one minute: a start of 180,000 gives an end of
     * 239,999.
     */
    private static final int ONE_MINITES_MILLIS = 60 * 1000 - 1; // 一分钟毫秒数减一

    /**
     * 获取待扩容VPN信息
     *
     * @param context 请求头对象
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param vpnType vpn类型
     * @return VllExpand 待扩容vpn信息
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException 服务异常
     */
    @Override
    public VllExpand getExpandInfo(HttpContext context, String startTime, String endTime, String vpnType)
            throws ServiceException {
        VllDashBoardReq req = constructReq(startTime, endTime, vpnType);
        VllToBeExpandedTask toBeExpandedTaskPro = new VllToBeExpandedTask();
        return toBeExpandedTaskPro.taskExecute(req);
    }

    /**
     * 获取VPN流量和带宽 Top5信息
     *
     * @param context 请求头对象
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param vpnType vpn类型
     * @param type bandWidth：获取带宽TopN，traffic：获取流量TopN
     * @return VllDashBoardResp
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException 服务异常
     */
    @Override
    public List<VllDashBoardResp> getTopNInfo(HttpContext context, String startTime, String endTime,
             String vpnType, String type) throws ServiceException{

        // A null or unknown type skips both branches, logs an error and returns an empty list.
        if ("bandWidth".equals(type)) {
            return getVllTopNBandWidthInfo(startTime, endTime, vpnType);
        } else if ("traffic".equals(type)) {
            return getVllTopNTrafficInfo(startTime, endTime, vpnType);
        }
        LOGGER.error("not support type :{}",type);
        return new ArrayList<>();
    }

    private List<VllDashBoardResp> getVllTopNBandWidthInfo(String startTime, String endTime, String vpnType)
            throws ServiceException {
        VllDashBoardReq req = constructReq(startTime, endTime, vpnType);
        VllTop5BandWidthTask top5BandWidthTaskPro = new VllTop5BandWidthTask();
        return top5BandWidthTaskPro.taskExecute(req);
    }

    private List<VllDashBoardResp> getVllTopNTrafficInfo(String startTime, String endTime, String vpnType)
            throws ServiceException {
        VllDashBoardReq req = constructReq(startTime, endTime, vpnType);
        VllTop5TrafficTask top5TrafficTaskPro = new VllTop5TrafficTask();
        return top5TrafficTaskPro.taskExecute(req);
    }

    /**
     * 获取VPN数量相关信息
     *
     * @param context 请求头对象
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param vpnType vpn类型
     * @return VllVpnAmount
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException 服务异常
     */
    @Override
    public List<VllVpnAmount> getAmountInfo(HttpContext context, String startTime, String endTime, String vpnType)
            throws ServiceException{
        VllDashBoardReq req = constructReq(startTime, endTime, vpnType);
        VllVpnAmountTask vpnAmountTaskPro = new VllVpnAmountTask();
        return vpnAmountTaskPro.taskExecute(req);
    }

    /**
     * 获取VPN统计相关信息
     *
     * @param context 请求头对象
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param vpnType vpn类型
     * @return VllVpnStatistics
     * @throws com.huawei.bsp.remoteservice.exception.ServiceException 服务异常
     */
    @Override
    public VllVpnStatistics getStatisticsInfo(HttpContext context, String startTime, String endTime, String vpnType)
        throws ServiceException{
        VllDashBoardReq req = constructReq(startTime, endTime, vpnType);
        VllVpnStatisticsTask vpnStatisticsTaskPro = new VllVpnStatisticsTask();
        return vpnStatisticsTaskPro.taskExecute(req);
    }

    /*
        查询最新的VLL业务时间，结果不晚于请求的开始时间
     */
    private Long getTimeFromNewModel(VllDashBoardReq request) {
        try {
            // Only ServiceException is caught below, so a start time that is not a number throws
            // NumberFormatException to the caller.
            long startTime = Long.parseLong(request.getStartTime());
            // The lookup runs from one day before the start up to the current time.
            PerfDataWebQryParam vpnDetail = constructPerfDataWebQryParam(startTime);
            VllSimpleFactory simpleFactory = new VllSimpleFactory();
            String resDetail = simpleFactory.doQuery(vpnDetail, "queryVllServiceLatestTime");
            LOGGER.warn("get new start time:{}", resDetail);
            Map<String, Object> mapDetail =
                    SQMCastUtils.castObject(JsonUtil.fromJson(resDetail, Map.class));
            List<Map<String, Object>> listDetail =
                    SQMCastUtils.castObject(mapDetail.get("result"));
            /* 当请求任务的时间内查询不到vpn详细信息时，使用查询的开始时间并向前取整对齐至分钟 */
            if (listDetail.isEmpty()) {
                // Rounds down to a whole minute: a start of 185,000 gives 185,000 - 5,000 =
                // 180,000.
                return startTime - startTime % 60000L;
            }
            /* 从返回的vpn详细信息中获取最大时间戳，且不超过开始时间 */
            long latestTime = 0;
            for (Map<String, Object> oneVpn : listDetail) {
                // Each entry's __time is expected to come back as a Double; Math.round turns it
                // into a long millisecond value.
                double tmpTime = (Double) oneVpn.get("__time");
                latestTime = Math.max(Math.round(tmpTime), latestTime);
            }
            // Caps the result at the start: with start 180,000, a latest time of 240,000 gives
            // 180,000, and 120,000 stays 120,000. Unlike the empty case, this value is not rounded
            // to a minute.
            return Math.min(startTime, latestTime);
        } catch (ServiceException e) {
            // On a failed query the unrounded start time is used.
            LOGGER.error("getTimeFromNewModel ERROR");
            // 在请求失败下返回传入的开始时间戳
            return Long.parseLong(request.getStartTime());
        }

    }


    private PerfDataWebQryParam constructPerfDataWebQryParam(Long startTime) {
        long queryBeginTime = startTime - ONE_DAY_MILLIS;
        PerfDataWebQryParam paramDetail = new PerfDataWebQryParam();
        paramDetail.setType("queryVllServiceLatestTime");
        paramDetail.setStartTime(queryBeginTime);
        paramDetail.setEndTime(System.currentTimeMillis());
        return paramDetail;
    }

    /**
     * The start must be stored first because getTimeFromNewModel reads it from the request. The
     * passed end time is replaced at 184, so the window depends only on the start and the lookup.
     */
    private VllDashBoardReq constructReq(String startTime, String endTime, String vpnType) {
        VllDashBoardReq req = new VllDashBoardReq();
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setVpnType(vpnType);
        // Each dashboard call therefore makes one latest-time query before its own task runs.
        Long queryTime = getTimeFromNewModel(req);
        req.setStartTime(String.valueOf(queryTime));
        // 只取一个时间点,预留一分钟查询间隔
        req.setEndTime(String.valueOf(queryTime + ONE_MINITES_MILLIS));
        return req;
    }
}
