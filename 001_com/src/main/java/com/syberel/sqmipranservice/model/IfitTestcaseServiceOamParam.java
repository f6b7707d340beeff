/*
 * Service OAM parameter of an iFIT testcase: the service ID.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitTestcaseServiceOamParam {
    private String serviceId;
}
