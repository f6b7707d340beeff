package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class Y1731TestReq {
    private InstanceTypeEnum instanceType;
    private String ownerApp;
    private String ownerDomain;
    private Integer period;
    private Object sendPkgInterval;
    private List<VPNInstance> vpns;
    private Object y8021Priority;

    public enum InstanceTypeEnum {
        
    }

    public enum Y8021PriorityEnum {
        ALL;
    }
}
