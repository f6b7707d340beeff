/*
 * Inventory sync answer: an error code and the task's uuid.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class InvSyncResp {
    private String errorcode;
    private String taskUuid;
}
