package com.syberel.cbb.caculator.active;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.result.TwampTestResult;
import com.syberel.cbb.alarm.AlarmRequest;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.srv.network.testmgr.impl.EventMonitorThresholdBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Checks the indicators of TWAMP results against the alarm thresholds of their tests and raises
 * or clears the test alarms at the fault service. An alarm is kept per test and indicator at the
 * most severe level crossed; it is cleared when no level is crossed any more.
 */
@Component
public class NQAAlarmProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(NQAAlarmProcessor.class);

    /**
     * Alarm ids by threshold level: 1 critical, 2 major, 3 minor, 4 warning.
     */
    private static final Map<Integer, Integer> ALARM_ID_BY_LEVEL = new HashMap<>();

    /**
     * Result property of each indicator of the thresholds.
     */
    private static final Map<Integer, String> INDICATOR_FIELDS = new HashMap<>();

    private static final int[] LEVELS = {1, 2, 3, 4};

    /**
     * Compare logic 1: a value above the threshold raises; 2: a value below it raises.
     */
    private static final int GREATER_RAISES = 1;

    private static final int LESS_RAISES = 2;

    private static final int NOTIFICATION_RAISE = 1;

    private static final int NOTIFICATION_CLEAR = 2;

    private static final int EVENT_RAISE = 1;

    private static final int EVENT_CLEAR = 4;

    private static final int GROUP_ID = 268382464;

    static {
        ALARM_ID_BY_LEVEL.put(1, 660101);
        ALARM_ID_BY_LEVEL.put(2, 660102);
        ALARM_ID_BY_LEVEL.put(3, 660103);
        ALARM_ID_BY_LEVEL.put(4, 660104);
        INDICATOR_FIELDS.put(10001, "packetLossRatio");
        INDICATOR_FIELDS.put(10002, "delay");
        INDICATOR_FIELDS.put(10003, "jitter");
        INDICATOR_FIELDS.put(10004, "rValue");
        INDICATOR_FIELDS.put(10005, "mos");
    }

    /**
     * Raised level by "testType:testId:indicatorId".
     */
    private final Map<String, Integer> raisedLevels = new ConcurrentHashMap<>();

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    private ThresholdBuffer thresholdBuffer;

    /**
     * The thresholds are those of the event monitors, read from the database.
     */
    @PostConstruct
    public void init() {
        EventMonitorThresholdBuffer buffer = new EventMonitorThresholdBuffer();
        beanFactory.autowireBean(buffer);
        this.thresholdBuffer = buffer;
    }

    /**
     * Checks the results and sends the alarm changes.
     *
     * @param results results
     */
    public void process(List<TwampTestResult> results) {
        if (results == null) {
            return;
        }
        for (TwampTestResult result : results) {
            if (result == null) {
                continue;
            }
            Map<String, Object> values = TwampResultAdaptor.toValues(result);
            Double testId = TwampResultAdaptor.toDouble(values.get(TwampResultAdaptor.TEST_ID));
            if (testId == null) {
                LOGGER.warn("result without testId, skipped");
                continue;
            }
            EnumTestType testType = toTestType(values.get(TwampResultAdaptor.TEST_TYPE));
            IndicatorThreshold[] thresholds = thresholdBuffer.getThresholdFromBuff(testType, testId.longValue());
            for (IndicatorThreshold threshold : thresholds) {
                check(testType, testId.longValue(), threshold, values);
            }
        }
    }

    private void check(EnumTestType testType, long testId, IndicatorThreshold threshold, Map<String, Object> values) {
        String field = INDICATOR_FIELDS.get(threshold.getIndicatorId());
        Double value = field == null ? null : TwampResultAdaptor.toDouble(values.get(field));
        if (value == null) {
            return;
        }
        int level = crossedLevel(threshold, value);
        String key = testType + ":" + testId + ":" + threshold.getIndicatorId();
        Integer raised = raisedLevels.get(key);
        if (level > 0) {
            if (raised != null && raised == level) {
                return;
            }
            if (raised != null) {
                send(testType, testId, raised, false);
            }
            if (send(testType, testId, level, true)) {
                raisedLevels.put(key, level);
            }
            return;
        }
        if (raised != null && isCleared(threshold, raised, value) && send(testType, testId, raised, false)) {
            raisedLevels.remove(key);
        }
    }

    /**
     * The most severe level whose raise value the value crosses, 0 when none.
     */
    private static int crossedLevel(IndicatorThreshold threshold, double value) {
        if (threshold.getValues() == null) {
            return 0;
        }
        for (int level : LEVELS) {
            ThresholdValue thresholdValue = threshold.getValues().get(level);
            if (thresholdValue == null || thresholdValue.getRaiseValue() == null) {
                continue;
            }
            if (crosses(threshold.getCompareLogic(), value, thresholdValue.getRaiseValue())) {
                return level;
            }
        }
        return 0;
    }

    /**
     * A raised level clears once the value is back past its clear value, or past its raise value
     * when it has none.
     */
    private static boolean isCleared(IndicatorThreshold threshold, int level, double value) {
        ThresholdValue thresholdValue = threshold.getValues() == null ? null : threshold.getValues().get(level);
        if (thresholdValue == null || thresholdValue.getClearValue() == null) {
            return true;
        }
        return !crosses(threshold.getCompareLogic(), value, thresholdValue.getClearValue());
    }

    private static boolean crosses(int compareLogic, double value, double limit) {
        if (compareLogic == LESS_RAISES) {
            return value < limit;
        }
        if (compareLogic == GREATER_RAISES) {
            return value > limit;
        }
        return false;
    }

    private static EnumTestType toTestType(Object type) {
        if (type != null) {
            for (EnumTestType testType : EnumTestType.values()) {
                if (testType.name().equalsIgnoreCase(String.valueOf(type))
                    || testType.getName().equalsIgnoreCase(String.valueOf(type))) {
                    return testType;
                }
            }
        }
        return EnumTestType.TWAMP;
    }

    private boolean send(EnumTestType testType, long testId, int level, boolean isRaise) {
        AlarmRequest request = new AlarmRequest();
        request.setNotificationType(isRaise ? NOTIFICATION_RAISE : NOTIFICATION_CLEAR);
        request.setAlarmId(ALARM_ID_BY_LEVEL.get(level));
        // six parts with the test id in the fifth, as EventmonitorMgr.getTestId counts an event monitor's alarms
        // (AlarmClear finds "TestId="), with the test's name as moName
        String moi = String.format(Locale.ROOT, "TestType=%s,TestName=%s,ProbeTestType=%s,Level=%d,TestId=%d,"
            + "AlarmId=%d", testType, testType.getName(), testType.getProbeTestType(), level, testId,
            ALARM_ID_BY_LEVEL.get(level));
        request.setMoDN(moi);
        request.setMoName(testType.getName());
        request.setGroupId(GROUP_ID);
        request.setEventTime(System.currentTimeMillis());
        request.setEventType(isRaise ? EVENT_RAISE : EVENT_CLEAR);
        request.setObjectInstance(moi);
        request.setObjectClass(testType.getName());
        try {
            AlarmUtils.notifyAlarm(request);
            LOGGER.warn("{} alarm {} of {} {}", isRaise ? "raise" : "clear", request.getAlarmId(), testType, testId);
            return true;
        } catch (ServiceException e) {
            LOGGER.error("send alarm of {} {} failed", testType, testId, e);
            return false;
        }
    }
}
