/*
 * Status and error info of one object, keyed by its id.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ResultStatus {
    private String errorInfo;
    private String objectId;
    private String status;
}
