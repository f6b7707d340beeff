/*
 * Collection status of one uuid, with an error code and a message.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class DetailStatus {
    private String errorMsg;
    private CollectStatusInfo.StatusEnum status;
    private String errorCode;
    private String uuid;
}
