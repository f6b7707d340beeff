package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

import lombok.Data;

/**
 * A property of a service.
 */
@Data
public class ServiceInfoProperty {
    private String id;

    private String name;
}
