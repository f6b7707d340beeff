/*
 * Counts how many VLL rows from a bandwidth query reach their inbound or outbound rate threshold,
 * and reports that count next to the total number of rows. taskExecute first reads the threshold
 * list for "5010" and reduces the matching indicator entries to one inbound and one outbound limit
 * through getThreshold. It then queries Druid for "BandWidth" rows over the request's time range
 * and checks each row against both limits. Any ServiceException inside that work is logged and
 * turns into an empty VllExpand.
 */
package com.syberel.ifit.vll;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.ifit.config.util.VllDashBoardUtil;
import com.syberel.sqmipranservice.model.VllDashBoardResp;
import com.syberel.sqmipranservice.model.VllExpand;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * vll去哪扩，查询druid中达到阈值的vll数量
 */
public class VllToBeExpandedTask {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllToBeExpandedTask.class);

    /**
     * Indicator ids matched against the threshold list: 10082 sets the inbound limit and 10081 the
     * outbound one.
     */
    private static final int CIR_RECEIVE_INDICATOR_ID = 10082;
    private static final int CIR_SEND_INDICATOR_ID = 10081;
    private static final int ALARM_LEVEL_TWO = 2;
    private static final int ALARM_LEVEL_ONE = 1;
    /**
     * Fallback that getThreshold returns when neither alarm level has a raise value, so a
     * direction with no configured threshold effectively never marks a row.
     */
    private static final double THRESHOLD_VALUE = Double.MAX_VALUE;
    private static final int FIFTEEN_MINS = 15 * 60;

    /**
     * taskExecute
     *
     * @param obj req
     * @return VllExpand
     */
    public VllExpand taskExecute(VllDashBoardReq obj) {
        try {
            // 获取传送速率阈值
            List<IndicatorThreshold> list = VllDashBoardUtil.getThreshold("5010");
            // 出方向、入方向阈值。
            double cirInThreshold = Double.MAX_VALUE;
            double cirOutThreshold = Double.MAX_VALUE;

            for (IndicatorThreshold indicatorThreshold : list) {
                if (CIR_RECEIVE_INDICATOR_ID == indicatorThreshold.getIndicatorId()) {
                    //获取入速率的阈值，有两个key：返回最小值
                    cirInThreshold = getThreshold(indicatorThreshold);
                }
                if (CIR_SEND_INDICATOR_ID == indicatorThreshold.getIndicatorId()) {
                    cirOutThreshold = getThreshold(indicatorThreshold);
                }
            }
            LOGGER.warn("cirInThreshold is {}, cirOutThreshold is {}", cirInThreshold, cirOutThreshold);
            // 待扩容Vll
            long count = 0L;
            VllDashBoardUtil dashBoardUtil = new VllDashBoardUtil();
            // 查Druid，带宽数据
            List<VllDashBoardResp> vllBandWidthList = dashBoardUtil.queryFromDruid(obj.getVpnType(),
                    obj.getStartTime(), obj.getEndTime(), "BandWidth", FIFTEEN_MINS);
            LOGGER.warn("VllToBeExpandedTask vllBandWidthList.size: {}", vllBandWidthList.size());

            for (VllDashBoardResp vllDashBoardResp : vllBandWidthList) {
                int temp = 0;
                // A rate holding the literal string "null" means no sample and is skipped; any
                // other text that is not a number throws NumberFormatException, which this method
                // does not catch.
                if (!"null".equals(vllDashBoardResp.getCirIn())) {
                    double cirIn = Double.parseDouble(vllDashBoardResp.getCirIn());
                    // The comparison is on raw long bits, which for non-negative doubles orders
                    // the same way as the values themselves.
                    if (Double.doubleToLongBits(cirIn) >= Double.doubleToLongBits(cirInThreshold)) {
                        temp = 1;
                    }
                }
                if (!"null".equals(vllDashBoardResp.getCirOut())) {
                    double cirOut = Double.parseDouble(vllDashBoardResp.getCirOut());
                    if (Double.doubleToLongBits(cirOut) >= Double.doubleToLongBits(cirOutThreshold)) {
                        temp = 1;
                    }
                }

                // temp is at most 1, so a row over both limits still counts once: inbound 80
                // against a limit of 70 and outbound 120 against 100 add only 1.
                count += temp;
            }

            VllExpand expand = new VllExpand();
            expand.setTotalCount(vllBandWidthList.size());
            expand.setExpandCount(count);

            LOGGER.warn("result:{}", JsonUtil.toJson(expand));

            return expand;
        } catch (ServiceException e) {
            LOGGER.error("VllToBeExpandedTask error :{}", e.getMessage());
        }

        return new VllExpand();
    }

    /**
     * Takes the smaller raise value of alarm levels 2 and 1, skipping a level that is absent or
     * has no raise value; for level 2 = 80 and level 1 = 60 it returns 60, and with neither level
     * set it returns THRESHOLD_VALUE.
     */
    private double getThreshold(IndicatorThreshold indicatorThreshold) {
        // 取等级2和等级1中较小的阈值
        Map<Integer, ThresholdValue> map = indicatorThreshold.getValues();
        double result = THRESHOLD_VALUE;
        if (map.containsKey(ALARM_LEVEL_TWO)) {
            ThresholdValue thresholdValue = map.get(ALARM_LEVEL_TWO);
            if (thresholdValue != null && thresholdValue.getRaiseValue() != null) {
                result = thresholdValue.getRaiseValue();
            }

        }
        if (map.containsKey(ALARM_LEVEL_ONE)) {
            ThresholdValue thresholdValue = map.get(ALARM_LEVEL_ONE);
            if (thresholdValue != null && thresholdValue.getRaiseValue() != null) {
                result = Math.min(result, thresholdValue.getRaiseValue());
            }
        }

        return result;
    }
}
