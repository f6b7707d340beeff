/*
 * Request bean for creating Y1731 tests over a set of VPNs. It carries the instance type, owner
 * app and domain, period, send interval and priority.
 */
package com.syberel.sqmipranservice.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Y1731TestReq {
    private InstanceTypeEnum instanceType;
    private String ownerApp;
    private String ownerDomain;
    private Integer period;
    private SendPkgIntervalEnum sendPkgInterval;
    /**
     * Starts as an empty ArrayList, so a request built in code has no VPNs rather than null. A
     * setter or JSON input can still replace it, including with null.
     */
    private List<VPNInstance> vpns = new ArrayList<>();
    private Y8021PriorityEnum y8021Priority;

    public enum InstanceTypeEnum {
        EVPN_VPWS,
        L2VPN_VLL;
    }

    public enum Y8021PriorityEnum {
        ALL;
    }

    public enum SendPkgIntervalEnum {
        NA,
        NONE,
        INTERVAL1S,
        INTERVAL10S,
        INTERVAL30S;
    }
}
