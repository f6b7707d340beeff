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
    private List<String> ltpRssUuids;
    private String manualMode;
    private List<String> nodeRssUuids;
    private String refAEndLTP1;
    private Object refAEndLTP1Name;
    private String refAEndLTP2;
    private Object refAEndLTP2Name;
    private Object refAEndNE1;
    private Object refAEndNE2;
    private String refZEndLTP1;
    private Object refZEndLTP1Name;
    private String refZEndLTP2;
    private Object refZEndLTP2Name;
    private Object refZEndNE1;
    private Object refZEndNE2;
    private String serviceId;
    private String serviceName;
    private String status;
    private String createTime;
}
