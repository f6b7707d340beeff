/*
 * Base for the path-calculation steps. Each subclass reports a strategy label, decides from one
 * step's configuration map whether it should run, and writes its result into a shared
 * CalcProcessVo. The two-argument matcher gives subclasses a common test: a step runs only when
 * the map's strategy entry equals its label and its in-use entry equals the string "1".
 */
package com.syberel.app.topo.processor;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.app.topo.vo.CalcProcessVo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：抽象类{@link AbstractCalcPathProcessor}
 */
public abstract class AbstractCalcPathProcessor {

    protected static final String STRATEGY_KEY = "strategy";

    /**
     * The in-use value is compared as the string "1", so a numeric 1 in the configuration map does
     * not count as in use.
     */
    protected static final String IS_IN_USE = "isInUse";

    protected static final String EFFECTIVE = "1";

    private static final Logger LOGGER = OssLogFactory.getLogger(AbstractCalcPathProcessor.class);

    protected AtomicInteger counter;

    /**
     * 获取策略标记
     *
     * @return 策略
     */
    public abstract String getStrategy();

    /**
     * 流程处理
     *
     * @param processVo 流程Vo
     */
    protected abstract void doProcess(CalcProcessVo processVo);

    /**
     * 是否匹配该流程处理方式
     *
     * @param currentConfig 当前配置
     * @return true(匹配)|false(未匹配)
     */
    protected abstract boolean isMatchedProcess(Map<String, Object> currentConfig);

    /**
     * 匹配流程
     *
     * @param currentConfig 当前配置
     * @param strategy      值
     * @return true-成功、false-失败
     */
    protected boolean isMatchedProcess(Map<String, Object> currentConfig, String strategy) {
        LOGGER.warn("currentConfig are {}, strategy is {}", currentConfig, strategy);
        // Calling equals on the processor's own label means a missing or null strategy entry in
        // the map gives false rather than an exception. The map itself must not be null.
        boolean whetherTheProcessIsThisProcess = strategy.equals(currentConfig.get(STRATEGY_KEY));
        boolean whetherThisProcessInUse = EFFECTIVE.equals(currentConfig.get(IS_IN_USE));
        if (whetherThisProcessInUse && whetherTheProcessIsThisProcess) {
            LOGGER.warn("Matching succeeded. The matching policy is {} now.", strategy);
            return true;
        }
        // A label match alone is not enough: a step whose in-use entry is anything other than "1"
        // is skipped.
        return false;
    }

}
