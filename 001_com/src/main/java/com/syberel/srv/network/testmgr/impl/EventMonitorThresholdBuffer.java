/*
 * Builds alarm thresholds for an event monitor test from its stored limits. getThresholdFromBuff
 * finds the EventmonitorTest rows for the given test type and id through GenericDao.
 * getIndicatorThresholds then turns the first row's packet loss ratio, delay, jitter, R value and
 * MOS into five IndicatorThreshold objects, each holding a four-entry value map. setThreshold then
 * stamps each one with its indicator id, the shared resource type, a compare logic and a trigger
 * type. Nothing is cached between calls; each call queries the DAO again.
 */
package com.syberel.srv.network.testmgr.impl;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EventmonitorTest;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.cbb.caculator.active.ThresholdBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class EventMonitorThresholdBuffer implements ThresholdBuffer {
    /**
     * Keys of every threshold's value map; only KEY carries a raise value, while KEY1 to KEY3
     * always map to empty ThresholdValue objects.
     */
    private static final int KEY = 1;
    private static final int KEY1 = 2;
    private static final int KEY2 = 3;
    private static final int KEY3 = 4;
    /**
     * Indicator ids in the order of the returned array: packet loss ratio, delay, jitter, R value,
     * then MOS.
     */
    private static final int INDICATOR_ID = 10001;
    private static final int INDICATOR_ID1 = 10002;
    private static final int INDICATOR_ID2 = 10003;
    private static final int INDICATOR_ID3 = 10004;
    private static final int INDICATOR_ID4 = 10005;
    /**
     * Set on all five thresholds alike.
     */
    private static final int RESOURCE_TYPE_ID = 3020;

    /**
     * Injected by Spring; getThresholdFromBuff uses it directly, so it must be set before any
     * lookup.
     */
    @Autowired
    private GenericDao dao;

    /**
     * 获取阀值
     *
     * @param testType
     * @param testId
     * @return
     */
    @Override
    public IndicatorThreshold[] getThresholdFromBuff(EnumTestType testType, Long testId) {
        // Stored test types are compared with the enum ordinal boxed as an Integer, so reordering
        // the EnumTestType constants would change which rows match.
        List<EventmonitorTest> tests = this.dao
                .findByCriteria(EventmonitorTest.class,
                        new Criterion[]{Restrictions.equal("testType", Integer.valueOf(testType.ordinal())),
                                Restrictions.equal("testId", testId)});

        // A null or empty result falls through to an empty array, never null, so callers can loop
        // over the result without a check.
        if (tests != null && !tests.isEmpty()) {
            return getIndicatorThresholds(tests);
        }

        return new IndicatorThreshold[0];
    }

    /**
     * 获取结果集
     *
     * @param tests
     * @return
     */
    private IndicatorThreshold[] getIndicatorThresholds(List<EventmonitorTest> tests) {
        Map<Integer, ThresholdValue> m0;
        Map<Integer, ThresholdValue> m1;
        Map<Integer, ThresholdValue> m2;
        Map<Integer, ThresholdValue> m3;
        Map<Integer, ThresholdValue> m4;
        ThresholdValue value0;
        ThresholdValue value1;
        ThresholdValue value2;
        ThresholdValue value3;
        ThresholdValue value4;

        // Only the first matching row is read; any further rows for the same test and type are
        // ignored.
        EventmonitorTest test = tests.get(0);

        IndicatorThreshold threshold0 = new IndicatorThreshold();
        IndicatorThreshold threshold1 = new IndicatorThreshold();
        IndicatorThreshold threshold2 = new IndicatorThreshold();
        IndicatorThreshold threshold3 = new IndicatorThreshold();
        IndicatorThreshold threshold4 = new IndicatorThreshold();
        m0 = new HashMap<Integer, ThresholdValue>();
        m1 = new HashMap<Integer, ThresholdValue>();
        m2 = new HashMap<Integer, ThresholdValue>();
        m3 = new HashMap<Integer, ThresholdValue>();
        m4 = new HashMap<Integer, ThresholdValue>();
        value0 = new ThresholdValue();
        value1 = new ThresholdValue();
        value2 = new ThresholdValue();
        value3 = new ThresholdValue();
        value4 = new ThresholdValue();
        // Each measured limit becomes the raise value of its own threshold, e.g. the jitter limit
        // goes to value2 and so to threshold2, which later gets INDICATOR_ID2.
        value0.setRaiseValue(test.getPacketLossRatio());
        value1.setRaiseValue(test.getDelay());
        value2.setRaiseValue(test.getJitter());
        value3.setRaiseValue(test.getRValue());
        value4.setRaiseValue(test.getMos());
        m0.put(KEY, value0);
        // The other keys get fresh empty values, so every map holds exactly the four keys 1 to 4.
        m0.put(KEY1, new ThresholdValue());
        m0.put(KEY2, new ThresholdValue());
        m0.put(KEY3, new ThresholdValue());
        m1.put(KEY, value1);
        m1.put(KEY1, new ThresholdValue());
        m1.put(KEY2, new ThresholdValue());
        m1.put(KEY3, new ThresholdValue());
        m2.put(KEY, value2);
        m2.put(KEY1, new ThresholdValue());
        m2.put(KEY2, new ThresholdValue());
        m2.put(KEY3, new ThresholdValue());
        m3.put(KEY, value3);
        m3.put(KEY1, new ThresholdValue());
        m3.put(KEY2, new ThresholdValue());
        m3.put(KEY3, new ThresholdValue());
        m4.put(KEY, value4);
        m4.put(KEY1, new ThresholdValue());
        m4.put(KEY2, new ThresholdValue());
        m4.put(KEY3, new ThresholdValue());
        threshold0.setValues(m0);
        threshold1.setValues(m1);
        threshold2.setValues(m2);
        threshold3.setValues(m3);
        threshold4.setValues(m4);
        setThreshold(threshold0, threshold1, threshold2, threshold3, threshold4);
        // Array positions follow the threshold numbers, index 0 through 4, matching the indicator
        // ids set in setThreshold.
        return (new IndicatorThreshold[]{threshold0, threshold1, threshold2, threshold3, threshold4});
    }

    /**
     * 设置阀值
     *
     * @param threshold0
     * @param threshold1
     * @param threshold2
     * @param threshold3
     * @param threshold4
     */
    private void setThreshold(IndicatorThreshold threshold0, IndicatorThreshold threshold1,
            IndicatorThreshold threshold2, IndicatorThreshold threshold3, IndicatorThreshold threshold4) {
        // Loss, delay and jitter use compare logic 1; R value and MOS use 2. All five use trigger
        // type 1.
        threshold0.setCompareLogic(1);
        threshold0.setIndicatorId(INDICATOR_ID);
        threshold0.setResourceTypeId(RESOURCE_TYPE_ID);
        threshold0.setTriggerType(1);
        threshold1.setCompareLogic(1);
        threshold1.setIndicatorId(INDICATOR_ID1);
        threshold1.setResourceTypeId(RESOURCE_TYPE_ID);
        threshold1.setTriggerType(1);
        threshold2.setCompareLogic(1);
        threshold2.setIndicatorId(INDICATOR_ID2);
        threshold2.setResourceTypeId(RESOURCE_TYPE_ID);
        threshold2.setTriggerType(1);
        threshold3.setCompareLogic(2);
        threshold3.setIndicatorId(INDICATOR_ID3);
        threshold3.setResourceTypeId(RESOURCE_TYPE_ID);
        threshold3.setTriggerType(1);
        threshold4.setCompareLogic(2);
        threshold4.setIndicatorId(INDICATOR_ID4);
        threshold4.setResourceTypeId(RESOURCE_TYPE_ID);
        threshold4.setTriggerType(1);
    }
}
