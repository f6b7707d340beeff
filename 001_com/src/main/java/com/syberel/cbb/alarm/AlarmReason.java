package com.syberel.cbb.alarm;

import lombok.Data;

/**
 * Cause and repair advice of an alarm reason.
 */
@Data
public class AlarmReason {
    private int reasonId;
    private String causes;
    private String repairAction;
}
