/*
 * A monitor instance on a VLL service: service ids and name, status, direction, interval, instance
 * type and mode, description, and the A and Z end references. createTime is kept as a string.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class VllMonitorInfo {
    private Integer delayPerPkt;
    private String description;
    private String direction;
    private Integer instType;
    private String interval;
    /**
     * Rss uuid lists of the LTPs and nodes, kept apart from the per-end reference fields below.
     */
    private List<String> ltpRssUuids;
    private String manualMode;
    private List<String> nodeRssUuids;
    /**
     * Each end has two numbered slots, each holding an LTP with its name and an NE.
     */
    private String refAEndLTP1;
    private String refAEndLTP1Name;
    private String refAEndLTP2;
    private String refAEndLTP2Name;
    private String refAEndNE1;
    private String refAEndNE2;
    private String refZEndLTP1;
    private String refZEndLTP1Name;
    private String refZEndLTP2;
    private String refZEndLTP2Name;
    private String refZEndNE1;
    private String refZEndNE2;
    private String serviceId;
    private String serviceName;
    private String status;
    private String createTime;
    private String mcServiceId;
}
