/*
 * Immutable request holding one service native ID, set only through the constructor.
 */
package com.syberel.app.topo.vo;

public class ConvertUUIDReq {
    private String serviceNativeID;

    public String getServiceNativeID() {
        return serviceNativeID;
    }

    public ConvertUUIDReq(String serviceNativeID) {
        this.serviceNativeID = serviceNativeID;
    }
}
