/*
 * Returns as JSON the threshold map for the indicator set from PtnVpnUtil.getResandindicators,
 * ignoring both param and mapper. PtnVpnNeStainFactory uses the same lookup, so callers get the
 * values its red/green checks compare against.
 */
package com.syberel.app.srv6.perf;

import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.ifit.util.IDNThreshodUtils;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务管理展示PTN 阈值
 */
public class PtnVpnThresholdFactory extends PerfFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnVpnThresholdFactory.class);

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) {
        LOGGER.warn("[doQuery] query threshod");
        Map<String, Map<String, Double>> threshods = IDNThreshodUtils.getLJthreshods(PtnVpnUtil.getResandindicators());

        LOGGER.warn("[doQuery] result is {}", JsonUtil.toJson(threshods));
        return JsonUtil.toJson(threshods);
    }


}
