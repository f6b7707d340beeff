/*
 * An error code together with its reason text.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SpecificError {
    private String errCode;
    private String errReason;
}
