/*
 * Outcome of a collection operation for one instance, with error details.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class CollectionOperResult {
    private String errorMsg;
    private String instanceId;
    private Boolean status;
    private String errorCode;
}
