/*
 * iFIT monitoring strategy: flow range, auto-monitor and recovery settings, and a second-check
 * user.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitMonitorStrategy {
    private String flowRange;
    private String ifitAutoMonitor;
    private String recoverStrategy;
    private SecondCheckUser secondCheckUser;
}
