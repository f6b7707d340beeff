package com.syberel.cbb.alarm;

import lombok.Data;

/**
 * An alarm event sent to the fault service (raise or clear).
 */
@Data
public class AlarmRequest {
    private int notificationType;
    private int alarmId;
    private String moDN;
    private String moName;
    private String neDN;
    private int groupId;
    private String neType;
    private String neName;
    private long eventTime;
    private int eventType;
    private String objectInstance;
    private String objectClass;
}
