/*
 * Aggregates the per-flow GTP/SCTP results of one group into a single Indicators value.
 * calcSameDirectionSameProtocal creates an empty instance and passes it through a chain of private
 * helpers. Each helper reads one family of nullable fields from every GtpSctpRst and writes
 * averages, maxima, sums or status counts into that shared result object. Null readings are
 * skipped per field, so a field stays null when no flow in the group carries it. Lombok supplies
 * the getters, setters and no-arg constructor that the helpers and callers use.
 */
package com.huawei.sqm.plugin.executor.bs.agg;

import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.state.EnumFlowState;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.DoubleSummaryStatistics;
import java.util.IntSummaryStatistics;
import java.util.List;

@NoArgsConstructor
@Data
class Indicators implements java.io.Serializable {
    private static final long serialVersionUID = 3640681456306946102L;

    /**
     * 指标是否有效，当全为空时，指标无效
     */
    private boolean valid;
    /**
     * 平均丢包数
     */
    private Long avgPktCountLoss;
    /**
     * 最大丢包数
     */
    private Long maxPktCountLoss;
    /**
     * 平均丢包率
     */
    private Double avgPktLossRate;
    /**
     * 最大丢包率
     */
    private Double maxPktLossRate;
    /**
     * 平均延时
     */
    private Double avgDelay;
    /**
     * 最大延时
     */
    private Double maxDelay;
    /**
     * 平均L1层流速率
     */
    private Double avgL1TrafficRate;
    /**
     * 最大L1层流速率
     */
    private Double maxL1TrafficRate;
    /**
     * 平均L2层流速率
     */
    private Double avgL2TrafficRate;
    /**
     * 最大L2层流速率
     */
    private Double maxL2TrafficRate;
    /**
     * 最大重传百分比
     */
    private Double maxRestranRadio;
    /**
     * 平均重传百分比
     */
    private Double avgRestranRadio;
    /**
     * 上下线次数
     */
    private Integer shutDownCount;
    /**
     * 时延异常定界结果
     */
    private long delayPoorCount;
    /**
     * 丢包异常定界结果
     */
    private long pktLossPoorCount;
    /**
     * 中断异常定界结果
     */
    private long interruptCount;
    /**
     * 此Mme/nodeb/方向/协议的流总数
     */
    private long flowCount;


    /**
     * 对同一个nodeb/Mme， 同一个方向，同一个协议的流， 计算聚合指标
     * 同一个方向：S1-U/X2 是sd ：上行， ds：下行
     * 或则 Uu， 同一个方向指：gtp ：上行/下行
     * 同一个协议：Uu  gtp/sctp需单独计算；X2 ds/sd、S1-U 需分别计算
     * @param datasOnSameNodeb datasOnSameNodeb
     * @return Indicators
     */
    static Indicators calcSameDirectionSameProtocal(List<GtpSctpRst> datasOnSameNodeb) {
        // An empty list returns an instance with valid false, every boxed indicator null and every
        // count zero, so callers can tell an absent group from one with data.
        Indicators rst = new Indicators();
        if (datasOnSameNodeb.isEmpty()) {
            return rst;
        }
        calcPktCountLoss(datasOnSameNodeb, rst);
        calcDelay(datasOnSameNodeb, rst);
        calcTrafficRate(datasOnSameNodeb, rst);
        calcRestranRadio(datasOnSameNodeb, rst);
        calcShutDownCount(datasOnSameNodeb, rst);
        calcOverThresholdCount(datasOnSameNodeb, rst);
        // Valid is set for any non-empty list, even when every numeric reading was null, because
        // each helper leaves a field unset rather than failing.
        rst.setValid(true);

        return rst;
    }

    /**
     * The loss-count average is computed in double and then truncated toward zero by the long
     * cast. For example, per-flow averages 3 and 4 give 3.5 and store 3. The largest per-flow
     * maximum is kept exactly. Loss rates use the same average-of-averages and max-of-maxima
     * scheme in double.
     */
    private static void calcPktCountLoss(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        datasOnSameNodeb.stream().filter(data -> data.getAvgPktLossCount() != null)
                .mapToLong(GtpSctpRst::getAvgPktLossCount).average().ifPresent(avgPktCountLoss -> rst.setAvgPktCountLoss((long)avgPktCountLoss));
        datasOnSameNodeb.stream().filter(data -> data.getMaxPktLossCount() != null)
                .mapToLong(GtpSctpRst::getMaxPktLossCount).max().ifPresent(rst::setMaxPktCountLoss);
        datasOnSameNodeb.stream().filter(data -> data.getAvgPktLossRate() != null)
                .mapToDouble(GtpSctpRst::getAvgPktLossRate).average().ifPresent(rst::setAvgPktLossRate);
        datasOnSameNodeb.stream().filter(data -> data.getMaxPktLossRate() != null)
                .mapToDouble(GtpSctpRst::getMaxPktLossRate).max().ifPresent(rst::setMaxPktLossRate);
    }

