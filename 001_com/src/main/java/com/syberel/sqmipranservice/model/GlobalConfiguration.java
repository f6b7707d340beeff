/*
 * Global iFIT and ESQM configuration of one device: identity and region, enable flags, iFIT node
 * ID, deployment state with per-step states, and last update time.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class GlobalConfiguration {
    private String deployState;
    private String area2;
    private List<StepState> deployStepStates;
    private String deviceIp;
    private String deviceName;
    private String deviceType;
    private String domainType;
    private Integer ifitNodeId;
    private Boolean isEnableEsqm;
    private Boolean isEnableIfit;
    private String nodeId;
    private String nodeNativeId;
    private String nodeRssUuid;
    private String regionId;
    private String regionName;
    private String solution;
    private Long updateTime;
    private String vpnName;
}
