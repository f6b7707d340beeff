/*
 * LOCAL strategy step: computes shortest paths over the cached topology graph between the vo's
 * source and sink using the IGP-link path type. It always stops any further steps in the sequence,
 * whether or not a path was found.
 */
package com.syberel.app.topo.processor;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.syberel.app.topo.vo.CalcProcessVo;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumPathType;
import com.syberel.app.topo.vo.GraphCache;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 描述：本地拓扑算路-实现类{@link LocalCalcProcess}
 *
 */
@Component
public class LocalCalcProcess extends AbstractCalcPathProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCalcProcess.class);

    private static final String STRATEGY = "LOCAL";

    /**
     * A static accessor so that CalcTactics can build its default LOCAL step without holding an
     * instance.
     */
    public static String getSTRATEGY() {
        return STRATEGY;
    }

    @Override
    public String getStrategy() {
        return STRATEGY;
    }

    @Override
    protected void doProcess(CalcProcessVo processVo) {
        // The interrupt is set before the computation, so even an empty result ends the sequence.
        processVo.setInterrupt(true);
        List<List<Dev>> shortPathBySpfa = GraphCache.getShortPathBySpfa(processVo.getSrcDeviceId(),
                processVo.getSnkDeviceId(),
                processVo.getMaxPathCount(),
                EnumPathType.IGPLINK_PATH);
        LOGGER.warn("return path is {}", shortPathBySpfa);
        // An empty or null result leaves any path set by an earlier step unchanged.
        if (!AnlyCollectionUtils.isEmpty(shortPathBySpfa)) {
            processVo.setPath(shortPathBySpfa);
        }
    }

    @Override
    protected boolean isMatchedProcess(Map<String, Object> currentConfig) {
        return isMatchedProcess(currentConfig, STRATEGY);
    }

}