    /**
     * Delay follows the same rule: it takes the mean of the per-flow average delays and the
     * largest per-flow maximum, each over only the flows that report that value.
     */
    private static void calcDelay(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        datasOnSameNodeb.stream().filter(data -> data.getAvgDelay() != null)
                .mapToDouble(GtpSctpRst::getAvgDelay).average().ifPresent(rst::setAvgDelay);
        datasOnSameNodeb.stream().filter(data -> data.getMaxDelay() != null)
                .mapToDouble(GtpSctpRst::getMaxDelay).max().ifPresent(rst::setMaxDelay);
    }

    /**
     * Rates are summed across flows, not averaged, and both the avg and max fields receive the
     * same sum of per-flow average rates. For example, L1 averages 2.0 and 3.0 store 5.0 in each
     * field.
     */
    private static void calcTrafficRate(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        DoubleSummaryStatistics avgL1TrafficRateSummary = datasOnSameNodeb.stream()
                .filter(data -> data.getAvgL1TrafficRate() != null)
                .mapToDouble(GtpSctpRst::getAvgL1TrafficRate).summaryStatistics();
        // The count check keeps the fields null when no flow reports a rate, instead of writing
        // the 0.0 sum of an empty statistics object.
        if (avgL1TrafficRateSummary.getCount() > 0) {
            rst.setAvgL1TrafficRate(avgL1TrafficRateSummary.getSum());
            rst.setMaxL1TrafficRate(avgL1TrafficRateSummary.getSum());
        }

        DoubleSummaryStatistics avgL2TrafficRateSummary = datasOnSameNodeb.stream()
                .filter(data -> data.getAvgL2TrafficRate() != null)
                .mapToDouble(GtpSctpRst::getAvgL2TrafficRate).summaryStatistics();
        if (avgL2TrafficRateSummary.getCount() > 0) {
            rst.setAvgL2TrafficRate(avgL2TrafficRateSummary.getSum());
            rst.setMaxL2TrafficRate(avgL2TrafficRateSummary.getSum());
        }
    }

    /**
     * The maximum retransmission ratio is the largest per-flow maximum, and the average is the
     * mean of per-flow averages, each ignoring flows with null values.
     */
    private static void calcRestranRadio(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        datasOnSameNodeb.stream().filter(data -> data.getMaxRestranRadio() != null)
                .mapToDouble(GtpSctpRst::getMaxRestranRadio).max().ifPresent(rst::setMaxRestranRadio);
        datasOnSameNodeb.stream().filter(data -> data.getAvgRestranRadio() != null)
                .mapToDouble(GtpSctpRst::getAvgRestranRadio).average().ifPresent(rst::setAvgRestranRadio);
    }

    private static void calcShutDownCount(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        IntSummaryStatistics shutDownCountSta = datasOnSameNodeb.stream()
                .filter(data -> data.getShutDownCount() != null)
                .mapToInt(GtpSctpRst::getShutDownCount).summaryStatistics();
        // getSum returns a long, and the int cast narrows it, so a total above Integer.MAX_VALUE
        // would wrap. With no reporting flows the field stays null.
        if (shutDownCountSta.getCount() > 0) {
            rst.setShutDownCount((int)shutDownCountSta.getSum());
        }
    }


    /**
     * The counts classify every flow by its status through EnumFlowState, including flows whose
     * numeric readings were null. flowCount is simply the list size.
     */
    private static void calcOverThresholdCount(List<GtpSctpRst> datasOnSameNodeb, Indicators rst) {
        rst.setDelayPoorCount(datasOnSameNodeb.stream().filter(gtpSctpRst -> EnumFlowState.isDelayPoor(gtpSctpRst.getStatus())).count());
        rst.setPktLossPoorCount(datasOnSameNodeb.stream().filter(gtpSctpRst -> EnumFlowState.isPktLossPoor(gtpSctpRst.getStatus())).count());
        rst.setInterruptCount(datasOnSameNodeb.stream().filter(gtpSctpRst -> EnumFlowState.isInterrut(gtpSctpRst.getStatus())).count());
        rst.setFlowCount(datasOnSameNodeb.size());
    }

    /**
     * This is the sum of the three status counts. Because each count filters independently, a flow
     * that passes more than one status check is counted once for each.
     */
    public long getTotalOverThresholdCount() {
        return delayPoorCount + pktLossPoorCount + interruptCount;
    }
}
