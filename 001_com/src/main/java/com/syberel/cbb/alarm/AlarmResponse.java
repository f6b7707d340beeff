package com.syberel.cbb.alarm;

import lombok.Data;

/**
 * An alarm as the fault service returns it.
 */
@Data
public class AlarmResponse {
    private int alarmId;
    private String moDN;
    private String moName;
    private String neDN;
    private String neType;
    private String neName;
    private long eventTime;
    private String objectInstance;
    private String objectClass;
}
