/*
 * Monitoring query by ID, with a page number and a page size.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitMonitorReq {
    private String id;
    private Integer pageNumber;
    private Integer pageSize;
}
