/*
 * Per-object errors from a metric monitoring request.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MetricResErrorDto {
    private List<MonitorObjError> errorItems;
}
