/*
 * Holds the properties object of a service message, with a plain getter and setter and no checks.
 */
package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

/**
 * provide返回的服务消息
 */

public class ServiceInfo {
    private ServiceInfoProperty properties;

    public ServiceInfoProperty getProperties() {
        return properties;
    }

    public void setProperties(ServiceInfoProperty properties) {
        this.properties = properties;
    }
}
