/*
 * Plain model of one network element: its resource id, address, display name, three area levels
 * and product details. Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

import lombok.Data;

/**
 * 网元信息模型
 */
@Data
public class NeInfo
{
    private String resId;
    private String ipAddress;
    private String showName;
    private String area1;
    private String area2;
    private String area3;
    private String manufacturer;
    private String productName;
    private String productVersion;

    public NeInfo()
    {
    }
}
