/*
 * Derives a quality verdict for one VPN flow by comparing an aggregated sample's maximum delay,
 * packet loss rate and jitter with critical and major thresholds. calc builds a fresh indicator
 * and fills a flag for each metric. It packs the three per-metric statuses into indiSta and
 * derives one overall status. Lombok generates the accessors, and four fields carry uppercase JSON
 * names.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.odae.plugin.comm.EnumSrvStatus;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import lombok.Data;

@Data
public class OverThresholdIndicator {

  /**
   * Bit values within indiSta: 16 is 1 shifted by JITTER_SHIFT and 4 is 1 shifted by DELAY_SHIFT,
   * while packet loss occupies the lowest two bits.
   */
  public static final int JITTER_POOR_QUALITY = 16;
  public static final int DELAY_POOR_QUALITY = 4;
  public static final int PKT_LOSS_SHUT_DOWN = 2;
  public static final int PKT_LOSS_POOR_QUALITY = 1;
  private static final int DELAY_SHIFT = 2;
  private static final int JITTER_SHIFT = 4;

  @JsonProperty("STATUS")
  private int status;
  private int indiSta;
  @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
  private int delayOverThresholdNum;
  @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
  private int pktLossRateOverThresholdNum;
  @JsonProperty("JITTER_OVER_THRESHOLD_NUM")
  private int jitterOverThresholdNum;


  public OverThresholdIndicator() {
  }

  public static OverThresholdIndicator calc(AggPerf perf, VpnThreshold threshold) {
    OverThresholdIndicator indicator = new OverThresholdIndicator();

    // calc delay over threshold num：当时延达到哪个阈值，则记为该阈值超限个数为1
    int delayOverOneNum = Utils.getOverThresholdNum(perf.getMaxDelay(), threshold.getMaxDelayCritical());
    int delayOverTwoNum = Utils.getOverThresholdNum(perf.getMaxDelay(), threshold.getMaxDelayMajor());

    indicator.delayOverThresholdNum = Utils.returnOneIfGreaterThanZero(delayOverOneNum + delayOverTwoNum);
    // Delay passes only its collapsed flag as the second argument, so critical and major breaches
    // give the same status, unlike packet loss below.
    int delaySta = EnumSrvStatus.getStatus(0, indicator.delayOverThresholdNum);

    // calc pktLossRate over threshold num：当丢包率达到哪个阈值，则记为该阈值超限个数为1
    int pktOverOneNum = Utils
        .getOverThresholdNum(perf.getMaxPktLossRate(), threshold.getMaxPktLossRateCritical());
    int pktOverTwoNum = Utils
        .getOverThresholdNum(perf.getMaxPktLossRate(), threshold.getMaxPktLossRateMajor());

    indicator.pktLossRateOverThresholdNum = Utils.returnOneIfGreaterThanZero(pktOverOneNum + pktOverTwoNum);
    int pktLossRateSta = EnumSrvStatus.getStatus(pktOverOneNum, pktOverTwoNum);

    // calc Jitter over threshold num：当抖动达到哪个阈值，则记为该阈值超限个数为1
    int jitterOverOneNum = Utils.getOverThresholdNum(perf.getMaxJitter(), threshold.getMaxJitterCritical());
    int jitterOverTwoNum = Utils.getOverThresholdNum(perf.getMaxJitter(), threshold.getMaxJitterMajor());

    indicator.jitterOverThresholdNum = Utils.returnOneIfGreaterThanZero(jitterOverOneNum + jitterOverTwoNum);
    int jitterSta = EnumSrvStatus.getStatus(0, indicator.jitterOverThresholdNum);

    // For example, jitterSta 1, delaySta 1 and pktLossRateSta 2 give 16 + 4 + 2 = 22.
    indicator.indiSta = (jitterSta << JITTER_SHIFT) + (delaySta << DELAY_SHIFT) + pktLossRateSta;
    // Only a critical packet-loss breach goes in the first argument, and every other breach counts
    // toward the second.
    indicator.status = EnumSrvStatus
        .getStatus(pktOverOneNum, indicator.delayOverThresholdNum + pktOverTwoNum + indicator.jitterOverThresholdNum);

    return indicator;
  }
}
