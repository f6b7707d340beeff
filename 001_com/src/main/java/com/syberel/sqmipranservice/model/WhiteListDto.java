/*
 * White-list payload holding a name, a description, a device list and an IPPrefixDto list.
 * WhiteListReq wraps it as its only field.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.ifit.model.IPPrefixDto;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListDto {
    private String description;
    private List<DeviceInfoDto> deviceInfos;
    private List<IPPrefixDto> ipPrefixs;
    private String name;
}
