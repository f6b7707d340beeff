/*
 * Counts, for one time window, how many distinct VPNs of the requested kind appear in VPN link
 * performance data, and how many of them had packet loss, delay or jitter over threshold or a
 * non-normal status. taskExecute builds the query with getVpnDetailParam, runs it through
 * SimpleFactory, keeps rows whose vpn_type passes ifTypeConform and folds each kept row into the
 * counters with cal. The counters and the per-VPN flags are local to one call, so nothing carries
 * over between runs. The counts go back as VpnStatistics JSON marked SUCCESS, or marked EXCEPTION
 * if the query throws ServiceException.
 */
package com.syberel.ifit.srv6;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.SimpleFactory;
import com.syberel.ifit.task.ITaskProcesser;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.model.VpnStatistics;
import com.syberel.ifit.model.Column;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.ifit.model.Order;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.syberel.sqmipranwebsite.model.Range;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据探测的先了解与 VPN 创建了多少 VPN 以及每条 VPN 的异常数、丢包率、延时、时延抖动
 */
public class VpnStatisticsTask implements ITaskProcesser<TaskParam, String> {

    private static final int RANGE_START = 1;

    private static final int RANGE_END = 1500;

    /**
     * Added to the start time in that time's own unit: a start of 1000 gives an end of 300999.
     */
    private static final int DURING_TIME = 299999;

    private static final String STATUS_NORMAL = "0";

    /**
     * Slots 0 to 3 index both the five-slot result array and each VPN's four-slot flag list;
     * TOTAL_INDEX exists only in the result array.
     */
    private static final int LOSS_INDEX = 0;

    private static final int DELAY_INDEX = 1;

    private static final int JITTER_INDEX = 2;

    private static final int STATUS_INDEX = 3;

