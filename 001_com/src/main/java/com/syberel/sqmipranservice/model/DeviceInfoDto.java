/*
 * Device record with node IDs, white-list name, type, management IP, region, status and creation
 * time, all as strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class DeviceInfoDto {
    private String nodeId;
    private String nodeNativeId;
    private String whiteListName;
    private String nodeName;
    private String createTime;
    private String status;
    private String deviceType;
    private String managementIp;
    private String regionId;
    private String regionName;
}
