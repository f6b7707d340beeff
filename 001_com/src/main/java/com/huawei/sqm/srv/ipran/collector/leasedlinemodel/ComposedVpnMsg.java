/*
 * Holds one leased-line VPN change message: an action type, the current service info and the
 * earlier service info, each set and read through plain accessors with no checks.
 */
package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

/**
 * 专线VPN变更的消息体
 */

public class ComposedVpnMsg {
    private String actionType;
    private ServiceInfo serviceInfo;
    private ServiceInfo preServiceInfo;


    public void setActionType(String actionType) {
        this.actionType = actionType;
    }


    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }


    public void setPreServiceInfo(ServiceInfo preServiceInfo) {
        this.preServiceInfo = preServiceInfo;
    }


    public String getActionType() {
        return actionType;
    }


    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }


    public ServiceInfo getPreServiceInfo() {
        return preServiceInfo;
    }
}
