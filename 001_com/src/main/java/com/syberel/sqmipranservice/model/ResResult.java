/*
 * Result for one network element: its id, name, result text and detail.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ResResult {
    private String detail;
    private String neId;
    private String neName;
    private String result;
}
