/*
 * The errors recorded for one monitored object ID.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class MonitorObjError {
    private List<SpecificError> errorList;
    private String id;
}
