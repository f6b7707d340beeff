/*
 * Counts how many bandwidth records reach their committed-rate limit. It reads the configured
 * thresholds, picks the limits for the inbound and outbound indicators, fetches the records for
 * the request's VPN type and time window, and counts each record at most once. The result is an
 * Expand serialized to JSON holding the total and the counted number. A ServiceException yields an
 * EXCEPTION result carrying a default Expand.
 */
package com.syberel.ifit.srv6;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.ifit.config.util.Srv6DashBoardUtil;
import com.syberel.ifit.task.ITaskProcesser;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.model.Expand;
import com.syberel.sqmipranservice.model.Srv6DashBoardResp;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ToBeExpandedTask implements ITaskProcesser<TaskParam, String> {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(ToBeExpandedTask.class);

    /**
     * These indicator ids are matched against the fetched thresholds to choose the inbound and
     * outbound limits.
     */
    private static final int CIR_IN_INDICATOR_ID = 10078;
    private static final int CIR_OUT_INDICATOR_ID = 10077;
    /**
     * These are the alarm-level keys looked up in a threshold's value map.
     */
    private static final int ALARM_LEVEL_TWO = 2;
    private static final int ALARM_LEVEL_ONE = 1;
    /**
     * This limit is used when no matching threshold is found, and it is the starting point in
     * getThreshold.
     */
    private static final double THRESHOLD_VALUE = 100;

    /**
     * 任务执行
     *
     * @param taskParam 任务参数
     * @return 返回业务统计结果
     */
    @Override
    public TaskResult<String> taskExecute(TaskParam taskParam) {
        try {
            // 获取业务拨测阈值
            List<IndicatorThreshold> list = Srv6DashBoardUtil.getThreshold("2080");
            double cirInThreshold = THRESHOLD_VALUE;
            double cirOutThreshold = THRESHOLD_VALUE;
            // If neither id appears, both limits stay at 100. If an id appears twice, the last
            // entry wins.
            for (IndicatorThreshold indicatorThreshold : list){
                if (CIR_IN_INDICATOR_ID == indicatorThreshold.getIndicatorId()) {
                    cirInThreshold = getThreshold(indicatorThreshold);
                }
                if (CIR_OUT_INDICATOR_ID == indicatorThreshold.getIndicatorId()) {
                    cirOutThreshold = getThreshold(indicatorThreshold);
                }
            }
            LOGGER.warn("cirInThreshold is {}, cirOutThreshold is {}", cirInThreshold, cirOutThreshold);
            long count = 0;
            Srv6DashBoardUtil srv6DashBoardUtil = new Srv6DashBoardUtil();
            List<Srv6DashBoardResp> srv6BandWidthList = srv6DashBoardUtil.queryFromDruid(
                    taskParam.getRequest().getVpnType(), taskParam.getRequest().getStartTime(),
                    taskParam.getRequest().getEndTime(), "BandWidth");
            for (Srv6DashBoardResp srv6DashBoardResp : srv6BandWidthList) {
                // temp only goes from 0 to 1, so a record over both limits still adds one.
                // Example: cirIn 150 and cirOut 150 against limits of 100 add 1 to count.
                int temp = 0;
                // Values that arrive as the text "null" are skipped and do not count toward
                // expansion.
                if (!"null".equals(srv6DashBoardResp.getCirIn())) {
                    double cirIn = Double.parseDouble(srv6DashBoardResp.getCirIn());
                    // Comparing the raw bit patterns gives the same order as comparing the values
                    // for non-negative doubles. Example: 120 against a limit of 100 counts.
                    if (Double.doubleToLongBits(cirIn) >= Double.doubleToLongBits(cirInThreshold)) {
                        temp = 1;
                    }
                }
                if (!"null".equals(srv6DashBoardResp.getCirOut())) {
                    double cirOut = Double.parseDouble(srv6DashBoardResp.getCirOut());
                    if (Double.doubleToLongBits(cirOut) >= Double.doubleToLongBits(cirOutThreshold)) {
                        temp = 1;
                    }
                }
                count = count + temp;

            }
            Expand expand = new Expand();
            // The total includes every record returned, even those with "null" values.
            expand.setAll(srv6BandWidthList.size());
            expand.setToBeExpanded(count);
            return new TaskResult<String>(TaskResultType.SUCCESS, JsonUtil.toJson(expand), "ToBeExpandedTask");
        } catch (ServiceException e) {
            return new TaskResult<String>(TaskResultType.EXCEPTION, JsonUtil.toJson(new Expand()), "ToBeExpandedTask");
        }
    }

    /**
     * Returns the lower raise value of levels 2 and 1, starting from 100. A level 2 value replaces
     * the default outright, while a level 1 value is min-combined with the current result.
     * Examples: level 2 at 80 and level 1 at 90 give 80; only level 1 at 120 gives 100; only level
     * 2 at 120 gives 120.
     */
    private double getThreshold(IndicatorThreshold indicatorThreshold) {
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
