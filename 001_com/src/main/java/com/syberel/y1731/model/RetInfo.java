package com.syberel.y1731.model;

import lombok.Data;

/**
 * Return information of a deployment step.
 */
@Data
public class RetInfo {
    private String errorMsg;
}
