package com.syberel.cbb.alarm.threshold;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads alarm thresholds from the alarm service ({@code /rest/utraffic/svc-alarm/v1/threshold}). A failed query is
 * logged and gives no thresholds.
 */
public final class ThresholdUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdUtil.class);

    private static final String THRESHOLD_URL = "/rest/utraffic/svc-alarm/v1/threshold";

    private ThresholdUtil() {
    }

    /**
     * default thresholds of a resource type
     *
     * @param resType resource type id
     * @return thresholds of its indicators, empty when there are none or the query fails
     */
    public static IndicatorThreshold[] getThresholds(int resType) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", JsonUtil.toJson(resType));
        return query(params);
    }

    /**
     * thresholds of a threshold template applied to tests of a type
     *
     * @param testType test type
     * @param templateId threshold template id
     * @return thresholds of the template's indicators, empty when there are none or the query fails
     */
    public static IndicatorThreshold[] getTestThresholds(EnumTestType testType, String templateId) {
        Map<String, Object> params = new HashMap<>();
        params.put("testType", testType.name());
        params.put("templateId", templateId);
        return query(params);
    }

    private static IndicatorThreshold[] query(Map<String, Object> params) {
        try {
            IndicatorThreshold[] thresholds = RestSender.get(THRESHOLD_URL, params, IndicatorThreshold[].class);
            return thresholds == null ? new IndicatorThreshold[0] : thresholds;
        } catch (ServiceException | IllegalArgumentException e) {
            LOGGER.error("query thresholds {} failed: {}", params, e.getMessage());
            return new IndicatorThreshold[0];
        }
    }
}
