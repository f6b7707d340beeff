package com.syberel.cbb.alarm;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls to the fault service: current (uncleared) alarms, and alarm events (raise, clear) sent to it.
 */
public final class AlarmUtils {
    private static final String CURRENT_ALARMS_URL = "/rest/fmdata/v1/alarms";

    private static final String ALARM_EVENTS_URL = "/rest/fmdata/v1/alarms/events";

    private AlarmUtils() {
    }

    /**
     * uncleared alarms with the given alarm ids
     *
     * @param alarmIds alarm ids
     * @return alarms, empty when there are none
     * @throws ServiceException query failure
     */
    public static List<AlarmResponse> getUnclearedAlarms(List<Integer> alarmIds) throws ServiceException {
        Map<String, Object> params = new HashMap<>();
        params.put("alarmIds", alarmIds == null ? Collections.emptyList() : alarmIds);
        params.put("cleared", Boolean.FALSE);
        AlarmResponse[] alarms = RestSender.get(CURRENT_ALARMS_URL, params, AlarmResponse[].class);
        return alarms == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(alarms));
    }

    /**
     * sends an alarm event
     *
     * @param request event
     * @throws ServiceException when the fault service refuses it
     */
    public static void notifyAlarm(AlarmRequest request) throws ServiceException {
        RestSender.postParamWithBody(ALARM_EVENTS_URL, Collections.singletonList(request));
    }
}