    private static final int TOTAL_INDEX = 4;

    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VpnStatisticsTask.class);

    @Override
    public TaskResult<String> taskExecute(final TaskParam taskParam) {
        SimpleFactory simpleFactory = new SimpleFactory();
        VpnStatistics vpnStatistics = new VpnStatistics();

        // Built outside the try, so a non-numeric start time throws NumberFormatException out of
        // taskExecute.
        PerfDataWebQryParam vpnDetail = getVpnDetailParam(taskParam.getRequest().getStartTime());
        try {
            String resDetail = simpleFactory.doQuery(vpnDetail, "queryVpnlinkPerfData");
            LOGGER.info("---VpnStatisticsTask resDetail: {}", resDetail);
            // The response must be a JSON object whose result field is a list of row maps, each
            // carrying vpn_type and vpn_name.
            Map<String, Object> mapDetail = SQMCastUtils.castObject(JsonUtil.fromJson(resDetail, Map.class));
            List<Map<String, Object>> listDetail = SQMCastUtils.castObject(mapDetail.get("result"));
            int[] resultList = {0, 0, 0, 0, 0};
            // Per-name flags, so a VPN spread over several rows is counted at most once per
            // metric.
            Map<String, List<Integer>> existVpn = new HashMap<>();
            for (Map<String, Object> oneVpn : listDetail) {
                LOGGER.warn(JsonUtil.toJson(oneVpn));
                final String vpnType = oneVpn.get("vpn_type").toString();
                if (ifTypeConform(vpnType, taskParam)) {
                    cal(oneVpn, existVpn, resultList);
                }
            }
            LOGGER.warn("existVpn is {}", JsonUtil.toJson(existVpn));
            // The distinct VPN count is what goes into setNormal.
            vpnStatistics.setNormal(resultList[TOTAL_INDEX]);
            vpnStatistics.setAlert(resultList[STATUS_INDEX]);
            vpnStatistics.setLoss(resultList[LOSS_INDEX]);
            vpnStatistics.setDelay(resultList[DELAY_INDEX]);
            vpnStatistics.setJitter(resultList[JITTER_INDEX]);
            return new TaskResult<>(TaskResultType.SUCCESS, JsonUtil.toJson(vpnStatistics),
                    "VpnStatisticsTask");
        } catch (ServiceException e) {
            return new TaskResult<>(TaskResultType.EXCEPTION, JsonUtil.toJson(vpnStatistics),
                    "VpnStatisticsTask");
        }
    }

    /**
     * Folds one row into the counters. The first row for a name creates flags [0,0,0,0] and raises
     * the distinct count. A metric is counted only when its over-threshold number is above zero
     * and that VPN's flag is still 0. Example: VPN A in two rows with loss numbers 2 and 3 gives
     * total 1 and loss 1, since the second row finds the loss flag already set.
     */
    private void cal(final Map<String, Object> oneVpn, final Map<String, List<Integer>> existVpn, final int[] resultList) {
        List<Integer> status;
        final String vpnName = oneVpn.get("vpn_name").toString();
        if (existVpn.containsKey(vpnName)) {
            status = existVpn.get(vpnName);
        } else {
            status = Arrays.asList(0, 0, 0, 0);
            resultList[TOTAL_INDEX]++;
        }
        // A missing field counts as 0; a non-numeric value throws NumberFormatException.
        final double tmpDelay = Double.parseDouble(oneVpn.getOrDefault("delay_over_threshold_num", "0").toString());
        final double tmpLoss = Double.parseDouble(oneVpn.getOrDefault("pkt_loss_rate_over_threshold_num", "0").toString());
        final double tmpJitter = Double.parseDouble(oneVpn.getOrDefault("jitter_over_threshold_num", "0").toString());
        if (tmpLoss > 0.0 && status.get(LOSS_INDEX) == 0) {
            resultList[LOSS_INDEX]++;
            status.set(LOSS_INDEX, 1);
        }
        if (tmpDelay > 0.0 && status.get(DELAY_INDEX) == 0) {
            resultList[DELAY_INDEX]++;
            status.set(DELAY_INDEX, 1);
        }
        if (tmpJitter > 0.0 && status.get(JITTER_INDEX) == 0) {
            resultList[JITTER_INDEX]++;
            status.set(JITTER_INDEX, 1);
        }
        // A missing status, or one parsed as a non-String value, fails this equals and counts as
        // not normal.
        if (!STATUS_NORMAL.equals(oneVpn.get("status")) && status.get(STATUS_INDEX) == 0) {
            resultList[STATUS_INDEX]++;
            status.set(STATUS_INDEX, 1);
        }
        // For a known name this puts back the same list, already updated in place.
        existVpn.put(vpnName, status);
    }

    /**
     * Matches the request's vpnType against a row's type: EVPN takes only L2EVPN, L3 takes only
     * L3VPN, and VPN takes any type containing VPN, so both L2EVPN and L3VPN. Any other request
     * type matches no row, and every count stays 0.
     */
    private boolean ifTypeConform(final String vpnType, final TaskParam taskParam) {
        final boolean ifL2Vpn = "EVPN".equals(taskParam.getRequest().getVpnType()) && "L2EVPN".equals(vpnType);
        final boolean ifL3Vpn = "L3".equals(taskParam.getRequest().getVpnType()) && "L3VPN".equals(vpnType);
        final boolean wholeWeb = "VPN".equals(taskParam.getRequest().getVpnType())
                && vpnType.contains(taskParam.getRequest().getVpnType());
        return ifL3Vpn || ifL2Vpn || wholeWeb;
    }

    /**
     * Window [start, start + 299999], rows 1 to 1500, sorted in descending order by
     * pkt_loss_rate_over_threshold_num.
     */
    private PerfDataWebQryParam getVpnDetailParam(String startTime) {
        final long time = Long.parseLong(startTime);
        PerfDataWebQryParam paramDetail = new PerfDataWebQryParam();
        paramDetail.setType("queryVpnlinkPerfData");
        paramDetail.setStartTime(time);
        paramDetail.setEndTime(time + DURING_TIME);
        Range range = new Range();
        range.setStart(RANGE_START);
        range.setEnd(RANGE_END);
        paramDetail.setRange(range);
        Order order = new Order();
        order.setType("DESC");
        Column column = new Column();
        column.setType("data");
        column.setName("pkt_loss_rate_over_threshold_num");
        order.setColumn(column);
        paramDetail.setOrder(order);
        return paramDetail;
    }

    /**
     * 根据测试类型构造过滤条件
     * @param testType 测试类型
     * @return 过滤条件
     */
    public static Filter buildQueryIFitFilter(String testType) {
        // One string serves as both the condition's criteria and the expression's id, so the
        // criteria refers to the single expression. The value is wrapped in single quotes: X
        // becomes 'X'.
        String strCondition = "condition1";
        Condition invfilter = new Condition();
        invfilter.setCriteria(strCondition);
        Expression expression = new Expression();
        expression.setId(strCondition);
        expression.setName("TEST_TYPE");
        expression.setOperator("=");
        expression.setValue("'" + testType + "'");
        invfilter.setCondList(Collections.singletonList(expression));
        Filter filter = new Filter();
        filter.setInvFilter(invfilter);
        return filter;
    }
}
