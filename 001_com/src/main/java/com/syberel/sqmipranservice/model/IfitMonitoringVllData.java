/*
 * One monitored VLL service: ID, name, types, category, and the NE names at its A and Z ends.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitMonitoringVllData {
    private String category;
    private String customerServiceType;
    private String mcServiceId;
    private String refAEndNE1Name;
    private String refZEndNE1Name;
    private String serviceName;
    private String serviceType;
}
