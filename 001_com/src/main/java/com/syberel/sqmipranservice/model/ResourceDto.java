/*
 * Monitor instances grouped under one measurable type.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ResourceDto {
    private String measurableType;
    private List<MonitorInstanceDto> monitorItems;
}
