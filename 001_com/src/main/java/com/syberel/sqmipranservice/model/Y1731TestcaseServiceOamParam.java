/*
 * Holds the service id and service type strings that a Y1731Testcase points to.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Y1731TestcaseServiceOamParam {
    private String serviceId;
    private String serviceType;
}
