/*
 * Holds per-indicator thresholds for state changes in four policies: packet loss, delay, IFIT
 * interruption and ESQM interruption. Each policy carries a restrain count and a recovery count
 * defaulting to 1 and 5. faultTolerance checks the IFIT traffic-rate pair and drops both values
 * when they are inconsistent.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class StatePolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatePolicy.class);

    private static final int DEFAULT_RESTRAIN_COUNT = 1;

    private static final int DEFAULT_RECOVERY_COUNT = 5;

    /* 丢包阈值 */
    private PktLossPolicy pktLoss = new PktLossPolicy();
    /* 网络时延阈值 */
    private DelayPolicy delay = new DelayPolicy();
    /* 接口速率阈值 */
    private IfitInterruptPolicy ifitInterrupt = new IfitInterruptPolicy();
    /* 拨测SRTP质差指标阀值 */
    private EsqmInterruptPolicy esqmInterrupt = new EsqmInterruptPolicy();

    /**
     * 容错
     */
    public void faultTolerance() {
        // The check applies only when both thresholds are set; for example interrupt 50 and
        // recovery 30 clears both, while interrupt 20 and recovery 30 is kept, so after this call
        // the interrupt threshold is always below the recovery threshold or both are null.
        if (ifitInterrupt.getTrafficRateInterruptThreshold() != null &&
                ifitInterrupt.getTrafficRateRecoveryThreshold() != null &&
                ifitInterrupt.getTrafficRateInterruptThreshold() >= ifitInterrupt.getTrafficRateRecoveryThreshold()) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("ifitInterrupt trafficRateInterruptThreshold {}>= "
                                + "ifitInterrupt trafficRateRecoveryThreshold {}."
                                + "so set them to null",
                        ifitInterrupt.getTrafficRateInterruptThreshold(),
                        ifitInterrupt.getTrafficRateRecoveryThreshold());
            }

            // Both thresholds are cleared together, not just one, so code reading them never sees
            // half of the pair.
            ifitInterrupt.setTrafficRateInterruptThreshold(null);
            ifitInterrupt.setTrafficRateRecoveryThreshold(null);
        }
    }

    @Data
    public static class PktLossPolicy {
        /**
         * Boxed threshold fields stay null unless they are set, while the int counts always hold a
         * value.
         */
        private Long pktLossCount;
        private Double pktLossRate;
        private int restrainCount = DEFAULT_RESTRAIN_COUNT;
        private int recoveryCount = DEFAULT_RECOVERY_COUNT;
        private Double trafficRateRecoveryThreshold;
    }

    @Data
    public static class DelayPolicy {
        private Double delay;
        private int restrainCount = DEFAULT_RESTRAIN_COUNT;
        private int recoveryCount = DEFAULT_RECOVERY_COUNT;
    }

    @Data
    public static class IfitInterruptPolicy {
        private int restrainCount = DEFAULT_RESTRAIN_COUNT;
        private int recoveryCount = DEFAULT_RECOVERY_COUNT;
        private Double trafficRateInterruptThreshold;
        private Double trafficRateRecoveryThreshold;
        private Double avgL2TrafficRateThreshold;
    }

    @Data
    public static class EsqmInterruptPolicy {
        private Integer shutDown;
        private int restrainCount = DEFAULT_RESTRAIN_COUNT;
        private int recoveryCount = DEFAULT_RECOVERY_COUNT;
    }
}
