package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitMonitorStrategy {
    private Object flowRange;
    private String ifitAutoMonitor;
    private Object recoverStrategy;
    private SecondCheckUser secondCheckUser;
}
