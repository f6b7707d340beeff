package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * A device of a white-list group as the white-list device query returns it.
 */
@Data
public class WhiteListDevice {
    private String deviceId;
    private String deviceName;
    private String deviceUuid;
    private String deviceIp;
    private String deviceType;
    private String groupId;
    private String groupName;
    private String feature;
    private String status;
    private String errMsg;
    private Long createTime;
}
