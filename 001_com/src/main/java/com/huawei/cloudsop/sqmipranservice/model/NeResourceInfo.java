/*
 * Lombok data holder for one NE resource: its uuid, name and string properties.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class NeResourceInfo {
    private String uuid;

    private String name;

    private Map<String, String> properties;
}
